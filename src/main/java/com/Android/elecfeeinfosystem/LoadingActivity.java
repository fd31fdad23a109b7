/*
 * Acts as the startup screen. If AppData.exitFlag is set, it finishes and ends the process.
 * Otherwise it checks for an active network. With a network, it shows a waiting toast and opens
 * CheckUpdateActivity two seconds later. Without one, it shows a dialog whose button goes to the
 * home screen and ends the process.
 */
package com.Android.elecfeeinfosystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.Android.elecfeeinfosystem.data.AppData;

public class LoadingActivity extends Activity {
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The check runs before any layout is loaded, so a launch made while exiting ends
		// immediately.
		if(AppData.exitFlag)
		{//退出系统处理
			finish();  
			System.exit(0);  
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//activity中载入xml文件就是调用setContentView（methord）方法完成的
		setContentView(R.layout.loading);

		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// getActiveNetworkInfo returns null when no network is active, hence both checks below.
		NetworkInfo info=cwjManager.getActiveNetworkInfo();
		
		if (info != null && info.isAvailable())
		{
			
			Toast t=Toast.makeText(this, R.string.init_waitting, Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);//设置提示位置
			t.show();
			Handler handler=new Handler();
			
			Runnable updateThread=new Runnable()//延时2秒后进入检查更新界面
			{
			    public void run()
			    {
			    	Intent intent = new Intent();
					intent.setClass(LoadingActivity.this, CheckUpdateActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除目标之上的Activity
					startActivity(intent);
				}
			};
			// The handler is created on the main thread, so the delayed start runs there after
			// 2000 ms.
			handler.postDelayed(updateThread, 2000);
		}
		else
		{
			
			new AlertDialog.Builder(LoadingActivity.this)
			.setTitle("无互联网连接")
			.setMessage("请连接互联网。")
			.setPositiveButton( R.string.enter,new DialogInterface.OnClickListener() 
	         {                     
	                  public void onClick(DialogInterface dialog, int which)
	                  {
	                	  // Bringing up the launcher first leaves the user on the home screen once
	                	  // the process exits.
	                	  Intent exit = new Intent(Intent.ACTION_MAIN);
	                	  exit.addCategory(Intent.CATEGORY_HOME);
	                	  exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                	  startActivity(exit);
	                	  finish();
	                	  System.exit(0);  
	                  }
		     }).show();
		}
			
	}

}
