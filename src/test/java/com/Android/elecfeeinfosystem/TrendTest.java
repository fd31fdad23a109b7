/*
 * Compares what View7's three chart tabs draw with series the test computes from the server's own
 * replies. openCharts reads every TimeSeries of the day, bimonthly and energy index tabs. expected
 * rebuilds the same series from queries 10012, 10011 and 10021 plus the forecast arithmetic. Both
 * sides pass through series, so equal lists mean the same titles, x dates as yyyyMMdd and y values
 * in the same order. setUp starts the server and logs in demo through TestServer before any View7
 * is opened.
 */
package com.Android.elecfeeinfosystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import eirqs.EirqsServer;

@RunWith(RobolectricTestRunner.class)
public class TrendTest {
	private EirqsServer s;

	@Before
	public void setUp() throws Exception {
		s = TestServer.start();
		TestServer.login(s, "demo", "demo123");
	}

	@After
	public void tearDown() {
		s.stop();
	}

	@Test
	public void tabsChartTheServersQuantitiesAndAverages() throws Exception {
		assertEquals(expected(), openCharts());
	}

	@Test
	public void secondOpenTakesTheSeriesFromTheCache() throws Exception {
		List<String> want = expected();
		openCharts();
		// With the server gone, the same series can only come from what the first open stored.
		s.stop();
		assertEquals(want, openCharts());
	}

	@Test
	public void unreachableServerIsSaidSo() {
		s.stop();
		Robolectric.buildActivity(View7.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Needs the looper to have run, so the failed request's alert exists before it is read.
		assertEquals("连接服务器失败，请稍后再试！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Opens View7 and reads the day, bimonthly and energy index tabs' series. */
	private List<String> openCharts() {
		View7 a = Robolectric.buildActivity(View7.class).setup().get();
		int[] tabs = { R.id.daybut, R.id.mothbut, R.id.nhbut };
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < tabs.length; i++) {
			// The day tab is showing on open; the other two need a click.
			if (i > 0)
				a.findViewById(tabs[i]).performClick();
			// Idle so the tab's reply is applied before the chart is read.
			shadowOf(Looper.getMainLooper()).idle();
			LinearLayout chart = (LinearLayout) a.findViewById(R.id.chart);
			// Each tab leaves exactly one chart in the container, so a new chart replaces the old
			// one rather than stacking.
			assertEquals(1, chart.getChildCount());
			XYMultipleSeriesDataset d = ((GraphicalView) chart.getChildAt(0)).getDataset();
			for (int k = 0; k < d.getSeriesCount(); k++) {
				TimeSeries t = d.getSeriesAt(k);
				String[] x = new String[t.getItemCount()];
				double[] y = new double[x.length];
				for (int j = 0; j < x.length; j++) {
					// X values are epoch milliseconds; as yyyyMMdd they match the server's date
					// keys.
					x[j] = format("yyyyMMdd", new Date((long) t.getX(j)));
					y[j] = t.getY(j);
				}
				out.add(series(t.getTitle(), x, y));
			}
		}
		return out;
	}

	/** The same series from the stand-in's replies (10012, 10011, 10021) and View7's forecast rule. */
	private List<String> expected() throws Exception {
		List<String> out = new ArrayList<String>();
		String[] d = new String[5];
		// d[0..2] are three days before today, ending yesterday; d[3] and d[4] are today and
		// tomorrow, the forecast's points.
		for (int i = 0; i < 5; i++)
			d[i] = day(i - 3);
		Map<String, Double> q = detail(URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION)
				.doQueryQuantityByDayList(AppData.ucode, d[0], d[2]), "date", "value");
		// Rounded to one decimal as plotted. For example, y[1] = 5.0 and y[2] = 6.0 give y[3] =
		// 5.5, then y[4] = (6.0 + 5.5) / 2 = 5.75, which rounds half-even to 5.8.
		double[] y = { r1(q.get(d[0])), r1(q.get(d[1])), r1(q.get(d[2])), 0, 0 };
		y[3] = r1((y[1] + y[2]) / 2);
		y[4] = r1((y[2] + y[3]) / 2);
		out.add(series("已用电量", new String[] { d[0], d[1], d[2] }, new double[] { y[0], y[1], y[2] }));
		// The forecast starts at the last actual point d[2], so the two lines join.
		out.add(series("预测电量", new String[] { d[2], d[3], d[4] }, new double[] { y[2], y[3], y[4] }));

		// bimonthly periods end on an even month: the last one begun, and the five before it
		Calendar c = Calendar.getInstance();
		// Day 1 keeps month steps from clamping to a shorter month's end.
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Calendar.MONTH counts from 0, so an even value is an odd calendar month. For example, in
		// March it steps back to February, then 10 more months to April of last year. That gives m
		// = April, June, August, October, December, February, April.
		if (c.get(Calendar.MONTH) % 2 == 0)
			c.add(Calendar.MONTH, -1);
		c.add(Calendar.MONTH, -10);
		String[] m = new String[7];
		for (int i = 0; i < 7; i++) {
			m[i] = format("yyyyMM", c.getTime());
			c.add(Calendar.MONTH, 2);
		}
		Map<String, Double> mq = detail(URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION)
				.doQueryQuantityByMonthList(AppData.ucode, m[0], m[5]), "month", "value");
		Map<String, Double> avg = detail(URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION)
				.doQueryAvgsQuantityByMonth(AppData.ucode, m[0], m[5]), "month", "avgValue");
		double v3 = r1(mq.get(m[3])), v4 = r1(mq.get(m[4])), v5 = r1(mq.get(m[5]));
		out.add(series("已用电量", new String[] { m[3] + "01", m[4] + "01", m[5] + "01" }, new double[] { v3, v4, v5 }));
		// The bimonthly forecast is the mean of the last two periods, rounded to one decimal.
		out.add(series("预测电量", new String[] { m[5] + "01", m[6] + "01" }, new double[] { v5, r1((v4 + v5) / 2) }));

		String[] x = new String[6];
		double[] nh = new double[6], av = new double[6];
		for (int i = 0; i < 6; i++) {
			x[i] = m[i] + "01";
			// Unlike the bimonthly tab, the energy values are not rounded here.
			nh[i] = mq.get(m[i]);
			// View7 shows the fifth period's average for the last, still open one
			av[i] = avg.get(m[Math.min(i, 4)]);
		}
		out.add(series("用户能耗值", x, nh));
		out.add(series("平均值", x, av));
		return out;
	}

	private static Map<String, Double> detail(JSONObject reply, String key, String value) throws Exception {
		// Any reply other than 0000 fails the test here rather than producing a wrong series.
		assertEquals("0000", reply.getString("reCode"));
		JSONArray list = reply.getJSONArray("detailList");
		Map<String, Double> map = new HashMap<String, Double>();
		for (int i = 0; i < list.length(); i++)
			map.put(list.getJSONObject(i).getString(key), list.getJSONObject(i).getDouble(value));
		return map;
	}

	/**
	 * For example, series("t", {"a", "b"}, {1.0, 2.5}) gives "t: a=1.0 b=2.5".
	 */
	private static String series(String title, String[] x, double[] y) {
		StringBuilder b = new StringBuilder(title).append(':');
		for (int i = 0; i < x.length; i++)
			b.append(' ').append(x[i]).append('=').append(y[i]);
		return b.toString();
	}

	private static double r1(double v) {
		// new BigDecimal(double) keeps the exact binary value, so only true halves reach the even
		// digit: 0.25 gives 0.2, while a double just under .x5 rounds down.
		return new BigDecimal(v).setScale(1, RoundingMode.HALF_EVEN).doubleValue();
	}

	private static String day(int plus) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, plus);
		// Today shifted by plus days, in the default time zone, as yyyyMMdd.
		return format("yyyyMMdd", c.getTime());
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
