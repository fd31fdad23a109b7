/*
 * Static helpers that store and list monthly fee bills in the month_df table, with every insert
 * and query tied to AppData.ucode. The insert flattens each month's detailList into two display
 * strings: a full one and a short one built from the first three items. The insert adds only
 * months the user does not already have, all inside one transaction. The readers turn each row
 * into a map of display strings, and the min/max helpers return the stored month bounds or null.
 * Each call opens and then closes its own database handles.
 */
package com.Android.elecfeeinfosystem.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Android.elecfeeinfosystem.util.DatabaseHelper;
import com.Android.elecfeeinfosystem.util.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidMonthDfDao {
	/**
	 * Each month object needs "month", "Fee", "detailCount" and "detailList". A missing key
	 * throws, and the transaction rolls back all rows from this call.
	 */
	public static void insertMonthDf(Context context, JSONArray mothDfArray) throws JSONException {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();

		if (db.isOpen()) {//开启一次事物
			db.beginTransaction();
			try {
				for (int i = 0; i < mothDfArray.length(); i++) {
					JSONObject json = mothDfArray.getJSONObject(i);
					JSONArray detailist = json.getJSONArray("detailList");
					StringBuffer detailstr = new StringBuffer();
					StringBuffer alldetailstr = new StringBuffer();
					// Every item becomes "pname：pvalue" plus a newline in alldetailstr. Items 0–2
					// are also added to detailstr, each followed by eight spaces. For example,
					// items A=1, B=2, C=3, D=4 give "A：1\nB：2\nC：3\nD：4\n" and "A：1        B：2
					// C：3        ".
					for (int c = 0; c < detailist.length(); c++) {
						JSONObject detail = detailist.getJSONObject(c);
						if (c >= 3) {
					
							alldetailstr.append(detail.get("pname")+"：");
							alldetailstr.append(detail.get("pvalue")+"\n");

						} else {
							alldetailstr.append(detail.get("pname"));
							alldetailstr.append("："); 
							alldetailstr.append(detail.get("pvalue")+"\n");

							// 前三项另外拼成简要明细
							detailstr.append(detail.get("pname")+"：");
							detailstr.append(detail.getString("pvalue")+"        ");

						}
					}
					boolean isExist=false;
//				判断是否已经插入过当前数据，避免重复插入
					Cursor cursor = db.rawQuery("select * from month_df where month=? and quserid=?", new String[] { json.getString("month"),AppData.ucode});
					if (cursor.moveToNext()) {
						isExist=true;
					}
					cursor.close();
					if(!isExist){
						// Values are bound by position after the auto-assigned _id: user, month,
						// fee, detail count, short details, full details.
						db.execSQL("insert into month_df values(null ,?,?,?,?,?,?)", new String[] { AppData.ucode,json.getString("month"), json.getString("Fee"),
								json.getString("detailCount"), detailstr.toString(),alldetailstr.toString() });
					
					}
				
				}
//			循环处理事物结束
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
	 * Rows arrive newest month first. Type 0 inserts them at indexes 0, 1, 2 and so on, ahead of
	 * existing entries, while type 1 appends them. Any other type adds nothing.
	 */
	public static void queryMonthDf(Context context, String startMonth, String endMonth, List<Map<String, String>> outArrayList, int type) {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();
		if (db.isOpen()) {
			// 2、操作数据
			try {

				Cursor cursor = db.rawQuery("select * from month_df where month>=? and month<=? and  quserid=? order by month desc", new String[] {
						startMonth, endMonth,AppData.ucode });

				int insertindex = 0;
				while (cursor.moveToNext()) {
					String month = cursor.getString(cursor.getColumnIndex("month"));
					String fee = cursor.getString(cursor.getColumnIndex("fee"));
					String detailstr = cursor.getString(cursor.getColumnIndex("detailstr"));
					String alldetailstr = cursor.getString(cursor.getColumnIndex("alldetailstr"));
					HashMap<String, String> detaimap = new HashMap<String, String>();
					detaimap.put("month", DateUtil.getMothdateStr(month));
					detaimap.put("alldetailList", alldetailstr);
					detaimap.put("detailList", detailstr);
					detaimap.put("Fee", "合计：" + fee + "元");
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
	/**
	 * Same map layout as queryMonthDf, with every month of the user appended newest first.
	 */
	public static void queryAllMonthDf(Context context,  List<Map<String, String>> outArrayList) {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();
		if (db.isOpen()) {
			// 2、操作数据
			try {

				Cursor cursor = db.rawQuery("select * from month_df   where   quserid=? order by month desc", new String[] { AppData.ucode });
		
				while (cursor.moveToNext()) {
					String month = cursor.getString(cursor.getColumnIndex("month"));
					String fee = cursor.getString(cursor.getColumnIndex("fee"));
					String detailstr = cursor.getString(cursor.getColumnIndex("detailstr"));
					String alldetailstr = cursor.getString(cursor.getColumnIndex("alldetailstr"));
					HashMap<String, String> detaimap = new HashMap<String, String>();
					detaimap.put("month", DateUtil.getMothdateStr(month));
					detaimap.put("alldetailList", alldetailstr);
					detaimap.put("detailList", detailstr);
					detaimap.put("Fee", "合计：" + fee + "元");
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
	public static String getMinMonth(Context context) {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();
		// 2、操作数据
		String minmonth =null;
		if (db.isOpen()) {

			// 2、操作数据
			try {
				// The aggregate always yields one row, so minmonth is null when the user has no
				// bills.
				Cursor cursor = db.rawQuery("select min(month) as  minmonth from month_df where   quserid=?  order by _id desc",
						new String[] { AppData.ucode });
				if (cursor.moveToNext()) {
					minmonth = cursor.getString(cursor.getColumnIndex("minmonth"));

				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// 3、关闭数据库
			db_help.close();
			db.close();

		}

		return minmonth;
	}
	
	public static String getMaxMonth(Context context) {
		// 1、获取连接
		DatabaseHelper  db_help =DatabaseHelper.getInstance();
		SQLiteDatabase db = db_help.getReadableDatabase();
		// 2、操作数据
		String maxmonth =null;
		if (db.isOpen()) {

			// 2、操作数据
			try {
				// Same single-row aggregate, returning null when the user has no bills.
				Cursor cursor = db.rawQuery("select max(month) as  maxmonth from month_df  where   quserid=?  order by _id desc",
						new String[] { AppData.ucode });
				if (cursor.moveToNext()) {
					maxmonth = cursor.getString(cursor.getColumnIndex("maxmonth"));

				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// 3、关闭数据库
			db_help.close();
			db.close();

		}
		return maxmonth;
	}

}
