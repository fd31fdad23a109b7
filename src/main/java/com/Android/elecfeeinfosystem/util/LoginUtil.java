/*
 * Checks a server JSON reply for a dropped session and, if it finds one, sends the user to the
 * login screen. isLogOut compares the reply's reCode with two fixed codes and clears the stored
 * session id on a match. loginRedirectFilter runs that check and starts LoginActivity only when it
 * returns true.
 */
package com.Android.elecfeeinfosystem.util;

import android.content.Context;
import android.content.Intent;

import com.Android.elecfeeinfosystem.LoginActivity;
import com.Android.elecfeeinfosystem.data.AppData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {

    private static final List<String> reCodeList = new ArrayList<String>();
    static {
        reCodeList.add("lf01");
        reCodeList.add("lf02");
    }

    /**
     * 转向到登陆界面
     *
     * @param packageContext
     */
    public static void sendRedirectToLogin(Context packageContext) {
        Intent intent = new Intent();
        intent.setClass(packageContext, LoginActivity.class);
        packageContext.startActivity(intent);
    }

    /**
     * 判断是否为掉线操作
     *
     * @param json
     */
    public static boolean isLogOut(JSONObject json) throws JSONException {
        boolean isLogOut = false;

        if (json != null) {
            // getString throws JSONException when the reply has no reCode key, so any non-null
            // reply must carry one.
            String reCode = json.getString("reCode");
            if (reCode != null && reCodeList.contains(reCode)) {
                isLogOut = true;
                // Clearing the stored session id is a side effect of the check itself, not of the
                // redirect.
                AppData.JSESSIONID = "";
            }

        }
        return isLogOut;
    }

    /**
     * 判断是否为掉线操作
     *
     * @param packageContext
     * @param json
     * @throws JSONException
     */
    public static void loginRedirectFilter(Context packageContext, JSONObject json) throws JSONException {
        if (isLogOut(json))
            sendRedirectToLogin(packageContext);
    }
}
