/*
 * Covers the two fee search screens, ElecSearchActivity and searchActivity: the first open caches
 * a year of monthly fees, pulling the header down fetches later months, the day and month quantity
 * tabs work with a load-more footer, an empty range shows the server's message, and a stalled
 * server leaves the UI free until it fails. Expected dates come from DateUtil relative to today:
 * lastDay is yesterday in the day format and lastMonth is its month. The helper run advances the
 * main looper and then calls TestServer.idle, so replies handled off the main thread have landed
 * before any assertion. Rows are read through the adapter's getView, so their text is what the
 * adapter binds, whether or not the row is on screen.
 */
package com.Android.elecfeeinfosystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Android.elecfeeinfosystem.data.*;
import com.Android.elecfeeinfosystem.util.DateUtil;

import eirqs.EirqsServer;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private EirqsServer server;
	private String lastDay, lastMonth; // the stand-in's data ends yesterday

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		TestServer.login(server, "demo", "demo123");
		TestServer.countTasks();
		lastDay = DateUtil.getDayPlusOrSubtract(DateUtil.getDay(), -1);
		// The first six characters of the day string are its year and month, the same format the
		// month queries use.
		lastMonth = lastDay.substring(0, 6);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * run(0) only runs main-looper work that is already due; larger values also let delayed posts
	 * fire.
	 */
	private static void run(int seconds) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		TestServer.idle();
	}

	/** The text of a row's view as the list's own adapter binds it (position 0 is the header row). */
	private static String text(ListView list, int position, int id) {
		// A null convertView makes the adapter build a fresh row, so the text does not depend on
		// recycled views.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		// For example, 14 adapter entries with one header and one footer give 12 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String tapRow(ListView list, int position) throws InterruptedException {
		// The bound view is passed with its position as both position and id, as a real tap would
		// pass them.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		run(2);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown yet, so a test can tell "no message" apart from
		// a wrong one.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** The months from..to of the stand-in, cached through the app's own query and DAO. */
	private static void cacheFees(String from, String to) throws Exception {
		// A real server query fills the month fee table through the same DAO the app uses, so a
		// screen opens on a cache that is already there.
		AndroidMonthDfDao.insertMonthDf(null, URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION)
				.doQueryFeeBy_start_end_Month(AppData.ucode, from, to).getJSONArray("detailList"));
	}

	private static void pullDown(View v, float distance) {
		long t = SystemClock.uptimeMillis();
		// Touch goes down at y 10, moves in five equal steps 100 ms apart, and lifts at y 10 plus
		// the distance; with 250 the moves reach 60, 110, 160, 210 and 260.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 50, 10 + distance * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, 10 + distance, 0));
	}

	@Test
	public void firstOpenListsLastYearsFeesAndAFeeRowShowsItsDetailLines() throws Exception {
		Activity a = Robolectric.buildActivity(ElecSearchActivity.class).setup().get();
		run(0);
		// A shift of -12 gives the month twelve back, the lower end of the first fetch.
		String from = DateUtil.getMonthSubtractMonth(DateUtil.getMonth(), -12);
		assertEquals(from, AndroidMonthDfDao.getMinMonth(a));
		assertEquals(lastMonth, AndroidMonthDfDao.getMaxMonth(a));
		ListView list = (ListView) a.findViewById(R.id.listView);
		// The range runs from twelve months back to lastMonth inclusive: 13 months when yesterday
		// is in this month, 12 when today is the first, so lastMonth is already the previous
		// month.
		assertEquals(DateUtil.getMonth().equals(lastMonth) ? 13 : 12, rows(list));
		assertEquals(DateUtil.getMothdateStr(lastMonth), text(list, 1, R.id.ItemTitle));
		assertTrue(text(list, 1, R.id.ItemText).startsWith("用电量："));
		// The total must show two decimal places.
		assertTrue(text(list, 1, R.id.ItemCount).matches("合计：\\d+\\.\\d\\d元"));
		String detail = tapRow(list, 1);
		assertTrue(detail, detail.startsWith("用电量：") && detail.contains("\n电费：") && detail.contains("\n年累计电量："));
	}

	@Test
	public void pullingTheHeaderPastItsHeightFetchesTheLaterMonthsOnTop() throws Exception {
		// The cache holds six months back to two months back from lastMonth: five months, with
		// upTo on top.
		String upTo = DateUtil.getMonthSubtractMonth(lastMonth, -2);
		cacheFees(DateUtil.getMonthSubtractMonth(lastMonth, -6), upTo);
		Activity a = Robolectric.buildActivity(ElecSearchActivity.class).setup().get();
		run(0);
		ListView list = (ListView) a.findViewById(R.id.listView);
		assertEquals(5, rows(list));
		assertEquals(DateUtil.getMothdateStr(upTo), text(list, 1, R.id.ItemTitle));

		pullDown(list, 40); // short of the header's height: nothing happens
		run(3);
		assertEquals(upTo, AndroidMonthDfDao.getMaxMonth(a));
		// A pull past the header's height fetches the two months after upTo, giving 7 rows with
		// lastMonth at the top and upTo at position 3.
		pullDown(list, 250);
		run(3);
		assertEquals(lastMonth, AndroidMonthDfDao.getMaxMonth(a));
		assertEquals(7, rows(list));
		assertEquals(DateUtil.getMothdateStr(lastMonth), text(list, 1, R.id.ItemTitle));
		assertEquals(DateUtil.getMothdateStr(upTo), text(list, 3, R.id.ItemTitle));
	}

	@Test
	public void dayAndMonthTabsFetchTheirQuantitiesAndTheFooterLoadsEarlierDays() throws Exception {
		Activity a = Robolectric.buildActivity(ElecSearchActivity.class).setup().get();
		run(0);
		ListView list = (ListView) a.findViewById(R.id.listView);
		a.findViewById(R.id.btn_elecDayQua).performClick();
		run(0);
		// The day tab fetches weekAgo through yesterday: seven days, the newest first.
		String weekAgo = DateUtil.getDayPlusOrSubtract(DateUtil.getDay(), -7);
		assertEquals(weekAgo, AndroidDayDliangDao.getMinDay(a));
		assertEquals(7, rows(list));
		assertEquals(DateUtil.getDaydateStr(lastDay), text(list, 1, R.id.ItemTitle));
		assertTrue(text(list, 1, R.id.ItemText).matches("用电量：[\\d.]+  度"));
		// A day row's dialog starts with its date, as the row's title shows it, followed by the
		// quantity.
		assertTrue(tapRow(list, 2).startsWith("日期：" + text(list, 2, R.id.ItemTitle) + "\n用电量："));

		// a tap on the load-more footer (the list's last row)
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// The footer fetch adds the five days before weekAgo, giving 12 rows with the earliest
		// last.
		run(3);
		assertEquals(12, rows(list));
		assertEquals(DateUtil.getDaydateStr(DateUtil.getDayPlusOrSubtract(weekAgo, -5)), text(list, 12, R.id.ItemTitle));

		a.findViewById(R.id.btn_elecMonthQua).performClick();
		run(0);
		// bimonthly readings: the even months of the range
		String from = evenMonth(DateUtil.getMonthSubtractMonth(DateUtil.getMonth(), -15), 1);
		String top = evenMonth(lastMonth, -1);
		assertEquals(from, AndroidMonthDliangDao.getMinMonth(a));
		assertEquals(DateUtil.getMothdateStr(top), text(list, 1, R.id.ItemTitle));
		assertEquals(DateUtil.getMothdateStr(from), text(list, rows(list), R.id.ItemTitle));
		assertTrue(tapRow(list, 1).startsWith("月份：" + DateUtil.getMothdateStr(top) + "\n用电量："));
	}

	private static String evenMonth(String month, int step) throws Exception {
		// An even month number is kept; an odd one moves one month by the step, +1 forward or -1
		// back.
		return Integer.parseInt(month.substring(4)) % 2 == 0 ? month : DateUtil.getMonthPlusMonth(month, step);
	}

	@Test
	public void aDayRangeBeforeTheDataShowsTheServersMessage() throws Exception {
		// The seeded day lies before the server's data, so the cache's earliest day is that one
		// and the footer's request asks for days the server does not have.
		AndroidDayDliangDao.insertDayDliang(null, new org.json.JSONArray("[{date:'20000101',value:'8.5'}]"));
		Activity a = Robolectric.buildActivity(ElecSearchActivity.class).setup().get();
		run(0);
		ListView list = (ListView) a.findViewById(R.id.listView);
		a.findViewById(R.id.btn_elecDayQua).performClick();
		run(0);
		// One seeded row; position 2 comes after the header and that row, so it is the load-more
		// footer.
		assertEquals(1, rows(list));
		list.getAdapter().getView(2, null, list).performClick();
		run(3);
		assertEquals("所查日期暂无电量数据", dialogMessage());
		// The server's refusal added nothing, so the earliest cached day is unchanged.
		assertEquals("20000101", AndroidDayDliangDao.getMinDay(a));
	}

	@Test
	public void searchScreenListsTheCacheAndItsLoadMoreRowsFetchBeforeAndAfterIt() throws Exception {
		// Months four to two before lastMonth are cached: three rows, with max on top.
		String min = DateUtil.getMonthSubtractMonth(lastMonth, -4), max = DateUtil.getMonthSubtractMonth(lastMonth, -2);
		cacheFees(min, max);
		Activity a = Robolectric.buildActivity(searchActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.dflistview);
		assertEquals(3, rows(list));
		assertEquals(DateUtil.getMothdateStr(max), text(list, 1, R.id.ItemTitle));

		// The top button fetches the months after max up to lastMonth: two more, giving 5 rows.
		a.findViewById(R.id.toploadMoreButton).performClick();
		run(0);
		assertEquals(5, rows(list));
		assertEquals(DateUtil.getMothdateStr(lastMonth), text(list, 1, R.id.ItemTitle));
		assertEquals(DateUtil.getMothdateStr(max), text(list, 3, R.id.ItemTitle));

		a.findViewById(R.id.loadMoreButton).performClick();
		a.findViewById(R.id.loadMoreButton).performClick(); // tapped again before the reply
		run(0);
		// Five earlier months arrive once: 5 + 5 = 10 rows, so the repeated tap did not fetch a
		// second batch.
		assertEquals(10, rows(list));
		assertEquals(DateUtil.getMothdateStr(DateUtil.getMonthSubtractMonth(min, -5)), text(list, 10, R.id.ItemTitle));

		// This screen's dialog shows the row in a custom layout with ItemText and ItemCount views
		// rather than a plain message.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) d.findViewById(R.id.ItemText)).getText().toString().contains("\n电费："));
		assertTrue(((TextView) d.findViewById(R.id.ItemCount)).getText().toString().startsWith("合计："));
	}

	@Test
	public void aStalledServerLeavesTheSearchScreenFreeUntilItFails() throws Exception {
		ServerSocket stalled = TestServer.stall(3000);
		Robolectric.buildActivity(ElecSearchActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The socket is still open after the main looper has idled, so the request is pending
		// while the UI thread is free.
		assertFalse(stalled.isClosed());
		run(0);
		// Once run lets the pending request end, the failure dialog appears.
		assertEquals("查询失败", dialogMessage());
	}

	@Test
	public void aStalledServerLeavesTheWidgetSearchScreenFreeUntilItFails() throws Exception {
		ServerSocket stalled = TestServer.stall(3000);
		Activity a = Robolectric.buildActivity(searchActivity.class).setup().get();
		a.findViewById(R.id.loadMoreButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Same check for searchActivity, where the request starts from the load-more button and
		// not on open.
		assertFalse(stalled.isClosed());
		run(0);
		assertEquals("查询失败", dialogMessage());
	}
}
