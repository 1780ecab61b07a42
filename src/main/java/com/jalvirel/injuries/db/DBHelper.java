/*
 * Opens the app's local SQLite database named injuries and builds its four tables the first time
 * the file is created. DBManager reads and writes these tables through this helper.
 */
package com.jalvirel.injuries.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME ="injuries";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when no database file exists yet, so schema changes made here reach
		// fresh installs only.
		db.execSQL("create table personShip(id INTEGER PRIMARY KEY,loginid VARCHAR(50) NOT NULL,rel VARCHAR(50) NOT NULL,person VARCHAR(50) NOT NULL)");
		db.execSQL("create table hotsearch(id INTEGER PRIMARY KEY,value VARCHAR(50) NOT NULL)");
		db.execSQL("create table IF NOT EXISTS chatDataTable("
				+ "Id INTEGER PRIMARY KEY,"
				+ "Series VARCHAR(50) ,"
				+ "LoginID VARCHAR(50) ,"
				+ "Question VARCHAR(50) ,"
				+ "Remark VARCHAR(50) ,"
				+ "CreateDateTime VARCHAR(50) ,"
				+ "ReplyDateTime VARCHAR(50) ,"
				+ "ReplyName VARCHAR(50) ,"
				+ "ImgPath VARCHAR(50) ,"
				+ "ReplyPersonID VARCHAR(50) ,"
				+ "picPath VARCHAR(50) ,"
				+ "QType VARCHAR(50) ,"
				+ "DType VARCHAR(50) ,"
				+ "sendState VARCHAR(50) ,"
				+ "picPath1 VARCHAR(50) ,"
				+ "picPath2 VARCHAR(50)"
				+ ")");
		/*设置提醒数据表*/
		db.execSQL("create table workReminder(ID INTEGER PRIMARY KEY,loginId VARCHAR(50) NOT NULL,workName VARCHAR(50),workDate VARCHAR(50),remindType VARCHAR(50),workContent VARCHAR(50))");

	}

	/**
	 * Raising DATABASE_VERSION calls this method, which leaves the existing tables untouched.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Removes the whole file, so the next open through this helper runs onCreate again and
	 * rebuilds empty tables.
	 */
	public boolean deleteDatabase(Context context) {
		return context.deleteDatabase(DATABASE_NAME);
	}
}
