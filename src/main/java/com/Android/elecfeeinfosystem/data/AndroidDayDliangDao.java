/*
 * Static helpers that write and read per-day electricity usage rows in the day_dliang table, with
 * every insert and query tied to the user id in AppData.ucode. Each method takes the shared
 * DatabaseHelper instance, gets a database, runs its statements and then closes both helper and
 * database, so no connection or state is kept between calls. The JSON batch insert runs in one
 * transaction and skips dates the user already has. The readers fill a caller-supplied array or
 * list, or return one string that stays null when nothing matches or the query fails.
 */
package com.Android.elecfeeinfosystem.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Android.elecfeeinfosystem.util.DatabaseHelper;
import com.Android.elecfeeinfosystem.util.DateUtil;
import com.Android.elecfeeinfosystem.util.MathUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidDayDliangDao {
	/**
	 * Each element must carry "date" and "value". A missing key throws JSONException before
	 * setTransactionSuccessful, so endTransaction rolls back every row this call had already
	 * inserted.
	 */
	public static void insertDayDliang(Context context, JSONArray dayDliangArray) throws JSONException {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();

		if (db.isOpen()) {//开启一次事物
			db.beginTransaction();
			try {
				for (int i = 0; i < dayDliangArray.length(); i++) {
					JSONObject json = dayDliangArray.getJSONObject(i);
					boolean isExist=false;
//				判断是否已经插入过当前数据，避免重复插入
					Cursor cursor = db.rawQuery("select * from day_dliang where daydate=? and quserid=?", new String[] { json.getString("date"),AppData.ucode});
					if (cursor.moveToNext()) {
						isExist=true;
					}
					cursor.close();
					if(!isExist){
						// Values are bound by position after the auto-assigned _id, so their order
						// must match the table's columns. The value is passed through
						// MathUtil.toFixString before it is stored.
						db.execSQL("insert into day_dliang values(null ,?,?,?)", new String[] { AppData.ucode,json.getString("date"), MathUtil.toFixString(json.getString("value"))});
					
					}
				
				}
//			循环处理事物结束
				db.setTransactionSuccessful();
			} finally {// 出错时也要结束事务、关闭数据库
				// The finally block ends the transaction and closes both handles even when a
				// JSONException escapes to the caller.
				db.endTransaction();
				// 3、关闭数据库
				db_help.close();
				db.close();
			}
			

		}
	}

	/**
	 * Unlike the batch insert, this one neither checks for an existing row for the date nor passes
	 * the value through MathUtil.toFixString.
	 */
	public static void insertDayDliang(Context context, String daydate, String dayvalue) {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();
		if (db.isOpen()) {
			// 2、操作数据
			db.execSQL("insert into day_dliang values(null,?,?,?)", new String[] {AppData.ucode,daydate,dayvalue});

			// 3、关闭数据库
			db_help.close();
			db.close();

		}
	}

	public static String queryDayDliang(Context context, String daydate) {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();
		String monthvalue=null;
		if (db.isOpen()) {

			// 2、操作数据
			try {
				// Ordering by _id desc means that, when a date was stored more than once, the most
				// recently inserted value is returned.
				Cursor cursor = db.rawQuery("select dayvalue  from day_dliang   where quserid=? and daydate=?   order by _id desc",
						new String[] {AppData.ucode,daydate});
				
				if (cursor.moveToNext()) {
					monthvalue = cursor.getString(cursor.getColumnIndex("dayvalue"));

				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// 3、关闭数据库
			db_help.close();
			db.close();

		}
		return monthvalue;
	}

	/**
	 * Copies up to three values into qvalue[0..2], in ascending date order. With fewer matching
	 * rows the remaining slots keep whatever the caller put there. A non-numeric value throws
	 * inside the try, leaving only the earlier slots filled.
	 */
	public static void queryThreeDayDliang(Context context, String startday, String endday, double[] qvalue) {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();
		// 2、操作数据
		if (db.isOpen()) {

			// 2、操作数据
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from day_dliang where daydate>=? and daydate<=?  and  quserid=? order by daydate asc",
						new String[] { startday, endday,AppData.ucode });
				for (int i = 0; i < 3; i++) {
					if (cursor.moveToNext()) {
						String dayvalue = cursor.getString(cursor.getColumnIndex("dayvalue"));
						qvalue[i] = Double.parseDouble(dayvalue);

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {// 读取出错时也关闭游标
				if (cursor != null) cursor.close();
			}

			// 3、关闭数据库
			db_help.close();
			db.close();

		}
	}

	/**
	 * Rows arrive newest date first. With type 0 they are inserted at indexes 0, 1, 2 and so on,
	 * ahead of the list's existing entries. With type 1 they are appended. For example, a list [A]
	 * and rows d3, d2 becomes [d3, d2, A] for type 0 and [A, d3, d2] for type 1. Any other type
	 * adds nothing.
	 */
	public static void queryDayDliang(Context context, String startday, String endday, List<Map<String, String>> outArrayList, int type) {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();
		// 2、操作数据
		if (db.isOpen()) {

			// 2、操作数据
			try {
				Cursor cursor = db.rawQuery("select * from day_dliang where daydate>=? and daydate<=?  and  quserid=? order by daydate desc", new String[] {
						startday, endday,AppData.ucode });
				int insertindex = 0;
				while (cursor.moveToNext()) {
					String daydate = cursor.getString(cursor.getColumnIndex("daydate"));
					String dayvalue = cursor.getString(cursor.getColumnIndex("dayvalue"));
					HashMap<String, String> detaimap = new HashMap<String, String>();
					detaimap.put("daydate", daydate);
					// "daydate" keeps the raw stored date for later lookups, while "date" holds
					// the DateUtil display form.
					detaimap.put("date", DateUtil.getDaydateStr(daydate));
					detaimap.put("value", "用电量：" + dayvalue + "  度");
					if (type == 0) {
						outArrayList.add(insertindex, detaimap);
						insertindex++;
					}
					if (type == 1) {
						outArrayList.add(detaimap);
					}

				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// 3、关闭数据库
			db_help.close();
			db.close();
		}
	}
	public static void queryAllDayDliang(Context context, List<Map<String, String>> outArrayList) {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();
		// 2、操作数据
		if (db.isOpen()) {

			// 2、操作数据
			try {
				// Same map layout as the range query, but every row of the user is appended,
				// newest date first.
				Cursor cursor = db.rawQuery("select * from day_dliang where    quserid=?  order by daydate desc", new String[] {
						AppData.ucode });
					
				while (cursor.moveToNext()) {
					String daydate = cursor.getString(cursor.getColumnIndex("daydate"));
					String dayvalue = cursor.getString(cursor.getColumnIndex("dayvalue"));
					HashMap<String, String> detaimap = new HashMap<String, String>();
					detaimap.put("daydate", daydate);
					detaimap.put("date", DateUtil.getDaydateStr(daydate));
					detaimap.put("value", "用电量：" + dayvalue + "  度");
					outArrayList.add(detaimap);
				
				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// 3、关闭数据库
			db_help.close();
			db.close();

		}

	}
	public static String getMinDay(Context context) {
		// 1、获取连接
		DatabaseHelper	db_help =DatabaseHelper.getInstance();
		SQLiteDatabase	db = db_help.getReadableDatabase();
		// 2、操作数据
		String daydate=null;
		if (db.isOpen()) {

			// 2、操作数据
			try {
				// An aggregate without GROUP BY always yields one row. The read therefore
				// succeeds, and daydate is null when the user has no rows.
				Cursor cursor = db.rawQuery("select min(daydate) as  daydate from day_dliang  where    quserid=?  order by _id desc",
						new String[] {AppData.ucode });
				
				if (cursor.moveToNext()) {
					daydate = cursor.getString(cursor.getColumnIndex("daydate"));

				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// 3、关闭数据库
			db_help.close();
			db.close();

		}
	
		return daydate;
	}

	public static String getMaxDay(Context context) {
		// 1、获取连接
		DatabaseHelper	db_help =DatabaseHelper.getInstance();
		SQLiteDatabase	db = db_help.getReadableDatabase();
		// 2、操作数据
		String daydate=null;
		if (db.isOpen()) {
			// 2、操作数据
			try {
				// Same single-row aggregate as getMinDay, returning null when the user has no
				// rows.
				Cursor cursor = db.rawQuery("select max(daydate) as  daydate from day_dliang  where    quserid=?    order by _id desc",
						new String[] {AppData.ucode });
				if (cursor.moveToNext()) {
					daydate = cursor.getString(cursor.getColumnIndex("daydate"));

				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// 3、关闭数据库
			db_help.close();
			db.close();

		}
	
		return daydate;
	}

}
