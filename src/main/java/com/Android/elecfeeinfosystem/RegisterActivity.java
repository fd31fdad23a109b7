/*
 * Registration screen that reads four trimmed fields, checks them in a fixed order through
 * CheckUtil, and sends them to URLCommon.doRegisterUserInfo on an AsyncTask only when every check
 * passes. The JSON reply decides between a toast with the server's message and opening
 * LoginActivity. The header back button and the hardware back key both go to LoginActivity.
 * onCreate has to run initView before setClickListener, because the listeners are attached to the
 * views that initView looks up.
 */
package com.Android.elecfeeinfosystem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;
import com.Android.elecfeeinfosystem.util.CheckUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity{
	private ImageButton back;
	/** 用户名 */
	private EditText userName;
	/** 密码 */
	private EditText userPwd;
	/** 身份证号码 */
	private EditText userIDCard;
	/** 手机号 */
	private EditText userPhone;
	/** 注册按钮*/
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android refuses window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		// Fills the view fields that setClickListener and handleData read; reversing these two
		// calls would leave the fields null.
		initView();
		setClickListener();
	}
	/**
	 * 
	* <p>Title:  handleData</p>
	* <p>Description: 校验输入内容并提交注册请求</p>
	 */
	private void handleData(){
		String userNameStr = userName.getText().toString().trim();
		String userPwdStr = userPwd.getText().toString().trim();
		String IDCardStr = userIDCard.getText().toString().trim();
		String phoneNumStr = userPhone.getText().toString().trim();
		
		// True only when all four fields are non-empty after trimming, so input made only of
		// spaces counts as empty.
		boolean flag = ("".equals(userNameStr)||"".equals(userPwdStr)||"".equals(IDCardStr)||"".equals(phoneNumStr))?false:true;
		
		if(flag){
			// Becomes true only when all four checks pass. The checks stop at the first failure,
			// and tipInfo keeps that failure's message. For example, a valid name with a bad
			// password shows the password message, and the ID card and phone are never checked.
			boolean formatFlag = false;
			String tipInfo = "以上输入内容里面包含特殊字符，请重新输入";
			try{
				// 判断用户名格式
				boolean userNameFlag = CheckUtil.isUserName(userNameStr);
				if(userNameFlag){
					// 判断密码格式
					boolean userPasswordFlag = CheckUtil.isPassword(userPwdStr);
					if(userPasswordFlag){
						// 判断身份证格式
						boolean IDcardFlag = CheckUtil.isIDCard(IDCardStr);
						if(IDcardFlag){
							// 判断手机格式
							boolean userPhoneFlag = CheckUtil.isMobileNO(phoneNumStr);
							if(!userPhoneFlag){
								tipInfo = "手机号输入不对，请重新输入";
							}else{
								formatFlag = true;
							}
						}else{
							tipInfo = "身份证号码输入不对，请重新输入";
						}
					}else{
						tipInfo = "密码长度为5-18个，只能包含字符、数字和下划线";
					}
				}else{
					tipInfo = "用户名长度为3到15个字符，且不能包含空格等特殊符号";
				}
			}catch(Exception ex){
				// Any exception from CheckUtil leaves formatFlag false, so no request is sent and
				// only this message is shown.
				tipInfo = "注册信息检查异常";
			}
			
			if(formatFlag){
				// 注册
				new AsyncTask<String, Void , JSONObject>() {
					private ProgressDialog m_Dialog;// 每次注册请求各用自己的等待框

					@Override
					protected void onPreExecute() {
						m_Dialog = ProgressDialog.show(RegisterActivity.this,
								"请等待...", "正在注册", true);
						// Back can dismiss the dialog, but the task is not cancelled with it;
						// onPostExecute still runs and calls dismiss again.
						m_Dialog.setCancelable(true);
					}
					@Override
					protected JSONObject doInBackground(String... params) {
						// The order of params matches the execute(...) call: name, password, ID
						// card, phone.
						String userNameStr = params[0];
						String userPwdStr = params[1];
						String IDCardStr = params[2];
						String phoneNumStr = params[3];
						JSONObject jsonObject = null;
						// Any failure here is only logged and null is returned, which
						// onPostExecute treats as a failed registration.
						try {
							jsonObject = URLCommon.getInstance(AppData.imei,
									AppData.OS_TYPE, AppData.VERSION).doRegisterUserInfo(
									userNameStr, userPwdStr,IDCardStr,phoneNumStr);
						} catch (Exception e) {
							Log.e("注册操作", "后台处理失败");
						}
						return jsonObject;
					}
					@Override
					protected void onPostExecute(JSONObject result) {
						boolean isRedirect = false;
						try {
							// Success means reCode equals "0000" after trimming. If reCode is
							// missing, getString throws JSONException, which the catch below turns
							// into the generic failure toast.
							if (result != null && result.getString("reCode").trim().equals("0000")) {
								Toast.makeText(RegisterActivity.this, "注册成功，正在跳转到登录界面",
										Toast.LENGTH_SHORT).show();
								isRedirect = true;
							} else {
								String tip = "注册失败，请稍后重试";
								if (result != null) {
									// optString returns an empty string for a missing key, so a
									// blank or absent reMsg falls back to the generic tip.
									String rtipMsg = result.optString("reMsg");
									if (rtipMsg != null && !rtipMsg.trim().equals("")) {
										tip = result.optString("reMsg");
									}
								}
								Toast.makeText(RegisterActivity.this, tip,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(RegisterActivity.this, "注册失败，请稍后重试",
									Toast.LENGTH_SHORT).show();
						} 
						// This navigation runs after the toast. The activity is not finished, so
						// it stays below LoginActivity in the back stack.
						if (isRedirect) {
							Intent i = new Intent();
							i.setClass(RegisterActivity.this, LoginActivity.class);
							startActivity(i);
						}
						// Runs on every path, including after a JSONException, because the catch
						// block does not return.
						m_Dialog.dismiss();
						m_Dialog = null;
					}
					
				}.execute(userNameStr,userPwdStr,IDCardStr,phoneNumStr);
				
			}else{
				// 则弹出内容格式不对的提示信息
				Toast.makeText(this, tipInfo, Toast.LENGTH_LONG)
						.show();
			}
			
			
		}else{
			// 则弹出以上内容都是必填，标识的提示信息
			Toast.makeText(this, "以上均为必填项，请认真填写", Toast.LENGTH_LONG)
					.show();
		}
	}
	
	/**
	 * 设置各控件的监听事件
	 */
	private void setClickListener(){
		// 注册事件
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleData();
			}
		});
		
		/*点击头部返回键的监听事件*/
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast.makeText(RegisterActivity.this, "正在返回登录页面", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/*
	 * 返回键回到登录页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Returning true consumes the back key, so the default finish never runs. CLEAR_TOP reuses
	    // an existing LoginActivity in the task and removes the activities above it. The header
	    // back button at 187 starts LoginActivity without this flag.
	    if (keyCode == KeyEvent.KEYCODE_BACK ) { 
	    	Toast.makeText(this, "正在返回登录页面", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(RegisterActivity.this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
	    }
		return super.onKeyDown(keyCode, event);  	
	 }  	
	
	private void initView(){
		back = (ImageButton) this.findViewById(R.id.backbutton);
		userName = (EditText) findViewById(R.id.user_name);
		userPwd = (EditText) findViewById(R.id.user_pwd);
		userIDCard = (EditText) findViewById(R.id.user_ID_card);
		userPhone = (EditText) findViewById(R.id.user_phoneNum);
		btnSubmit = (Button)this.findViewById(R.id.btn_submit);
	}
	
}
