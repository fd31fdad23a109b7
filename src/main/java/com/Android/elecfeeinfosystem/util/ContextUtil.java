/*
 * Application that stores itself statically in onCreate so DatabaseHelper can get a Context;
 * getInstance gives null before that.
 */
package com.Android.elecfeeinfosystem.util;

import android.app.Application;

// 全局Application，供无Activity处取得Context
public class ContextUtil extends Application {
	private static ContextUtil instance;

	public static ContextUtil getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
