package com.Android.elecfeeinfosystem;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Robolectric 4.18.1 fails in LocalActivityManager.startActivity (MainActivity's ActivityGroup) inside this
// class: no intent of the app is an SDK sandbox activity's.
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
