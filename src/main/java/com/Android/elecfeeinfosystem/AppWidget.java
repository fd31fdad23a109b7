/*
 * Renders the home-screen widget on every broadcast it receives, after checking the saved login
 * flag. When logged in, it asks the server for today's reading for the current user and fills in
 * the labels, value and date; otherwise it blanks the fields and shows a not-logged-in notice.
 * Each branch also wires the three buttons to activities, and the finished RemoteViews are pushed
 * to all instances of this widget at once.
 */
package com.Android.elecfeeinfosystem;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppWidget extends AppWidgetProvider {
    /**
     * Recreated at the start of each onReceive, so nothing from an earlier broadcast carries over.
     */
    private RemoteViews views;
    private AppWidgetManager appWidgetManager;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * @param context
     * @param intent
     * @see android.appwidget.AppWidgetProvider#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base call dispatches update, delete and enable events to the callbacks below; the
        // rendering after it runs for every action, not only for updates.
        super.onReceive(context, intent);
        views = new RemoteViews(context.getPackageName(), R.layout.layout_for_appwidget);
        SharedPreferences sp = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        // A missing preference counts as logged out.
        boolean islogin = sp.getBoolean("LOGIN", false);

        if (islogin) {
            views.setTextViewText(R.id.w_text,
                    "");
            views.setTextViewText(R.id.w_text1,
                    "用户编号:");
            views.setTextViewText(R.id.w_text2,
                    "日期:");
            views.setTextViewText(R.id.w_text3,
                    "抄见电量:");

            views.setTextViewText(R.id.w_v_text1,
                    String.valueOf(AppData.ucode));

            // One timestamp feeds both formats: the compact yyyyMMdd form is the query key, and
            // the dashed yyyy-MM-dd form is what the widget shows.
            Date nowdate = new Date();
            DateFormat df1 = new SimpleDateFormat("yyyyMMdd");
            DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
            String qdatevalue = df1.format(nowdate);
            String qdatevalue2 = df2.format(nowdate);

            // This is a blocking request; a null result means no reply and goes to the same error
            // display as malformed JSON.
            JSONObject json = URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION).doQueryZhByDate(AppData.ucode, qdatevalue);

            try {
                if (json == null) {
                    // 服务器无应答，同样显示读取错误
                    throw new JSONException("no reply");
                }
                // A missing vtype, unit or value key throws JSONException, and both value fields
                // then show the read-error text.
                int ivtype = json.getInt("vtype");
                String qunit = json.getString("unit");
                String qvalue = json.getString("value");
                // vtype picks the label: 1 daily, 2 monthly, 3 year-to-date, 4 fee; any other
                // value keeps the 抄见电量 label set above.
                switch (ivtype) {
                    case 1:
                        views.setTextViewText(R.id.w_text3,
                                "日电量：");
                        break;
                    case 2:
                        views.setTextViewText(R.id.w_text3,
                                "月电量：");
                        break;
                    case 3:
                        views.setTextViewText(R.id.w_text3,
                                "年累计电量：");
                        break;
                    case 4:
                        views.setTextViewText(R.id.w_text3,
                                "电费：");
                        break;
                    default:
                        break;
                }

                // Value and unit are joined with no space, e.g. value "12.5" and unit "kWh" show
                // as "12.5kWh".
                views.setTextViewText(R.id.w_v_text3,
                        qvalue + qunit);
                views.setTextViewText(R.id.w_v_text2,
                        qdatevalue2);

            } catch (JSONException e) {
                views.setTextViewText(R.id.w_v_text2,
                        "数据读取错误");
                views.setTextViewText(R.id.w_v_text3,
                        "数据读取错误");
            }


            Intent jump1 = new Intent(context, MainActivity.class);
            // All three use request code 1 and no flags; they stay distinct because their intents
            // target different activities.
            PendingIntent pi1 = PendingIntent.getActivity(context, 1, jump1, 0);
            views.setOnClickPendingIntent(R.id.btn1, pi1);

            Intent jump2 = new Intent(context, searchActivity.class);
            PendingIntent pi2 = PendingIntent.getActivity(context, 1, jump2, 0);
            views.setOnClickPendingIntent(R.id.btn2, pi2);

            Intent jump3 = new Intent(context, SubscriberActivity.class);
            PendingIntent pi3 = PendingIntent.getActivity(context, 1, jump3, 0);
            views.setOnClickPendingIntent(R.id.btn3, pi3);
        } else {
            views.setTextViewText(R.id.w_text1,
                    "");
            views.setTextViewText(R.id.w_text2,
                    "");
            views.setTextViewText(R.id.w_text3,
                    "");
            views.setTextViewText(R.id.w_v_text1,
                    "");
            views.setTextViewText(R.id.w_v_text2,
                    "");
            views.setTextViewText(R.id.w_v_text3,
                    "");
            views.setTextViewText(R.id.w_text,
                    "用户未登陆！！");

            // When logged out, every button leads to LoginActivity; identical intents with the
            // same request code resolve to one shared PendingIntent.
            Intent jump1 = new Intent(context, LoginActivity.class);
            PendingIntent pi1 = PendingIntent.getActivity(context, 1, jump1, 0);
            views.setOnClickPendingIntent(R.id.btn1, pi1);

            Intent jump2 = new Intent(context, LoginActivity.class);
            PendingIntent pi2 = PendingIntent.getActivity(context, 1, jump2, 0);
            views.setOnClickPendingIntent(R.id.btn2, pi2);

            Intent jump3 = new Intent(context, LoginActivity.class);
            PendingIntent pi3 = PendingIntent.getActivity(context, 1, jump3, 0);
            views.setOnClickPendingIntent(R.id.btn3, pi3);
        }

        // Updating by ComponentName rather than by widget ids redraws every placed instance of
        // this widget with the same views.
        ComponentName thisWid = new ComponentName(context, AppWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thisWid, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

}
