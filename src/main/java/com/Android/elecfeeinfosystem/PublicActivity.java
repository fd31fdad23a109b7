/*
 * Home screen whose header button opens MainActivity when the static loginStatus flag is set and
 * LoginActivity otherwise. The flag is read at click time, so a change made elsewhere takes effect
 * on the next click.
 */
package com.Android.elecfeeinfosystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * 首页
 */
public class PublicActivity extends Activity
{
	/** 是否已登录 */
	public static boolean loginStatus = false;
	
	private Button headLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_public);
		
		headLogin = (Button) findViewById(R.id.headLogin);
		headLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 已登录进入主界面，否则进入登录界面
				Intent intent = new Intent();
				// This activity stays open under the one it starts, unlike CheckUpdateActivity,
				// which finishes itself.
				if (loginStatus) {
					intent.setClass(PublicActivity.this, MainActivity.class);
				} else {
					intent.setClass(PublicActivity.this, LoginActivity.class);
				}
				startActivity(intent);
			}
		});
	}
}
