/*
 * Read-only lookups of province, city and area names and ids from the gb2260 table of a database
 * named city, which SQLiteAssetHelper supplies from the app's packaged assets. Each method runs
 * one distinct query and moves the cursor to its first row before returning it. Callers therefore
 * read from the current row and close the cursor themselves.
 */
package com.jalvirel.injuries.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class MyDatabase extends SQLiteAssetHelper {

	private static final String DATABASE_NAME = "city";

	private static final int DATABASE_VERSION = 1;

	public MyDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public Cursor getProvince() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(
				"select distinct privoceid,privocename from gb2260", null);
		c.moveToFirst();

		db.close();
		return c;
	}

	public Cursor getCity() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("select distinct cityid,cityname from gb2260",
				null);
		c.moveToFirst();
		db.close();
		return c;
	}

	/**
	 * Filters cities by the privoceid column, spelled as the table names it.
	 */
	public Cursor getCity(String provinceid) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(
				"select distinct cityid,cityname from gb2260 where privoceid=?", new String[]{provinceid});
		c.moveToFirst();
		db.close();
		return c;
	}
	public Cursor getArea(String cityid) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(
				"select distinct areaid,areaname from gb2260 where  cityid=?", new String[]{cityid});
		c.moveToFirst();
		db.close();
		return c;
	}
	/**
	 * All three names must match exactly; with no match the returned cursor is empty and sits past
	 * its end.
	 */
	public Cursor getAreaID(String proname,String cityname,String areaname) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(
				"select distinct areaid from gb2260 where privocename=? and cityname=? and areaname=?", new String[]{proname,cityname,areaname});
		c.moveToFirst();
		db.close();
		return c;
	}
}
