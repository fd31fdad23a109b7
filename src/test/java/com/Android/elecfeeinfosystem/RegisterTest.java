/*
 * Drives RegisterActivity against TestServer: a valid form registers the user and moves on to
 * LoginActivity, each broken form rule shows its own toast without sending anything, a resubmit
 * after cancelling the wait dialog gets both replies, and a taken name shows the server's message.
 * The AsyncTask executor is replaced so background work runs inline at execute.
 * CheckUpdateActivity is run through once before RegisterActivity is built. next, from StartTest,
 * gives the class name of the next started activity or null.
 */
package com.Android.elecfeeinfosystem;

import static com.Android.elecfeeinfosystem.StartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.Android.elecfeeinfosystem.data.AppData;

import eirqs.EirqsServer;

import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

// Job 5: RegisterActivity's rules (CheckUtil) and 10026, back to login.
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private EirqsServer s;
	private Activity a;

	@Before
	public void setUp() {
		s = TestServer.start();
		// The background half runs synchronously when the task is executed; the idle in submit
		// then delivers the results it posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
		next(Robolectric.buildActivity(CheckUpdateActivity.class).setup().get()); // the app's own key exchange
		a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	private void fill(String name, String pwd, String id, String phone) {
		((EditText) a.findViewById(R.id.user_name)).setText(name);
		((EditText) a.findViewById(R.id.user_pwd)).setText(pwd);
		((EditText) a.findViewById(R.id.user_ID_card)).setText(id);
		((EditText) a.findViewById(R.id.user_phoneNum)).setText(phone);
	}

	/**
	 * Returns the latest toast. If a click shows none, the previous text comes back, which is why
	 * every rule below expects a different message.
	 */
	private String submit(String name, String pwd, String id, String phone) {
		fill(name, pwd, id, phone);
		a.findViewById(R.id.btn_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void validFormRegistersAndNewUserLogsIn() {
		// An 18-character ID ending in X and an 11-digit phone starting with 1 pass every rule.
		assertEquals("注册成功，正在跳转到登录界面", submit("alice_01", "alice123", "11010119900101123X", "13800138000"));
		assertEquals(LoginActivity.class.getName(), next(a));
		TestServer.login(s, "alice_01", "alice123");
		assertEquals("alice_01", AppData.userID);
	}

	@Test
	public void brokenRuleShowsItsMessageAndSendsNothing() {
		// The empty ID field triggers the required-fields message before any per-field rule runs.
		assertEquals("以上均为必填项，请认真填写", submit("bob", "bob12", "", "13800138000"));
		// A space in the name breaks the name rule even though its length of three is allowed.
		assertEquals("用户名长度为3到15个字符，且不能包含空格等特殊符号", submit("b b", "bob12", "110101900101123", "13800138000"));
		// A four-character password is one short of the five-character minimum.
		assertEquals("密码长度为5-18个，只能包含字符、数字和下划线", submit("bob", "bob1", "110101900101123", "13800138000"));
		// A 13-digit ID is refused, while the 15-digit one used in the other cases passes.
		assertEquals("身份证号码输入不对，请重新输入", submit("bob", "bob12", "1101019001011", "13800138000"));
		// A phone number starting with 2 is refused.
		assertEquals("手机号输入不对，请重新输入", submit("bob", "bob12", "110101900101123", "23800138000"));
		// No rejected form started another activity.
		assertNull(next(a));
		// nothing reached the server: the name is still free
		assertEquals("注册成功，正在跳转到登录界面", submit("bob", "bob12", "110101900101123", "13800138000"));
	}

	@Test
	public void submitAgainAfterCancellingTheWaitGetsBothReplies() {
		fill("carol", "carol1", "110101900101123", "13800138000");
		a.findViewById(R.id.btn_submit).performClick();
		// The dialog shown on the first click is cancelled before the first reply is handled.
		ShadowDialog.getLatestDialog().cancel(); // stops waiting and submits again before the first reply
		// This second request carries the same name, so the server must report it as taken once
		// the first registration has succeeded.
		a.findViewById(R.id.btn_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The latest toast is the second reply, and the navigation to LoginActivity comes from the
		// first, so both replies were handled.
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(a));
	}

	@Test
	public void takenNameShowsServersMessage() {
		// "demo" is already registered at the server, so its reply is shown and no activity
		// starts.
		assertEquals("用户名已存在", submit("demo", "demo123", "110101199001011234", "13800138000"));
		assertNull(next(a));
	}
}
