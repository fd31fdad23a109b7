/*
 * Singleton that saves and lists pushed messages in the message table of DatabaseHelper's
 * database. Each method opens the database, does its work and closes the helper, and both are
 * synchronized on the one instance so an insert's existence check and its write are not
 * interleaved with another call here.
 */
package com.Android.elecfeeinfosystem.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Android.elecfeeinfosystem.entity.Message;

import java.util.ArrayList;
import java.util.List;

// 推送消息的本地存取（与缓存数据同一数据库）
public class DBHelper {
	private static DBHelper dbHelper = new DBHelper();

	private DBHelper() {
	}

	public static DBHelper getInstance() {
		return dbHelper;
	}

	// 保存一条消息；同类别同标识的消息已存在时不再保存
	public synchronized boolean insertMessage(Message msg) {
		DatabaseHelper db_help = DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getWritableDatabase();
		boolean inserted = false;
		// Duplicates are matched on msgid and msgtype together, so the same id in two categories
		// is stored twice, while a refetched message in one category is not stored again.
		Cursor cursor = db.rawQuery("select _id from message where msgid=? and msgtype=?", new String[] { msg.getId(), msg.getType() });
		boolean isExist = cursor.moveToNext();
		cursor.close();
		if (!isExist) {
			// The null first value lets SQLite assign _id; the order must match the message
			// columns created in DatabaseHelper.
			db.execSQL("insert into message values(null,?,?,?,?)", new String[] { msg.getId(), msg.getType(), msg.getContent(), msg.getCreateDate() });
			inserted = true;
		}
		db_help.close();
		return inserted;
	}

	// 按类别查询消息，最新的在前
	public synchronized List<Message> queryMessageByType(String type) {
		List<Message> msgList = new ArrayList<Message>();
		DatabaseHelper db_help = DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();
		// createdate is compared as text, so newest-first holds only when dates share one sortable
		// format; _id desc puts the later insert first among equal dates.
		Cursor cursor = db.rawQuery("select * from message where msgtype=? order by createdate desc, _id desc", new String[] { type });
		while (cursor.moveToNext()) {
			Message msg = new Message();
			msg.setId(cursor.getString(cursor.getColumnIndex("msgid")));
			msg.setType(cursor.getString(cursor.getColumnIndex("msgtype")));
			msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
			msg.setCreateDate(cursor.getString(cursor.getColumnIndex("createdate")));
			msgList.add(msg);
		}
		cursor.close();
		db_help.close();
		return msgList;
	}
}
