/*
 * Holds process-wide static state that other classes read and write directly: app version and OS
 * type constants, login and session fields, the current user's payment code and address, and the
 * alarm and push-notification settings. The four push switches become the 0 or 1 flags that
 * DataExecute.pushSubscribe sends.
 */
package com.Android.elecfeeinfosystem.data;

import android.app.AlarmManager;
import android.content.Intent;

import com.Android.elecfeeinfosystem.entity.MainElectricInfo;

// 静态中间数据

public class AppData {
	
  public static final int MIN_INTERVAL=100;
  /**
   * 1000*60*15 is 900000 ms, which is 15 minutes; interval starts at this value.
   */
  public static final int INIT_INTERVAL=1000*60*15;
  public static String tranKey = "";
  public static String updateURL = "";//远程更新地址
  public static String updateVersion = "";//远程更新（升级版本）
  public static final String VERSION = "1.0.0.5";
  public static final String OS_TYPE = "1";
  public static final String md5k = "MD5_KEY_PLACEHOLDER";
  
  public static String imei = "";//IMEI
  public static String userID= "";//用户ID，登陆用户名
  public static String userName = "";//用户姓名
  public static String password = "";//密码
  public static String JSESSIONID = "";//SessionID
  public static String captchaInput="";//验证码
  public static boolean isAutoLogin = false;//是否是自动登陆
  public static int userType = 1;//用户类别
  public static String baseURL = "http://www.service-host.example/eirqsServer";
  /**
   * Used as the quserid filter in every AndroidMonthDliangDao query, so it must be set before any
   * of them run.
   */
  public static String ucode = "";//缴费编码
  public static String uname = "";//用户名称
  public static String uaddr = "";//用户电表地址
  public static boolean exitFlag = false;//退出标志
  public static String digest="";//摘要
  public static AlarmManager alarmManager=null;
  /**
   * This one shared Intent backs the PendingIntent that DataExecute cancels and re-arms.
   */
  public static Intent intent= new Intent("android.electric.message");
  public static MainElectricInfo stageElectric=null;
  /**
   * DataExecute.reflashSubscribeList acts only while this still equals INIT_INTERVAL, and sets it
   * to MIN_INTERVAL when it does.
   */
  public static int interval=INIT_INTERVAL;
  //推送功能开关
  public static boolean switchPublicMsg=false;
  //缴费消息推送开关
  public static boolean switchElecFeeMsg=false;
  //电量电费提醒开关
  public static boolean switchElecQuaMsg=false;
  //异常用电提醒开关
  public static boolean switchAlertMsg=false;
}
