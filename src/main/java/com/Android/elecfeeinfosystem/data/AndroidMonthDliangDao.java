/*
 * Reads and writes monthly electricity amounts in the month_dliang table, always filtered by the
 * current payment code AppData.ucode as quserid. Each method gets the DatabaseHelper singleton,
 * opens a database, and closes both the helper and the database before returning.
 * insertMonthDliang adds only months that have no row yet. select_if_insertMonthDliang first calls
 * queryMonthDliangInsertBooleanArry to flag months whose row is missing or holds a null value,
 * then replaces those rows. The query methods fill arrays or lists that the caller passes in.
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

public class AndroidMonthDliangDao {
	//向数据库写入月电量
	public static void insertMonthDliang(Context context,
			 JSONArray out) throws JSONException {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) { 
			// Every insert for the array runs in one transaction, so a JSONException from a
			// missing key ends it without setTransactionSuccessful and none of this call's rows
			// are kept.
			db.beginTransaction();
			try {
				for (int i=0;i<out.length(); i++) {
					JSONObject jsonmonthDliang =out.getJSONObject(i);
					boolean isExist = false;
					String cdateString =jsonmonthDliang.getString("month");
					// Runs on the same connection inside the open transaction, so it also sees
					// rows inserted earlier in this loop; if a month appears twice in the array,
					// only its first entry is stored.
					Cursor cs = db.rawQuery("select * from month_dliang where monthdate=? and quserid=?", 
							new String[]{cdateString,AppData.ucode});
					while (cs.moveToNext()) {
						isExist = true;
						break;
					}
					cs.close();
					// Months already present are left as they are and never updated; only the
					// value goes through MathUtil.toFixString, and the id column is filled by
					// passing null.
					if (!isExist) {
						db.execSQL("insert into month_dliang values(null,?,?,?)", 
								new String[]{AppData.ucode,cdateString, 
								MathUtil.toFixString(jsonmonthDliang.getString("value"))});
					}
				}
				db.setTransactionSuccessful();
			} finally {// 出错时也要结束事务、关闭数据库
				db.endTransaction();
				dbHelper.close();
				db.close();
			}
		}
	}
	
	//向数据库写入月电量
	public static void select_if_insertMonthDliang(Context context,
			 JSONArray out) throws JSONException {
		// Flags come from a separate open and close of the database before this transaction
		// starts; ifboolean has one entry per array element, in the same order.
		boolean[] ifboolean=queryMonthDliangInsertBooleanArry(context,out);
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			db.beginTransaction();
			try {
				for (int i=0;i<out.length(); i++) {
					JSONObject jsonmonthDliang =out.getJSONObject(i);
					// For a flagged month, every row of that user and month is deleted first, so
					// exactly one row remains, holding the raw value string from the JSON.
					if(ifboolean[i]){
					db.execSQL("delete from month_dliang where quserid=? and monthdate=?",// 先删去该月的空值行
							new String[]{AppData.ucode,jsonmonthDliang.getString("month")});
					db.execSQL("insert into month_dliang values(null,?,?,?)", 
							new String[]{AppData.ucode,jsonmonthDliang.getString("month"), 
							jsonmonthDliang.getString("value")});
					}
				}
				db.setTransactionSuccessful();
			} finally {// 出错时也要结束事务、关闭数据库
				db.endTransaction();
				dbHelper.close();
				db.close();
			}
		}
	}
	
	
	public static boolean[] queryMonthDliangInsertBooleanArry (Context context,
			 JSONArray out) {
		// Entries default to false, so a month is rewritten only if the loop below reaches it and
		// flags it.
		boolean[] ifinsert=new boolean[out.length()];
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			try {
				for (int i=0;i<out.length(); i++) {
					JSONObject jsonmonthDliang =out.getJSONObject(i);
					// Ordering by _id descending makes the first cursor row the most recently
					// inserted row for that month.
					Cursor cs = db.rawQuery(
							"select monthvalue  from month_dliang  " +
							" where quserid=? and monthdate=? " +
							" order by _id desc",
							new String[]{AppData.ucode,jsonmonthDliang.getString("month")});
					if (cs.moveToNext()) {
						 String  monthvalueString= cs.getString(cs.getColumnIndex("monthvalue"));
						 if(monthvalueString==null||"null".equals(monthvalueString)){
							 ifinsert[i]=true;
						 }else{
							 ifinsert[i]=false;	
						 }
							}		
					else {
						ifinsert[i]=true;
						}
					cs.close();
				}
			} catch (Exception e) {
				// An exception stops the loop, so the months after the failing one keep false and
				// are not rewritten.
				e.printStackTrace();
			}
			dbHelper.close();
			db.close();
		}
		return ifinsert;
	}
	
	//查询日期三月度电量
	public static void queryThreeMonthDliang(Context context,String startmoth,
			String endmoth,double[] qvalue) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cs = null;
			try {
				cs = db.rawQuery(
						"select * from month_dliang where monthdate>=? " +
						"and monthdate<=?  and  quserid=? order by monthdate asc",
						new String[]{startmoth,endmoth,AppData.ucode});
				// i advances only when a row matches the month that slot expects: offset 0 for
				// slot 0, +2 for slot 1, +4 for slot 2. For example, if the +2 month row is
				// missing, i stays at 1, the +4 row cannot match, and the loop ends when the
				// cursor runs out. Slots that are never filled keep the caller's values.
				for(int i=0;i<3;){				
						if (cs.moveToNext()) {
							if(startmoth.equals(cs.getString(cs.getColumnIndex("monthdate")))&&i==0){
								String  monthvalue= cs.getString(cs.getColumnIndex("monthvalue"));
								qvalue[i]=Double.parseDouble(monthvalue);
								i++;
							}
							if(DateUtil.getMonthPlusMonth(startmoth, 2).equals(cs.getString(cs.getColumnIndex("monthdate")))&&i==1){
								String  monthvalue= cs.getString(cs.getColumnIndex("monthvalue"));
								qvalue[i]=Double.parseDouble(monthvalue);
								i++;
						   }
							if(DateUtil.getMonthPlusMonth(startmoth, 4).equals(cs.getString(cs.getColumnIndex("monthdate")))&&i==2){
								String  monthvalue= cs.getString(cs.getColumnIndex("monthvalue"));
								qvalue[i]=Double.parseDouble(monthvalue);
								i++;
							}
						}else {
							// If only the last month is missing, it is filled with the mean of the
							// first two; for example 100 and 120 give 110.
							if(i==2){
								qvalue[2]=(qvalue[0]+qvalue[1])/2;
							}
							break;
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {// 读取出错时也关闭游标
				if (cs != null) cs.close();
			}
			dbHelper.close();
			db.close();
		}
	}
	
	
	//查询日期六月度电量
	public static void querySixMonthDliang(Context context,String startmoth,
			String endmoth,double[] qvalue) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cs = null;
			try {
				cs = db.rawQuery(
						"select * from month_dliang where monthdate>=? " +
						"and monthdate<=?  and  quserid=? order by monthdate asc  ",
						new String[]{startmoth,endmoth,AppData.ucode});      
				// Same stepwise matching as the three-month version, with six slots at month
				// offsets 0, 2, 4, 6, 8 and 10 from startmoth.
				for(int i=0;i<6;){				
					if (cs.moveToNext()) {
						if(startmoth.equals(cs.getString(cs.getColumnIndex("monthdate")))&&i==0){
							String  monthvalue= cs.getString(cs.getColumnIndex("monthvalue"));
							qvalue[i]=Double.parseDouble(monthvalue);
							i++;
						}
						if(DateUtil.getMonthPlusMonth(startmoth, 2).equals(cs.getString(cs.getColumnIndex("monthdate")))&&i==1){
							String  monthvalue= cs.getString(cs.getColumnIndex("monthvalue"));
							qvalue[i]=Double.parseDouble(monthvalue);
							i++;
					   }
						if(DateUtil.getMonthPlusMonth(startmoth, 4).equals(cs.getString(cs.getColumnIndex("monthdate")))&&i==2){
							String  monthvalue= cs.getString(cs.getColumnIndex("monthvalue"));
							qvalue[i]=Double.parseDouble(monthvalue);
							i++;
						}	
						if(DateUtil.getMonthPlusMonth(startmoth, 6).equals(cs.getString(cs.getColumnIndex("monthdate")))&&i==3){
							String  monthvalue= cs.getString(cs.getColumnIndex("monthvalue"));
							qvalue[i]=Double.parseDouble(monthvalue);
							i++;
						}
						if(DateUtil.getMonthPlusMonth(startmoth, 8).equals(cs.getString(cs.getColumnIndex("monthdate")))&&i==4){
							String  monthvalue= cs.getString(cs.getColumnIndex("monthvalue"));
							qvalue[i]=Double.parseDouble(monthvalue);
							i++;
						}
						if(DateUtil.getMonthPlusMonth(startmoth, 10).equals(cs.getString(cs.getColumnIndex("monthdate")))&&i==5){
							String  monthvalue= cs.getString(cs.getColumnIndex("monthvalue"));
							qvalue[i]=Double.parseDouble(monthvalue);
							i++;
						}
					}else {
						// Only a missing sixth month is estimated, as the mean of slots 3 and 4;
						// for example 90 and 110 give 100.
						if(i==5){
							qvalue[5]=(qvalue[3]+qvalue[4])/2;
						}
						break;
					}
			}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {// 读取出错时也关闭游标
				if (cs != null) cs.close();
			}
			dbHelper.close();
			db.close();
		}
	}
	
	
	//查询日期月度电量是否合计达到期望数量
	public static boolean ifNumMonthDliang(Context context,String startmoth,
			String endmoth,int num) {
		boolean ifbl=false;
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Stays 0 if the database is not open or the query throws, so the result is then true only
		// when num is 0.
		int insertindex=0;
		if (db.isOpen()) {
			try {
				Cursor cs = db.rawQuery(
						"select * from month_dliang where monthdate>=? and " +
						"monthdate<=?  and  quserid=? order by monthdate desc",
						new String[]{startmoth,endmoth,AppData.ucode});
				while (cs.moveToNext()) {
					insertindex++;
				}
				cs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dbHelper.close();
			db.close();
		}
		// The count must equal num exactly; a range holding more rows than num also returns false.
		if(insertindex==num){
			ifbl=true;
		}
		return ifbl;
	}
	
	//查询日期月度电量：type=0,按日期逆序插入列表开头，
	//type=1按日期逆序追加到列表末尾，
	public static  void queryMonthDliang(Context context,String startmoth,String endmoth,
			 List<Map<String, String>> outArrayList,int type) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			try {
				int insertindex=0;
				Cursor cs = db.rawQuery(
						"select * from month_dliang where monthdate>=? and monthdate<=? " +
						"and quserid=? order by monthdate desc",
						new String[]{startmoth,endmoth,AppData.ucode});
				while (cs.moveToNext()) {
					String monthdate = cs.getString(cs
							.getColumnIndex("monthdate"));
				
					String  monthvalue= cs.getString(cs
							.getColumnIndex("monthvalue"));
					HashMap<String, String> detaimap = new HashMap<String, String>();
					detaimap.put("monthdate", monthdate);
					detaimap.put("month",	DateUtil.getMothdateStr(monthdate));//对应日期
					detaimap.put("value","用电量："+monthvalue+"  度");
					// With type 0, rows go in at indexes 0, 1, 2 and so on, keeping their
					// descending order ahead of the existing items. For example, [A] plus rows
					// March and February gives [March, February, A], while type 1 gives [A, March,
					// February]. Any other type adds nothing.
					if(type==0){
					outArrayList.add(insertindex,detaimap);
					insertindex++;
					}
					if(type==1){
					outArrayList.add(detaimap);
					}
				}				
				cs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dbHelper.close();
			db.close();
		}
	}
	
	//查询所有月度电量
	public static void queryAllqueryMonthDliang
	(Context context,List<Map<String, String>> outArrayList) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			try {
				Cursor cs = db.rawQuery(
						"select * from month_dliang where quserid=?  order by monthdate desc",
						new String[]{AppData.ucode});
				while (cs.moveToNext()) {
					String monthdate = cs.getString(cs
							.getColumnIndex("monthdate"));
					String  monthvalue=  cs.getString(cs
							.getColumnIndex("monthvalue"));
					// Same map layout as queryMonthDliang: the raw monthdate, a display month from
					// DateUtil, and a labelled value string.
					HashMap<String,String> monthmap = new HashMap<String, String>();
					monthmap.put("monthdate", monthdate);
					monthmap.put("month",	DateUtil.getMothdateStr(monthdate));//对应日期
					monthmap.put("value","用电量："+monthvalue+"  度");
					outArrayList.add(monthmap);
				}				
				cs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dbHelper.close();
			db.close();
		}
	}
	
	//数据库月电量最小月份
	public static String getMinMonth(Context context) {
		String monthdate=null;
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			try {
				// The aggregate returns a single row. Its value is null when the user has no rows,
				// and the method also returns null if the database is not open or the query fails.
				Cursor cs = db.rawQuery(
						"select min(monthdate) as  monthdate from month_dliang " +
						" where quserid=?  order by _id desc",new String[]{AppData.ucode});
				while (cs.moveToNext()) {
					monthdate= cs.getString(cs.getColumnIndex("monthdate"));
					break;
				}
				cs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dbHelper.close();
			db.close();
		}
		return monthdate;
	}
	
	//数据库月电量最大月份
	public static String getMaxMonth(Context context) {
		String monthdate=null;
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			try {
				// Like getMinMonth, this yields one row, with null when the user has no stored
				// months.
				Cursor cs = db.rawQuery(
						"select max(monthdate) as  monthdate from month_dliang  " +
						" where quserid=?   order by _id desc", new String[]{AppData.ucode});
				while (cs.moveToNext()) {
					monthdate= cs.getString(cs.getColumnIndex("monthdate"));
					break;
				}
				cs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dbHelper.close();
			db.close();
		}
		return monthdate;
	}
	
}
