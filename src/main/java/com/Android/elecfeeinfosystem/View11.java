/*
 * Settings screen with four message-reminder checkboxes, a change-password button, a cache wipe
 * and logout. Each box starts from its AppData flag. One shared listener copies a change into
 * AppData and into the userInfo preferences, commits the change, then calls
 * DataExecute.pushSubscribe. The cache button empties four local tables. Exit logs out at the
 * server, clears the saved LOGIN flag and restarts LoadingActivity with exitFlag set.
 */
package com.Android.elecfeeinfosystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.DataExecute;
import com.Android.elecfeeinfosystem.data.URLCommon;
import com.Android.elecfeeinfosystem.util.DatabaseHelper;

/**
 * 系统设置：消息提醒开关、修改密码、清除缓存、退出
 */
public class View11 extends Activity
{
	private CheckBox checkbox1, checkbox2, checkbox3, checkbox4;
	private Button changepwd, btnClearCache, exit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view11);
		
		checkbox1 = (CheckBox) findViewById(R.id.checkbox1);// 电费提醒
		checkbox2 = (CheckBox) findViewById(R.id.checkbox2);// 用电量提醒
		checkbox3 = (CheckBox) findViewById(R.id.checkbox3);// 告警提醒
		checkbox4 = (CheckBox) findViewById(R.id.checkbox4);// 公告提醒
		changepwd = (Button) findViewById(R.id.changepwd);
		btnClearCache = (Button) findViewById(R.id.btnClearCache);
		exit = (Button) findViewById(R.id.exit);
		
		// The boxes are set before the listener is attached, so loading the stored state neither
		// writes preferences nor calls pushSubscribe.
		checkbox1.setChecked(AppData.switchElecFeeMsg);
		checkbox2.setChecked(AppData.switchElecQuaMsg);
		checkbox3.setChecked(AppData.switchAlertMsg);
		checkbox4.setChecked(AppData.switchPublicMsg);
		
		// 开关改变后保存并推送订阅状态
		CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The preference keys must stay exactly as written, because saved values are found
				// only under these names; MainTest writes checkbox1bool and checkbox1boo3
				// directly.
				SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
				Editor editor = sp.edit();
				// The box is told apart by its view id, which is how one listener serves all four
				// boxes.
				switch (buttonView.getId()) {
				case R.id.checkbox1:
					AppData.switchElecFeeMsg = isChecked;
					editor.putBoolean("checkbox1bool", isChecked);
					break;
				case R.id.checkbox2:
					AppData.switchElecQuaMsg = isChecked;
					editor.putBoolean("checkbox1boo2", isChecked);
					break;
				case R.id.checkbox3:
					AppData.switchAlertMsg = isChecked;
					editor.putBoolean("checkbox1boo3", isChecked);
					break;
				case R.id.checkbox4:
					AppData.switchPublicMsg = isChecked;
					editor.putBoolean("checkbox1boo4", isChecked);
					break;
				}
				// commit writes synchronously, so the new value is stored before pushSubscribe is
				// called.
				editor.commit();
				DataExecute.pushSubscribe();
			}
		};
		checkbox1.setOnCheckedChangeListener(switchListener);
		checkbox2.setOnCheckedChangeListener(switchListener);
		checkbox3.setOnCheckedChangeListener(switchListener);
		checkbox4.setOnCheckedChangeListener(switchListener);
		
		changepwd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(View11.this, ChangePwdActivity.class);
				startActivity(intent);
			}
		});
		
		btnClearCache.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A delete without a where clause removes every row of the four tables, whichever
				// account the rows were cached for; other tables are left untouched.
				DatabaseHelper db_help = DatabaseHelper.getInstance();
				SQLiteDatabase db = db_help.getWritableDatabase();
				db.execSQL("delete from day_dliang");
				db.execSQL("delete from month_df");
				db.execSQL("delete from month_dliang");
				db.execSQL("delete from month_avg_dliang");
				db_help.close();
				Toast.makeText(View11.this, "缓存已清除", Toast.LENGTH_SHORT).show();
			}
		});
		
		exit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new AlertDialog.Builder(View11.this)
				.setTitle(R.string.exit)
				.setMessage(R.string.exit_ask)
				.setPositiveButton(R.string.enter, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Steps run in this order: logout at the server, saved LOGIN flag set to
						// false, static loginStatus set to false, and exitFlag set to true, all
						// before LoadingActivity is started.
						URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION).doLogOut();
						SharedPreferences sp = getSharedPreferences("LOGIN", Activity.MODE_PRIVATE);
						Editor editor = sp.edit();
						editor.putBoolean("LOGIN", false);
						editor.commit();
						PublicActivity.loginStatus = false;
						AppData.exitFlag = true;
						// 回到启动界面，由其结束程序
						Intent intent = new Intent();
						intent.setClass(View11.this, LoadingActivity.class);
						// CLEAR_TOP finishes any activities sitting above an existing
						// LoadingActivity in the task, so back does not return to these screens.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
			}
		});
	}
	
}
