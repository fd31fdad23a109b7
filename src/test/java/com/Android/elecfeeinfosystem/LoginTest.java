/*
 * Robolectric tests of LoginActivity against TestServer. They cover captcha loading and refresh,
 * login with right or wrong input, remembered fields and auto login, and a session dropped at the
 * server sending the binding screen back to login. setUp resets loginStatus and runs
 * CheckUpdateActivity through to its next screen before each test. open() builds the login screen
 * and idles briefly; login() fills the three fields, can tick one checkbox, presses login and
 * idles again.
 */
package com.Android.elecfeeinfosystem;

import static com.Android.elecfeeinfosystem.StartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;

import eirqs.EirqsServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// Jobs 4 and 18: LoginActivity with the server's captcha, remember/auto login; a dropped session on the binding screen back to login.
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private EirqsServer s;

	@Before
	public void setUp() {
		s = TestServer.start();
		PublicActivity.loginStatus = false;
		next(Robolectric.buildActivity(CheckUpdateActivity.class).setup().get()); // the app's own key exchange
	}

	@After
	public void tearDown() {
		s.stop();
	}

	private Activity open() {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// 300 ms of simulated time lets work posted during creation run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return a;
	}

	private void login(Activity a, String user, String pwd, String code, int check) {
		((EditText) a.findViewById(R.id.username)).setText(user);
		((EditText) a.findViewById(R.id.password)).setText(pwd);
		((EditText) a.findViewById(R.id.captchaInput)).setText(code);
		// An id of zero means no checkbox is ticked; otherwise the given box, remember-password or
		// auto-login, is ticked before pressing login.
		if (check != 0) ((CheckBox) a.findViewById(check)).setChecked(true);
		a.findViewById(R.id.btn_login).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns the latest alert's message, or null when no alert has been shown.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void rightCaptchaLogsInToMainOrBinding() {
		Activity a = open();
		ImageView image = (ImageView) a.findViewById(R.id.captchaImage);
		Object first = ((BitmapDrawable) image.getDrawable()).getBitmap();
		String session = AppData.JSESSIONID;
		// The first captcha fetch must already have set a session id.
		assertFalse(session.isEmpty());
		image.performClick(); // a new captcha in the same session
		// A click fetches a new bitmap but keeps the session id, because the stored JSESSIONID is
		// sent back with the request.
		assertNotSame(first, ((BitmapDrawable) image.getDrawable()).getBitmap());
		assertEquals(session, AppData.JSESSIONID);
		// TestServer gives the expected code for this session, so a correct captcha can be typed.
		login(a, "demo", "demo123", s.captchaCode(session), 0);
		assertEquals(MainActivity.class.getName(), next(a));
		assertEquals("0100000001", AppData.ucode);
		assertTrue(a.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getBoolean("LOGIN", false));
		assertTrue(PublicActivity.loginStatus);

		Activity b = open();
		// A user with no bound account lands on the binding screen instead of MainActivity.
		login(b, "newbie", "newbie123", s.captchaCode(AppData.JSESSIONID), 0);
		assertEquals(UserBindingActivity.class.getName(), next(b));
	}

	@Test
	public void emptyOrWrongInputStays() {
		Activity a = open();
		login(a, "demo", "", "", 0);
		// The empty password is caught locally with the login_input message; the next two attempts
		// reach the server and show its own messages.
		assertEquals(a.getString(R.string.login_input), alert());
		login(a, "demo", "wrong", s.captchaCode(AppData.JSESSIONID), 0);
		assertEquals("用户名或密码错误", alert());
		login(a, "demo", "demo123", "0000x", 0);
		assertEquals("验证码错误", alert());
		assertNull(next(a));
		assertFalse(PublicActivity.loginStatus);
		// After the failed attempts, the login button must be enabled again.
		assertTrue(a.findViewById(R.id.btn_login).isEnabled());
	}

	@Test
	public void rememberedFieldsRefillAndAutoLoginSkipsCaptcha() {
		Activity a = open();
		login(a, "demo", "demo123", s.captchaCode(AppData.JSESSIONID), R.id.rmbpassword);
		assertEquals(MainActivity.class.getName(), next(a));
		Activity b = open();
		assertEquals("demo", ((EditText) b.findViewById(R.id.username)).getText().toString());
		assertEquals("demo123", ((EditText) b.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) b.findViewById(R.id.rmbpassword)).isChecked());
		// Remembered fields alone do not log in, since no activity is started.
		assertNull(next(b)); // remembered, not logged in by itself

		login(b, "demo", "demo123", s.captchaCode(AppData.JSESSIONID), R.id.autologin);
		next(b);
		// A wrong captcha value is planted to show that the auto login that follows does not use
		// the captcha.
		AppData.captchaInput = "wrong";
		Activity c = open();
		assertEquals(MainActivity.class.getName(), next(c));
	}

	@Test
	public void droppedSessionGoesBackToLogin() {
		login(open(), "demo", "demo123", s.captchaCode(AppData.JSESSIONID), 0);
		// The session is ended at the server before the binding screen sends its request.
		URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION).doLogOut(); // the session dropped at the server
		Activity a = Robolectric.buildActivity(UserBindingActivity.class).setup().get();
		a.findViewById(R.id.btn_user_binding).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.user_code)).setText("0100000003");
		((EditText) d.findViewById(R.id.user_pwd)).setText("333333");
		d.findViewById(R.id.btn_binding).performClick();
		// After the refused bind, the local session id is empty and LoginActivity is the next
		// screen; a fresh login then reaches MainActivity again.
		assertEquals("", AppData.JSESSIONID);
		assertEquals(LoginActivity.class.getName(), next(a));
		Activity b = open();
		login(b, "demo", "demo123", s.captchaCode(AppData.JSESSIONID), 0);
		assertEquals(MainActivity.class.getName(), next(b));
	}
}
