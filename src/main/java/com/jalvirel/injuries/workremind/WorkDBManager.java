/*
 * Reads and writes the workReminder table through DBHelper. insert and update write the bean's
 * five columns, and delete removes rows by id. Each of these returns true unless an exception is
 * thrown. query returns every row for one loginId as WorkReminderBean objects. Each method reopens
 * the database through the helper before its work and closes it afterwards, so one manager can
 * serve several calls in sequence.
 */
package com.jalvirel.injuries.workremind;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvirel.injuries.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class WorkDBManager {
	private SQLiteDatabase db;
	private DBHelper helper;
	public WorkDBManager(Context context){
		helper = new DBHelper(context);
		// This handle is replaced inside every method before use.
		db = helper.getWritableDatabase();
	}
	
	//添加数据
	public boolean insert(WorkReminderBean bean) {
		try {
			// getReadableDatabase returns the same writable database when it can be opened for
			// writing, which the insert needs.
			db = helper.getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("loginId", bean.getLoginId());
			cv.put("workName", bean.getWorkName());
			cv.put("workDate", bean.getWorkDate());
			cv.put("remindType", bean.getRemindType());
			cv.put("workContent", bean.getWorkContent());
			// SQLiteDatabase.insert signals failure with -1 instead of throwing, and that value is
			// not checked, so true means only that no exception occurred.
			db.insert("workReminder", null, cv);
			db.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	//删除数据  根据id删除；
	public boolean delete(String ID) {
		try {
			db = helper.getReadableDatabase();
			// Zero matching rows is not an error, so an unknown ID still returns true.
			db.delete("workReminder", "id=?", new String[]{ID});
			db.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	//更新表中的数据
	public boolean update(WorkReminderBean bean,String ID){
		try {
			db = helper.getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("loginId", bean.getLoginId());
			cv.put("workName", bean.getWorkName());
			cv.put("workDate", bean.getWorkDate());
			cv.put("remindType", bean.getRemindType());
			cv.put("workContent", bean.getWorkContent());
			// Like delete, an ID that matches no row still yields true.
			db.update("workReminder", cv, "id=?", new String[]{ID});
			db.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	//查询数据库中数据,根据loginId  返回查询的数据集合
	public List<WorkReminderBean> query(String loginId) {
		db = helper.getReadableDatabase();
		List<WorkReminderBean> mData = new ArrayList<WorkReminderBean>();
		Cursor cursor = db.rawQuery("select * from workReminder where loginId=?", new String[]{loginId});
		int idIndex = cursor.getColumnIndex("ID");
		int login = cursor.getColumnIndex("loginId");
		int workName = cursor.getColumnIndex("workName");
		int workDate = cursor.getColumnIndex("workDate");
		int remindType = cursor.getColumnIndex("remindType");
		int workContent = cursor.getColumnIndex("workContent");
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
		// never runs and an empty list is returned.
		cursor.moveToFirst();
		
		while(!cursor.isAfterLast()){
			WorkReminderBean bean = new WorkReminderBean();
			bean.setID(cursor.getInt(idIndex));
			bean.setLoginId(cursor.getString(login));
			bean.setWorkName(cursor.getString(workName));
			bean.setWorkDate(cursor.getString(workDate));
			bean.setRemindType(cursor.getString(remindType));
			bean.setWorkContent(cursor.getString(workContent));
			mData.add(bean);
			
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return mData;
	}
}
