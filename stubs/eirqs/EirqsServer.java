// A small stand-in for the power company's eirqs interface server, which can't be had.
// It runs in-process on loopback (a free port), speaks the protocol of the app's data/URLCommon
// (reqParam and replies triple-DES encrypted with the exchanged tranKey, 10001 in clear), keeps
// users, bindings, keys, sessions, captchas, subscriptions and read marks in memory, and computes
// every answer from /eirqs/eirqs-data.json: day quantities follow each consumer's monthly profile
// for any date; months, year to date, ladder fees, averages and meter readings are sums of them.
package eirqs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class EirqsServer {

	/** The version 10001 offers (from the data file). */
	public String updateVersion;

	private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
	private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM");
	private static final Set<String> ACTIONS = new HashSet<String>(Arrays.asList("1000201", "1000202", "10000",
			"1000401", "10026", "10027", "10007", "10008", "10009", "10022", "10018", "10020", "10012", "10011",
			"10010", "10006", "10021", "10028"));
	// Segments a..g of the captcha's seven-segment digits 0..9.
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	static class Session {
		String captcha;
		String userID;
	}

	static class User {
		String userID, pwd, name, ucode;
		Map<String, String> flags = new LinkedHashMap<String, String>();
		Set<String> read = new HashSet<String>();
	}

	static class Consumer {
		String ucode, pwd, name, addr;
		int utype;
		int[] profile = new int[12];
	}

	private final SecureRandom random = new SecureRandom();
	private final Set<String> keys = new HashSet<String>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Consumer> consumers = new LinkedHashMap<String, Consumer>();
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private String[] tierNames;
	private int[] thresholds;
	private double[] prices;
	private LocalDate dataSince;
	private double peakShare;
	private HttpServer server;
	private ExecutorService executor;

	/** Starts a stand-in on 127.0.0.1 and a free port, with fresh state from the data file. */
	public static EirqsServer start() {
		EirqsServer s = new EirqsServer();
		try {
			s.load();
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (Exception e) {
			throw new IllegalStateException("eirqs stand-in did not start", e);
		}
		s.server.createContext("/eirqsServer/eirqs/interface", s.new InterfaceHandler());
		s.server.createContext("/eirqsServer/eirqs/captcha", s.new CaptchaHandler());
		s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "eirqs-stand-in");
				t.setDaemon(true);
				return t;
			}
		});
		s.server.setExecutor(s.executor);
		s.server.start();
		return s;
	}

	public String baseURL() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/eirqsServer";
	}

	/** The code drawn in that session's last captcha, or null. */
	public synchronized String captchaCode(String jsessionid) {
		Session s = sessions.get(jsessionid);
		return s == null ? null : s.captcha;
	}

	/** The push flags (feeFlag, qtyFlag, alermFlag, publicFlag, uri) 10007 stored for the user. */
	public synchronized Map<String, String> subscription(String userID) {
		User u = users.get(userID);
		return u == null ? null : new LinkedHashMap<String, String>(u.flags);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void load() throws Exception {
		InputStream in = EirqsServer.class.getResourceAsStream("/eirqs/eirqs-data.json");
		JSONObject data;
		try {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
		updateVersion = data.getString("updateVersion");
		dataSince = LocalDate.parse(data.getString("dataSince"), DAY);
		peakShare = data.getDouble("peakShare");
		JSONArray a = data.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.userID = o.getString("userID");
			u.pwd = o.getString("pwd");
			u.name = o.getString("name");
			u.ucode = o.getString("ucode");
			users.put(u.userID, u);
		}
		a = data.getJSONArray("consumers");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Consumer c = new Consumer();
			c.ucode = o.getString("ucode");
			c.pwd = o.getString("pwd");
			c.name = o.getString("name");
			c.addr = o.getString("addr");
			c.utype = o.getInt("utype");
			for (int m = 0; m < 12; m++) {
				c.profile[m] = o.getJSONArray("profile").getInt(m);
			}
			consumers.put(c.ucode, c);
		}
		JSONObject ladder = data.getJSONObject("ladder");
		JSONArray t = ladder.getJSONArray("thresholds"), p = ladder.getJSONArray("prices");
		thresholds = new int[t.length()];
		prices = new double[p.length()];
		tierNames = new String[p.length()];
		for (int i = 0; i < t.length(); i++) {
			thresholds[i] = t.getInt(i);
		}
		for (int i = 0; i < p.length(); i++) {
			prices[i] = p.getDouble(i);
			tierNames[i] = ladder.getJSONArray("names").getString(i);
		}
		a = data.getJSONArray("messages");
		for (int i = 0; i < a.length(); i++) {
			messages.add(a.getJSONObject(i));
		}
	}

	/* ---------------- HTTP ---------------- */

	class InterfaceHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			try {
				Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
				String action = q.get("action"), key = q.get("tranKey");
				String reply;
				synchronized (EirqsServer.this) {
					if ("10001".equals(action)) {
						reply = ascii(exchangeKey().toString());
					} else if (key == null || !keys.contains(key)) {
						reply = ascii(result("1010", "密钥无效，请重新交换密钥").toString());
					} else {
						reply = encrypt(ascii(answer(action, q, key, cookieSession(ex)).toString()), key);
					}
				}
				send(ex, "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				ex.sendResponseHeaders(500, -1);
				ex.close();
			}
		}
	}

	class CaptchaHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			String sid = cookieSession(ex);
			String code;
			synchronized (EirqsServer.this) {
				Session s = sid == null ? null : sessions.get(sid);
				if (s == null) {
					sid = randomString("0123456789ABCDEF", 32);
					s = new Session();
					sessions.put(sid, s);
				}
				code = randomString("0123456789", 4);
				s.captcha = code;
			}
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
			send(ex, "image/png", captchaPng(code));
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String cookieSession(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String c : header.split(";")) {
					c = c.trim();
					if (c.startsWith("JSESSIONID=") && c.length() > 11) {
						return c.substring(11);
					}
				}
			}
		}
		return null;
	}

	private static Map<String, String> parseQuery(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	/** "k=v||k=v" -> map. */
	private static Map<String, String> parseParams(String plain) {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : plain.split("\\|\\|")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		return p;
	}

	/* ---------------- triple DES (DESede/CBC/PKCS5Padding, key = tranKey, IV "01234567") ---------------- */

	private static Cipher cipher(int mode, String key) throws Exception {
		SecretKey k = SecretKeyFactory.getInstance("DESede").generateSecret(
				new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8)));
		Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		c.init(mode, k, new IvParameterSpec("01234567".getBytes(StandardCharsets.UTF_8)));
		return c;
	}

	static String encrypt(String text, String key) throws Exception {
		return Base64.getEncoder().encodeToString(
				cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	static String decrypt(String base64, String key) throws Exception {
		byte[] raw = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(raw), StandardCharsets.UTF_8);
	}

	/* ---------------- actions ---------------- */

	private JSONObject exchangeKey() throws Exception {
		String key = randomString(KEY_CHARS, 24);
		keys.add(key);
		JSONObject r = result("0000", "密钥交换成功");
		r.put("tranKey", key);
		r.put("updateVersion", updateVersion);
		r.put("updateURL", baseURL() + "/download/app.apk");
		return r;
	}

	private JSONObject answer(String action, Map<String, String> q, String key, String sid) {
		try {
			if (!ACTIONS.contains(action)) {
				return result("9999", "不支持的接口：" + action);
			}
			String reqParam = q.get("reqParam");
			Map<String, String> p = reqParam == null || reqParam.isEmpty() ? new HashMap<String, String>()
					: parseParams(decrypt(reqParam, key));
			Session s = sid == null ? null : sessions.get(sid);
			User u = s == null || s.userID == null ? null : users.get(s.userID);
			if (u == null && !"1000201".equals(action) && !"10026".equals(action)) {
				return result("lf01", "登录已失效，请重新登录");
			}
			if ("1000201".equals(action)) {
				return login(s, sid, q, p);
			} else if ("10026".equals(action)) {
				return register(p);
			} else if ("10000".equals(action)) {
				s.userID = null;
				return result("0000", "注销成功");
			} else if ("1000202".equals(action)) {
				return consumerLogin(u, p);
			} else if ("1000401".equals(action)) {
				return changePassword(u, p);
			} else if ("10027".equals(action)) {
				return bind(u, p);
			} else if ("10007".equals(action)) {
				for (String f : new String[] { "feeFlag", "qtyFlag", "alermFlag", "publicFlag", "uri" }) {
					u.flags.put(f, p.get(f));
				}
				return result("0000", "订阅设置成功");
			} else if ("10008".equals(action)) {
				return unreadMessages(u, p);
			} else if ("10009".equals(action)) {
				u.read.addAll(Arrays.asList(p.get("idxIds").split(",")));
				return result("0000", "已阅读");
			}
			Consumer c = consumers.get(p.get("ucode"));
			if (c == null || !c.ucode.equals(u.ucode)) {
				return result("1020", "户号不存在或未绑定");
			}
			if ("10022".equals(action)) {
				return summary(c, LocalDate.parse(p.get("date"), DAY));
			} else if ("10018".equals(action)) {
				JSONObject r = result("0000", "查询成功");
				r.put("vtype", 1);
				r.put("unit", "度");
				r.put("value", tenths(day(c, LocalDate.parse(p.get("date"), DAY))));
				return r;
			} else if ("10010".equals(action)) {
				return dayDetail(c, LocalDate.parse(p.get("date"), DAY));
			} else if ("10006".equals(action)) {
				return monthDetail(c, YearMonth.parse(p.get("month"), MONTH));
			} else if ("10028".equals(action)) {
				return meterReadings(c, YearMonth.parse(p.get("date").substring(0, 6), MONTH));
			} else if ("10012".equals(action)) {
				return dayList(c, LocalDate.parse(p.get("startDate"), DAY), LocalDate.parse(p.get("endDate"), DAY));
			}
			return monthList(action, c, YearMonth.parse(p.get("startMonth"), MONTH),
					YearMonth.parse(p.get("endMonth"), MONTH));
		} catch (Exception e) {
			return result("9998", "请求参数错误");
		}
	}

	/** 1000201: the captcha of the cookie's session (unless auto login), then name and password. */
	private JSONObject login(Session s, String sid, Map<String, String> q, Map<String, String> p) throws Exception {
		boolean auto = "true".equals(q.get("isAutoLogin"));
		if (s == null && !auto) {
			return result("1004", "验证码已失效，请刷新验证码");
		}
		String input = q.get("captchaInput") == null ? "" : q.get("captchaInput").trim();
		if (!auto && !input.equalsIgnoreCase(s.captcha)) {
			return result("1002", "验证码错误");
		}
		User u = users.get(p.get("username"));
		if (u == null || !u.pwd.equals(p.get("pwd"))) {
			return result("1001", "用户名或密码错误");
		}
		if (s == null && sid != null) {
			s = new Session();
			sessions.put(sid, s);
		}
		if (s != null) {
			s.userID = u.userID;
		}
		return account(u, "登录成功");
	}

	private JSONObject account(User u, String msg) throws Exception {
		Consumer c = consumers.get(u.ucode);
		JSONObject r = result("0000", msg);
		r.put("userID", u.userID);
		r.put("userName", u.name);
		r.put("ucode", c == null ? "" : c.ucode);
		r.put("uname", c == null ? "" : c.name);
		r.put("uaddr", c == null ? "" : c.addr);
		r.put("utype", c == null ? 0 : c.utype);
		return r;
	}

	private JSONObject register(Map<String, String> p) {
		String name = p.get("userName"), pwd = p.get("userPwd");
		if (name == null || name.isEmpty() || pwd == null || pwd.isEmpty()) {
			return result("1008", "注册信息不完整");
		}
		if (users.containsKey(name)) {
			return result("1003", "用户名已存在");
		}
		User u = new User();
		u.userID = name;
		u.name = name;
		u.pwd = pwd;
		u.ucode = "";
		users.put(name, u);
		return result("0000", "注册成功");
	}

	private static boolean otherUser(User u, String userID) {
		return userID != null && !userID.isEmpty() && !userID.equals(u.userID);
	}

	private JSONObject consumerLogin(User u, Map<String, String> p) throws Exception {
		if (otherUser(u, p.get("userID"))) {
			return result("1006", "用户信息不符");
		}
		if (u.ucode.isEmpty() || !u.ucode.equals(p.get("ucode"))) {
			return result("1023", "该户号未绑定");
		}
		return account(u, "户号登录成功");
	}

	private JSONObject changePassword(User u, Map<String, String> p) {
		if (otherUser(u, p.get("userID"))) {
			return result("1006", "用户信息不符");
		}
		if (!u.pwd.equals(p.get("oldPwd"))) {
			return result("1011", "原密码错误");
		}
		String newPwd = p.get("newPwd");
		if (newPwd == null || newPwd.isEmpty()) {
			return result("1008", "新密码不能为空");
		}
		u.pwd = newPwd;
		return result("0000", "密码修改成功");
	}

	private JSONObject bind(User u, Map<String, String> p) {
		if (otherUser(u, p.get("userID"))) {
			return result("1006", "用户信息不符");
		}
		String consNo = p.get("consNo") == null ? "" : p.get("consNo");
		if ("1".equals(p.get("handleID"))) {
			Consumer c = consumers.get(consNo);
			if (c == null) {
				return result("1021", "户号不存在");
			}
			if (!c.pwd.equals(p.get("consPwd"))) {
				return result("1022", "户号密码错误");
			}
			u.ucode = c.ucode;
			return result("0000", "绑定成功");
		} else if ("2".equals(p.get("handleID"))) {
			String code = !consNo.isEmpty() ? consNo : (p.get("bindID") == null ? "" : p.get("bindID"));
			if (u.ucode.isEmpty() || (!code.isEmpty() && !code.equals(u.ucode))) {
				return result("1023", "该户号未绑定");
			}
			u.ucode = "";
			return result("0000", "解除绑定成功");
		}
		return result("9998", "请求参数错误");
	}

	private JSONObject unreadMessages(User u, Map<String, String> p) throws Exception {
		int count = Integer.parseInt(p.get("count"));
		String type = p.get("msgType");
		String from = digits(p.get("startDate")), to = digits(p.get("endDate"));
		JSONArray list = new JSONArray();
		for (JSONObject m : messages) {
			String day = digits(m.getString("createDate")).substring(0, 8);
			if (list.length() < count && String.valueOf(m.getInt("type")).equals(type)
					&& !u.read.contains(m.getString("id")) && (from.length() < 8 || day.compareTo(from) >= 0)
					&& (to.length() < 8 || day.compareTo(to.substring(0, 8)) <= 0)) {
				JSONObject o = new JSONObject();
				o.put("id", m.getString("id"));
				o.put("content", m.getString("content"));
				o.put("createDate", m.getString("createDate"));
				list.put(o);
			}
		}
		JSONObject r = result("0000", "查询成功");
		r.put("msgType", type);
		r.put("detailList", list);
		return r;
	}

	/** 10022: year to date, this month and the ladder. */
	private JSONObject summary(Consumer c, LocalDate date) throws Exception {
		LocalDate until = min(date, lastDay());
		JSONObject r = result("0000", "查询成功");
		r.put("batteryValue", tenths(sum(c, date.withDayOfYear(1), until, false)));
		r.put("batteryRemark", "截至" + chinese(until) + "年累计用电量");
		r.put("topValue", tenths(sum(c, date.withDayOfMonth(1), until, false)));
		r.put("topUnit", "kWh");
		r.put("topRemark", String.format(Locale.ROOT, "%d年%02d月", date.getYear(), date.getMonthValue())
				+ (c.utype == 2 ? "抄见电量" : "累计用电量"));
		JSONArray ladder = new JSONArray();
		for (int i = 0; i < prices.length; i++) {
			JSONObject o = new JSONObject();
			o.put("sort", String.valueOf(i + 1));
			o.put("value", String.valueOf(i == 0 ? 0 : thresholds[i - 1]));
			o.put("remark1", tierNames[i]);
			o.put("remark2", prices[i] + "元/度");
			o.put("remark3", i < thresholds.length ? (i == 0 ? 0 : thresholds[i - 1]) + "-" + thresholds[i] + "度"
					: thresholds[i - 1] + "度以上");
			ladder.put(o);
		}
		r.put("batteryDetailList", ladder);
		return r;
	}

	private JSONObject dayDetail(Consumer c, LocalDate d) throws Exception {
		if (d.isBefore(dataSince) || d.isAfter(lastDay())) {
			return result("1090", "所查日期暂无电量数据");
		}
		JSONArray lines = new JSONArray();
		line(lines, "日期", chinese(d));
		line(lines, "用电量", tenths(day(c, d)) + "度");
		line(lines, "峰时段电量", tenths(peak(c, d)) + "度");
		line(lines, "谷时段电量", tenths(day(c, d) - peak(c, d)) + "度");
		line(lines, "本月累计电量", tenths(sum(c, d.withDayOfMonth(1), d, false)) + "度");
		line(lines, "年累计电量", tenths(sum(c, d.withDayOfYear(1), d, false)) + "度");
		return detail(lines);
	}

	private JSONObject monthDetail(Consumer c, YearMonth m) throws Exception {
		if (m.isBefore(YearMonth.from(dataSince)) || m.isAfter(YearMonth.from(lastDay()))) {
			return result("1090", "所查月份暂无电量数据");
		}
		long qty = month(c, m), before = sum(c, m.atDay(1).withDayOfYear(1), m.atDay(1).minusDays(1), false);
		int days = min(m.atEndOfMonth(), lastDay()).getDayOfMonth();
		long[] tiers = tiers(before, qty);
		int tier = 0;
		for (int i = 0; i < tiers.length; i++) {
			if (tiers[i] > 0) {
				tier = i;
			}
		}
		JSONArray lines = new JSONArray();
		line(lines, "月份", String.format(Locale.ROOT, "%d年%02d月", m.getYear(), m.getMonthValue()));
		line(lines, "用电量", tenths(qty) + "度");
		line(lines, "日均电量", tenths(Math.round((double) qty / days)) + "度");
		line(lines, "年累计电量", tenths(before + qty) + "度");
		line(lines, "所在阶梯", tierNames[tier]);
		line(lines, "电费", money(fee(tiers)) + "元");
		return detail(lines);
	}

	private JSONObject meterReadings(Consumer c, YearMonth m) throws Exception {
		if (m.isBefore(YearMonth.from(dataSince)) || m.isAfter(YearMonth.from(lastDay()))) {
			return result("1090", "所查月份暂无抄表数据");
		}
		LocalDate start = m.atDay(1).minusDays(1), end = min(m.atEndOfMonth(), lastDay());
		long[] last = { sum(c, dataSince, start, false) / 10, sum(c, dataSince, start, true) / 10, 0, 0 };
		long[] now = { sum(c, dataSince, end, false) / 10, sum(c, dataSince, end, true) / 10, 0, 0 };
		for (long[] r : new long[][] { last, now }) {
			r[2] = r[0] - r[1];
			r[3] = r[0] / 4;
		}
		String[] types = { "正向有功(总)", "正向有功(峰)", "正向有功(谷)", "正向无功(总)" };
		JSONArray num = new JSONArray(), name = new JSONArray(), lastNum = new JSONArray(), thisNum = new JSONArray(),
				pq = new JSONArray(), settle = new JSONArray();
		for (int i = 0; i < types.length; i++) {
			num.put("DB" + c.ucode);
			name.put(types[i]);
			lastNum.put(String.valueOf(last[i]));
			thisNum.put(String.valueOf(now[i]));
			pq.put(String.valueOf(now[i] - last[i]));
			settle.put(String.valueOf(now[i] - last[i]));
		}
		JSONObject r = result("0000", "查询成功");
		r.put("mesureNum", num);
		r.put("readTypeCodeName", name);
		r.put("lastMonthNum", lastNum);
		r.put("thisMonthNum", thisNum);
		r.put("thisReadPQ", pq);
		r.put("PQSettle", settle);
		r.put("enableTotalValue", (int) (now[0] - last[0]));
		r.put("disableTotalValue", (int) (now[3] - last[3]));
		return r;
	}

	/** 10012: [{date, value}] from start to end, within the data (up to yesterday). */
	private JSONObject dayList(Consumer c, LocalDate start, LocalDate end) throws Exception {
		start = start.isBefore(dataSince) ? dataSince : start;
		end = min(end, lastDay());
		if (start.isAfter(end)) {
			return result("1090", "所查日期暂无电量数据");
		}
		JSONArray list = new JSONArray();
		for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
			JSONObject o = new JSONObject();
			o.put("date", d.format(DAY));
			o.put("value", tenths(day(c, d)));
			list.put(o);
		}
		JSONObject r = result("0000", "查询成功");
		r.put("detailList", list);
		return r;
	}

	/** 10020 [{month, Fee, detailCount, detailList}] for each month; 10011 [{month, value}] and 10021
	 *  [{month, avgValue}] for the bimonthly readings, each even month with the two months it closes. */
	private JSONObject monthList(String action, Consumer c, YearMonth start, YearMonth end) throws Exception {
		YearMonth first = YearMonth.from(dataSince), last = YearMonth.from(lastDay());
		start = start.isBefore(first) ? first : start;
		end = end.isAfter(last) ? last : end;
		if (start.isAfter(end)) {
			return result("1090", "所查月份暂无电量数据");
		}
		JSONArray list = new JSONArray();
		boolean bimonthly = !"10020".equals(action);
		for (YearMonth m = start; !m.isAfter(end); m = m.plusMonths(1)) {
			if (bimonthly && m.getMonthValue() % 2 == 1) {
				continue;
			}
			JSONObject o = new JSONObject();
			o.put("month", m.format(MONTH));
			long qty = month(c, m);
			if ("10011".equals(action)) {
				o.put("value", tenths(qty + month(c, m.minusMonths(1))));
			} else if ("10021".equals(action)) {
				long all = 0;
				for (Consumer each : consumers.values()) {
					all += month(each, m) + month(each, m.minusMonths(1));
				}
				o.put("avgValue", tenths(Math.round((double) all / consumers.size())));
			} else {
				long before = sum(c, m.atDay(1).withDayOfYear(1), m.atDay(1).minusDays(1), false);
				long[] tiers = tiers(before, qty);
				JSONArray lines = new JSONArray();
				line(lines, "用电量", tenths(qty) + "度");
				line(lines, "电费", money(fee(tiers)) + "元");
				line(lines, "年累计电量", tenths(before + qty) + "度");
				for (int i = 0; i < tiers.length; i++) {
					if (tiers[i] > 0) {
						line(lines, tierNames[i], tenths(tiers[i]) + "度×" + prices[i] + "元/度="
								+ money(Math.round(tiers[i] * prices[i] * 10)) + "元");
					}
				}
				o.put("Fee", money(fee(tiers)));
				o.put("detailCount", String.valueOf(lines.length()));
				o.put("detailList", lines);
			}
			list.put(o);
		}
		JSONObject r = result("0000", "查询成功");
		r.put("detailList", list);
		return r;
	}

	/* ---------------- quantities (in tenths of kWh) ---------------- */

	/** The last day with data: yesterday. */
	private static LocalDate lastDay() {
		return LocalDate.now().minusDays(1);
	}

	/** A day's quantity: the month's profile spread over its days, varied by up to 15% per day. */
	private static long day(Consumer c, LocalDate d) {
		long h = (c.ucode.hashCode() * 31L + d.toEpochDay()) * 2654435761L;
		double factor = 0.85 + Math.floorMod(h >>> 8, 301L) / 1000.0;
		return Math.round(c.profile[d.getMonthValue() - 1] * 10.0 / d.lengthOfMonth() * factor);
	}

	private long peak(Consumer c, LocalDate d) {
		return Math.round(day(c, d) * peakShare);
	}

	/** Sum of the days from..to (to capped at the last day with data). */
	private long sum(Consumer c, LocalDate from, LocalDate to, boolean peakOnly) {
		long total = 0;
		for (LocalDate d = from; !d.isAfter(min(to, lastDay())); d = d.plusDays(1)) {
			total += peakOnly ? peak(c, d) : day(c, d);
		}
		return total;
	}

	private long month(Consumer c, YearMonth m) {
		return sum(c, m.atDay(1), m.atEndOfMonth(), false);
	}

	/** How much of qty (after `before` this year) falls in each tier of the yearly ladder. */
	private long[] tiers(long before, long qty) {
		long[] r = new long[prices.length];
		for (int i = 0; i < prices.length; i++) {
			long lo = i == 0 ? 0 : thresholds[i - 1] * 10L;
			long hi = i < thresholds.length ? thresholds[i] * 10L : Long.MAX_VALUE;
			r[i] = Math.max(0, Math.min(before + qty, hi) - Math.max(before, lo));
		}
		return r;
	}

	/** Fee in cents. */
	private long fee(long[] tiers) {
		long cents = 0;
		for (int i = 0; i < tiers.length; i++) {
			cents += Math.round(tiers[i] * prices[i] * 10);
		}
		return cents;
	}

	/* ---------------- helpers ---------------- */

	private static JSONObject result(String reCode, String reMsg) {
		JSONObject r = new JSONObject();
		try {
			r.put("reCode", reCode);
			r.put("reMsg", reMsg);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return r;
	}

	private static JSONObject detail(JSONArray lines) throws Exception {
		JSONObject r = result("0000", "查询成功");
		r.put("detailList", lines);
		return r;
	}

	private static void line(JSONArray lines, String pname, String pvalue) throws Exception {
		JSONObject o = new JSONObject();
		o.put("pname", pname);
		o.put("pvalue", pvalue);
		lines.put(o);
	}

	private static LocalDate min(LocalDate a, LocalDate b) {
		return a.isBefore(b) ? a : b;
	}

	private static String tenths(long v) {
		return v / 10 + "." + v % 10;
	}

	private static String money(long cents) {
		return cents / 100 + "." + String.format(Locale.ROOT, "%02d", cents % 100);
	}

	private static String chinese(LocalDate d) {
		return String.format(Locale.ROOT, "%d年%02d月%02d日", d.getYear(), d.getMonthValue(), d.getDayOfMonth());
	}

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	/** JSON with every non-ASCII character escaped, so it reads the same in any charset. */
	private static String ascii(String json) {
		StringBuilder b = new StringBuilder();
		for (char ch : json.toCharArray()) {
			if (ch < 128) {
				b.append(ch);
			} else {
				b.append(String.format(Locale.ROOT, "\\u%04x", (int) ch));
			}
		}
		return b.toString();
	}

	private String randomString(String chars, int length) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < length; i++) {
			b.append(chars.charAt(random.nextInt(chars.length())));
		}
		return b.toString();
	}

	/** The code as seven-segment digits of filled rectangles on a speckled ground (no fonts needed). */
	private byte[] captchaPng(String code) throws IOException {
		BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		rect(img, 0, 0, 80, 30, 0xF4F4F4);
		for (int i = 0; i < 120; i++) {
			rect(img, random.nextInt(80), random.nextInt(30), 1, 1, 0x808080 + random.nextInt(0x7F7F7F));
		}
		for (int k = 0; k < code.length(); k++) {
			int x = 6 + k * 18, y = 4 + random.nextInt(4), w = 12, h = 20, t = 2;
			int color = random.nextInt(0x60) << 16 | random.nextInt(0x60) << 8 | random.nextInt(0x90);
			int seg = SEGMENTS[code.charAt(k) - '0'];
			int[][] rects = { { x, y, w, t }, { x + w - t, y, t, h / 2 }, { x + w - t, y + h / 2, t, h / 2 },
					{ x, y + h - t, w, t }, { x, y + h / 2, t, h / 2 }, { x, y, t, h / 2 },
					{ x, y + h / 2 - t / 2, w, t } };
			for (int s = 0; s < 7; s++) {
				if ((seg & (1 << s)) != 0) {
					rect(img, rects[s][0], rects[s][1], rects[s][2], rects[s][3], color);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void rect(BufferedImage img, int x, int y, int w, int h, int rgb) {
		for (int i = x; i < Math.min(x + w, img.getWidth()); i++) {
			for (int j = y; j < Math.min(y + h, img.getHeight()); j++) {
				img.setRGB(i, j, rgb);
			}
		}
	}
}
