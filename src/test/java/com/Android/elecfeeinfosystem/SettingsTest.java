/*
 * Covers settings and password change. The checkboxes in View11 are saved to prefs "userInfo",
 * read back when MainActivity opens, copied into AppData and sent to the server as subscription
 * flags. Clearing the cache empties four tables, and exit asks first, then logs out and starts
 * LoadingActivity. ChangePwdActivity refuses a wrong old password or unequal new ones and updates
 * AppData.password on success. Each test runs on a fresh TestServer logged in as demo.
 */
package com.Android.elecfeeinfosystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;
import com.Android.elecfeeinfosystem.util.DatabaseHelper;

import eirqs.EirqsServer;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

// Jobs 15 and 16: settings (View11) and the password change (ChangePwdActivity).
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private EirqsServer s;

	@Before
	public void setUp() {
		s = TestServer.start();
		TestServer.login(s, "demo", "demo123");
	}

	@After
	public void tearDown() {
		s.stop();
	}

	private static void idle() {
		// Advances the main looper clock one second so posts delayed up to that long have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String alert() {
		// Expects a dialog to have been shown; it reads the message of the latest one.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void switchesShowMainsPrefsAndAreSavedAndSent() {
		Context c = RuntimeEnvironment.getApplication();
		c.getApplicationInfo().targetSdkVersion = 24; // from 24 on, a world-readable prefs file is refused
		// A standalone View11 saves the checkbox4 change to prefs before MainActivity ever opens.
		Robolectric.buildActivity(View11.class).setup().get().findViewById(R.id.checkbox4).performClick();
		AppData.switchPublicMsg = false; // MainActivity's first open reads it back from prefs "userInfo"
		// IndexActivity's query on the main looper, so MainActivity's first open comes first as on a device
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				new Handler(Looper.getMainLooper()).post(r);
			}
		});
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.rdoBtn4).performClick();
		// Tapping rdoBtn4 loads View11 into the local activity manager under "Module3".
		Activity v = main.getLocalActivityManager().getActivity("Module3");
		assertTrue(v instanceof View11);
		// checkbox4 shows as checked although AppData.switchPublicMsg was reset, so its state came
		// from prefs.
		assertTrue(((CheckBox) v.findViewById(R.id.checkbox4)).isChecked());
		assertFalse(((CheckBox) v.findViewById(R.id.checkbox2)).isChecked());

		// Checks checkbox2 and unchecks checkbox4; each change goes to prefs under checkbox1boo
		// plus the box number.
		v.findViewById(R.id.checkbox2).performClick();
		v.findViewById(R.id.checkbox4).performClick();
		idle();
		assertTrue(c.getSharedPreferences("userInfo", 0).getBoolean("checkbox1boo2", false));
		assertFalse(c.getSharedPreferences("userInfo", 0).getBoolean("checkbox1boo4", true));
		assertTrue(AppData.switchElecQuaMsg);
		// After these clicks the server holds qtyFlag "1" and the other three flags "0".
		Map<String, String> sub = s.subscription(AppData.userID);
		assertEquals("0", sub.get("feeFlag"));
		assertEquals("1", sub.get("qtyFlag"));
		assertEquals("0", sub.get("alermFlag"));
		assertEquals("0", sub.get("publicFlag"));
	}

	@Test
	public void clearCacheEmptiesTheFourTables() {
		String[] tables = { "day_dliang", "month_df", "month_dliang", "month_avg_dliang" };
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		for (String t : tables) {
			// One row per table gives the clear something to remove.
			db.execSQL("insert into " + t + "(quserid) values('0100000001')");
		}
		Activity v = Robolectric.buildActivity(View11.class).setup().get();
		v.findViewById(R.id.btnClearCache).performClick();
		// The toast is checked without idling, so the clear finishes inside the click.
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		db = DatabaseHelper.getInstance().getReadableDatabase();
		for (String t : tables) {
			// Each table must count zero rows; the table name labels any failure.
			Cursor cursor = db.rawQuery("select count(*) from " + t, null);
			cursor.moveToNext();
			assertEquals(t, 0, cursor.getInt(0));
			cursor.close();
		}
	}

	@Test
	public void exitAsksThenLogsOutAndHeadsToLoading() {
		Context c = RuntimeEnvironment.getApplication();
		// Both login markers are set first so that their clearing can be seen.
		c.getSharedPreferences("LOGIN", 0).edit().putBoolean("LOGIN", true).commit();
		PublicActivity.loginStatus = true;
		Activity v = Robolectric.buildActivity(View11.class).setup().get();
		v.findViewById(R.id.exit).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(c.getString(R.string.exit_ask), alert());
		// The negative button leaves everything as it was: exitFlag stays false.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(AppData.exitFlag);
		v.findViewById(R.id.exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertFalse(c.getSharedPreferences("LOGIN", 0).getBoolean("LOGIN", true));
		assertFalse(PublicActivity.loginStatus);
		assertTrue(AppData.exitFlag);
		Intent next = shadowOf(v).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
		// The LoadingActivity intent carries FLAG_ACTIVITY_CLEAR_TOP.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The server's answer to a query sent after logout carries reCode "lf01".
		assertEquals("lf01", URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION)
				.doQueryZhByDate(AppData.ucode, "20240101").optString("reCode"));
	}

	private static Activity changePwd(String old, String new1, String new2) {
		// Each call builds a new activity and submits at once, so the latest dialog belongs to
		// this attempt.
		Activity a = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		((EditText) a.findViewById(R.id.edit_oldpwd)).setText(old);
		((EditText) a.findViewById(R.id.edit_newpwd)).setText(new1);
		((EditText) a.findViewById(R.id.edit_new2pwd)).setText(new2);
		a.findViewById(R.id.btn_enter).performClick();
		return a;
	}

	@Test
	public void wrongOldOrUnequalNewPasswordsAreRefused() {
		// The old password differs from AppData.password, so it is refused locally.
		changePwd("demo12", "demo456", "demo456");
		assertEquals("输入的旧密码错误", alert());
		changePwd("demo123", "demo456", "demo457");
		assertEquals("两次输入的新密码不一致", alert());
		AppData.password = "other1";  // the server knows demo123
		// The local check passes here, so the refusal comes from the server.
		changePwd("other1", "demo456", "demo456");
		assertEquals("密码修改失败", alert());
		// A fresh login with the real password resets the AppData session.
		TestServer.login(s, "demo", "demo123");
	}

	@Test
	public void changedPasswordIsTheOnlyOneThatLogsIn() {
		Activity a = changePwd("demo123", "demo456", "demo456");
		assertEquals("密码修改成功", alert());
		assertEquals("demo456", AppData.password);  // a second change starts from it
		// btn_clear leads on to View11.
		a.findViewById(R.id.btn_clear).performClick();
		assertEquals(View11.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// TestServer.login throws IllegalStateException when a login fails, so reaching the throw
		// means the old password still worked.
		try {
			TestServer.login(s, "demo", "demo123");
			throw new AssertionError("old password still logs in");
		} catch (IllegalStateException expected) {
		}
		TestServer.login(s, "demo", "demo456");
	}
}
