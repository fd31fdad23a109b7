/*
 * Static helpers that store and read monthly average usage rows in the month_avg_dliang table,
 * with every insert and query tied to AppData.ucode. Each method opens the database through the
 * shared DatabaseHelper instance, runs its statements and closes both handles before returning.
 * Inserts here never check for an existing month, so duplicates can build up. The single-month
 * reader resolves duplicates by taking the highest _id. The array readers copy values in ascending
 * month order into caller-owned arrays. Failed queries are printed and swallowed, leaving outputs
 * partly filled or null.
 */
package com.Android.elecfeeinfosystem.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Android.elecfeeinfosystem.util.DatabaseHelper;
import com.Android.elecfeeinfosystem.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidMonthAvgDliangDao {
	public static void insertAvgDliang(Context context, String month, String avgValue) throws JSONException {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();

		if (db.isOpen()) {
			// Stores one row as given, with no duplicate check for the month.
			db.execSQL("insert into month_avg_dliang values(null,?,?,?)", new String[] {AppData.ucode,month,avgValue});
			// 3、关闭数据库
			db_help.close();
			db.close();
			

		}
	}
	/**
	 * Each element needs "month" and "avgValue". A missing key aborts the loop, and endTransaction
	 * then rolls back all rows from this call.
	 */
	public static void insertAvgDliang(Context context, JSONArray monthDliangArray) throws JSONException {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();

		if (db.isOpen()) {
			db.beginTransaction();
			try {
				for (int i = 0; i < monthDliangArray.length(); i++) {
					JSONObject json = monthDliangArray.getJSONObject(i);

					db.execSQL("insert into month_avg_dliang values(null,?,?,?)", new String[] {AppData.ucode,json.getString("month"),json.getString("avgValue")});
				}
				db.setTransactionSuccessful();
			} finally {// 出错时也要结束事务、关闭数据库
				db.endTransaction();
				// 3、关闭数据库
				db_help.close();
				db.close();
			}

		}
	}
	/**
	 * 查询一段时间内的每月平均用电量
	 * @param context
	 * @param startmoth
	 * @param endmoth
	 * @param outArray
	 */
	public static void queryMonthAvgDliang(Context context, String startmoth, String endmoth, double[] outArray) {
		//1、获取连接
		DatabaseHelper	db_help =DatabaseHelper.getInstance();
		SQLiteDatabase	db = db_help.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = null;
			try {
				// Fills at most outArray.length slots, oldest month first.
				cursor = db.rawQuery("select * from month_avg_dliang where monthdate>=? and monthdate<=? and quserid=? order by monthdate asc", new String[]{startmoth,endmoth,AppData.ucode});
				for (int i = 0; i < outArray.length; i++) {
					if (!cursor.moveToNext()) break;// 库中月份少于数组长度时，其余保持为0
					cursor.getString(cursor.getColumnIndex("monthdate"));
					String monthvalue = cursor.getString(cursor.getColumnIndex("monthvalue"));
					outArray[i] =Double.parseDouble(monthvalue); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {// 读取出错时也关闭游标
				if (cursor != null) cursor.close();
			}
			//3、关闭数据库
			db_help.close();
			db.close();	
		}
	}
	/**
	 * 查询六个月内的平均用电量，且有数据才取出来
	 * @param context
	 * @param startmoth
	 * @param endmoth
	 * @param qvalue
	 */
	public static void querySixMonthAvgDliang(Context context, String startmoth, String endmoth, double[] qvalue) {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();
		if (db.isOpen()) {
			// 2、操作数据
			Cursor cursor = null;
			try {
				// Values are copied in ascending month order until qvalue is full. Extra rows are
				// read but ignored.
				cursor = db.rawQuery("select * from month_avg_dliang where monthdate>=? and monthdate<=?  and  quserid=? order by monthdate asc",
						new String[] { startmoth, endmoth,AppData.ucode });

				int insertindex = 0;
				while (cursor.moveToNext()) {

					String monthvalue = cursor.getString(cursor.getColumnIndex("monthvalue"));
					if (insertindex < qvalue.length) {

						qvalue[insertindex] = Double.parseDouble(monthvalue);
						insertindex++;
					}

				}
				//将第5个数据拷贝到第六个
				qvalue[5]=qvalue[4]; 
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
	 * 判断查询范围内的数据条数
	 * @param context
	 * @param startmoth
	 * @param endmoth
	 * @param num
	 */
	public static boolean ifNumMonthAvgDliang(Context context, String startmoth, String endmoth, int num) {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();
		int insertindex = 0;
		if (db.isOpen()) {
			// 2、操作数据
			try {
				Cursor cursor = db.rawQuery("select * from month_avg_dliang where monthdate>=? and monthdate<=?  and  quserid=? order by monthdate desc",
						new String[] { startmoth, endmoth,AppData.ucode });

				
				while (cursor.moveToNext()) {
				
						insertindex++;
				
				}
				
				cursor.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 3、关闭数据库
			db_help.close();
			db.close();
		}
		
		return 	insertindex==num?true:false; 
	}

	/**
	 * 查询某一个月的平均用电量
	 * @param context
	 * @param month
	 * @return
	 */
	public static String queryMonthAvgDliang(Context context, String month) {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();
		String monthvalue=null;
		if (db.isOpen()) {
			// 2、操作数据
			try {
				// Because inserts here allow duplicate months, ordering by _id desc picks the
				// value stored last.
				Cursor cursor = db.rawQuery("select monthvalue  from month_avg_dliang   where quserid=? and monthdate=?   order by _id desc",
						new String[] {AppData.ucode,  month });

				if (cursor.moveToNext()) {
					monthvalue = cursor.getString(cursor.getColumnIndex("monthvalue"));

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
	 * Appends one map per row, newest month first. "month" holds only the DateUtil display form,
	 * not the raw month string.
	 */
	public static void queryAllqueryMonthAvgDliang(Context context, ArrayList<HashMap<String, String>> outArrayList) {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();
		// 2、操作数据
		if (db.isOpen()) {

			// 2、操作数据
			try {
				Cursor cursor = db.rawQuery("select * from month_avg_dliang where quserid=?  order by monthdate desc",
						new String[] { AppData.ucode });

				while (cursor.moveToNext()) {
					String monthdate = cursor.getString(cursor.getColumnIndex("monthdate"));
					String monthvalue = cursor.getString(cursor.getColumnIndex("monthvalue"));
					HashMap<String, String> detaimap = new HashMap<String, String>();
					detaimap.put("month", DateUtil.getMothdateStr(monthdate));
					detaimap.put("value", "用电量：" + monthvalue + "  度");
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
	public static String getMinAvgMonth(Context context) {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();
		// 2、操作数据
		String monthdate=null;
		if (db.isOpen()) {

			// 2、操作数据
			try {
				// An aggregate query always returns a single row, so monthdate is null when the
				// user has no stored months. Unlike the other methods, this one closes the
				// database before the helper.
				Cursor cursor = db.rawQuery("select min(monthdate) as  monthdate from month_avg_dliang  where quserid=?  order by _id desc",
						new String[] {AppData.ucode });
				if (cursor.moveToNext()) {
					monthdate = cursor.getString(cursor.getColumnIndex("monthdate"));

				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// 3、关闭数据库
			db.close();
			db_help.close();
		}
		return monthdate;
	}
	public static String getMaxAvgMonth(Context context) {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();
		String monthdate =null;
		// 2、操作数据
		if (db.isOpen()) {
			// 2、操作数据
			try {
				// Same single-row aggregate, returning null when the user has no months.
				Cursor cursor = db.rawQuery("select max(monthdate) as  monthdate from month_avg_dliang   where quserid=?   order by _id desc",
						new String[] {AppData.ucode });
				if (cursor.moveToNext()) {
					monthdate = cursor.getString(cursor.getColumnIndex("monthdate"));

				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// 3、关闭数据库
			db_help.close();
			db.close();

		}

		return monthdate;
	}


}
