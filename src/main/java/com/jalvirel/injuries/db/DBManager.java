/*
 * Reads and writes the relationship, chat and hot-search tables built by DBHelper. Every method
 * reassigns the shared db field through the helper and runs its statements. All of them except the
 * two chat delete methods then close the connection before returning. Cursors are copied row by
 * row into beans and closed inside each method, and queryChat carries state between calls through
 * LOADCOUNT.
 */
package com.jalvirel.injuries.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvirel.injuries.bean.ChatDataBean;
import com.jalvirel.injuries.bean.HotSearchBean;
import com.jalvirel.injuries.bean.PersonShip;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;
	public DBManager(Context context) {
		helper = new DBHelper(context);
		// Opening here creates the file and tables on first use; later methods reopen through the
		// helper because each one closes db.
		db = helper.getWritableDatabase();
	}
	/**
	 * add relationship rows for a login id
	 * 
	 * @param loginId
	 * @param rel
	 * @param person
	 */
	public void insert(String loginId, List<String> rel,List<String> person) {
		// rel and person are parallel lists: row i pairs rel.get(i) with person.get(i), so person
		// needs at least as many entries as rel or get throws.
		db = helper.getReadableDatabase();
		ContentValues cv = new ContentValues();
		
		for (int i = 0; i < rel.size(); i++) {
			cv.put("loginid", loginId);
			cv.put("rel", rel.get(i));
			cv.put("person", person.get(i));
		
			db.insert("personShip", null, cv);
		}
		db.close();
	}

	/**
	 * query all persons, return list
	 * 
	 * @return List <PersonShip>
	 */
	public ArrayList<PersonShip> query() {
		db = helper.getReadableDatabase();
		ArrayList<PersonShip> list = new ArrayList<PersonShip>();
		Cursor c = db.query("personShip", new String[]{"id","loginid", "rel", "person" }, null, null, null, null, null);
		int idIndex = c.getColumnIndex("id");
		int useridIndex = c.getColumnIndex("loginid");
		int relIndex = c.getColumnIndex("rel");
		int personShipIndex = c.getColumnIndex("person");
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop never
		// runs and an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			PersonShip p = new PersonShip();
			p.setId(c.getInt(idIndex));
			p.setLoginId(c.getString(useridIndex));
			p.setRel(c.getString(relIndex));
			p.setPersonShip(c.getString(personShipIndex));
			list.add(p);
			c.moveToNext();
		}
		c.close();
		db.close();
		return list;
	}
	/**
	 * 删除表中指定id的数据
	 * 
	 * @param id
	 */
	public void deleteaccount(ArrayList<Integer> id){
		db = helper.getReadableDatabase();
		for(int i=0;i<id.size();i++){
		
		// Each id is an Integer appended to the where clause, so each entry deletes at most one
		// row; ids with no row are skipped silently.
		db.delete("personShip", "id="+ id.get(i), null);
		}
		db.close();
	}
	/**
	 * add chat messages
	 * 
	 * @param mData
	 */
	public void insert(List<ChatDataBean> mData) {

		db = helper.getReadableDatabase();

		ContentValues cv = new ContentValues();

		for (ChatDataBean n : mData) {

			cv.put("Series", n.getSeries());
			cv.put("LoginID", n.getLoginID());
			cv.put("Question", n.getQuestion());
			// The bean's reply text is stored in the Remark column, and queryChat reads it back
			// from there.
			cv.put("Remark", n.getReply());

			cv.put("CreateDateTime", n.getCreateDateTime());
			cv.put("ReplyDateTime", n.getReplyDateTime());

			cv.put("ReplyPersonID", n.getReplyPersonID());
			cv.put("ReplyName", n.getReplyName());
			cv.put("ImgPath", n.getImgPath());
			cv.put("picPath", n.getPicPath());
			cv.put("QType", n.getQuType());
			cv.put("DType", n.getDType());
			cv.put("sendState", n.getSendState());
			cv.put("picPath1", n.getPicPath1());
			cv.put("picPath2", n.getPicPath2());

			db.insert("chatDataTable", null, cv);

		}
		db.close();

	}
	public void insert(ChatDataBean n) {
		
		db = helper.getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("Series", n.getSeries());
		cv.put("LoginID", n.getLoginID());
		cv.put("Question", n.getQuestion());
		cv.put("Remark", n.getReply());

		cv.put("CreateDateTime", n.getCreateDateTime());
		cv.put("ReplyDateTime", n.getReplyDateTime());

		cv.put("ReplyPersonID", n.getReplyPersonID());
		cv.put("ReplyName", n.getReplyName());
		cv.put("ImgPath", n.getImgPath());
		cv.put("picPath", n.getPicPath());
		cv.put("QType", n.getQuType());
		cv.put("DType", n.getDType());
		cv.put("sendState", n.getSendState());
		cv.put("picPath1", n.getPicPath1());
		cv.put("picPath2", n.getPicPath2());
		
		db.insert("chatDataTable", null, cv);
	
		db.close();
	}

	public boolean DeleteBean(String LoginID,String Id){
		boolean b = true;
		try {
		db = helper.getReadableDatabase();
		// Deletes a chat row only when both the owner LoginID and the row Id match; any exception
		// is caught and reported as false.
		db.delete("chatDataTable", "LoginID=? and Id=?", new String[]{LoginID,Id});
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}
	public boolean DeleteData(String LoginID){
		boolean b = true;
		try {
			db = helper.getReadableDatabase();
			db.delete("chatDataTable", "LoginID=?", new String[]{LoginID});
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}

	/**
	 * Row limit for queryChat. It starts at 20 and grows by 5 after every call, so successive
	 * calls return the newest 20, 25, 30… rows: a growing window, not separate pages.
	 */
	private int LOADCOUNT = 20;

	public List<ChatDataBean> queryChat(String LoginID,String ReplyPersonID) {
		db = helper.getReadableDatabase();
		List<ChatDataBean> mData = new ArrayList<ChatDataBean>();
		Cursor c = null;
		// For ReplyPersonID "-1", a row also matches when its Series is "-1", so that conversation
		// takes in rows keyed by Series as well as by reply person.
		if ("-1".equals(ReplyPersonID)) {
			c = db.rawQuery("select * from chatDataTable where LoginID=? and (ReplyPersonID=? or Series=?) order by Id desc limit "
					+ LOADCOUNT + "", new String[] { LoginID,ReplyPersonID ,ReplyPersonID });
		} else {
			c = db.rawQuery(
					"select * from chatDataTable where LoginID=? and ReplyPersonID=? order by Id desc limit "
							+ LOADCOUNT + "", new String[] { LoginID,ReplyPersonID  });
		}
		
		int idIndex = c.getColumnIndex("Id");
		int SeriesIndex = c.getColumnIndex("Series");
		int LoginIDIndex = c.getColumnIndex("LoginID");
		
		int QuestionIndex = c.getColumnIndex("Question");

		int RemarkIndex = c.getColumnIndex("Remark");

		int CreateDateTime = c.getColumnIndex("CreateDateTime");

		int ReplyDateTime = c.getColumnIndex("ReplyDateTime");
		int ReplyPID = c.getColumnIndex("ReplyPersonID");
		int ReplyName = c.getColumnIndex("ReplyName");
		int ImgPath = c.getColumnIndex("ImgPath");
		int picPath = c.getColumnIndex("picPath");
		int QType = c.getColumnIndex("QType");
		int DType = c.getColumnIndex("DType");
		int sendState = c.getColumnIndex("sendState");
		int picPath1 = c.getColumnIndex("picPath1");
		int picPath2 = c.getColumnIndex("picPath2");

		// Rows arrive newest first because of order by Id desc, and the list keeps that order.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			ChatDataBean p = new ChatDataBean();
			p.setId(c.getInt(idIndex));
			p.setSeries(c.getString(SeriesIndex));
			p.setLoginID(c.getString(LoginIDIndex ));
			p.setQuestion(c.getString(QuestionIndex));

			p.setReply(c.getString(RemarkIndex));
			p.setCreateDateTime(c.getString(CreateDateTime));
			p.setReplyDateTime(c.getString(ReplyDateTime));

			p.setReplyPersonID(c.getString(ReplyPID));
			p.setReplyName(c.getString(ReplyName));
			p.setImgPath(c.getString(ImgPath));
			p.setPicPath(c.getString(picPath));
			p.setQuType(c.getString(QType));
			// DType and sendState are read with getInt although the columns are declared VARCHAR;
			// numeric text converts, and other text gives 0.
			p.setDType(c.getInt(DType));
			p.setSendState(c.getInt(sendState));

			p.setPicPath1(c.getString(picPath1));
			p.setPicPath2(c.getString(picPath2));
			c.moveToNext();
			mData.add(p);
		}
		c.close();
		db.close();
		LOADCOUNT += 5;
		System.out.println(LOADCOUNT);
		return mData;
	}

	public String queryTime(String ReplyPersonID,String LoginID) {
		db = helper.getReadableDatabase();

		Cursor c = null;
		if ("-1".equals(ReplyPersonID)) {
			// MAX over a text column compares strings, so it finds the latest time only if the
			// stored times sort lexically. With no matching row the result is NULL and null is
			// returned.
			c = db.rawQuery(
					"SELECT MAX(ReplyDateTime) FROM chatDataTable WHERE"
							+ " LoginID=? and (ReplyPersonID=? or Series=?)",
					new String[] {LoginID,ReplyPersonID ,ReplyPersonID });
		} else {
			c = db.rawQuery(
					"SELECT MAX(ReplyDateTime) FROM chatDataTable WHERE"
							+ " ReplyPersonID=? and LoginID=?",new String[]{ReplyPersonID,LoginID});
		}
		c.moveToFirst();
		String ss = c.getString(0);
		c.close();
		db.close();
		return ss;
	}
	public void insert(String value){
		db = helper.getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("value", value);
		db.insert("hotsearch", null, cv);
		db.close();
	}
	public List<HotSearchBean> queryhot() {
		db = helper.getReadableDatabase();
		List<HotSearchBean> mData = new ArrayList<HotSearchBean>();
		// Keeps rows whose id lies within five of the highest id: for example, a max id of 12
		// keeps ids 8 to 12. Gaps in ids give fewer rows, and an empty table gives none.
		String sql ="select * from hotsearch where id>(select max(id) from hotsearch)-5";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		
		int idIndex = c.getColumnIndex("id");
		int iname = c.getColumnIndex("value");
		while (!c.isAfterLast()) {
			HotSearchBean p = new HotSearchBean();
			p.setId(c.getInt(idIndex));
			p.setValue(c.getString(iname));
			
			c.moveToNext();
			mData.add(p);
		}
		c.close();
		db.close();
		return mData;
	}

	public int queryCount(String LoginID, String FromID) {
		db = helper.getReadableDatabase();

		Cursor c = null;

		// Counts this login's rows from FromID whose DType is "1" or "3"; count is never NULL, so
		// no match gives 0.
		c = db.rawQuery(
				"select count(ReplyPersonID) from chatDataTable where LoginID=? and ReplyPersonID=? and(DType=? or DType=?)",
				new String[] { LoginID, FromID, "1", "3" });

		c.moveToFirst();
		int ss = c.getInt(0);
		c.close();
		db.close();
		return ss;
	}

}
