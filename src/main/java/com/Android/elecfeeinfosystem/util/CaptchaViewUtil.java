/*
 * Helpers for the login captcha: one gives the input field its colours, the other fetches a
 * captcha image over HTTP from AppData.baseURL and shows it. The fetch sends and updates the
 * shared AppData.JSESSIONID, so the image and the later login check use the same server session.
 */
package com.Android.elecfeeinfosystem.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;

import com.Android.elecfeeinfosystem.data.AppData;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图形验证码
 */
public class CaptchaViewUtil {

	/**
	 * 验证码输入框的风格，与用户名、密码输入框一致
	 */
	public static void setInputStyle(EditText input) {
		input.setTextColor(Color.BLACK);
		input.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * 从服务器取一张新的验证码图片并显示，同时保存会话的JSESSIONID
	 */
	public static void setCaptchaImage(ImageView image) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(AppData.baseURL + "/eirqs/captcha").openConnection();
			// An existing session id is sent back, so a refreshed image stays in that session;
			// with no id yet, the reply's Set-Cookie provides one.
			if (AppData.JSESSIONID != null && !AppData.JSESSIONID.equals("")) {
				conn.setRequestProperty("Cookie", "JSESSIONID=" + AppData.JSESSIONID);
			}
			// 保存应答中的会话标识
			for (int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
				String cookie = conn.getHeaderField(i);
				if (conn.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie") && cookie.startsWith("JSESSIONID=")) {
					String value = cookie.substring("JSESSIONID=".length());
					int end = value.indexOf(';');
					// Only the value up to the first semicolon is kept, which drops cookie
					// attributes such as Path.
					AppData.JSESSIONID = end < 0 ? value : value.substring(0, end);
				}
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			image.setImageBitmap(bitmap);
		} catch (Exception e) {
			// Any failure is only logged, and the ImageView keeps whatever it showed before.
			Log.e("CaptchaViewUtil", "captcha " + e);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
