/*
 * Builds the electricity-usage screen: a tab bar switches between a daily trend chart, a monthly
 * trend chart and an energy-index chart, each drawn with AChartEngine into the `chart` layout.
 * Each tab press sends a `handler` message that opens a progress dialog, clears the chart and
 * posts a runnable that builds the new chart view. Each chart builder asks a fetch method for a
 * `double[]`. The fetch method compares the latest period cached by a DAO with the requested
 * range, pulls missing periods from `URLCommon`, stores them and reads the array back from the
 * DAO. Most fetch methods send `arg1` 4 through `handler` to close the dialog.
 */
package com.Android.elecfeeinfosystem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Android.elecfeeinfosystem.data.AndroidDayDliangDao;
import com.Android.elecfeeinfosystem.data.AndroidMonthAvgDliangDao;
import com.Android.elecfeeinfosystem.data.AndroidMonthDliangDao;
import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;
import com.Android.elecfeeinfosystem.util.DateUtil;
import com.Android.elecfeeinfosystem.util.MathUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class View7 extends Activity {
	private ImageButton back,search;
	private LinearLayout butgroup, chart;
	private Button daybut, mothbut, nhbut;
	/**
	 * Created on the UI thread in `onCreate`, so both its messages and its posted runnables run on
	 * that thread. The code sends `arg1` 1, 2 or 3 to open a progress dialog and `arg1` 4 to close
	 * it.
	 */
	Handler handler;
	/**
	 * Holds the progress dialog opened most recently; each `arg1` value from 1 to 3 replaces it,
	 * and `arg1` 4 dismisses whichever one it holds at that moment.
	 */
	private ProgressDialog m_Dialog;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is added, so this call has to come
		// before `setContentView`.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view7);
		butgroup = (LinearLayout) this.findViewById(R.id.butgroup);
		// The day chart is built first, so the tab strip starts on the day-tab background to
		// match.
		butgroup.setBackgroundResource(R.drawable.tab_day_trand);
		daybut = (Button) this.findViewById(R.id.daybut);
		mothbut = (Button) this.findViewById(R.id.mothbut);
		nhbut = (Button) this.findViewById(R.id.nhbut);
		chart = (LinearLayout) this.findViewById(R.id.chart);
		back = (ImageButton) this.findViewById(R.id.backbutton);
		
		handler =new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// `arg1` values 1 to 3 differ only in the dialog text (day, month or energy
				// query); any other value is ignored by this switch.
				switch (msg.arg1) {
				case 1:
					m_Dialog =ProgressDialog.show(View7.this, "请等待...","正在查询日电量", true);
					break;
				case 2:
					m_Dialog =ProgressDialog.show(View7.this, "请等待...","正在查询月电量", true);
					break;
				case 3:
					m_Dialog =ProgressDialog.show(View7.this, "请等待...","正在查能耗", true);
					break;
				case 4:
					// Several `arg1` 4 messages can arrive for one query, from both the fetch
					// methods and the click runnables.
					m_Dialog.dismiss();
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		// The dialog message is queued before the chart runnable below, so the dialog appears
		// before the chart is built.
		Message msg = handler.obtainMessage();
		msg.arg1 = 1;
		handler.sendMessage(msg);
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// This first build sends no `arg1` 4 itself; the dialog is closed by the messages
				// that `getElecQuantityByDayList` sends.
				chart.addView(executeDayTrend(View7.this));

			}
		};

		// A delay of zero still puts the runnable on the message queue behind the message sent
		// above, instead of running it inline.
		handler.postDelayed(runnable, 0);
		setClickLisenter();
	}

	private void setClickLisenter() {
		// All three tab listeners follow the same pattern: set the tab background, open the
		// matching dialog, clear the old chart, then post a runnable that adds the new chart and
		// sends `arg1` 4.
		daybut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				butgroup.setBackgroundResource(R.drawable.tab_day_trand);
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				// The old chart view is removed first, so that `addView` in the runnable leaves
				// only one chart in the layout.
				chart.removeAllViews();
				handler.sendMessage(msg);
				Runnable runnableThread = new Runnable() {
					public void run() {

						Message msg = handler.obtainMessage();
						// This `arg1` 4 is sent after `addView` returns, so the dialog closes even
						// on a path where the fetch method sent none.
						msg.arg1 = 4;
						chart.addView(executeDayTrend(View7.this));
						handler.sendMessage(msg);
					}
				};

				handler.postDelayed(runnableThread, 0);

			}

		});
		mothbut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				butgroup.setBackgroundResource(R.drawable.tab_month_trand);
				Message msg = handler.obtainMessage();
				msg.arg1 = 2;
				handler.sendMessage(msg);

				chart.removeAllViews();

				Runnable runnableThread = new Runnable() {

					public void run() {
						Message msg = handler.obtainMessage();
						msg.arg1 = 4;
						chart.addView(executeMonthTrend(View7.this));
						handler.sendMessage(msg);
					}
				};

				handler.postDelayed(runnableThread, 0);
			}

		});
		nhbut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The energy tab uses its own background resource; its runnable builds the chart
				// with `executeEnergyIndex`.
				butgroup.setBackgroundResource(R.drawable.tab_power_target);
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);

				chart.removeAllViews();

				Runnable runnableThread = new Runnable() {

					public void run() {
						Message msg = handler.obtainMessage();
						msg.arg1 = 4;
						chart.addView(executeEnergyIndex(View7.this));
						handler.sendMessage(msg);
					}
				};

				handler.postDelayed(runnableThread, 0);
			}

		});

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(View7.this, PublicActivity.class); // 创建Intent
				// With `FLAG_ACTIVITY_CLEAR_TOP`, if `PublicActivity` is already in the task, the
				// activities above it are finished instead of a new copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		});

	}

	/**
	 * Plots four month points spaced two months apart: three fetched values for the "used" series,
	 * then one projected value for the "forecast" series. The projected value shares the third
	 * point so the two lines join.
	 */
	private View executeMonthTrend(Context context) {
		String[] titles = new String[] { "已用电量", "预测电量" };
		List<Date[]> dates = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();
		int length = titles.length;

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// `Date.getMonth()` is zero-based. When it is even, the anchor moves back one month. For
		// example, May gives 4, so the anchor becomes April and the points are the previous
		// December, February, April and June. June gives 5, so the anchor stays and the points are
		// February, April, June and August.
		int month = cal.getTime().getMonth();
		if (month % 2 == 0) {
			cal.add(Calendar.MONTH, -1);
		}
		dates.add(new Date[4]);

		// The calendar walks -4, then +2 three times, so it ends on the anchor plus two months.
		// Each point is the first day of its month.
		cal.add(Calendar.MONTH, -4);
		dates.get(0)[0] = new Date(cal.getTime().getYear(), cal.getTime()
				.getMonth(), 1);

		cal.add(Calendar.MONTH, 2);
		dates.get(0)[1] = new Date(cal.getTime().getYear(), cal.getTime()
				.getMonth(), 1);

		cal.add(Calendar.MONTH, 2);
		dates.get(0)[2] = new Date(cal.getTime().getYear(), cal.getTime()
				.getMonth(), 1);

		cal.add(Calendar.MONTH, 2);
		dates.get(0)[3] = new Date(cal.getTime().getYear(), cal.getTime()
				.getMonth(), 1);

		String startMonth = new SimpleDateFormat("yyyyMM", Locale.getDefault())
				.format(dates.get(0)[0]);
		// The range ends at `length - 2`, the third point, so only the three plotted "used" months
		// are requested. The fourth value is computed by the fetch method.
		String endMonth = new SimpleDateFormat("yyyyMM", Locale.getDefault())
				.format(dates.get(0)[dates.get(0).length - 2]);

		// The returned array has four entries. The maximum is taken over all four, including the
		// projected value.
		double[] array = getElecQuantityByMonthList(startMonth, endMonth);
		double max = 0d;
		for (double d : array) {
			if (d > max) {
				max = d;
			}
		}
		values.add(array);

		// Shows the no-data toast when every value is zero or below. The empty chart is still
		// built and returned.
		displayNoData(max);

		int[] colors = new int[] { Color.GREEN, Color.YELLOW };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,
				PointStyle.TRIANGLE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
					.setFillPoints(true);
		}

		// The calendar still sits on the fourth point, so this gives the first day of the month
		// after it, and the last point is not drawn on the axis edge.
		cal.add(Calendar.MONTH, 1);
		Date endDate = new Date(cal.getTime().getYear(), cal.getTime()
				.getMonth(), 1);

		// The y axis runs from 0 to the largest value plus 25, which leaves room above the top
		// point for its value label.
		setChartSettings(renderer, "用电量趋势", "", "最近月用电量",
				dates.get(0)[0].getTime(), endDate.getTime(), 0, max + 25, // y坐标轴范围
				Color.GRAY, Color.LTGRAY);
		// These three calls come after `setChartSettings`, so they override the zero label count
		// and the grid that it sets.
		renderer.setXLabels(4);
		renderer.setYLabels(10);
		renderer.setShowGrid(false);
		// X values are dates, so this builds a time chart with `yyyy-MM` as the tick label format.
		return ChartFactory.getTimeChartView(context,
				buildMonthDateDataset(titles, dates, values), renderer,
				"yyyy-MM");
	}

	/**
	 * 日用电量
	 * 
	 * @param context
	 */
	private View executeDayTrend(Context context) {
		String[] titles = new String[] { "已用电量", "预测电量" };
		List<Date[]> dates = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());

		dates.add(new Date[5]);

		// Five consecutive midnights are built, from three days ago through tomorrow. The
		// `Date(year, month, day)` constructor drops the time of day.
		cal.add(Calendar.DAY_OF_YEAR, -3);
		dates.get(0)[0] = new Date(cal.getTime().getYear(), cal.getTime()
				.getMonth(), cal.getTime().getDate());

		cal.add(Calendar.DAY_OF_YEAR, 1);
		dates.get(0)[1] = new Date(cal.getTime().getYear(), cal.getTime()
				.getMonth(), cal.getTime().getDate());

		cal.add(Calendar.DAY_OF_YEAR, 1);
		dates.get(0)[2] = new Date(cal.getTime().getYear(), cal.getTime()
				.getMonth(), cal.getTime().getDate());

		cal.add(Calendar.DAY_OF_YEAR, 1);
		dates.get(0)[3] = new Date(cal.getTime().getYear(), cal.getTime()
				.getMonth(), cal.getTime().getDate());

		cal.add(Calendar.DAY_OF_YEAR, 1);
		dates.get(0)[4] = new Date(cal.getTime().getYear(), cal.getTime()
				.getMonth(), cal.getTime().getDate());

		String startDay = new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
				.format(dates.get(0)[0]);
		// The requested range is from three days ago to yesterday, the three "used" days. Entries
		// 3 and 4 (today and tomorrow) are filled by averaging in `getElecQuantityByDayList`.
		String endDay = new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
				.format(dates.get(0)[2]);
		// Unlike the month chart, no no-data toast is shown here when every value is zero.
		double[] array = getElecQuantityByDayList(startDay, endDay);
		double max = 0d;
		for (double d : array) {
			if (d > max) {
				max = d;
			}
		}
		values.add(array);
		int[] colors = new int[] { Color.GREEN, Color.YELLOW };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,
				PointStyle.TRIANGLE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);

		// The calendar is on tomorrow, so `endDate` is the day after tomorrow, one day of padding
		// past the last point.
		cal.add(Calendar.DAY_OF_YEAR, 1);
		Date endDate = new Date(cal.getTime().getYear(), cal.getTime()
				.getMonth(), cal.getTime().getDate());

		// The y axis runs from 0 to the maximum plus 15 over all five values, including the two
		// projected ones.
		setChartSettings(renderer, "用电量趋势", "", "最近日用电量", dates.get(0)[0]
				.getTime(), endDate.getTime(), 0, max + 15, // y坐标轴范围
				Color.GRAY, Color.LTGRAY);
		renderer.setXLabels(6);
		renderer.setYLabels(10);
		renderer.setShowGrid(false);
		return ChartFactory.getTimeChartView(context,
				buildDateDataset(titles, dates, values), renderer, "yyyy-MM-dd");
	}

	/**
	 * 能耗指标
	 * 
	 * @param context
	 */
	private View executeEnergyIndex(Context context) {
		String[] titles = new String[] { "用户能耗值", "平均值" };
		List<Date[]> dates = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();

		int length = titles.length;

		// `endmonth` comes from `DateUtil` and is the newest month plotted. The start lies ten
		// months earlier, so six points two months apart end exactly on `endmonth`.
		String endmonth = DateUtil.getDoubleMonth();
		String qavgmonth = "";
		try {

			// If parsing fails, `qavgmonth` stays empty. Both fetches then receive an empty start
			// month.
			qavgmonth = DateUtil.getMonthPlusMonth(endmonth, -10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The user values are fetched first. That fetch sends the `arg1` 4 message, so the dialog
		// may already be closed while the averages are fetched.
		double[] array = getElecQuantityByMonthListNH(qavgmonth, endmonth);
		double[] qavg = getElecQuantityByMonthListAvgs(qavgmonth, endmonth);
		double max = 0d;
		for (double d : array) {
			if (d > max) {
				max = d;
			}
		}
		String month = qavgmonth;
		values.add(array); // N-1月,N-11
		// Both date arrays take their length from the user series, which
		// `getElecQuantityByMonthListNH` always sizes to six. That matches the six iterations
		// below.
		dates.add(new Date[array.length]); // 长度和N-1月相同
		dates.add(new Date[array.length]); // 长度和N-1月相同
		// `month` starts at the start month and steps +2 per pass. If the start is month M, the
		// points are M, M+2, M+4, M+6, M+8 and M+10 (the end month). A parse failure leaves that
		// slot null and keeps the previous month.
		for (int i = 0; i < 6; i++) {
			try {
				dates.get(0)[i] = DateUtil.ParseDate(month);
				dates.get(1)[i] = DateUtil.ParseDate(month);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				month = DateUtil.getMonthPlusMonth(month, 2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The maximum is taken over both series, so the y axis fits whichever line is higher.
		for (double d : qavg) {
			if (d > max) {
				max = d;
			}
		}
		values.add(qavg);
		length = values.get(0).length;

		int[] colors = new int[] { Color.GREEN, Color.YELLOW };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,
				PointStyle.SQUARE, PointStyle.POINT };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);

		Calendar cal = Calendar.getInstance();
		// This reads the sixth point, so the x axis ends on the first day of the month after the
		// last plotted month.
		cal.setTime(dates.get(0)[5]);
		cal.add(Calendar.MONTH, 1);
		Date endDate = new Date(cal.getTime().getYear(), cal.getTime()
				.getMonth(), 1);

		setChartSettings(renderer, "用户能耗指标", "月度", "耗电量", dates.get(0)[0]
				.getTime(), endDate.getTime(), 0, max + 25, // y坐标轴范围
				Color.GRAY, Color.LTGRAY);
		renderer.setXLabels(6);
		renderer.setYLabels(10);
		renderer.setShowGrid(false);
		// Value labels are turned on for each series renderer, so each point shows its number.
		length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer r = renderer.getSeriesRendererAt(i);
			r.setDisplayChartValues(true);
		}

		// `buildAvgDateDataset` plots the user series and the average series against the same date
		// array.
		return ChartFactory.getTimeChartView(context,
				buildAvgDateDataset(titles, dates, values), renderer, "yyyy-MM");
	}

	public void displayNoData(double max) {
		// Zero counts as no data, because every fetch array starts as zeros and stays so when
		// nothing is loaded.
		if (max <= 0) {
			Toast.makeText(this, R.string.noDataTip, Toast.LENGTH_LONG).show();
		}
	}

	private double[] getElecQuantityByMonthListAvgs(String startMonth,
			String endMonth) {
		// Six slots, one per plotted month. They stay zero for any branch that fails or throws.
		double[] array = new double[6];
		try {
			// `maxmonth` is the newest month held in the average-value cache. An absent cache
			// shows up as null or as the text "null".
			String maxmonth = AndroidMonthAvgDliangDao.getMaxAvgMonth(this);
			AndroidMonthAvgDliangDao.getMinAvgMonth(this);
			String nextMonth = null;
			// `nextMonth` is two months after the newest cached month, the next point in the
			// two-month spacing.
			if (maxmonth != null && !"null".equals(maxmonth))
				nextMonth = DateUtil.getMonthPlusMonth(maxmonth, 2);

			// With no cache, or when the cache ends just before `startMonth`, the whole range is
			// fetched from the server.
			if ((maxmonth == null || "null".equals(maxmonth))
					|| nextMonth.equals(startMonth)) {
				JSONObject json = URLCommon.getInstance(AppData.imei,
						AppData.OS_TYPE, AppData.VERSION).doQueryAvgsQuantityByMonth(
						AppData.ucode, startMonth, endMonth);
				// Rows are stored and then read back only when `reCode` trims to "0000". Any other
				// reply, or a null reply, shows a warning dialog with `reMsg` or the server-error
				// string.
				if (json != null && json.getString("reCode").trim().equals("0000")) {
					JSONArray jsonList = json.getJSONArray("detailList");
					AndroidMonthAvgDliangDao.insertAvgDliang(this, jsonList);
					AndroidMonthAvgDliangDao.querySixMonthAvgDliang(this,
							startMonth, endMonth, array);
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle("警告");
					alert.setPositiveButton("确定", null);
					alert.setMessage(json == null ? getString(R.string.server_error) : json.getString("reMsg")).show();
				}
			} else {
				// If the DAO reports six cached months in the range, the array is filled from the
				// database without a network call.
				if (AndroidMonthAvgDliangDao.ifNumMonthAvgDliang(this,
						startMonth, endMonth, 6)// startMonth和endMonth这段时间的用电量在数据中足够
				) {
					AndroidMonthAvgDliangDao.querySixMonthAvgDliang(this, // 查询数据库获取结果，array里保存数据并返回
							startMonth, endMonth, array);
				} else if (Long.parseLong(nextMonth) < Long.parseLong(startMonth)) {
					JSONObject json = URLCommon.getInstance(AppData.imei,
							AppData.OS_TYPE, AppData.VERSION).doQueryAvgsQuantityByMonth(
							AppData.ucode, nextMonth, endMonth);
					if (json != null && json.getString("reCode").trim().equals("0000")) {
						JSONArray jsonList = json.getJSONArray("detailList");
						AndroidMonthAvgDliangDao.insertAvgDliang(this, jsonList);
						AndroidMonthAvgDliangDao.querySixMonthAvgDliang(this,
								startMonth, endMonth, array);
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle("警告");
						alert.setPositiveButton("确定", null);
						alert.setMessage(json == null ? getString(R.string.server_error) : json.getString("reMsg")).show();
					}
				} else {
					JSONObject json = URLCommon.getInstance(AppData.imei,
							AppData.OS_TYPE, AppData.VERSION).doQueryAvgsQuantityByMonth(
							AppData.ucode, nextMonth, endMonth);
					if (json != null && json.getString("reCode").trim().equals("0000")) {
						JSONArray jsonList = json.getJSONArray("detailList");
						AndroidMonthAvgDliangDao.insertAvgDliang(this, jsonList);
						AndroidMonthAvgDliangDao.querySixMonthAvgDliang(this,
								startMonth, endMonth, array);
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle("警告");
						alert.setPositiveButton("确定", null);
						alert.setMessage(json == null ? getString(R.string.server_error) : json.getString("reMsg")).show();
					}
				}
			}
		} catch (Exception e) {
		}

		// Any exception in the branches above is swallowed, so the caller gets whatever the array
		// holds, possibly all zeros.
		return array;
	}

	/***
	 * 获取最近6个月的用电量
	 * 
	 * @param startMonth
	 *            起始月
	 * @param endMonth
	 *            结束月
	 */
	private double[] getElecQuantityByMonthListNH(String startMonth,
			String endMonth) {
		// Same cache-or-fetch decision as `getElecQuantityByMonthListAvgs`, but against the usage
		// cache. This method also sends `arg1` 4 on every branch and in the catch.
		double[] array = new double[6];
		try {
			String maxmonth = AndroidMonthDliangDao.getMaxMonth(this);
			AndroidMonthDliangDao.getMinMonth(this);
			String nextMonth = null;
			if (maxmonth != null && !"null".equals(maxmonth))
				nextMonth = DateUtil.getMonthPlusMonth(maxmonth, 2);

			if ((maxmonth == null || "null".equals(maxmonth))
					|| nextMonth.equals(startMonth)) {
				JSONObject json = URLCommon.getInstance(AppData.imei,
						AppData.OS_TYPE, AppData.VERSION).doQueryQuantityByMonthList(
						AppData.ucode, startMonth, endMonth);
				// The dismiss message is sent as soon as the network call returns, before the
				// reply is checked. A warning alert then appears once the dialog is gone.
				Message msg = handler.obtainMessage();
				msg.arg1 = 4;
				handler.sendMessage(msg);
				if (json != null && json.getString("reCode").trim().equals("0000")) {
					JSONArray jsonList = json.getJSONArray("detailList");
					AndroidMonthDliangDao.insertMonthDliang(this, jsonList);
					AndroidMonthDliangDao.querySixMonthDliang(this, startMonth,
							endMonth, array);
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle("警告");
					alert.setPositiveButton("确定", null);
					alert.setMessage(json == null ? getString(R.string.server_error) : json.getString("reMsg")).show();
				}
			} else {
				// Enough cached months means a database read only; the dialog is closed first.
				if (AndroidMonthDliangDao.ifNumMonthDliang(this, startMonth, // 判断该时间段的数据够不够
						endMonth, 6)// startMonth和endMonth这段时间的用电量在数据中足够
				) {
					Message msg = handler.obtainMessage();
					msg.arg1 = 4;
					handler.sendMessage(msg);
					AndroidMonthDliangDao.querySixMonthDliang(this, // 查询数据库获取结果，array里保存数据并返回
							startMonth, endMonth, array);
				} else if (Long.parseLong(nextMonth) < Long.parseLong(startMonth)) {
					Message msg = handler.obtainMessage();
					msg.arg1 = 4;
					handler.sendMessage(msg);

					JSONObject json = URLCommon.getInstance(AppData.imei,
							AppData.OS_TYPE, AppData.VERSION).doQueryQuantityByMonthList(
							AppData.ucode, nextMonth, endMonth);
					if (json != null && json.getString("reCode").trim().equals("0000")) {
						JSONArray jsonList = json.getJSONArray("detailList");
						AndroidMonthDliangDao.insertMonthDliang(this, jsonList);
						AndroidMonthDliangDao.querySixMonthDliang(this,
								startMonth, endMonth, array);
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle("警告");
						alert.setPositiveButton("确定", null);
						alert.setMessage(json == null ? getString(R.string.server_error) : json.getString("reMsg")).show();
					}
				} else {
					// This fallback refetches the full `startMonth`..`endMonth` range, not from
					// `nextMonth`. The rows go through `select_if_insertMonthDliang` instead of a
					// plain insert.
					JSONObject json = URLCommon.getInstance(AppData.imei,
							AppData.OS_TYPE, AppData.VERSION).doQueryQuantityByMonthList(
							AppData.ucode, startMonth, endMonth);
					Message msg = handler.obtainMessage();
					msg.arg1 = 4;
					handler.sendMessage(msg);
					if (json != null && json.getString("reCode").trim().equals("0000")) {
						JSONArray jsonList = json.getJSONArray("detailList");
						AndroidMonthDliangDao.select_if_insertMonthDliang(this,
								jsonList);
						AndroidMonthDliangDao.querySixMonthDliang(this,
								startMonth, endMonth, array);
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle("警告");
						alert.setPositiveButton("确定", null);
						alert.setMessage(json == null ? getString(R.string.server_error) : json.getString("reMsg")).show();
					}
				}
			}
		} catch (Exception e) {
			// On an exception the dialog is still closed; the array keeps any values already
			// written.
			Message msg = handler.obtainMessage();
			msg.arg1 = 4;
			handler.sendMessage(msg);
		}

		return array;
	}

	/**
	 * Returns 0.0 when the reply is null, `reCode` is not "0000", or a key is missing. Otherwise
	 * it parses `avgValue`.
	 */
	private double getAvgElecQuantityByMonth(String month) {
		double rv = 0.0;
		JSONObject result = URLCommon.getInstance(AppData.imei, AppData.OS_TYPE,
				AppData.VERSION).doQueryAvgQuantityByMonth(AppData.ucode, month);
		if (result != null) {
			try {
				if (result.getString("reCode").trim().equals("0000")) {
					rv = Double.parseDouble(result.getString("avgValue"));
				}

			} catch (JSONException e) {
			}
		}
		return rv;
	}

	/**
	 * Pan and zoom are turned off both per axis and globally, so the chart is fixed in place.
	 */
	private XYMultipleSeriesRenderer buildRenderer(int[] colors,PointStyle[] styles) {

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors, styles);
		// 去掉XY轴拉伸(移动)和缩放
		renderer.setPanEnabled(false,false);
		renderer.setPanEnabled(false);
		renderer.setZoomEnabled(false, false);
		renderer.setZoomEnabled(false);
		renderer.setZoomButtonsVisible(false);
	
		return renderer;
	}

	/**
	 * One series renderer is created per color. `styles` is indexed by the same position, so it
	 * must hold at least as many entries as `colors`.
	 */
	private void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors,
			PointStyle[] styles) {

		renderer.setAxisTitleTextSize(18);
		renderer.setChartTitleTextSize(18);
		renderer.setLabelsTextSize(18);
		renderer.setLegendTextSize(18);
		renderer.setPointSize(5f);
		renderer.setXLabelsAngle(-30);
		// AChartEngine margins are given in the order top, left, bottom, right.
		renderer.setMargins(new int[] { 20, 30, 15, 20 });
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			r.setLineWidth(3); 
			r.setDisplayChartValues(true);
			r.setChartValuesTextSize(24);
			r.setFillPoints(true);
			renderer.addSeriesRenderer(r);
		}
		
	}

	/**
	 * Sets titles, axis ranges and colors. Callers change label counts and grid afterward, since
	 * the values here are overwritten by later calls.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setXLabels(0); 
		renderer.setLabelsColor(labelsColor);
		renderer.setApplyBackgroundColor(true);
		renderer.setShowGrid(true);
		// Alpha 0 makes the margin area fully transparent, so the layout background shows through.
		renderer.setMarginsColor(Color.argb(0, 255, 0, 0));
		renderer.setBackgroundColor(Color.TRANSPARENT);

	}

	/**
	 * Both series read from the single date array and value array at index 0, so the two lines
	 * share points.
	 */
	protected XYMultipleSeriesDataset buildDateDataset(String[] titles, List<Date[]> xValues, List<double[]> yValues) {

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			TimeSeries series = new TimeSeries(titles[i]); // 已用电量和预测电量
			Date[] xV = xValues.get(0);
			double[] yV = yValues.get(0);
			int seriesLength = xV.length;
			// Every series except the last takes the points from index 0 through length minus 3.
			// For five days these are indexes 0, 1 and 2.
			if (i != length - 1) {
				for (int k = 0; k < seriesLength - 2; k++) {
					series.add(xV[k], yV[k]);
				}
			} else {
				// The last series takes the final three points (indexes 2, 3 and 4 for five days).
				// It starts on the last "used" day, so the forecast line continues from it.
				series.add(xV[seriesLength - 3], yV[seriesLength - 3]);
				series.add(xV[seriesLength - 2], yV[seriesLength - 2]);
				series.add(xV[seriesLength - 1], yV[seriesLength - 1]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	/**
	 * The monthly version of `buildDateDataset`, with the split moved by one.
	 */
	protected XYMultipleSeriesDataset buildMonthDateDataset(String[] titles, List<Date[]> xValues, List<double[]> yValues) {

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			TimeSeries series = new TimeSeries(titles[i]); // 已用电量和预测电量
			Date[] xV = xValues.get(0);
			double[] yV = yValues.get(0);
			int seriesLength = xV.length;
			if (i != length - 1) {
				// The "used" series takes indexes 0 to length minus 2 (0, 1 and 2 for four
				// months).
				for (int k = 0; k < seriesLength - 1; k++) {
					series.add(xV[k], yV[k]);
				}
			} else {
				// The forecast series takes the last two points (indexes 2 and 3), so it starts at
				// the final "used" month.
				series.add(xV[seriesLength - 2], yV[seriesLength - 2]);
				series.add(xV[seriesLength - 1], yV[seriesLength - 1]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	/**
	 * Series 0 uses `yValues.get(0)` and series 1 uses `yValues.get(1)`, both against
	 * `xValues.get(0)`. Each value array must hold at least as many entries as the date array.
	 */
	protected XYMultipleSeriesDataset buildAvgDateDataset(String[] titles, List<Date[]> xValues, List<double[]> yValues) {

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		Date[] xV = xValues.get(0); // N-1月，N-11
		double[] yV = yValues.get(0);// 用户能耗对应的值，看下面每次循环的
		double[] avgyV = yValues.get(1); // 平均能耗对应的值，看下面每次循环的

		for (int i = 0; i < length; i++) {
			TimeSeries series = new TimeSeries(titles[i]);
			int seriesLength = xV.length;
			if (i == 0) {
				for (int k = 0; k < seriesLength; k++) {
					series.add(xV[k], yV[k]);
				}
			} else {
				for (int k = 0; k < seriesLength; k++) {
					series.add(xV[k], avgyV[k]);
				}
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	/**
	 * Returns four values for the month chart. The cache or server fills the first entries, and
	 * index 3 is projected from indexes 1 and 2. The DAO lookup runs outside the try, so an
	 * exception from it is not caught here.
	 */
	private double[] getElecQuantityByMonthList(String startMonth,
			String endMonth) {
		//判断缓存的数据够不够
		String maxmonth = AndroidMonthDliangDao.getMaxMonth(this);
		String nextMonth = null;
		// Index 3 is never read from the cache; every success branch computes it.
		double[] array = new double[4];
		try {
			if (maxmonth != null && !"null".equals(maxmonth))
				nextMonth = DateUtil.getMonthPlusMonth(maxmonth, 2);

			// With no cache, or when the cache ends right before the start month, the whole
			// requested range is fetched.
			if ((maxmonth == null || "null".equals(maxmonth))
					|| nextMonth.equals(startMonth)) {
				
				
				JSONObject json = URLCommon.getInstance(AppData.imei,
						AppData.OS_TYPE, AppData.VERSION).doQueryQuantityByMonthList(
						AppData.ucode, startMonth, endMonth);
				Message msg = handler.obtainMessage();
				msg.arg1 = 4;
				handler.sendMessage(msg);
				if (json != null && json.getString("reCode").trim().equals("0000")) {
					JSONArray jsonList = json.getJSONArray("detailList");
					AndroidMonthDliangDao.insertMonthDliang(this, jsonList);
					AndroidMonthDliangDao.queryThreeMonthDliang(this, startMonth,
							endMonth, array);
					// The projection is the mean of the last two fetched months. For 120 and 140
					// it gives 130, passed through `MathUtil.toFixDouble`.
					array[3] = MathUtil.toFixDouble((array[1] + array[2]) / 2);
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle("警告");
					alert.setPositiveButton("确定", null);
					alert.setMessage(json == null ? getString(R.string.server_error) : json.getString("reMsg")).show();
				}
			} else {
				// If the newest cached month is already `endMonth`, everything needed is local, so
				// no network call is made.
				if (maxmonth.equals(endMonth)) {
					Message msg = handler.obtainMessage();
					msg.arg1 = 4;
					handler.sendMessage(msg);
					AndroidMonthDliangDao.queryThreeMonthDliang(this, startMonth,
							endMonth, array);
					array[3] = MathUtil.toFixDouble((array[1] + array[2]) / 2);
				} else if (Long.parseLong(nextMonth) < Long.parseLong(startMonth)) {
					// The cache is behind, so only the months after it (from `nextMonth`) are
					// fetched and appended before the read.
					JSONObject json = URLCommon.getInstance(AppData.imei,
							AppData.OS_TYPE, AppData.VERSION).doQueryQuantityByMonthList(
							AppData.ucode, nextMonth, endMonth);
					Message msg = handler.obtainMessage();
					msg.arg1 = 4;
					handler.sendMessage(msg);
					if (json != null&&json.getString("reCode").trim().equals("0000")) {
						JSONArray jsonList = json.getJSONArray("detailList");
						AndroidMonthDliangDao.insertMonthDliang(this, jsonList);
						AndroidMonthDliangDao.queryThreeMonthDliang(this,
								startMonth, endMonth, array);
						array[3] = MathUtil.toFixDouble((array[1] + array[2]) / 2);
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle("警告");
						alert.setPositiveButton("确定", null);
						alert.setMessage(json == null ? getString(R.string.server_error) : json.getString("reMsg")).show();
					}
				} else {
					JSONObject json = URLCommon.getInstance(AppData.imei,
							AppData.OS_TYPE, AppData.VERSION).doQueryQuantityByMonthList(
							AppData.ucode, nextMonth, endMonth);
					Message msg = handler.obtainMessage();
					msg.arg1 = 4;
					handler.sendMessage(msg);
					if (json != null&&json.getString("reCode").trim().equals("0000")) {
						JSONArray jsonList = json.getJSONArray("detailList");
						AndroidMonthDliangDao.insertMonthDliang(this, jsonList);
						AndroidMonthDliangDao.queryThreeMonthDliang(this,
								startMonth, endMonth, array);
						array[3] = MathUtil.toFixDouble((array[1] + array[2]) / 2);
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle("警告");
						alert.setPositiveButton("确定", null);
						alert.setMessage(json == null ? getString(R.string.server_error) : json.getString("reMsg")).show();
					}
				}
				
			}
		} catch (Exception e) {
			// The dialog is closed even when parsing or the network throws; the array keeps its
			// zeros or partial values.
			Message msg = handler.obtainMessage();
			msg.arg1 = 4;
			handler.sendMessage(msg);
		}

		return array;
	}

	/**
	 * Same scheme as `getElecQuantityByMonthList` on the day cache, with one-day steps. Here two
	 * values are projected (indexes 3 and 4), and `reCode` "1099" gets its own fixed message.
	 */
	private double[] getElecQuantityByDayList(String startDay, String endDay) {

		String maxday = AndroidDayDliangDao.getMaxDay(this);
		String nextDay = null;
		// One alert builder serves every branch, and at most one of them runs per call.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		double[] array = new double[5];
		try {
			if (maxday != null && !"null".equals(maxday))
				nextDay = DateUtil.getDayPlusOrSubtract(maxday, 1);

			// The cache counts as contiguous when the day after its newest entry equals
			// `startDay`. In that case, or with no cache, the full range is fetched.
			if ((maxday == null || "null".equals(maxday))
					|| nextDay.equals(startDay)) {
				JSONObject json = URLCommon.getInstance(AppData.imei,
						AppData.OS_TYPE, AppData.VERSION).doQueryQuantityByDayList(
						AppData.ucode, startDay, endDay);
				Message msg = handler.obtainMessage();
				msg.arg1 = 4;
				handler.sendMessage(msg);
				if (json != null && json.getString("reCode").trim().equals("0000")) {
					JSONArray jsonList = json.getJSONArray("detailList");
					AndroidDayDliangDao.insertDayDliang(this, jsonList);
					AndroidDayDliangDao.queryThreeDayDliang(this, startDay, endDay,
							array);
					// Index 3 averages the last two real days. Index 4 averages the last real day
					// with that projection. For 10, 20, 30 this gives 25 and then 27.5, each
					// passed through `MathUtil.toFixDouble`.
					array[3] = MathUtil.toFixDouble((array[1] + array[2]) / 2);
					array[4] = MathUtil.toFixDouble((array[2] + array[3]) / 2);
				} else if (json != null&&json.getString("reCode").trim().equals("1099")) {
					alert.setTitle("警告");
					alert.setPositiveButton("确定", null);
					alert.setMessage("连接失去联系，请重新查询")
							.show();
				} else {
					alert.setTitle("警告");
					alert.setPositiveButton("确定", null);
					alert.setMessage(json == null ? getString(R.string.server_error) : json.getString("reMsg")).show();
				}
			} else {
				// The cache already reaches `endDay` (yesterday), so the read is local only.
				if (maxday.equals(endDay)) {
					Message msg = handler.obtainMessage();
					msg.arg1 = 4;
					handler.sendMessage(msg);
					AndroidDayDliangDao.queryThreeDayDliang(this, startDay, endDay,
							array);
					array[3] = MathUtil.toFixDouble((array[1] + array[2]) / 2);
					array[4] = MathUtil.toFixDouble((array[2] + array[3]) / 2);

				} else if (Long.parseLong(nextDay) < Long.parseLong(startDay)) {
					// From here the cache is behind, so the request starts at `nextDay` and the
					// DAO read still covers `startDay`..`endDay`.
					JSONObject json = URLCommon.getInstance(AppData.imei,
							AppData.OS_TYPE, AppData.VERSION).doQueryQuantityByDayList(
							AppData.ucode, nextDay, endDay);
					Message msg = handler.obtainMessage();
					msg.arg1 = 4;
					handler.sendMessage(msg);
					if (json != null&&json.getString("reCode").trim().equals("0000")) {
						JSONArray jsonList = json.getJSONArray("detailList");
						AndroidDayDliangDao.insertDayDliang(this, jsonList);
						AndroidDayDliangDao.queryThreeDayDliang(this, startDay,
								endDay, array);
						array[3] = MathUtil.toFixDouble((array[1] + array[2]) / 2);
						array[4] = MathUtil.toFixDouble((array[2] + array[3]) / 2);
					} else if (json != null&&json.getString("reCode").trim().equals("1099")) {
						alert.setTitle("警告");
						alert.setPositiveButton("确定", null);
						alert.setMessage("连接失去联系，请重新查询")
								.show();
					} else {
						alert.setTitle("警告");
						alert.setPositiveButton("确定", null);
						alert.setMessage(json == null ? getString(R.string.server_error) : json.getString("reMsg")).show();
					}
				} else {
					JSONObject json = URLCommon.getInstance(AppData.imei,
							AppData.OS_TYPE, AppData.VERSION).doQueryQuantityByDayList(
							AppData.ucode, nextDay, endDay);
					Message msg = handler.obtainMessage();
					msg.arg1 = 4;
					handler.sendMessage(msg);
					if (json != null&&json.getString("reCode").trim().equals("0000")) {
						JSONArray jsonList = json.getJSONArray("detailList");
						AndroidDayDliangDao.insertDayDliang(this, jsonList);
						AndroidDayDliangDao.queryThreeDayDliang(this, startDay,
								endDay, array);
						array[3] = MathUtil.toFixDouble((array[1] + array[2]) / 2);
						array[4] = MathUtil.toFixDouble((array[2] + array[3]) / 2);
					} else if (json != null&&json.getString("reCode").trim().equals("1099")) {
						alert.setTitle("警告");
						alert.setPositiveButton("确定", null);
						alert.setMessage("连接失去联系，请重新查询")
								.show();
					} else {
						alert.setTitle("警告");
						alert.setPositiveButton("确定", null);
						alert.setMessage(json == null ? getString(R.string.server_error) : json.getString("reMsg")).show();
					}
				}
			}
		} catch (Exception e) {
			// A thrown exception still closes the progress dialog; any alerts already shown stay
			// open.
			Message msg = handler.obtainMessage();
			msg.arg1 = 4;
			handler.sendMessage(msg);
		}

		return array;
	}
}
