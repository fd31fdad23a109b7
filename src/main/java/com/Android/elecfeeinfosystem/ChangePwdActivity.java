/*
 * Lets the user change the password. The old password is checked against the copy held in AppData,
 * the two new entries must match, and only then is the change sent to the server. Dialogs report
 * each outcome, and two other buttons leave for View11 or MainActivity.
 */
package com.Android.elecfeeinfosystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends Activity {

    private ImageButton btnEnter, btnClear, btnBackTo;
    private EditText txtOldPassword, txtNewPassword, txtNew2Password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        init();
    }

    /**
     * 组件监听事件初始化
     */
    private void init() {
        btnEnter = (ImageButton) findViewById(R.id.btn_enter); // 确认按钮
        btnClear = (ImageButton) findViewById(R.id.btn_clear); // 重置按钮
        btnBackTo = (ImageButton) findViewById(R.id.backbutton); // 返回按钮

        txtOldPassword = (EditText) findViewById(R.id.edit_oldpwd); // 旧密码框
        txtNewPassword = (EditText) findViewById(R.id.edit_newpwd); // 新密码框
        txtNew2Password = (EditText) findViewById(R.id.edit_new2pwd); // 重置新密码框

        btnEnter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new builder is made on each click; the null listener on the OK button just
                // closes the dialog.
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        ChangePwdActivity.this);
                alert.setTitle("警告");
                alert.setPositiveButton("确定", null);

                // The old-password check is local only, against the in-memory AppData.password,
                // and no server call is made when it fails.
                if (!AppData.password.equals(txtOldPassword.getText()
                        .toString())) {
                    alert.setMessage("输入的旧密码错误").show();

                } else if (!txtNewPassword.getText().toString()
                        .equals(txtNew2Password.getText().toString())) {
                    alert.setMessage("两次输入的新密码不一致").show();
                } else {
                    // Reached only when the two new entries match, including when both are empty;
                    // it sends the user id, the current password and the new one.
                    JSONObject json = URLCommon.getInstance(AppData.imei, AppData.OS_TYPE, AppData.VERSION).doModifyPwd(
                            AppData.userID, AppData.password,
                            txtNewPassword.getText().toString());
                    try {
                        // Success needs a reply whose trimmed reCode is "0000". A null reply or
                        // any other code counts as failure, and a missing reCode ends in the
                        // catch.
                        if (json != null
                                && json.getString("reCode").trim()
                                .equals("0000"))
                        {
                            // Updating the stored copy keeps later old-password checks in step
                            // with the server.
                            AppData.password = txtNewPassword.getText().toString();
                            alert.setMessage("密码修改成功").show();
                        } else {
                            alert.setMessage("密码修改失败").show();
                        }
                    } catch (JSONException e) {

                        alert.setMessage("密码修改失败").show();
                    }
                }
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ChangePwdActivity.this, View11.class);
                // CLEAR_TOP finishes any activities above an existing View11 in the task and
                // returns to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btnBackTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ChangePwdActivity.this, MainActivity.class);
                // No flags are set, so MainActivity is started on top of this one.
                startActivity(intent);
            }
        });

    }

}
