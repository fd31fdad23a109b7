/*
 * Checks ToolKitActivity's appliance calculator through its views. The add helper fills name,
 * power, hours and count and clicks add, rows reads each row's news_title from the list adapter,
 * and select taps a row through the ListView shadow. The tests cover the computed rows and total,
 * refusal of bad input, a deletion confirmed in a dialog that persists past a rebuilt activity,
 * and that Page1 opens.
 */
package com.Android.elecfeeinfosystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvofen.viewpager.Page1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolKitTest {

	private static void add(ToolKitActivity a, String name, String kw, String hours, String count) {
		((EditText) a.findViewById(R.id.ydqname)).setText(name);
		((EditText) a.findViewById(R.id.edit_kw)).setText(kw);
		((EditText) a.findViewById(R.id.edit_time)).setText(hours);
		((EditText) a.findViewById(R.id.edit_number)).setText(count);
		a.findViewById(R.id.btn_add).performClick();
		// Idles the main looper so any work queued by the click has run before the next read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Object> rows(ToolKitActivity a) {
		ListView list = (ListView) a.findViewById(R.id.listView_ydq);
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("news_title"));
		}
		return rows;
	}

	private static void select(ToolKitActivity a, int position) {
		shadowOf((ListView) a.findViewById(R.id.listView_ydq)).performItemClick(position);
	}

	@Test
	public void addsAppliancesAndTotalsThemInKWh() {
		ToolKitActivity a = Robolectric.buildActivity(ToolKitActivity.class).setup().get();
		add(a, "空调", "1000", "2", "1");
		add(a, "电灯", "40", "5", "3");
		// Each row is power × hours × count: 40 × 5 × 3 = 600.0 and 1000 × 2 × 1 = 2000.0, with
		// the newest row listed first.
		assertEquals(Arrays.<Object>asList("    您的用电器【电灯】能耗结果为：600.0w",
				"    您的用电器【空调】能耗结果为：2000.0w"), rows(a));
		// A successful add clears the inputs.
		assertEquals("", ((EditText) a.findViewById(R.id.ydqname)).getText().toString());
		a.findViewById(R.id.btn_calculate).performClick();
		// The total is in kWh: (2000 + 600) / 1000 = 2.6.
		assertEquals("2.6", ((TextView) a.findViewById(R.id.counttext)).getText().toString());
	}

	@Test
	public void emptyFieldZeroValueAndNoSelectionAreRefused() {
		ToolKitActivity a = Robolectric.buildActivity(ToolKitActivity.class).setup().get();
		// Empty hours gives View8_tishi1; zero hours or a lone "." as power gives View8_tishi2,
		// and none of the three adds a row.
		add(a, "空调", "1000", "", "1");
		assertEquals(a.getString(R.string.View8_tishi1), ShadowToast.getTextOfLatestToast());
		add(a, "空调", "1000", "0", "1");
		assertEquals(a.getString(R.string.View8_tishi2), ShadowToast.getTextOfLatestToast());
		// Reset so the next check cannot pass on the previous, identical toast.
		ShadowToast.reset();
		add(a, "空调", ".", "2", "1");
		assertEquals(a.getString(R.string.View8_tishi2), ShadowToast.getTextOfLatestToast());
		assertTrue(rows(a).isEmpty());

		add(a, "空调", "1000", "2", "1");
		select(a, 0);
		select(a, 0); // a second tap unselects
		// With no row selected, delete only toasts View8_tishi3 and opens no confirmation dialog.
		a.findViewById(R.id.btn_del).performClick();
		assertEquals(a.getString(R.string.View8_tishi3), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, rows(a).size());
	}

	@Test
	public void deletesTheSelectedRowForGood() {
		ActivityController<ToolKitActivity> c = Robolectric.buildActivity(ToolKitActivity.class).setup();
		ToolKitActivity a = c.get();
		add(a, "空调", "1000", "2", "1");
		add(a, "电灯", "40", "5", "3");
		// Row 1 is the first appliance added, since newer rows come first.
		select(a, 1);
		a.findViewById(R.id.btn_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Object> left = Arrays.<Object>asList("    您的用电器【电灯】能耗结果为：600.0w");
		assertEquals(left, rows(a));
		// Destroying the activity and building a new one still shows the remaining row, so the
		// deletion and the list outlast the activity.
		c.pause().stop().destroy();
		assertEquals(left, rows(Robolectric.buildActivity(ToolKitActivity.class).setup().get()));
	}

	@Test
	public void page1Opens() {
		// Only checks that Page1 builds and is not finishing after setup.
		Page1 p = Robolectric.buildActivity(Page1.class).setup().get();
		assertFalse(p.isFinishing());
	}
}
