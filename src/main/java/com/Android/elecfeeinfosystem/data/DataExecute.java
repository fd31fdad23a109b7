/*
 * Sends the user's push-notification choices to the server and re-arms the broadcast alarm, using
 * state shared through AppData. pushSubscribe posts a Runnable on a static Handler. That Handler
 * is bound to the Looper of the thread that first loads this class, so the server call runs on
 * that thread about 1 ms later.
 */
package com.Android.elecfeeinfosystem.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Handler;
import android.util.Log;

import com.Android.elecfeeinfosystem.util.ContextUtil;

import org.json.JSONObject;

public class DataExecute {
	

	//消息提醒推送状态设定
	static Handler handler=new Handler();
	public static void pushSubscribe(){
		Runnable pushinterface=new Runnable() {
			@Override
			public void run() {
			try{
				URLCommon urlCommon = URLCommon.getInstance(AppData.imei,
						AppData.OS_TYPE, AppData.VERSION);
				
				// Each flag is 1 when its AppData switch is on and 0 otherwise, passed in the
				// order bill, warning, alert, public.
				int billnotice=0;
				int waringnotice=0;
				int overnotice=0;
				int public_notice=0;
				
					if(AppData.switchElecFeeMsg){
						billnotice=1;
					}
		 
					if(AppData.switchElecQuaMsg){
						waringnotice=1;
					}

					if(AppData.switchAlertMsg){
						overnotice=1;
					}
					if(AppData.switchPublicMsg){
						public_notice=1;
					}
				
					JSONObject jsonObject=urlCommon.doPushScribeEnable(billnotice, 
							waringnotice, overnotice,public_notice);			
					if (jsonObject!=null){	
					String reCode =jsonObject.getString("reCode");
					// Only reCode "0000" logs reMsg. Other codes, a null response, and any
					// exception end the run with no further action.
					if (reCode.equals("0000")){
						 
						    String reMsg =jsonObject.getString("reMsg");
						    Log.i("", reMsg);	
					}			
				}
			} catch(Exception e){
			}				
		}
		};
		
		handler.postDelayed(pushinterface, 1);
		
	}
 	
		
	//定时服务器中间数据更新，设定时间间隔
	public static void reflashSubscribeList() {
		// Runs at most once until something resets AppData.interval, because interval is switched
		// to MIN_INTERVAL right away.
		if (AppData.alarmManager!=null&&AppData.interval==AppData.INIT_INTERVAL){
			AppData.interval=AppData.MIN_INTERVAL;
			// FLAG_CANCEL_CURRENT with request code 0 and the shared intent drops any earlier
			// PendingIntent for it before creating this one.
			PendingIntent sender = PendingIntent.getBroadcast(ContextUtil.getInstance(), 0,
					AppData.intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AppData.alarmManager.cancel(sender);
			// RTC_WAKEUP takes a wall-clock time in ms since the epoch, so a trigger time of 100
			// is already past and the alarm fires at once.
			AppData.alarmManager.set(AlarmManager.RTC_WAKEUP,AppData.interval, sender);
		}
	}
	
}
