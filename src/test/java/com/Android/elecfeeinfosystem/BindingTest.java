/*
 * Robolectric tests of UserBindingActivity against TestServer, logged in as a user with no account
 * bound. One test binds an account through the dialog, checks AppData and the jump to
 * MainActivity, rebuilds the screen to see the row, then unbinds it by long press. The other
 * checks that an empty or refused password keeps the dialog open with AppData.ucode still empty,
 * and that back opens PublicActivity.
 */
package com.Android.elecfeeinfosystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;

import eirqs.EirqsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Job 6: UserBindingActivity binds an account number (10027, 1000202), lists it, opens Main, unbinds it.
@RunWith(RobolectricTestRunner.class)
public class BindingTest {
	private EirqsServer s;

	@Before
	public void setUp() {
		s = TestServer.start();
		TestServer.login(s, "newbie", "newbie123");
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/**
	 * Opens the bind dialog through the screen's button and fills it in. The overload below
	 * refills a dialog that is already shown, as a retry does.
	 */
	private static Dialog bind(Activity a, String number, String pwd) {
		a.findViewById(R.id.btn_user_binding).performClick();
		return bind(ShadowDialog.getLatestDialog(), number, pwd);
	}

	private static Dialog bind(Dialog d, String number, String pwd) {
		((EditText) d.findViewById(R.id.user_code)).setText(number);
		((EditText) d.findViewById(R.id.user_pwd)).setText(pwd);
		d.findViewById(R.id.btn_binding).performClick();
		return d;
	}

	private static String nextActivity(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so each call yields the following
		// start, or null when nothing else was started.
		return i == null ? null : i.getComponent().getShortClassName();
	}

	@Test
	public void bindingOpensMainThenListsAndUnbinds() {
		Activity a = Robolectric.buildActivity(UserBindingActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		assertEquals(0, list.getAdapter().getCount());

		Dialog d = bind(a, "0100000003", "333333");
		assertEquals("0100000003", AppData.ucode);
		assertEquals("王五", AppData.uname);
		assertEquals("和平路3号", AppData.uaddr);
		assertEquals(1, AppData.userType);
		assertEquals(".MainActivity", nextActivity(a));
		assertTrue(!d.isShowing());

		// A new instance is needed because the list is built only in onCreate, from AppData.
		a = Robolectric.buildActivity(UserBindingActivity.class).setup().get();
		list = (ListView) a.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("0100000003", ((TextView) row.findViewById(R.id.ItemNo)).getText().toString());
		assertEquals("王五", ((TextView) row.findViewById(R.id.ItemName)).getText().toString());
		list.performItemClick(row, 0, 0);
		assertEquals(".MainActivity", nextActivity(a));

		// long press: unbind (handleID 2) clears the account here and at the server
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the dialog click posted to the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", AppData.ucode);
		assertEquals(0, list.getAdapter().getCount());
		// The server itself is asked for the now-unbound account, so the check shows the unbind
		// reached the server and not just local state.
		assertEquals("1023", URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION)
				.doConsLogin(AppData.userID, "0100000003").optString("reCode"));
	}

	@Test
	public void emptyOrRefusedBindStays() {
		Activity a = Robolectric.buildActivity(UserBindingActivity.class).setup().get();
		Dialog d = bind(a, "0100000003", "");
		assertEquals(a.getString(R.string.user_pwd1), ShadowToast.getTextOfLatestToast());
		// A missing password only shows a toast and sends no request, so no alert exists yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		bind(d, "0100000003", "999999");
		// The refusal arrives as the server's reMsg in the alert built by isSuccess.
		assertEquals("户号密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(d.isShowing());
		assertEquals("", AppData.ucode);
		assertNull(nextActivity(a));

		a.findViewById(R.id.backbutton).performClick();
		assertEquals(".PublicActivity", nextActivity(a));
	}
}
