/*
 * Startup screen that runs the key exchange with the server, stores the returned transport key,
 * update link and latest version in AppData, and then either offers the update or goes on to
 * PublicActivity. The device id is read first because the URLCommon instance is built from
 * AppData.imei, OS_TYPE and VERSION. A failed or rejected exchange leaves the screen showing a
 * server error and never moves on.
 */
package com.Android.elecfeeinfosystem;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;

import org.json.JSONObject;

/**
 * 密钥交换与版本检查
 */
public class CheckUpdateActivity extends Activity
{
	private TextView textUpdate;
	private Button btnUpdate;
	private TextView textTip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update);
		
		textUpdate = (TextView) findViewById(R.id.textUpdate);
		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		textTip = (TextView) findViewById(R.id.textTip);
		
		// The id is read only when AppData holds none, so later screens and MessageReceiver reuse
		// the cached value.
		if(AppData.imei == null || AppData.imei.equals("")){
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			AppData.imei = tm.getDeviceId();
		}
		
		JSONObject json = null;
		try {
			// 认证密钥交换（MD5校验）
			json = URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION).doMD5(URLCommon.dcoedMD5());
		} catch (Exception e) {
			Log.e("CheckUpdateActivity", "10001 " + e);
		}
		
		// Anything but a reCode of 0000 after trimming counts as failure; an exception above also
		// ends here because json stays null.
		if (json == null || !json.optString("reCode").trim().equals("0000")) {
			// 连接失败
			textUpdate.setText(R.string.server_error);
			return;
		}
		// These three values are written only after a successful exchange; the update button later
		// opens the stored updateURL.
		AppData.tranKey = json.optString("tranKey");
		AppData.updateURL = json.optString("updateURL");
		AppData.updateVersion = json.optString("updateVersion");
		
		// With no newer version the user passes straight through; with one, tapping the tip text
		// is the way to continue without updating.
		if (isNewer(AppData.updateVersion, AppData.VERSION)) {
			// 有新版本
			textUpdate.setText(getString(R.string.txtUpdate) + AppData.updateVersion);
			btnUpdate.setVisibility(View.VISIBLE);
			textTip.setVisibility(View.VISIBLE);
			btnUpdate.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppData.updateURL));
					startActivity(intent);
				}
			});
			textTip.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					gotoPublic();
				}
			});
		} else {
			gotoPublic();
		}
	}
	
	private void gotoPublic()
	{
		Intent intent = new Intent();
		intent.setClass(CheckUpdateActivity.this, PublicActivity.class);
		startActivity(intent);
		// finish takes this screen off the back stack, so Back from PublicActivity does not return
		// to the version check.
		finish();
	}
	
	/**
	 * 版本号逐段比较，remote比local新时返回true
	 */
	private static boolean isNewer(String remote, String local)
	{
		// Only the remote segments drive the loop and a missing local segment counts as 0, so
		// 1.2.1 against 1.2 is newer, while 1.2 against 1.2.1 stops after two equal segments and
		// returns false.
		String[] r = remote.trim().split("\\.");
		String[] l = local.trim().split("\\.");
		try {
			for (int i = 0; i < r.length; i++) {
				int rv = Integer.parseInt(r[i]);
				int lv = i < l.length ? Integer.parseInt(l[i]) : 0;
				if (rv != lv) {
					return rv > lv;
				}
			}
		} catch (NumberFormatException e) {
			// A non-numeric segment such as 1.2b, or an empty updateVersion, makes the remote
			// version count as not newer, so no update is offered.
			return false;
		}
		return false;
	}
}
