/*
 * Checks that a broadcast of AppData.intent makes the app fetch unread messages for the
 * switched-on types, store them through DBHelper and mark them read at the server, and that
 * SubscriberActivity lists each type newest first, refreshes from the database and shows a tapped
 * message in full. Each test gets its own TestServer, logged in as demo, which is stopped
 * afterwards. The static switches in AppData choose which types an alarm fetches. The helpers read
 * DBHelper, the server and the list adapter directly, so every result is checked apart from the
 * app's own flow.
 */
package com.Android.elecfeeinfosystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;
import com.Android.elecfeeinfosystem.entity.Message;
import com.Android.elecfeeinfosystem.util.DBHelper;

import eirqs.EirqsServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	private EirqsServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
		TestServer.login(server, "demo", "demo123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** MainActivity's alarm: AppData.intent broadcast to the app, received as the manifest registers it. */
	private static void alarm() {
		RuntimeEnvironment.getApplication().sendBroadcast(AppData.intent);
		// Robolectric delivers the broadcast through the main looper, so idling runs the receiver
		// and anything it posts before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Keeps the order queryMessageByType returns; the tests expect "1002" before "1001", so the
	 * later message comes first.
	 */
	private static List<String> ids(String type) {
		List<String> ids = new ArrayList<String>();
		for (Message m : DBHelper.getInstance().queryMessageByType(type)) {
			ids.add(m.getId());
		}
		return ids;
	}

	/**
	 * Counts the detailList entries the server still returns for the type; zero after an alarm
	 * means the fetch marked them read.
	 */
	private static int unreadAtServer(int type) throws Exception {
		return URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION)
				.doPushInfoList(10, type).getJSONArray("detailList").length();
	}

	/** The rows' dates as the list shows them (header and footer rows left out). */
	private static List<String> shown(ListView list) {
		List<String> dates = new ArrayList<String>();
		// The count includes header and footer positions; only Map items are data rows, so the
		// instanceof check drops the others.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Map) {
				dates.add(((Map<?, ?>) item).get("ItemTitle").toString().trim());
			}
		}
		return dates;
	}

	@Test
	public void alarmStoresUnreadMessagesOfSwitchedOnTypesOnlyAndOnce() throws Exception {
		// Only the fee and alert switches are set here; the other two are left as they are, so
		// types 1 and 3 are stored and types 2 and 4 must stay empty.
		AppData.switchElecFeeMsg = true;
		AppData.switchAlertMsg = true;
		alarm();
		assertEquals(Arrays.asList("1002", "1001"), ids("1"));
		// Index 1 is the second row in query order, the older message "3001".
		assertEquals("异常用电提醒：检测到您的日用电量明显高于平时，请检查家用电器。",
				DBHelper.getInstance().queryMessageByType("3").get(1).getContent());
		assertEquals(Arrays.asList("3002", "3001"), ids("3"));
		assertTrue(ids("2").isEmpty());
		assertTrue(ids("4").isEmpty());
		// marked read at the server for the fetched types only
		assertEquals(0, unreadAtServer(1));
		assertEquals(0, unreadAtServer(3));
		// Type 2 was not fetched, so both of its messages are still unread at the server.
		assertEquals(2, unreadAtServer(2));

		// A second alarm must not store the same messages again: both counts stay at 2.
		alarm();
		assertEquals(2, ids("1").size());
		assertEquals(2, ids("3").size());
	}

	@Test
	public void subscriberListsEachTypeRefreshesAndShowsWholeMessage() {
		AppData.switchElecFeeMsg = true;
		AppData.switchElecQuaMsg = true;
		AppData.switchAlertMsg = true;
		AppData.switchPublicMsg = true;
		alarm();
		SubscriberActivity a = Robolectric.buildActivity(SubscriberActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		assertEquals(Arrays.asList("2024-04-05 09:00:00", "2024-03-05 09:00:00"), shown(list));
		// Each tab button switches the list to its own type, again newest date first.
		a.findViewById(R.id.btn_elecQua).performClick();
		assertEquals(Arrays.asList("2024-07-20 10:00:00", "2024-03-20 10:00:00"), shown(list));
		a.findViewById(R.id.btn_elecAlt).performClick();
		assertEquals(Arrays.asList("2024-06-18 08:30:00", "2024-05-12 08:30:00"), shown(list));
		a.findViewById(R.id.btn_elecCom).performClick();
		assertEquals(Arrays.asList("2024-05-01 12:00:00", "2024-04-10 16:00:00"), shown(list));

		Message m = new Message();
		m.setId("4003");
		m.setType("4");
		m.setContent("服务公告：营业厅自下月起周六照常营业，欢迎办理业务。");
		m.setCreateDate("2024-08-01 09:00:00");
		// The message goes straight into the database and not through the server, so the refresh
		// must read the local table to show it.
		DBHelper.getInstance().insertMessage(m);
		a.onRefresh();
		// Advances the main looper clock two seconds so refresh work posted with a delay has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Arrays.asList("2024-08-01 09:00:00", "2024-05-01 12:00:00", "2024-04-10 16:00:00"),
				shown(list));
		// Position 1 is the new message (position 0 is a header). Its preview is the first ten
		// characters followed by "...".
		assertEquals("服务公告：营业厅自下...", ((Map<?, ?>) list.getAdapter().getItem(1)).get("ItemText"));

		// Tapping that row must open a dialog holding the whole, untruncated content.
		list.performItemClick(null, 1, 1);
		assertEquals(m.getContent(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
