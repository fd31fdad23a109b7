/*
 * Shows a login screen that takes a username, password and captcha, sends them through
 * URLCommon.doLogin, and when the reply's reCode is "0000" stores the returned account fields in
 * static AppData fields and moves on. onCreate builds the views in init, which starts a login at
 * once if the "LOGIN" preferences have AUTO_LOGIN set; after that it attaches the listeners and
 * fills AppData.imei if it is empty. executeLogin reads the credentials from AppData, not from the
 * views, so every caller puts them there first. gotoMainPage rewrites the saved preferences from
 * the two checkboxes, then opens MainActivity or UserBindingActivity.
 */
package com.Android.elecfeeinfosystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;
import com.Android.elecfeeinfosystem.util.CaptchaViewUtil;

import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends Activity
{
	private ImageButton login;
	private ImageButton btnRegister;
	private EditText txtUser;
	private EditText txtPasswd;
	private CheckBox rmbpassword;
	private CheckBox autologin;
	private EditText captchaInput;
	private ImageView captchaImage;
	
	
	private ProgressDialog dialogLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// 窗体模式
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.login);
		
		// 初始化控件
		init();
		
		// 设置控件响应
		setClickLisenter();
		// This runs after init, but a login started from init still sees the IMEI. executeLogin
		// only posts its request, and the posted task runs after onCreate returns.
		if(AppData.imei == null || AppData.imei.equals("")){
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			AppData.imei = tm.getDeviceId();
		}
	}
	
	private void init()
	{
		
		// 控件和变量初始化
		login = (ImageButton) findViewById(R.id.btn_login);
		login.setEnabled(true);
		
		btnRegister = (ImageButton) findViewById(R.id.btn_register);
		txtUser = (EditText) findViewById(R.id.username);
		txtPasswd = (EditText) findViewById(R.id.password);
		rmbpassword = (CheckBox) findViewById(R.id.rmbpassword);
		autologin = (CheckBox) findViewById(R.id.autologin);
		captchaInput = (EditText) findViewById(R.id.captchaInput);
		captchaImage = (ImageView) findViewById(R.id.captchaImage);
		
		txtPasswd.setTextColor(Color.BLACK);
		txtPasswd.setBackgroundColor(Color.TRANSPARENT);
		txtUser.setTextColor(Color.BLACK);
		txtUser.setBackgroundColor(Color.TRANSPARENT);
		txtUser.requestFocus();
		// 设置验证输入的风格
		CaptchaViewUtil.setInputStyle(captchaInput);
		// 设置图形验证的动画
		CaptchaViewUtil.setCaptchaImage(captchaImage);
		
		// 判断用户是否登录
		SharedPreferences sp = getSharedPreferences("LOGIN", Activity.MODE_PRIVATE);
		// Auto-login fills the fields from the saved values and submits straight away. The
		// remember-password branch below only fills the fields.
		if (sp.getBoolean("AUTO_LOGIN", false)) {
			autologin.setChecked(true);
			// 为用户名和密码复制
			txtUser.setText(sp.getString("USERNAME", ""));
			txtPasswd.setText(sp.getString("PASSWORD", ""));
			// 自动登录程序和样式设置
			Toast.makeText(this, R.string.login_auto_waitting, Toast.LENGTH_LONG).show();
			// Copied into AppData because executeLogin reads the credentials there. The captcha is
			// not set on this path.
			AppData.userName = txtUser.getText().toString();
			AppData.password = txtPasswd.getText().toString();
			
			// Consumed by the first executeLogin task, which clears it. Only that one request is
			// sent as an auto-login.
			AppData.isAutoLogin = true;
			executeLogin();
			
		} else {
			if (sp.getBoolean("REMB_LOGIN", false)) {
				rmbpassword.setChecked(true);
				txtUser.setText(sp.getString("USERNAME", ""));
				txtPasswd.setText(sp.getString("PASSWORD", ""));
				Log.d("LoginActivity", "init  " + sp.getString("USERNAME", ""));
			} else {
				txtUser.setText("");
				txtPasswd.setText("");
			}
		}
		
	}
	
	private void setClickLisenter()
	{
		
		// 输入用户名后回车焦点移动到密码
		txtUser.setOnKeyListener(new OnKeyListener()
		{
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Returns false even on Enter, so the key event still goes on to normal handling
				// after the focus moves.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					txtPasswd.setFocusable(true);// 设置为可获得焦点
					txtPasswd.setFocusableInTouchMode(true);// 设置为可触摸
					txtPasswd.requestFocus();
				}
				
				return false;
			}
		});
		txtPasswd.setOnKeyListener(new OnKeyListener()
		{
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				return false;
			}
		});
		login.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// A blank username or password shows a warning and returns without calling the
				// server. The captcha field is not checked here.
				if (txtUser.getText().toString() == null || txtUser.getText().toString().equals("") || txtPasswd.getText().toString() == null || txtPasswd.getText().toString().equals("")) {
					login.setBackgroundColor(Color.GREEN);
					// 用户名或者密码为空
					AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
					alert.setTitle(R.string.warn);
					alert.setPositiveButton(R.string.enter, null);
					alert.setMessage(R.string.login_input).show();
					return;
				} else {
					AppData.userName = txtUser.getText().toString();
					AppData.password = txtPasswd.getText().toString();
					AppData.captchaInput = captchaInput.getText().toString();
					executeLogin();
				}
				
			}
		});
		
		// 点击图形验证码获取新的图形验证码
		captchaImage.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				
				CaptchaViewUtil.setCaptchaImage(captchaImage);
				
			}
		});
		
		// 跳转到用户注册界面
		btnRegister.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				btnRegister.setBackgroundColor(Color.GREEN);
				Toast.makeText(LoginActivity.this, "正在进入用户注册界面", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	void executeLogin()
	{
		Toast.makeText(LoginActivity.this, R.string.login_waitting, Toast.LENGTH_LONG).show();
		// Disabled so the login cannot be submitted again while a request is pending. Every path
		// through the posted task enables it again.
		login.setEnabled(false);
		
		// The Runnable runs 200 ms later on the looper of the thread that posted it. That is why
		// it can build dialogs and touch the button directly.
		new Handler().postDelayed(new Runnable()
		{
			
			@Override
			public void run()
			{
				try {
					
					// The flag is copied and then cleared. A retry after a failed auto-login
					// therefore passes false to doLogin.
					boolean autoLoginTemp = false;
					if (AppData.isAutoLogin) {
						autoLoginTemp = true;
						AppData.isAutoLogin = false;
					}
					// 从服务器端取回数据
					URLCommon common = URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION);
					JSONObject json = common.doLogin(AppData.userName, AppData.password, AppData.captchaInput, autoLoginTemp);
					
					AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
					alert.setPositiveButton(R.string.enter, null);
					
					// A null reply is shown as a server error, the same as an exception thrown
					// while handling the reply.
					if (json == null)
					{
						// 连接失败
						alert.setTitle(R.string.error);
						alert.setMessage(R.string.server_error).show();
						login.setEnabled(true);
					} else {
						alert.setTitle(R.string.warn);
						// reCode is trimmed before it is compared, so " 0000 " also counts as
						// success. A reply with no reCode makes getString throw, which ends in the
						// catch block.
						if (json != null && json.getString("reCode").trim().equals("0000"))
						{
							// 登录成功跳转
							AppData.ucode = json.optString("ucode");
							AppData.uname = json.optString("uname");
							AppData.uaddr = json.optString("uaddr");
							AppData.userType = json.optInt("utype");
							gotoMainPage(json.getString("userID"), json.getString("userName"));
							
						} else {
							
							// 登录失败
							String reMsg = json.optString("reMsg");
							// Falls back to a fixed message when reMsg is missing or only
							// whitespace.
							if(reMsg != null && !reMsg.trim().equals(""))
							{
								alert.setMessage(reMsg).show();
							} else
								alert.setMessage("登录失败，请稍后再试").show();
							login.setEnabled(true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
					alert.setTitle(R.string.error);
					alert.setPositiveButton(R.string.enter, null);
					alert.setMessage(R.string.server_error).show();
				} finally {
					// Runs after every outcome, including a successful navigation, so the button
					// is always enabled again.
					if (dialogLogin != null) dialogLogin.dismiss();
					login.setEnabled(true);// 如果登陆不成功就可以点登陆按钮
				}
			}
		}, 200);
	}
	
	@SuppressWarnings("deprecation")
	private void gotoMainPage(String userID, String userName)
	{
		// 获取登录后的用户信息
		AppData.userID = userID;
		AppData.userName = userName;
		
		SharedPreferences sp = getSharedPreferences("LOGIN", Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Ticking auto-login also ticks and saves remember-password. Both values are taken from
		// the text fields as they are now.
		if(autologin.isChecked()){
			rmbpassword.setChecked(true);
			editor.putBoolean("AUTO_LOGIN", true);
			editor.putBoolean("REMB_LOGIN",true);
			editor.putString("USERNAME", txtUser.getText().toString());
			editor.putString("PASSWORD", txtPasswd.getText().toString());
		}else {
			if(rmbpassword.isChecked()){//记住密码不自动登录
				editor.putBoolean("AUTO_LOGIN", false);
				editor.putBoolean("REMB_LOGIN",true);
				editor.putString("USERNAME", txtUser.getText().toString());
				editor.putString("PASSWORD", txtPasswd.getText().toString());
			}else{//2个都不选清空用户名和密码
				editor.putBoolean("AUTO_LOGIN", false);
				editor.putBoolean("REMB_LOGIN",false);
				editor.putString("USERNAME", "");
				editor.putString("PASSWORD", "");
			}
		}
		
		// Written and committed whichever checkbox branch ran above.
		editor.putBoolean("LOGIN", true);
		editor.commit();
		
		PublicActivity.loginStatus = true;
		
		// 有户号时进入主界面，否则进入户号管理界面
		if (AppData.ucode != null && !AppData.ucode.trim().equals("") && (AppData.userType == 1 || AppData.userType == 2)) {
			Toast.makeText(this, "正在进入" + (AppData.userType == 2 ? "特殊" : "普通") + "户号[" + AppData.ucode + "]的主页面", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, MainActivity.class);
			startActivity(intent);
		} else {
			// 进入用户绑定页面
			Toast.makeText(this, "正在进入户号管理界面", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(); // 创建Intent对象
			intent.setClass(LoginActivity.this, UserBindingActivity.class); // 将Intent与指定的Activity绑定
			startActivity(intent); // 执行跳转
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed by returning true. CLEAR_TOP brings an existing PublicActivity forward
		// instead of finishing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(LoginActivity.this, "正在返回主页面", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, PublicActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 若堆栈中不存在该Activity，则创建，若存在，将它之上的Activities移除堆栈并通过onNewIntent()传递该intent
			startActivity(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
