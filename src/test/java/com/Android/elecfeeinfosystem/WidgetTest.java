/*
 * Checks the home-screen AppWidget's texts and button targets in three states: logged in with a
 * live session, with the session dropped or the server gone, and logged out. setUp starts
 * EirqsServer and swaps AppWidgetManager's private mService for a proxy. The proxy forwards a
 * provider-wide update to each widget id of that provider. widget() then places a new widget that
 * gets its first update, and click reads which activity the tap asked to start.
 */
package com.Android.elecfeeinfosystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;

import eirqs.EirqsServer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job 17: the home-screen widget (AppWidget, 10018).
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private EirqsServer s;
	private Application app;
	private AppWidgetManager manager;

	@Before
	public void setUp() throws Exception {
		s = TestServer.start();
		app = RuntimeEnvironment.getApplication();
		manager = AppWidgetManager.getInstance(app);
		// Robolectric's AppWidgetManager has no service behind updateAppWidget(ComponentName, RemoteViews),
		// the call AppWidget makes: hand the views to that provider's widgets, as the system does.
		Field service = AppWidgetManager.class.getDeclaredField("mService");
		service.setAccessible(true);
		// Every other service call does nothing and returns null, so only updateAppWidgetProvider
		// has an effect.
		service.set(manager, Proxy.newProxyInstance(service.getType().getClassLoader(),
				new Class<?>[] { service.getType() }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("updateAppWidgetProvider")) {
							// args[0] is the provider and args[1] its views; pushing them to each
							// of its ids is what lets getViewFor see the update.
							manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
						}
						return null;
					}
				}));
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/** A widget placed on the home screen: it gets its first update broadcast. */
	private View widget() {
		// Each call places a new widget id, so a later call in the same test shows a fresh update,
		// not the old view.
		int id = shadowOf(manager).createWidget(AppWidget.class, R.layout.layout_for_appwidget);
		return shadowOf(manager).getViewFor(id);
	}

	private static String text(View w, int id) {
		return ((TextView) w.findViewById(id)).getText().toString();
	}

	private String click(View w, int id) {
		w.findViewById(id).performClick();
		// The intent is read from the application's record of started activities; each click takes
		// one off it.
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	private void loggedIn() {
		TestServer.login(s, "demo", "demo123");
		// The LOGIN preference flag is set as well as the server session; both are part of the
		// logged-in state here.
		app.getSharedPreferences("LOGIN", 0).edit().putBoolean("LOGIN", true).commit();
	}

	@Test
	public void loggedInShowsTodaysReadingAndOpensTheApp() {
		loggedIn();
		View w = widget();
		Date now = new Date();
		// The expected figure comes from the same query for this consumer and today, so the test
		// does not hang on the computed number.
		String value = URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION)
				.doQueryZhByDate("0100000001", new SimpleDateFormat("yyyyMMdd").format(now)).optString("value");
		assertEquals("0100000001", text(w, R.id.w_v_text1));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(now), text(w, R.id.w_v_text2));
		assertEquals("日电量：", text(w, R.id.w_text3));
		// The widget shows the raw value with the unit 度 appended.
		assertEquals(value + "度", text(w, R.id.w_v_text3));
		assertEquals(MainActivity.class.getName(), click(w, R.id.btn1));
		assertEquals(searchActivity.class.getName(), click(w, R.id.btn2));
		assertEquals(SubscriberActivity.class.getName(), click(w, R.id.btn3));
	}

	@Test
	public void droppedSessionOrNoServerShowsReadError() {
		loggedIn();
		// Logging out ends the server session while the LOGIN flag stays set, so the widget's
		// query is refused with lf01.
		URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION).doLogOut();
		View w = widget();
		assertEquals("数据读取错误", text(w, R.id.w_v_text2));
		assertEquals("数据读取错误", text(w, R.id.w_v_text3));
		// With no server at all, a newly placed widget shows the same read error.
		s.stop();
		w = widget();
		assertEquals("数据读取错误", text(w, R.id.w_v_text3));
	}

	@Test
	public void loggedOutShowsNotLoggedInAndOpensLogin() {
		View w = widget();
		// Logged out, the widget shows its not-logged-in text, leaves the value empty, and sends
		// every button to LoginActivity.
		assertEquals("用户未登陆！！", text(w, R.id.w_text));
		assertEquals("", text(w, R.id.w_v_text3));
		assertEquals(LoginActivity.class.getName(), click(w, R.id.btn1));
		assertEquals(LoginActivity.class.getName(), click(w, R.id.btn2));
		assertEquals(LoginActivity.class.getName(), click(w, R.id.btn3));
	}
}
