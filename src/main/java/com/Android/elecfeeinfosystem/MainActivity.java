/*
 * Hosts five pages inside AbsActivityGroup. Each bottom radio button swaps a child activity into
 * the container view and changes the bar's background image. The first page shown depends on
 * AppData.userType. Horizontal swipes of more than 100 px check the next or previous button, and
 * onCheckedChanged then records the index in selectbtn and swaps the page. While
 * AppData.stageElectric is null, onCreate loads four reminder switches from the "userInfo"
 * preferences, calls DataExecute.pushSubscribe and schedules a repeating broadcast alarm.
 */
package com.Android.elecfeeinfosystem;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.DataExecute;
import com.Android.elecfeeinfosystem.util.ContextUtil;

public class MainActivity extends AbsActivityGroup
{
	private RadioGroup backgroup;
	private RadioButton btn0, btn1, btn2, btn3, btn4;
	
	private int selectbtn = 0;
	private float down_x_index = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// 窗体模式，不显示标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		backgroup = (RadioGroup) findViewById(R.id.groupbackgroud);
		btn0 = (RadioButton) findViewById(R.id.rdoBtn0);
		btn1 = (RadioButton) findViewById(R.id.rdoBtn1);
		btn2 = (RadioButton) findViewById(R.id.rdoBtn2);
		btn3 = (RadioButton) findViewById(R.id.rdoBtn3);
		btn4 = (RadioButton) findViewById(R.id.rdoBtn4);
		
		// userType 2 opens EleUserXActivity; 1 and every other value open IndexActivity.
		switch (AppData.userType) {
		case 1: // 普通用户
			setContainerView(IndexActivity.class);
			break;
		case 2: // 特殊用户
			setContainerView(EleUserXActivity.class);
			break;
		default:
			setContainerView(IndexActivity.class);
			break;
		}
		
		backgroup.setBackgroundResource(R.drawable._0bottom_search);
		if (AppData.stageElectric == null) {
			SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
			AppData.switchElecFeeMsg = sp.getBoolean("checkbox1bool", false);// 电费提醒开关
			AppData.switchElecQuaMsg = sp.getBoolean("checkbox1boo2", false);// 用电量提醒开关
			AppData.switchAlertMsg = sp.getBoolean("checkbox1boo3", false);// 告警提醒开关
			AppData.switchPublicMsg = sp.getBoolean("checkbox1boo4", false);// 公告提醒开关
			DataExecute.pushSubscribe();// 订阅公告
			// 提醒功能
			AppData.alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Request code 0 with FLAG_CANCEL_CURRENT cancels a matching earlier PendingIntent.
			// Running this block again replaces the alarm instead of adding a second one.
			PendingIntent sender = PendingIntent.getBroadcast(ContextUtil.getInstance(), 0, AppData.intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// With RTC_WAKEUP, 10000L is a wall-clock time 10 seconds after the epoch, which has
			// already passed. The first alarm therefore fires at once, then repeats every
			// AppData.interval milliseconds.
			AppData.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 10000L, AppData.interval, sender);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back always goes to UserBindingActivity, clearing the activities above it if one is
		// already in the stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 从子页面跳转到主界面
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, UserBindingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 若堆栈中不存在该Activity，则创建，若存在，将它之上的Activities移除堆栈并通过onNewIntent()传递该intent
			
			startActivity(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			down_x_index = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float x = event.getX();
			
			// For example, a press at x=300 and release at x=450 gives +150. That moves from tab 2
			// to tab 1, so a rightward swipe lowers the index. The bounds keep it within 0 to 4.
			if ((x - down_x_index) > 100 && selectbtn > 0) {
				selectbtn--;
				chengbtn(selectbtn);
			}
			if ((x - down_x_index) < -100 && selectbtn < 4) {
				selectbtn++;
				chengbtn(selectbtn);
			}
			break;
		}
		
		// The event is passed on to the base class even after a swipe changes the tab.
		return super.onTouchEvent(event);
	}
	
	/**
	 * Only checks the button at the given index; indexes outside 0 to 4 do nothing. The page swap
	 * happens in onCheckedChanged.
	 */
	public void chengbtn(int btnindex)
	{
		switch (btnindex) {
		case 0:
			btn0.setChecked(true);
			break;
		case 1:
			btn1.setChecked(true);
			break;
		case 2:
			btn2.setChecked(true);
			break;
		case 3:
			btn3.setChecked(true);
			break;
		case 4:
			btn4.setChecked(true);
			break;
		}
		
	}
	
	@Override
	protected ViewGroup getContainer()
	{
		return (ViewGroup) findViewById(R.id.container);
	}
	
	@Override
	protected void initRadioBtns()
	{
		// The order of these ids matches the indexes 0 to 4 used by selectbtn and chengbtn.
		super.initRadioBtns(new int[]{R.id.rdoBtn0, R.id.rdoBtn1, R.id.rdoBtn2, R.id.rdoBtn3, R.id.rdoBtn4});
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Checking a button also unchecks the previous one. Only the call with isChecked true
		// acts, so each change swaps the page once.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rdoBtn0:
				selectbtn = 0;
				backgroup.setBackgroundResource(R.drawable._1bottom_search);
				setContainerView(ElecSearchActivity.class);
				break;
			case R.id.rdoBtn1:
				selectbtn = 1;
				backgroup.setBackgroundResource(R.drawable._2bottom_trand);
				setContainerView(View7.class);
				break;
			case R.id.rdoBtn2:
				selectbtn = 2;
				backgroup.setBackgroundResource(R.drawable._3bottom_calculator);
				setContainerView(ToolKitActivity.class);
				break;
			case R.id.rdoBtn3:
				selectbtn = 3;
				backgroup.setBackgroundResource(R.drawable._4bottom_news);
				setContainerView(SubscriberActivity.class);
				break;
			case R.id.rdoBtn4:
				selectbtn = 4;
				backgroup.setBackgroundResource(R.drawable._5bottom_system);
				setContainerView(View11.class);
				break;
			}
		}
	}
}
