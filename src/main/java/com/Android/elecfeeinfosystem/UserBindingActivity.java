/*
 * Shows the account number bound to the logged-in user, if there is one, as a one-row list, and
 * lets the user bind a new number, open the bound one, or unbind it. The list is built once in
 * onCreate from the shared AppData fields ucode and uname, so a bind made in the dialog only shows
 * up when the screen is created again. Bind and unbind call URLCommon synchronously and hand every
 * reply to isSuccess, which alerts and stops the flow on failure. After a successful bind, an
 * account login fills AppData and gotoMainPage opens MainActivity.
 */
package com.Android.elecfeeinfosystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;
import com.Android.elecfeeinfosystem.util.LoginUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 户号管理界面
 */
public class UserBindingActivity extends Activity
{
	private ImageButton back;
	private Button btnBinding;
	private ListView listView;
	/**
	 * Backing rows for the adapter, holding at most one map. Clearing it and notifying the adapter
	 * is how an unbind empties the screen.
	 */
	private List<Map<String, Object>> listItem;
	private SimpleAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_user_binding);
		
		back = (ImageButton) findViewById(R.id.backbutton);
		btnBinding = (Button) findViewById(R.id.btn_user_binding);
		listView = (ListView) findViewById(R.id.listView);
		
		// 当前户号
		listItem = new ArrayList<Map<String, Object>>();
		// A null or blank ucode means no account is bound, so the list starts with zero rows.
		if (AppData.ucode != null && !AppData.ucode.trim().equals("")) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ItemNo", AppData.ucode);
			map.put("ItemName", AppData.uname);
			listItem.add(map);
		}
		// The from keys and the to ids pair by position: ItemNo fills R.id.ItemNo and ItemName
		// fills R.id.ItemName in each row.
		adapter = new SimpleAdapter(this, listItem, R.layout.list_items_usercode, new String[]{"ItemNo", "ItemName"}, new int[]{R.id.ItemNo, R.id.ItemName});
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Every row opens the main page and the position is ignored, because the list
				// holds at most the one current account.
				gotoMainPage();
			}
		});
		
		// 长按解除绑定
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(UserBindingActivity.this);
				alert.setTitle(R.string.warn);
				alert.setMessage("解除绑定户号[" + AppData.ucode + "]？");
				alert.setPositiveButton(R.string.enter, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Handle type "2" unbinds: the current number goes in as both the old and
						// the new number, with an empty password. Local state is cleared only
						// after isSuccess accepts the reply, so a failure leaves the row and
						// AppData as they were.
						JSONObject json = URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION).doHandleUserBindInfo(AppData.userID, AppData.ucode, AppData.ucode, "", "2");
						if (!isSuccess(json)) return;
						AppData.ucode = "";
						AppData.uname = "";
						AppData.uaddr = "";
						listItem.clear();
						adapter.notifyDataSetChanged();
					}
				});
				alert.setNegativeButton(R.string.cancel, null);
				alert.show();
				// Returning true consumes the long press, so the plain item click (which opens the
				// main page) is not fired as well.
				return true;
			}
		});
		
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Back starts PublicActivity as a new activity rather than finishing this one.
				Intent intent = new Intent();
				intent.setClass(UserBindingActivity.this, PublicActivity.class);
				startActivity(intent);
			}
		});
		
		btnBinding.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showBindDialog();
			}
		});
	}
	
	private void showBindDialog()
	{
		// A new dialog is built on every press, so both fields start empty; the dialog and its
		// fields are final because the listeners below capture them.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_bind_user_code);
		final EditText txtUserCode = (EditText) dialog.findViewById(R.id.user_code);
		final EditText txtUserPwd = (EditText) dialog.findViewById(R.id.user_pwd);
		
		dialog.findViewById(R.id.btn_binding).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String number = txtUserCode.getText().toString().trim();
				String password = txtUserPwd.getText().toString().trim();
				// Both inputs are trimmed first, so input made only of spaces counts as empty.
				// Either empty field only shows a toast, sends no request and keeps the dialog
				// open.
				if (number.equals("")) {
					Toast.makeText(UserBindingActivity.this, R.string.user_code1, Toast.LENGTH_SHORT).show();
					return;
				}
				if (password.equals("")) {
					Toast.makeText(UserBindingActivity.this, R.string.user_pwd1, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// 绑定户号
				JSONObject json = URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION).doHandleUserBindInfo(AppData.userID, "", number, password, "1");
				if (!isSuccess(json)) return;
				
				// 户号登录
				json = URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION).doConsLogin(AppData.userID, number);
				if (!isSuccess(json)) return;
				AppData.ucode = json.optString("ucode");
				AppData.uname = json.optString("uname");
				AppData.uaddr = json.optString("uaddr");
				// optInt gives 0 when utype is missing or not a number.
				AppData.userType = json.optInt("utype");
				
				// The dialog is dismissed only after both calls have succeeded.
				dialog.dismiss();
				gotoMainPage();
			}
		});
		
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	// 应答失败时提示原因
	private boolean isSuccess(JSONObject json)
	{
		// Success needs a non-null reply whose reCode trims to 0000. In every other case an alert
		// is shown and false is returned, and each caller stops on false.
		if (json != null && json.optString("reCode").trim().equals("0000")) return true;
		try {
			// This runs before the alert for every failure, null replies included. A JSONException
			// thrown here is only logged, so the alert below is still shown.
			LoginUtil.loginRedirectFilter(this, json); // 掉线时转向登录界面
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setPositiveButton(R.string.enter, null);
		// A null reply gets the generic server_error text under an error title; otherwise the
		// server's reMsg is shown under a warning title.
		if (json == null) {
			alert.setTitle(R.string.error);
			alert.setMessage(R.string.server_error).show();
		} else {
			alert.setTitle(R.string.warn);
			alert.setMessage(json.optString("reMsg")).show();
		}
		return false;
	}
	
	private void gotoMainPage()
	{
		// AppData.ucode is read at call time, so right after a bind the toast names the newly
		// bound account.
		Toast.makeText(this, "正在进入户号[" + AppData.ucode + "]的主页面", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.setClass(UserBindingActivity.this, MainActivity.class);
		startActivity(intent);
	}
}
