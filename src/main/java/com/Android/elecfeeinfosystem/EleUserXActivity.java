/*
 * Shows the current user's tiered-consumption summary: name, address and a headline value with its
 * unit and remark. On creation an AsyncTask reuses the summary cached in AppData.stageElectric
 * when it belongs to the current user code; otherwise it fetches a new one with getStageElectric()
 * and caches it, and a failure sends the user to UserBindingActivity. The back button and the Back
 * key both open other screens rather than just finishing, and a detail link opens ElecUsingDetail.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;
import com.Android.elecfeeinfosystem.entity.MainElectricInfo;
import com.Android.elecfeeinfosystem.entity.StageElectricUnit;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EleUserXActivity extends Activity {
    private ImageButton back;
    private TextView buttonDetail;
    private TextView useridtext, dsvaluetext, date_text, unit_text;
    private ProgressDialog m_Dialog;


    private TextView txtUserName;       // 用户姓名
    private TextView txtUserAddr;       // 用户地址

    @Override
    // 隐藏标题栏
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ele_user_x);


        super.onCreate(savedInstanceState);
        back = (ImageButton) findViewById(R.id.backbutton);

        buttonDetail = (TextView) findViewById(R.id.detail);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                // Started without flags, so PublicActivity goes on top of this one.
                intent.setClass(EleUserXActivity.this, PublicActivity.class);
                startActivity(intent);
            }
        });
        buttonDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                buttonDetail.setTextColor(android.graphics.Color.GREEN);
                Intent intent = new Intent();
                intent.setClass(EleUserXActivity.this, ElecUsingDetail.class);
                startActivity(intent);
            }
        });


        useridtext = (TextView) findViewById(R.id.userid_text); // 户号显示
        useridtext.setText(AppData.ucode);
        dsvaluetext = (TextView) findViewById(R.id.ds_text); // 抄见电量显示
        date_text = (TextView) findViewById(R.id.date_text); // 日期说明
        unit_text = (TextView) findViewById(R.id.unit_text); // 电量单位




        txtUserName = (TextView)findViewById(R.id.username_text);
        txtUserAddr = (TextView)findViewById(R.id.textUserAddr);

        txtUserAddr.requestFocus();

        //使用一个异步加载数据
        new AsyncTask<MainElectricInfo, Void, MainElectricInfo>() {
            @Override
            // 执行前变量的初始化
            // 显示进度条
            protected void onPreExecute() {
                // The dialog is indeterminate. Because it is cancelable the user can hide it, but
                // the task keeps running and onPostExecute dismisses it.
                m_Dialog = ProgressDialog.show(EleUserXActivity.this, "请等待...",
                        "正在综合查询电量", true);
                m_Dialog.setCancelable(true);

            }

            @Override
            protected MainElectricInfo doInBackground(MainElectricInfo... params) {
                MainElectricInfo mainElectricInfo = params[0];
                // Cache check: the cached summary is reused only if it exists and its ucode equals
                // the current AppData.ucode. After switching accounts the codes differ, and a
                // fresh fetch replaces the cache.
                if (mainElectricInfo == null || mainElectricInfo.getUcode() == null || !mainElectricInfo.getUcode().equals(AppData.ucode)) {
                    mainElectricInfo = getStageElectric();
                    // Stored even when null, so a failed fetch clears the cache and the next visit
                    // tries again.
                    AppData.stageElectric = mainElectricInfo;
                }

                return mainElectricInfo;
            }

            @Override
            protected void onPostExecute(MainElectricInfo result) {
                super.onPostExecute(result);
                // Null means the server call or the parsing failed.
                if (result == null) {
                    Toast.makeText(EleUserXActivity.this, "处理失败，正在返回户号管理页面", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(EleUserXActivity.this, UserBindingActivity.class);
                    startActivity(intent);
                } else {
                    // This reads AppData.stageElectric, which here is the same object as result in
                    // both the cached and the fetched case.
                    setStageElecInfo();
                }

                m_Dialog.dismiss(); // 释放进度条

                m_Dialog = null;
            }
        }.execute(AppData.stageElectric);


    }

    @Override
    // 自定义返回键事件实现
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Back is consumed by returning true, so the default finish does not run; CLEAR_TOP
        // finishes the activities above an existing UserBindingActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(EleUserXActivity.this, "正在返回户号管理页面", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setClass(EleUserXActivity.this, UserBindingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            ret = true;
        } else {
            // Other keys keep their default handling.
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Blocking and static; it is called from doInBackground so the network wait stays off the UI
     * thread, and it reads the user code and client identity from AppData.
     */
    public static MainElectricInfo getStageElectric() {

        MainElectricInfo mainElectricInfo = new MainElectricInfo();

        // Today's date as yyyyMMdd in the default locale is the query key.
        DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String strCurrDate = df.format(Calendar.getInstance().getTime());
        JSONObject jsonLevel = URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION).doQueryStageElectricByDate(
                AppData.ucode, strCurrDate);

        try {

            // Any reply other than one with reCode "0000" returns null.
            if (jsonLevel != null
                    && jsonLevel.getString("reCode").trim()
                    .equals("0000")) {
                // The battery fields use optString and become empty strings when absent. The three
                // top fields are required: if one is missing it throws, and the whole result
                // becomes null.
                mainElectricInfo.setBatteryValue(jsonLevel.optString("batteryValue"));
                mainElectricInfo.setBatteryRemark(jsonLevel.optString("batteryRemark"));
                mainElectricInfo.setTopUnit(jsonLevel.getString("topUnit"));
                mainElectricInfo.setTopValue(jsonLevel.getString("topValue"));
                mainElectricInfo.setTopRemark(jsonLevel.getString("topRemark"));
            } else {
                return null;
            }
            // The detail list is optional, and when it is absent the summary carries no detail
            // list.
            JSONArray jsonArray = jsonLevel.optJSONArray("batteryDetailList");
            if (jsonArray != null) {
                List<StageElectricUnit> unitList = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    StageElectricUnit unit = new StageElectricUnit();
                    // Each element is cast to JSONObject and must carry all five keys; one missing
                    // key discards the whole result, not just that unit.
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    unit.setSort(jsonObject.getString("sort"));
                    unit.setValue(jsonObject.getString("value"));
                    unit.setRemark1(jsonObject.getString("remark1"));
                    unit.setRemark2(jsonObject.getString("remark2"));
                    unit.setRemark3(jsonObject.getString("remark3"));
                    unitList.add(unit);
                }
                mainElectricInfo.setBatteryDetialList(unitList);
            }

        } catch (JSONException e) {
            // Logged at debug level only; the caller sees just null.
            Log.d("EleUserXActivity", e.toString());
            return null;
        }


        return mainElectricInfo;

    }

    //设置阶梯电量信息
    private void setStageElecInfo() {
        //显示用户基本数据
        txtUserName.setText(AppData.uname);
        txtUserAddr.setText(AppData.uaddr);

        // onPostExecute calls this only when the cached summary is non-null.
        String qdsvalue = AppData.stageElectric.getTopValue();
        dsvaluetext.setTextColor(android.graphics.Color.GREEN);
        dsvaluetext.setText(qdsvalue);
        unit_text.setText(AppData.stageElectric.getTopUnit());
        date_text.setText(AppData.stageElectric.getTopRemark());
    }


}
