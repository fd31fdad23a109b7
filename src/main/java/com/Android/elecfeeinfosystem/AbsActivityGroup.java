/*
 * Hosts child activities inside one container view of an ActivityGroup and passes radio-button
 * check changes to the subclass. Subclasses supply the buttons through initRadioBtns() and the
 * container through getContainer(), then call setContainerView() to swap the activity shown.
 */
package com.Android.elecfeeinfosystem;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public abstract class AbsActivityGroup extends ActivityGroup
        implements CompoundButton.OnCheckedChangeListener {

    private LocalActivityManager localActivityManager;
    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs right after the base setup, so the layout holding the radio buttons must
        // already be set, or be set inside initRadioBtns(), for the lookups to find them.
        initRadioBtns();
    }

    /**
     * 由子类实现
     */
    protected abstract void initRadioBtns();

    /**
     * 初始化radioBtns
     *
     * @param ids
     */
    protected void initRadioBtns(int[] ids) {
        for (int id : ids) {
            View view = findViewById(id);
            // A missing id gives null and fails on the listener call, and a view of another type
            // throws ClassCastException.
            RadioButton rb = (RadioButton) view;
            rb.setOnCheckedChangeListener(this);
        }
    }

    /**
     * 由子类实现，获取容器对象
     *
     * @return
     */
    protected abstract ViewGroup getContainer();

    /**
     * 根据class类型跳转到相应的Activity
     *
     * @param cls cls为Activity类
     * @return 跳转页面所需的Intent
     */
    private Intent initIntent(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    protected void setContainerView(Class<?> activityClassTye) {
        if (localActivityManager == null)
            localActivityManager = this.getLocalActivityManager();
        if (container == null)
            container = this.getContainer();
        // Clearing first leaves only the newly started activity's window in the container; every
        // call reuses the id "Module3", so each switch goes through the same managed entry.
        container.removeAllViews();
        container.addView(localActivityManager.startActivity("Module3",
                new Intent(this, activityClassTye)).getDecorView());
    }

}
