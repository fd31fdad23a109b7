/*
 * Pins down CheckUtil's validators, with cases at and just past each length bound and with
 * characters outside the allowed set. It also loads MathUtil.toFixDouble anew under a German
 * default locale. Finally it walks the URLCommon request cipher against EirqsServer: key exchange,
 * digest, a call refused without a session, an auto login, and a login with no key.
 */
package com.Android.elecfeeinfosystem;

import static org.junit.Assert.*;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;
import com.Android.elecfeeinfosystem.util.CheckUtil;
import com.Android.elecfeeinfosystem.util.MathUtil;
import com.Android.elecfeeinfosystem.util.WindMD5;

import eirqs.EirqsServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Test
	public void userNameIs3To15LettersDigitsUnderscoresOrChinese() {
		assertTrue(CheckUtil.isUserName("ab_"));
		assertTrue(CheckUtil.isUserName("用户名1"));
		// Fifteen characters is the upper bound; sixteen is refused below.
		assertTrue(CheckUtil.isUserName("abcdefghij12345"));
		assertFalse(CheckUtil.isUserName("ab"));
		assertFalse(CheckUtil.isUserName("abcdefghij123456"));
		assertFalse(CheckUtil.isUserName("ab cd"));
		assertFalse(CheckUtil.isUserName("abc@d"));
	}

	@Test
	public void passwordIs5To18LettersDigitsOrUnderscores() {
		assertTrue(CheckUtil.isPassword("ab_12"));
		assertTrue(CheckUtil.isPassword("abcdefghij12345678"));
		assertFalse(CheckUtil.isPassword("ab_1"));
		assertFalse(CheckUtil.isPassword("abcdefghij123456789"));
		assertFalse(CheckUtil.isPassword("密码12345"));
		assertFalse(CheckUtil.isPassword("abc-123"));
	}

	@Test
	public void idCardIs15DigitsOr17DigitsAndADigitOrX() {
		// Valid forms are 15 digits, or 17 digits then a digit or an X of either case. A 15-digit
		// number ending in X fails, as do lengths 14, 16 and 19.
		assertTrue(CheckUtil.isIDCard("110105800101123"));
		assertTrue(CheckUtil.isIDCard("110105198001011234"));
		assertTrue(CheckUtil.isIDCard("11010519800101123X"));
		assertTrue(CheckUtil.isIDCard("11010519800101123x"));
		assertFalse(CheckUtil.isIDCard("11010580010112"));
		assertFalse(CheckUtil.isIDCard("1101051980010112"));
		assertFalse(CheckUtil.isIDCard("110105800101123X"));
		assertFalse(CheckUtil.isIDCard("1101051980010112345"));
	}

	@Test
	public void mobileIs11DigitsStartingWith1() {
		// The first digit must be 1, the length exactly 11, and every character a digit.
		assertTrue(CheckUtil.isMobileNO("13800138000"));
		assertFalse(CheckUtil.isMobileNO("23800138000"));
		assertFalse(CheckUtil.isMobileNO("1380013800"));
		assertFalse(CheckUtil.isMobileNO("138001380001"));
		assertFalse(CheckUtil.isMobileNO("1380013800a"));
	}

	@Test
	public void roundedValuesReadBackUnderACommaLocale() throws Exception {
		// Saved so the finally block restores it for later tests in the same JVM.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		// MathUtil as first loaded on a device set to German, apart from the one this sandbox loaded already
		try (URLClassLoader device = new URLClassLoader(new URL[] { new File("target/classes").toURI().toURL() }, null)) {
			// With a null parent, the loader defines its own MathUtil from target/classes,
			// initialized while GERMANY is the default.
			Method toFixDouble = device.loadClass(MathUtil.class.getName()).getMethod("toFixDouble", double.class);
			// 1.26 to one place is 1.3; with a comma decimal separator in force it must still come
			// back as that double.
			assertEquals(1.3, (Double) toFixDouble.invoke(null, 1.26), 0.001);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void requestsAndRepliesPassTheServersCipher() throws Exception {
		// Started and stopped by hand, since this class has no setUp or tearDown.
		EirqsServer s = TestServer.start();
		try {
			TestServer.exchangeKey();
			// The server issues 24-character keys.
			assertEquals(24, AppData.tranKey.length());
			TestServer.exchangeKey(); // a later request digests its own inputs only
			// The expected digest is built from imei, OS type, version, action 10001 and
			// dcoedMD5(), in that order.
			assertEquals(WindMD5.getMD5(AppData.imei + AppData.OS_TYPE + AppData.VERSION + "10001" + URLCommon.dcoedMD5()), AppData.digest);
			// No login has happened yet, so the server answers lf01 to every action except 1000201
			// and 10026.
			JSONObject dropped = URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION).doQueryStageElectricByDate("0100000001", "20240301");
			assertEquals("lf01", dropped.getString("reCode"));
			// isAutoLogin true skips the server's captcha check, so an empty captcha passes.
			JSONObject login = URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION).doLogin("demo", "demo123", "", true);
			assertEquals("0000", login.getString("reCode"));
			assertEquals("演示用户", login.getString("userName"));
			// An unknown key draws the server's unencrypted 1010 reply, for which doLogin must
			// return null.
			AppData.tranKey = "";
			assertNull(URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION).doLogin("demo", "demo123", "", true));
		} finally {
			s.stop();
		}
	}
}
