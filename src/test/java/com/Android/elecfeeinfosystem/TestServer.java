package com.Android.elecfeeinfosystem;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import eirqs.EirqsServer;

/** Test support: the eirqs stand-in, the key exchange and a login as the app does them. */
public class TestServer {

	/** Starts the stand-in, points AppData.baseURL at it and resets AppData's session. */
	public static EirqsServer start() {
		EirqsServer s = EirqsServer.start();
		// AppData's static fields keep their values from one test to the next, so each is reset
		// here to keep one test's login or flags out of the next.
		AppData.baseURL = s.baseURL();
		AppData.tranKey = "";
		AppData.JSESSIONID = "";
		AppData.userID = "";
		AppData.userName = "";
		AppData.password = "";
		AppData.captchaInput = "";
		AppData.isAutoLogin = false;
		AppData.ucode = "";
		AppData.uname = "";
		AppData.uaddr = "";
		AppData.userType = 1;
		AppData.exitFlag = false;
		AppData.stageElectric = null;
		AppData.switchPublicMsg = false;
		AppData.switchElecFeeMsg = false;
		AppData.switchElecQuaMsg = false;
		AppData.switchAlertMsg = false;
		return s;
	}

	/** The key exchange as CheckUpdateActivity does it. */
	public static void exchangeKey() {
		try {
			JSONObject json = URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION)
					.doMD5(URLCommon.dcoedMD5());
			AppData.tranKey = json.optString("tranKey");
			AppData.updateURL = json.optString("updateURL");
			AppData.updateVersion = json.optString("updateVersion");
		} catch (Exception e) {
			// Wrapped so a broken exchange fails the test at setup, keeping its cause.
			throw new IllegalStateException("key exchange failed", e);
		}
	}

	/** Key exchange, a captcha (its session into AppData.JSESSIONID), doLogin with the session's code,
	 *  then AppData as LoginActivity sets it. */
	public static void login(EirqsServer s, String user, String pwd) {
		exchangeKey();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(AppData.baseURL + "/eirqs/captcha").openConnection();
			// Resends an existing session so the server draws the new captcha there; with none,
			// the server opens a new session.
			if (!AppData.JSESSIONID.equals("")) {
				conn.setRequestProperty("Cookie", "JSESSIONID=" + AppData.JSESSIONID);
			}
			String cookie = conn.getHeaderField("Set-Cookie");
			// The body is read and closed so the request completes before the connection is
			// dropped.
			conn.getInputStream().close();
			conn.disconnect();
			// The id is the text between "JSESSIONID=" and the first ';'. A cookie without ';'
			// throws here and is reported as "captcha failed".
			AppData.JSESSIONID = cookie.substring("JSESSIONID=".length(), cookie.indexOf(';'));
		} catch (Exception e) {
			throw new IllegalStateException("captcha failed", e);
		}
		AppData.userName = user;
		AppData.password = pwd;
		// The code is taken from the server's session, since the image can't be read.
		AppData.captchaInput = s.captchaCode(AppData.JSESSIONID);
		JSONObject json = URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION)
				.doLogin(AppData.userName, AppData.password, AppData.captchaInput, false);
		// A null reply (no usable key) fails just as a refusal code does.
		if (json == null || !"0000".equals(json.optString("reCode"))) {
			throw new IllegalStateException("login failed: " + json);
		}
		AppData.ucode = json.optString("ucode");
		AppData.uname = json.optString("uname");
		AppData.uaddr = json.optString("uaddr");
		AppData.userType = json.optInt("utype");
		AppData.userID = json.optString("userID");
		// Replaces the login name with the name the server returns.
		AppData.userName = json.optString("userName");
	}

	private static final AtomicInteger tasks = new AtomicInteger();
	/**
	 * One thread keeps tasks serial. It is a daemon so an unfinished task can't keep the JVM
	 * alive.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "AsyncTask");
		t.setDaemon(true);
		return t;
	});

	/** AsyncTasks run one at a time on a worker thread, as execute() runs them, and are counted for idle(). */
	public static void countTasks() {
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			// Counted before it is queued, so idle() never reads 0 while a task is waiting to
			// start.
			tasks.incrementAndGet();
			worker.execute(() -> {
				try {
					r.run();
				} finally {
					tasks.decrementAndGet();
				}
			});
		});
	}

	/** Runs the main looper until each counted AsyncTask has delivered its result. */
	public static void idle() throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			// The count is read before the looper pass: a task finishing during the pass posts its
			// result afterwards, so return only when the count was 0 both before and after. 1000 ×
			// 10 ms gives up after about 10 s.
			boolean done = tasks.get() == 0;
			shadowOf(Looper.getMainLooper()).idle();
			if (done && tasks.get() == 0)
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("AsyncTasks still running");
	}

	/** Points AppData.baseURL at a loopback port that takes connections and never answers, closed after the given time. */
	public static ServerSocket stall(long millis) throws IOException {
		// Port 0 picks a free port. With a backlog of 50 the system accepts connections, but
		// nothing ever reads them, so each request hangs until close.
		ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		AppData.baseURL = "http://127.0.0.1:" + socket.getLocalPort() + "/eirqsServer";
		// A daemon timer, so a pending close can't keep the JVM alive.
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}, millis);
		return socket;
	}
}
