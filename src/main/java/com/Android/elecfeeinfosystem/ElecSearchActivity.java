/*
 * Shows an account's electricity fees, daily usage and monthly usage in one pull-to-refresh list
 * with three tabs, backed by a local cache. Each fetch runs in an AsyncTask that calls URLCommon
 * off the main thread. On success it writes the returned detailList into the matching DAO, then
 * clears the shared listItem and reloads it from that DAO, so the list always shows the whole
 * cached range rather than just the new page. currentTabIndex is the shared state that picks which
 * DAO, adapter, date range and item-click behaviour apply. Pull-down asks for periods newer than
 * the cached maximum, and pull-up asks for periods older than the cached minimum.
 */
package com.Android.elecfeeinfosystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.Android.elecfeeinfosystem.data.AndroidDayDliangDao;
import com.Android.elecfeeinfosystem.data.AndroidMonthDfDao;
import com.Android.elecfeeinfosystem.data.AndroidMonthDliangDao;
import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;
import com.Android.elecfeeinfosystem.util.DateUtil;
import com.elecfeemis.view.XListView;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own XListView's pull-down and pull-up callbacks through IXListViewListener, as
 * onRefresh and onLoadMore.
 */
public class ElecSearchActivity extends Activity implements XListView.IXListViewListener {

	private XListView mListView;
	/**
	 * Used only to delay refresh and load-more work by two seconds; the separate handler field
	 * drives the progress dialog.
	 */
	private Handler mHandler;

	/**
	 * One row list shared by all three adapters built in onCreate, so clearing it empties
	 * whichever tab is attached until the active adapter is notified and the list is refilled.
	 */
	private List<Map<String, String>> listItem;
	private SimpleAdapter mAdapter;
	private SimpleAdapter mSimpleMonthAdapter;
	private SimpleAdapter mSimpleDayAdapter;
	
	private Button btnElecFee;
	private Button btnDayElecQuality;
	private Button btnMonthElecQuality;

	private ImageButton back;
	
	/**
	 * 列表条目详细信息弹出框
	 */
	private AlertDialog.Builder qalert;
	
	/**
	 * Row keys that the fee tab's item click reads through type; the quantity tabs set type to
	 * value, but their clicks query the server instead of reading the row.
	 */
	private final String TYPE_FEE_VLAUE="alldetailList";
	private final String TYPE_QUANTITY_VLAUE="value";
	
	//默认为电费查询
	private static String type ;
	/**
	 * 0 = fee, 1 = daily usage, 2 = monthly usage; read by refresh, load-more, item clicks and
	 * each AsyncTask's post step.
	 */
	private int currentTabIndex=0;
	/**
	 * Main-thread handler for the progress dialog: arg1 1 and 2 show it with the day or month
	 * text, and 3 dismisses the dialog held in m_Dialog.
	 */
	Handler handler;
	private ProgressDialog m_Dialog;
	/**
	 * Clicked position saved by the item listener; the detail queries read row listclickindex-1 at
	 * the moment they start.
	 */
	private int listclickindex;
	private LinearLayout buttonGroup; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_searcher);
        handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 1:
					m_Dialog = ProgressDialog.show(ElecSearchActivity.this, "请等待...",
							"正在查询日电量详情", true);
					break;

				case 2:
					m_Dialog = ProgressDialog.show(ElecSearchActivity.this, "请等待...",
							"正在查询月电量详情", true);
					break;
				case 3:
					// Relies on a show message having been handled first; the click listener
					// queues arg1 1 or 2 before starting the task whose result queues 3, and the
					// main queue handles them in that order.
					m_Dialog.dismiss();
					break;
				}
				super.handleMessage(msg);
			}
        	
        };
		// Looks up the tab buttons and the back button first, because setClickLisenter attaches
		// listeners to those fields.
		init();
		qalert = new AlertDialog.Builder(this);
		setClickLisenter();
		mListView = (XListView) findViewById(R.id.listView);
		mListView.setPullLoadEnable(true);

		// All three adapters below are built on this same list object.
		listItem = new LinkedList<Map<String, String>>();
		// Fee rows bind month, detailList and Fee to the title, text and count views, while the
		// day and month adapters bind date or month plus value.
		mAdapter = new SimpleAdapter(this, listItem,
				R.layout.list_item_search, new String[] { "month", "detailList",
						"Fee" }, new int[] { R.id.ItemTitle, R.id.ItemText,
						R.id.ItemCount });
		mSimpleMonthAdapter = new SimpleAdapter(this, listItem,
				R.layout.list_items, new String[] { "month", "value" }, new int[] {
						R.id.ItemTitle, R.id.ItemText });
		mSimpleDayAdapter = new SimpleAdapter(this, listItem,
				R.layout.list_items, new String[] { "date", "value" }, new int[] {
						R.id.ItemTitle, R.id.ItemText });
		// The fee tab is the starting tab, matching currentTabIndex 0.
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mHandler = new Handler();
		String maxMonth = AndroidMonthDfDao.getMaxMonth(ElecSearchActivity.this);
		// A missing cache comes back as null or as the text null; in that case the fees are
		// fetched for a range ending at the current month, otherwise the cached fees fill the list
		// directly.
		if (maxMonth==null || "null".equals(maxMonth)) {
			try {
				getdf(
						DateUtil.getMonthSubtractMonth(
								DateUtil.getMonth(), -12),
								DateUtil.getMonth(), 1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			AndroidMonthDfDao.queryAllMonthDf(ElecSearchActivity.this, listItem);
		}
		//初始化默认查询电费
		type=TYPE_FEE_VLAUE;
		// Registered only now, after mListView has been found.
		setOnClickHandler();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLoadMore() {
		// Runs after a two-second delay on mHandler, then stops the pull-up indicator through
		// onLoad.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Empties the list before fetching, so the active tab shows no rows until the
				// AsyncTask reloads the whole cache; a failed fetch leaves it empty until the next
				// reload.
				listItem.clear();
				switch (currentTabIndex) {
				case 0:
					// With a cache, the range ends one month before the cached minimum, so months
					// already stored are not requested again; without one, it ends at the current
					// month.
					String minMonth = AndroidMonthDfDao
							.getMinMonth(ElecSearchActivity.this);
					if (minMonth == null || ("null").equals(minMonth)) {
						try {
							getdf(
									DateUtil.getMonthSubtractMonth(
											DateUtil.getMonth(), -5),
									DateUtil.getMonth(), 1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else {
						try {
							getdf(DateUtil.getMonthSubtractMonth(minMonth, -5),
									DateUtil.getMonthSubtractOneMonth(minMonth), 1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					break;
				case 1:
					// Daily load-more ends at offset -1 from the cached minimum day and starts at
					// offset -5 from it.
					String minDay = AndroidDayDliangDao
							.getMinDay(ElecSearchActivity.this);
					if (minDay == null || ("null").equals(minDay)) {
						try {
							getRdL(DateUtil.getDayPlusOrSubtract(
									DateUtil.getDay(), -5), DateUtil.getDay(), 1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else {
						try {
							getRdL(DateUtil.getDayPlusOrSubtract(minDay, -5),
									DateUtil.getDayPlusOrSubtract(minDay, -1), 1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					break;

				case 2:
					// Monthly usage with no cache starts at offset -14 from the current month;
					// with a cache, the range runs from offset -5 to offset -1 of the cached
					// minimum.
					String minMonthstr = AndroidMonthDliangDao
							.getMinMonth(ElecSearchActivity.this);
					if (minMonthstr == null || ("null").equals(minMonthstr)) {
						try {
							getMothdL(DateUtil.getMonthSubtractMonth(DateUtil.getMonth(), -14),
									DateUtil.getMonth(), 1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else {
						try {
							getMothdL(
									DateUtil.getMonthSubtractMonth(minMonthstr, -5),
									DateUtil.getMonthSubtractMonth(minMonthstr, -1), 1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					break;

				}
				(currentTabIndex == 1 ? mSimpleDayAdapter : currentTabIndex == 2 ? mSimpleMonthAdapter
						: mAdapter).notifyDataSetChanged();
				// The adapter notified just above belongs to the active tab and reflects only the
				// clear; fetched rows arrive later through the AsyncTask's post step.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listItem.clear();
				switch (currentTabIndex) {
				case 0:
					String maxMonth = AndroidMonthDfDao
							.getMaxMonth(ElecSearchActivity.this);
					// With no cached fees, the fetch covers only the previous month through the
					// current month.
					if (maxMonth == null || ("null").equals(maxMonth)) {
						try {
							getdf(DateUtil.getMonthSubtractOneMonth(DateUtil.getMonth()),
									DateUtil.getMonth(), 1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else {
						// When the cache already holds the current month, no request is made: the
						// user is told nothing is newer and the cleared list is refilled from the
						// cache. Otherwise the fetch starts at the month after the cached maximum.
						if (maxMonth.equals(DateUtil.getMonth())) {
							AlertDialog.Builder alert = new AlertDialog.Builder(
									ElecSearchActivity.this);
							alert.setTitle("提示");
							alert.setMessage("已更新到最新数据，无需更新。");
							alert.setPositiveButton("确定", null);
							alert.show();
							AndroidMonthDfDao.queryAllMonthDf(ElecSearchActivity.this,
									listItem);
						} else {
							try {
								getdf(DateUtil.getMonthPlusOneMonth(maxMonth),
										DateUtil.getMonth(), 0);
							} catch (ParseException e) {
								e.printStackTrace();
							}

						}
					}
					break;
				case 1:
					String maxday = AndroidDayDliangDao
							.getMaxDay(ElecSearchActivity.this);
					// Daily data runs up to yesterday (offset -1 from today). With no cache, the
					// fetch starts at DateUtil.getMonthFirstDay().
					if (maxday == null || ("null").equals(maxday)) {
						try {
							getRdL(DateUtil.getMonthFirstDay(),
									DateUtil.getDayPlusOrSubtract(
											DateUtil.getDay(), -1), 1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else {
						try {
							// The outer try exists because computing yesterday for this comparison
							// can throw ParseException. The cache counts as current when its
							// maximum day equals that value.
							if (maxday.equals(DateUtil.getDayPlusOrSubtract(
									DateUtil.getDay(), -1))) {
								AlertDialog.Builder alert = new AlertDialog.Builder(
										ElecSearchActivity.this);
								alert.setTitle("提示");
								alert.setMessage("已更新到最新数据，无需更新。");
								alert.setPositiveButton("确定", null);
								alert.show();
								AndroidDayDliangDao.queryAllDayDliang(
										ElecSearchActivity.this, listItem);
							} else {
								try {
									getRdL(DateUtil.getDayPlusOrSubtract(maxday, 1),
											DateUtil.getDayPlusOrSubtract(
													DateUtil.getDay(), -1), 0);
								} catch (ParseException e) {
									e.printStackTrace();
								}

							}

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					break;
				case 2:
					String maxMonthstr = AndroidMonthDliangDao
							.getMaxMonth(ElecSearchActivity.this);
					// The window for no cached monthly usage matches the first visit to this tab:
					// it starts one month before offset -14 from the current month.
					if (maxMonthstr == null || ("null").equals(maxMonthstr)) {
						try {
							getMothdL(DateUtil.getMonthSubtractOneMonth(
									DateUtil.getMonthSubtractMonth(DateUtil.getMonth(), -14)),
									DateUtil.getMonth(), 1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else {

						// Same no-request check as the fee tab, made against the monthly usage
						// cache.
						if (maxMonthstr.equals(DateUtil.getMonth())) {
							AlertDialog.Builder alert = new AlertDialog.Builder(
									ElecSearchActivity.this);
							alert.setTitle("提示");
							alert.setMessage("已更新到最新数据，无需更新。");
							alert.setPositiveButton("确定", null);
							alert.show();
							AndroidMonthDliangDao.queryAllqueryMonthDliang(
									ElecSearchActivity.this, listItem);
						} else {
							try {
								getMothdL(DateUtil.getMonthPlusOneMonth(maxMonthstr),
										DateUtil.getMonth(), 0);
							} catch (ParseException e) {

								e.printStackTrace();
							}
						}
					}
					break;
				}
				(currentTabIndex == 1 ? mSimpleDayAdapter : currentTabIndex == 2 ? mSimpleMonthAdapter
						: mAdapter).notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}
	/**
	 * Setting the listener replaces any earlier one. The listener reads currentTabIndex at click
	 * time: the fee tab shows stored row text, and the quantity tabs query the server for the
	 * clicked period.
	 */
	private void setOnClickHandler() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					final View view, final int position, long id) {
				listclickindex=position;
				switch (currentTabIndex) {
				//点击电费查询的条目
				case 0:
					qalert.setTitle("详细信息");

					qalert.setPositiveButton("确定", null);

					// Row position p maps to listItem entry p-1. The shown text is the row value
					// under the key held in type, which is alldetailList on the fee tab.
					qalert.setMessage(listItem.get(position-1).get(type).toString()
									).show();
					break;
				//点击每日电量查询的条目
				case 1:
					// Queues the progress dialog before the task starts, so it is on screen before
					// the result's dismiss message arrives.
					Message msg=handler.obtainMessage();
					msg.arg1=1;
					handler.sendMessage(msg);
					// The day key is read from row listclickindex-1, under daydate, when execute
					// is called on the main thread.
					new AsyncTask<String, Void, JSONObject>() {
								@Override
								protected JSONObject doInBackground(String... date) {
									// Runs off the main thread. A null result falls through to the
									// failure alert in onPostExecute.
									return URLCommon
											.getInstance(AppData.imei, AppData.OS_TYPE,
													AppData.VERSION)
											.doQueryQuantityByDay(
													AppData.ucode, date[0]);
								}

								@Override
								protected void onPostExecute(JSONObject json) {
									Message msg=handler.obtainMessage();
									msg.arg1=3;
								try {
									// Only reCode 0000 counts as success. The reply's detailList
									// is a string holding a JSON array, hence the JSONArray parse.
									if (json != null && json.getString("reCode").trim().equals("0000")) {
										JSONArray mothlist = new JSONArray(json
												.getString("detailList"));
										StringBuilder dlbuilder = new StringBuilder();
										JSONObject detailobj=null;
										 // Builds one line per entry as pname：pvalue and skips
										 // entries whose pname is empty; e.g. entries (A,1),
										 // ("",2), (B,3) give the two lines A：1 and B：3.
										 for(int i=0;i<mothlist.length();i++){
										     detailobj=mothlist.getJSONObject(i);
										     if(! detailobj.getString("pname").equals("")){
										       dlbuilder.append(detailobj.getString("pname"));
										       dlbuilder.append("：");
										       dlbuilder.append(detailobj.getString("pvalue"));
										       dlbuilder.append("\n");
										       
										    }
										}
										 
										 // The dismiss message goes out on every path: here, in
										 // the failure branch and in the catch.
										 handler.sendMessage(msg);
										 // Reuses the shared qalert builder, overwriting the
										 // title, button and message left by any earlier click.
										 qalert.setTitle("详细信息");
									     qalert.setPositiveButton("确定", null);
									     qalert.setMessage(dlbuilder.toString() );
									     qalert.show();
									} else {
										 handler.sendMessage(msg);
										 AlertDialog.Builder alert = new AlertDialog.Builder(
														ElecSearchActivity.this);
												alert.setTitle("提示");
												alert.setPositiveButton("确定", null);
												alert.setMessage("查询失败")
														.show();
									}
								} catch (Exception e) {
									handler.sendMessage(msg);
									e.printStackTrace();
									
									AlertDialog.Builder alert = new AlertDialog.Builder(
											ElecSearchActivity.this);
									alert.setTitle("提示");
									alert.setPositiveButton("确定", null);
									alert.setMessage("查询失败").show();
								}
								
								}
							
							}.execute(listItem.get(listclickindex-1).get("daydate").toString());
					break;
				//点击每月电量查询的条目
				case 2:
					// Monthly detail follows the same steps as the daily case, with arg1 2 for its
					// dialog text and the row's monthdate as the query key.
					Message monthMsg=handler.obtainMessage();
					monthMsg.arg1=2;
					handler.sendMessage(monthMsg);
					new AsyncTask<String, Void, JSONObject>() {
								@Override
								protected JSONObject doInBackground(String... month) {
									return URLCommon
											.getInstance(AppData.imei, AppData.OS_TYPE,
													AppData.VERSION)
											.doQueryQuantityByMonth(
													AppData.ucode, month[0]);
								}

								@Override
								protected void onPostExecute(JSONObject json) {
									Message msg=handler.obtainMessage();
									msg.arg1=3;
								try {
									if (json != null && json.getString("reCode").trim().equals("0000")) {
										JSONArray mothlist = new JSONArray(json
												.getString("detailList"));
										StringBuilder dlbuilder = new StringBuilder();
										JSONObject detailobj=null;
										 for(int i=0;i<mothlist.length();i++){
										     detailobj=mothlist.getJSONObject(i);
										     if(! detailobj.getString("pname").equals("")){
										       dlbuilder.append(detailobj.getString("pname"));
										       dlbuilder.append("：");
										       dlbuilder.append(detailobj.getString("pvalue"));
										       dlbuilder.append("\n");
										       
										    }
										}
										 
										 handler.sendMessage(msg);
										 qalert.setTitle("详细信息");
									     qalert.setPositiveButton("确定", null);
									     qalert.setMessage(dlbuilder.toString() );
									     qalert.show();
									} else {
										 handler.sendMessage(msg);
										 AlertDialog.Builder alert = new AlertDialog.Builder(
														ElecSearchActivity.this);
												alert.setTitle("提示");
												alert.setPositiveButton("确定", null);
												alert.setMessage("查询失败")
														.show();
									}
								} catch (Exception e) {
									handler.sendMessage(msg);
									e.printStackTrace();
									
									AlertDialog.Builder alert = new AlertDialog.Builder(
											ElecSearchActivity.this);
									alert.setTitle("提示");
									alert.setPositiveButton("确定", null);
									alert.setMessage("查询失败").show();
								}
								
								}
							
							}.execute(listItem.get(listclickindex-1).get("monthdate").toString());
					break;
				}
				
			}
		});
	}
	/**
	 * Stops both the pull-down and the pull-up indicator, whichever is running, and sets the
	 * refresh label.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * 按起止月份查询电费
	 * 
	 * @param startMonth
	 * @param endMonth
	 * @param mode
	 */
	public void getdf(final String startMonth, final String endMonth,
			final int mode) {
		// Fetches fees from startMonth to endMonth, stores them in AndroidMonthDfDao, and shows
		// the whole fee cache if the fee tab is still active.
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				return URLCommon
							.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION)
							.doQueryFeeBy_start_end_Month(AppData.ucode,
									startMonth, endMonth);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				try {
					// Any exception, including a missing reCode or detailList, lands in the catch
					// and shows the same failure alert.
					if (json != null
							&& json.getString("reCode").trim().equals("0000")) {
						JSONArray mothlist = new JSONArray(json
								.getString("detailList"));
						// Stored before the tab check, so the cache grows even when another tab is
						// now shown.
						AndroidMonthDfDao.insertMonthDf(
								ElecSearchActivity.this, mothlist);
						if (currentTabIndex != 0) // 查询期间已切换到别的标签：只存入缓存
							return;
						// Reloads the entire cache rather than appending, so rows from earlier
						// refreshes and load-mores appear together in the DAO's order.
						listItem.clear();
						AndroidMonthDfDao.queryAllMonthDf(
								ElecSearchActivity.this, listItem);
						mAdapter.notifyDataSetChanged();
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								ElecSearchActivity.this);
						alert.setTitle("提示");
						alert.setPositiveButton("确定", null);
						alert.setMessage("查询失败").show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					AlertDialog.Builder alert = new AlertDialog.Builder(
							ElecSearchActivity.this);
					alert.setTitle("提示");
					alert.setPositiveButton("确定", null);
					alert.setMessage("查询失败").show();
				}
			}
		}.execute();
	}

	/**
	 * 按起止日期查询日电量
	 * 
	 * @param startDate
	 * @param endDate
	 * @param mode
	 */
	public void getRdL(final String startDate, final String endDate,
			final int mode) {
		// Daily-usage counterpart of getdf, using AndroidDayDliangDao and mSimpleDayAdapter.
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				return URLCommon
							.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION)
							.doQueryQuantityByDayList(AppData.ucode, startDate,
									endDate);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				try {
					if (json != null
							&& json.getString("reCode").trim().equals("0000")) {
						JSONArray mothlist = new JSONArray(json
								.getString("detailList"));
						AndroidDayDliangDao.insertDayDliang(
								ElecSearchActivity.this, mothlist);
						if (currentTabIndex != 1) // 查询期间已切换到别的标签：只存入缓存
							return;
						listItem.clear();
						AndroidDayDliangDao.queryAllDayDliang(
								ElecSearchActivity.this, listItem);
						mSimpleDayAdapter.notifyDataSetChanged();
					} else if (json != null
							&& json.getString("reCode").trim().equals("1090")) {
						// reCode 1090 shows the server's own reMsg text instead of the generic
						// failure message.
						AlertDialog.Builder alert = new AlertDialog.Builder(
								ElecSearchActivity.this);
						alert.setTitle("提示");
						alert.setPositiveButton("确定", null);
						alert.setMessage(json.getString("reMsg")).show();

					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								ElecSearchActivity.this);
						alert.setTitle("提示");
						alert.setPositiveButton("确定", null);
						alert.setMessage("查询失败").show();
					}
				} catch (JSONException e) {
					// Only JSONException is caught here, so the failure alerts come only from the
					// reCode checks.
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * 按起止月份查询月电量
	 * 
	 * @param startMonth
	 * @param endMonth
	 * @param mode
	 */
	public void getMothdL(final String startMonth, final String endMonth,
			final int mode) {
		// Monthly-usage counterpart of getRdL, without the 1090 case.
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				return URLCommon
							.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION)
							.doQueryQuantityByMonthList(AppData.ucode,
									startMonth, endMonth);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				try {
					if (json != null
							&& json.getString("reCode").trim().equals("0000")) {
						JSONArray mothlist = new JSONArray(json
								.getString("detailList"));
						AndroidMonthDliangDao.insertMonthDliang(
								ElecSearchActivity.this, mothlist);
						if (currentTabIndex != 2) // 查询期间已切换到别的标签：只存入缓存
							return;
						listItem.clear();
						AndroidMonthDliangDao.queryAllqueryMonthDliang(
								ElecSearchActivity.this, listItem);
						mSimpleMonthAdapter.notifyDataSetChanged();
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								ElecSearchActivity.this);
						alert.setTitle("提示");
						alert.setPositiveButton("确定", null);
						alert.setMessage("查询失败").show();
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * 初始化主界面的控件
	 */
	private void init() {
		buttonGroup=(LinearLayout) findViewById(R.id.subButtonGroup); 
		btnElecFee=(Button) findViewById(R.id.btn_elecFee);
		btnDayElecQuality=(Button) findViewById(R.id.btn_elecDayQua);
		btnMonthElecQuality=(Button) findViewById(R.id.btn_elecMonthQua);
		back=(ImageButton) findViewById(R.id.backbutton);
	}
	private void setClickLisenter(){
		// Switching to the fee tab only reads the cache; it never fetches, even if the cache is
		// empty.
		btnElecFee.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clears the shared list before swapping adapters, so rows from the previous tab
				// are not bound with the wrong keys.
				listItem.clear();
				currentTabIndex = 0;
				buttonGroup.setBackgroundResource(R.drawable._1tab_dayelec);
				type=TYPE_FEE_VLAUE;
				setOnClickHandler();
				mListView.setAdapter(mAdapter);
				AndroidMonthDfDao.queryAllMonthDf(ElecSearchActivity.this, listItem);
				mAdapter.notifyDataSetChanged();
				// Also stops any refresh or load-more indicator left running from the previous
				// tab.
				onLoad();
			}
			
		});
		btnDayElecQuality.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				listItem.clear();
				currentTabIndex = 1;
				buttonGroup.setBackgroundResource(R.drawable._2tab_dayelec);
				type=TYPE_QUANTITY_VLAUE;
				setOnClickHandler();
				mListView.setAdapter(mSimpleDayAdapter);
				// A first visit with no cache fetches the days from offset -7 to offset -1 of
				// today; otherwise the cached days are shown and no request is made.
				String maxday = AndroidDayDliangDao.getMaxDay(ElecSearchActivity.this);
				if (maxday == null
						|| ("null").equals(maxday)) {
					try {
						getRdL(DateUtil.getDayPlusOrSubtract(
								DateUtil.getDay(), -7),
								DateUtil.getDayPlusOrSubtract(
										DateUtil.getDay(), -1), 1);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					AndroidDayDliangDao.queryAllDayDliang(
							ElecSearchActivity.this, listItem);
					mSimpleDayAdapter.notifyDataSetChanged();
					onLoad();
				}
			}
			
		});
		btnMonthElecQuality.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				listItem.clear();
				currentTabIndex = 2;
				buttonGroup.setBackgroundResource(R.drawable._3tab_dayelec);
				type=TYPE_QUANTITY_VLAUE;
				setOnClickHandler();
				mListView.setAdapter(mSimpleMonthAdapter);
				// A first visit with no cache fetches monthly usage over the same window used by
				// refresh; otherwise only the cache is shown.
				String maxMonthstr = AndroidMonthDliangDao.getMaxMonth(ElecSearchActivity.this);
				if (maxMonthstr == null
						|| ("null").equals(maxMonthstr)) {
					try {
						getMothdL(DateUtil.getMonthSubtractOneMonth(
								DateUtil.getMonthSubtractMonth(
										DateUtil.getMonth(), -14)), DateUtil.getMonth(), 1);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					AndroidMonthDliangDao.queryAllqueryMonthDliang(
							ElecSearchActivity.this, listItem);
					mSimpleMonthAdapter.notifyDataSetChanged();
					onLoad();
				}
			}
			
		});
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				//返回PublicActivity
				Intent intent = new Intent();
				intent.setClass(ElecSearchActivity.this, PublicActivity.class);
				// With CLEAR_TOP, if PublicActivity is already in the task, the activities above
				// it, this one included, are finished instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			
		});
	}
	
	
	
}
