/*
 * Robolectric tests of MainActivity with its hosted tab activities, the summary screens
 * IndexActivity and EleUserXActivity, and ElecUsingDetail, each checked against values asked of
 * the server directly. open() routes AsyncTask work to the main looper and idles until the first
 * screen's progress dialog closes. child() returns the hosted activity and checks that its window
 * is the one in the container. The tests cover both user types, the first open pushing saved
 * switches and setting a repeating alarm, tab clicks and swipes, a failed summary returning to the
 * binding screen, and the colour of a reading between two ladder tiers.
 */
package com.Android.elecfeeinfosystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;
import com.Android.elecfeeinfosystem.entity.MainElectricInfo;
import com.Android.elecfeeinfosystem.entity.StageElectricUnit;

import eirqs.EirqsServer;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

// Jobs 7-9: MainActivity's tabs and first open, IndexActivity / EleUserXActivity (10022), ElecUsingDetail (10028).
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private EirqsServer s;

	@Before
	public void setUp() {
		s = TestServer.start();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	private static URLCommon url() {
		return URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION);
	}

	private static String today(String pattern) {
		// Today's date in the given pattern, used to ask the server for the same day or month that
		// the screen asks for.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens MainActivity and waits until the first screen's query (its progress dialog) is done. */
	private static MainActivity open() throws InterruptedException {
		// the first screen's query on the main looper, so MainActivity's first open comes first as on a device
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				// Each task is posted to the main looper, so it runs only while the test idles
				// that looper.
				new Handler(Looper.getMainLooper()).post(r);
			}
		});
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls at most 500 times, 10 ms apart, for about five seconds in total, and stops as soon
		// as the progress dialog closes. Sleeping gives the server thread time to answer between
		// idles.
		for (int i = 0; i < 500 && progress.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A last short idle runs whatever closing the dialog posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		return m;
	}

	private static Activity child(MainActivity m) {
		// Every tab's activity is looked up under the id Module3, and its window must be the
		// container's only shown child.
		Activity c = m.getLocalActivityManager().getActivity("Module3");
		assertSame(c.getWindow().getDecorView(), ((ViewGroup) m.findViewById(R.id.container)).getChildAt(0));
		return c;
	}

	private static void swipe(MainActivity m, float from, float to) {
		// A down and an up 250 px apart at the same height. From 50 to 300 moves one tab left, and
		// from 300 to 50 moves one tab right, as the checks below show.
		m.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 1, 0));
		m.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, to, 1, 0));
	}

	@Test
	public void ladderSummaryFirstOpenTabsAndSwipe() throws Exception {
		TestServer.login(s, "demo", "demo123");
		// Only the fee and alert switches are saved as true, so after the first open the server's
		// flags read 1, 0, 1, 0.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putBoolean("checkbox1bool", true).putBoolean("checkbox1boo3", true).commit();
		MainActivity m = open();

		Activity index = child(m);
		assertTrue(index instanceof IndexActivity);
		// The expected texts come from the same query for today that the screen makes.
		JSONObject r = url().doQueryStageElectricByDate(AppData.ucode, today("yyyyMMdd"));
		JSONArray ladder = r.getJSONArray("batteryDetailList");
		assertEquals(r.getString("batteryValue"), text(index, R.id.df_text));
		assertEquals(ladder.getJSONObject(1).getString("value"), text(index, R.id.textStdSecond));
		assertEquals(ladder.getJSONObject(2).getString("value"), text(index, R.id.textStdThird));
		assertEquals(ladder.getJSONObject(2).getString("remark1"), text(index, R.id.textThird));
		assertEquals(r.getString("topValue"), text(index, R.id.ds_text));
		assertEquals(r.getString("topRemark"), text(index, R.id.date_text));
		assertEquals("张三", text(index, R.id.username_text));
		float x = index.findViewById(R.id.imageMark).getX(), bar = index.findViewById(R.id.imageView1).getLayoutParams().width;
		assertTrue(bar > 0 && x >= 0 && x < bar);

		// first open: the saved switches went to the server (10007), the repeating alarm is set
		Map<String, String> flags = s.subscription("demo");
		assertEquals("1", flags.get("feeFlag"));
		assertEquals("0", flags.get("qtyFlag"));
		assertEquals("1", flags.get("alermFlag"));
		assertEquals("0", flags.get("publicFlag"));
		// The first open sets a repeating alarm whose interval is AppData.interval and whose
		// PendingIntent carries AppData.intent's action.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) m.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AppData.interval, alarm.getIntervalMs());
		assertEquals(AppData.intent.getAction(), shadowOf(alarm.operation).getSavedIntent().getAction());

		Class<?>[] tabs = { ElecSearchActivity.class, View7.class, ToolKitActivity.class, SubscriberActivity.class, View11.class };
		int[] ids = { R.id.rdoBtn0, R.id.rdoBtn1, R.id.rdoBtn2, R.id.rdoBtn3, R.id.rdoBtn4 };
		// Each tab button replaces the hosted child, and the 300 ms idle lets the switch finish
		// before the check.
		for (int i = 0; i < tabs.length; i++) {
			m.findViewById(ids[i]).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			assertSame(tabs[i], child(m).getClass());
		}
		swipe(m, 50, 300);
		assertTrue(((RadioButton) m.findViewById(R.id.rdoBtn3)).isChecked());
		assertSame(SubscriberActivity.class, child(m).getClass());
		swipe(m, 300, 50);
		assertSame(View11.class, child(m).getClass());
	}

	@Test
	public void specialUserSummaryAndUsingDetail() throws Exception {
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24; // refuses world-readable prefs
		TestServer.login(s, "newbie", "newbie123");
		// The second account is bound through the dialog, so AppData holds user type 2 before
		// MainActivity opens; with that type MainActivity hosts EleUserXActivity.
		Activity binding = Robolectric.buildActivity(UserBindingActivity.class).setup().get();
		binding.findViewById(R.id.btn_user_binding).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.user_code)).setText("0100000002");
		((EditText) d.findViewById(R.id.user_pwd)).setText("222222");
		d.findViewById(R.id.btn_binding).performClick();
		assertEquals(2, AppData.userType);
		MainActivity m = open();

		Activity x = child(m);
		assertTrue(x instanceof EleUserXActivity);
		JSONObject r = url().doQueryStageElectricByDate("0100000002", today("yyyyMMdd"));
		assertEquals(r.getString("topValue"), text(x, R.id.ds_text));
		assertEquals(r.getString("topUnit"), text(x, R.id.unit_text));
		assertEquals(r.getString("topRemark"), text(x, R.id.date_text));
		assertEquals("0100000002", text(x, R.id.userid_text));
		assertEquals("李四", text(x, R.id.username_text));
		assertEquals("光明路2号", text(x, R.id.textUserAddr));

		x.findViewById(R.id.detail).performClick();
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals(ElecUsingDetail.class.getName(), next.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(ElecUsingDetail.class, next).setup().get();
		// this month's readings (none yet on the month's first day: then the screen's "---" and 0)
		JSONObject u = url().queryUsingDetail("0100000002", today("yyyyMM"));
		JSONArray num = u.optJSONArray("mesureNum"), thisNum = u.optJSONArray("thisMonthNum");
		// The expected text follows the server reply: index 0 of mesureNum and index 3 of
		// thisMonthNum when those arrays are present.
		assertEquals(num == null ? "---" : num.getString(0), text(detail, R.id.text_view21));
		assertEquals(thisNum == null ? "---" : thisNum.getString(3), text(detail, R.id.text_view54));
		assertEquals("---", text(detail, R.id.text_view96));
		assertEquals(String.valueOf(u.optInt("enableTotalValue")), text(detail, R.id.textViewEnableTotalValue));
		assertEquals(String.valueOf(u.optInt("disableTotalValue")), text(detail, R.id.textViewDisableTotalValue));

		// a server that never answers: the screen opens at once, then shows its placeholders
		TestServer.countTasks();
		// The screen is built while the stalled socket is still open and its text is still empty,
		// so the query does not block creation; after TestServer.idle the placeholders appear.
		ServerSocket stalled = TestServer.stall(3000);
		detail = Robolectric.buildActivity(ElecUsingDetail.class, next).setup().get();
		assertFalse(stalled.isClosed());
		assertEquals("", text(detail, R.id.text_view21));
		TestServer.idle();
		assertEquals("---", text(detail, R.id.text_view21));
		assertEquals("0", text(detail, R.id.textViewEnableTotalValue));
	}

	@Test
	public void failedSummaryReturnsToBinding() throws Exception {
		TestServer.login(s, "demo", "demo123");
		// A session id the server does not know makes the summary query fail, for each user type
		// in turn.
		AppData.JSESSIONID = "dropped";
		for (int type = 1; type <= 2; type++) { // IndexActivity, EleUserXActivity
			AppData.userType = type;
			// Toasts are reset so that the latest one belongs to this round.
			ShadowToast.reset();
			MainActivity m = open();
			assertEquals("处理失败，正在返回户号管理页面", ShadowToast.getTextOfLatestToast());
			assertEquals(UserBindingActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
			// After the failure, AppData.stageElectric is left null.
			assertEquals(null, AppData.stageElectric);
		}
	}

	@Test
	public void twoTierLadderColoursAReadingBetweenItsThresholdsYellow() throws Exception {
		AppData.ucode = "0100000001";
		MainElectricInfo summary = new MainElectricInfo();
		summary.setUcode(AppData.ucode);  // the summary IndexActivity already has for this account
		summary.setBatteryValue("300");
		summary.setTopValue("300");
		List<StageElectricUnit> tiers = new ArrayList<StageElectricUnit>();
		// Two tiers at 180 and 350, with a reading of 300 above the first and below the second,
		// the case the screen colours yellow.
		for (String value : new String[] { "180", "350" }) {
			StageElectricUnit tier = new StageElectricUnit();
			tier.setValue(value);
			tiers.add(tier);
		}
		summary.setBatteryDetialList(tiers);
		AppData.stageElectric = summary;
		Activity index = child(open());
		assertEquals(Color.YELLOW, ((TextView) index.findViewById(R.id.ds_text)).getCurrentTextColor());
	}
}
