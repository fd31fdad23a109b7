/*
 * SQLiteOpenHelper for the local cache database, created on first use with five tables for daily
 * and monthly quantities, monthly fees, monthly averages and pushed messages. getInstance keeps
 * one helper and rebuilds it only when the Application context differs from the one it was built
 * with. Any version change drops every table and recreates it, so cached data is discarded, not
 * migrated.
 */
package com.Android.elecfeeinfosystem.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// 本地缓存数据库：日电量、月电费、月电量、月平均电量、推送消息
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "elecfee.db";
	/**
	 * Raising this number runs onUpgrade on existing installs, which wipes all cached rows.
	 */
	private static final int DB_VERSION = 1;
	private static DatabaseHelper instance;
	private Context context;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public static synchronized DatabaseHelper getInstance() {
		Context context = ContextUtil.getInstance();
		// Contexts are compared by reference, so a new Application instance gets a fresh helper
		// instead of one tied to the old context.
		if (instance == null || instance.context != context) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All dates and amounts are text columns, so any SQL ordering on them compares strings.
		db.execSQL("create table day_dliang(_id integer primary key autoincrement, quserid varchar(20), daydate varchar(8), dayvalue varchar(20))");
		db.execSQL("create table month_df(_id integer primary key autoincrement, quserid varchar(20), month varchar(6), fee varchar(20), detailcount varchar(10), detailstr text, alldetailstr text)");
		db.execSQL("create table month_dliang(_id integer primary key autoincrement, quserid varchar(20), monthdate varchar(6), monthvalue varchar(20))");
		db.execSQL("create table month_avg_dliang(_id integer primary key autoincrement, quserid varchar(20), monthdate varchar(6), monthvalue varchar(20))");
		db.execSQL("create table message(_id integer primary key autoincrement, msgid varchar(20), msgtype varchar(2), content text, createdate varchar(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The dropped set must match the tables created in onCreate; a table added there but not
		// dropped here makes onCreate fail with table already exists after an upgrade.
		db.execSQL("drop table if exists day_dliang");
		db.execSQL("drop table if exists month_df");
		db.execSQL("drop table if exists month_dliang");
		db.execSQL("drop table if exists month_avg_dliang");
		db.execSQL("drop table if exists message");
		onCreate(db);
	}
}
