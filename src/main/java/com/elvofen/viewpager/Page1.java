/*
 * Minimal Activity that calls the base onCreate and prints a fixed string, without setting any
 * layout.
 */
package com.elvofen.viewpager;

import android.app.Activity;
import android.os.Bundle;

public class Page1 extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("12332");

	}
}
