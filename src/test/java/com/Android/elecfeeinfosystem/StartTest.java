/*
 * Drives the start-up screens under Robolectric against a fresh EirqsServer for each test. Each
 * test builds an activity, advances the main looper or clicks views, then checks the next started
 * activity, toasts, dialogs and the key stored in AppData. setUp goes through TestServer.start,
 * which also points AppData.baseURL at the server and clears AppData's session. It also resets the
 * static PublicActivity.loginStatus, so one test's login state never leaks into the next.
 */
package com.Android.elecfeeinfosystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.Android.elecfeeinfosystem.data.AppData;

import eirqs.EirqsServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Jobs 1-3: LoadingActivity -> CheckUpdateActivity (key exchange, update offer) -> PublicActivity.
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Set to null by a test that stops the server itself, which tearDown checks for.
	 */
	private EirqsServer s;

	@Before
	public void setUp() {
		s = TestServer.start();
		PublicActivity.loginStatus = false;
	}

	@After
	public void tearDown() {
		if (s != null) s.stop();
	}

	/**
	 * Takes the next started intent off the activity's record, so a later call sees the one after
	 * it; null when nothing more was started.
	 */
	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void startExchangesKeyOnTheWayHome() {
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The toast is already showing right after setup, before any looper time passes.
		assertEquals(loading.getString(R.string.init_waitting), ShadowToast.getTextOfLatestToast());
		// 1900 ms and then 100 more pins the hand-off: no start by 1900 ms, CheckUpdateActivity by
		// 2000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(next(loading));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent i = shadowOf(loading).getNextStartedActivity();
		assertEquals(CheckUpdateActivity.class.getName(), i.getComponent().getClassName());

		// Built from the intent LoadingActivity sent; by the end of setup the 24-character key is
		// stored and PublicActivity is already started.
		Activity check = Robolectric.buildActivity(CheckUpdateActivity.class, i).setup().get();
		assertEquals(24, AppData.tranKey.length());
		assertEquals(PublicActivity.class.getName(), next(check));
	}

	@Test
	public void newerVersionIsOfferedAndCanBeSkipped() {
		s.updateVersion = "1.0.0.10"; // newer than 1.0.0.5 by number, older by text
		Activity check = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
		// The offer names the server's version and keeps the user on this screen until a choice is
		// made.
		assertTrue(((TextView) check.findViewById(R.id.textUpdate)).getText().toString().contains("1.0.0.10"));
		assertNull(next(check));
		// btnUpdate opens AppData.updateURL with ACTION_VIEW; textTip then skips on to
		// PublicActivity.
		check.findViewById(R.id.btnUpdate).performClick();
		Intent view = shadowOf(check).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(AppData.updateURL, view.getDataString());
		assertFalse(AppData.updateURL.isEmpty());
		check.findViewById(R.id.textTip).performClick();
		assertEquals(PublicActivity.class.getName(), next(check));
	}

	@Test
	public void unreachableServerStopsWithMessage() {
		s.stop();
		// Nulled so tearDown does not stop the server a second time.
		s = null;
		Activity check = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
		assertEquals(check.getString(R.string.server_error), ((TextView) check.findViewById(R.id.textUpdate)).getText().toString());
		assertNull(next(check));
		// No key is kept: tranKey is still the empty value TestServer.start set.
		assertEquals("", AppData.tranKey);
	}

	@Test
	public void noNetworkGivesAlertAndGoesNowhere() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app is made to see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("请连接互联网。", shadowOf(alert).getMessage().toString());
		// Three seconds is past the 2000 ms hand-off, so the null shows no navigation happened at
		// all.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(next(loading));
	}

	@Test
	public void headLoginOpensLoginThenMain() {
		Activity home = Robolectric.buildActivity(PublicActivity.class).setup().get();
		home.findViewById(R.id.headLogin).performClick();
		assertEquals(LoginActivity.class.getName(), next(home));
		// headLogin follows the static loginStatus: false opens LoginActivity, true opens
		// MainActivity.
		PublicActivity.loginStatus = true;
		home.findViewById(R.id.headLogin).performClick();
		assertEquals(MainActivity.class.getName(), next(home));
	}
}
