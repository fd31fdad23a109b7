/*
 * Shows one user's electricity usage detail for the current month as an eight-row, six-column text
 * grid plus two totals. onCreate picks a layout, binds every cell, then starts a background
 * request for the month's data. When the request returns, the UI thread passes the reply to
 * initView. initView fills each column from one JSON array, or shows placeholders when data is
 * absent.
 */
package com.Android.elecfeeinfosystem;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.widget.TextView;

import com.Android.elecfeeinfosystem.data.AppData;
import com.Android.elecfeeinfosystem.data.URLCommon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElecUsingDetail extends Activity
{

	/* 窗口的控件属性 */
	private TextView text_view21;
	/**
	 * Cells are named text_view followed by a row digit and a column digit. Rows 2 to 9 hold up to
	 * eight entries and columns 1 to 6 hold the six arrays, so text_view53 is the fourth entry of
	 * the third array.
	 */
	private TextView text_view22;
	private TextView text_view23;
	private TextView text_view24;
	private TextView text_view25;
	private TextView text_view26;

	private TextView text_view31;
	private TextView text_view32;
	private TextView text_view33;
	private TextView text_view34;
	private TextView text_view35;
	private TextView text_view36;

	private TextView text_view41;
	private TextView text_view42;
	private TextView text_view43;
	private TextView text_view44;
	private TextView text_view45;
	private TextView text_view46;

	private TextView text_view51;
	private TextView text_view52;
	private TextView text_view53;
	private TextView text_view54;
	private TextView text_view55;
	private TextView text_view56;

	private TextView text_view61;
	private TextView text_view62;
	private TextView text_view63;
	private TextView text_view64;
	private TextView text_view65;
	private TextView text_view66;

	private TextView text_view71;
	private TextView text_view72;
	private TextView text_view73;
	private TextView text_view74;
	private TextView text_view75;
	private TextView text_view76;

	private TextView text_view81;
	private TextView text_view82;
	private TextView text_view83;
	private TextView text_view84;
	private TextView text_view85;
	private TextView text_view86;

	private TextView text_view91;
	private TextView text_view92;
	private TextView text_view93;
	private TextView text_view94;
	private TextView text_view95;
	private TextView text_view96;
	
	/**
	 * These show the reply's enableTotalValue and disableTotalValue integers, and show 0 when the
	 * reply is missing or unsuccessful.
	 */
	private TextView textViewEnableTotalValue;
	private TextView textViewDisableTotalValue;

	/* 窗口的控件属性 */

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when the
		// feature is requested after content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Display display = getWindowManager().getDefaultDisplay();
		int screenWidh = display.getWidth();
		// The match is on exact pixel width, so only widths of exactly 480, 720 or 1080 get a
		// sized layout. A width such as 768 falls to the generic layout, and every variant must
		// define all the view IDs looked up below.
		switch (screenWidh)
		{
			case 480:
				setContentView(R.layout.elec_use_detail_800x480);
				break;
			case 720:
				setContentView(R.layout.elec_use_detail_1280x720);
				break;
			case 1080:
				setContentView(R.layout.elec_use_detail_1920x1080);
				break;

			default:
				setContentView(R.layout.elec_use_detail);
				break;
		}

		/* 窗口的控件属性 */
		text_view21 = (TextView) this.findViewById(R.id.text_view21);
		text_view31 = (TextView) this.findViewById(R.id.text_view31);
		text_view41 = (TextView) this.findViewById(R.id.text_view41);
		text_view51 = (TextView) this.findViewById(R.id.text_view51);
		text_view61 = (TextView) this.findViewById(R.id.text_view61);
		text_view71 = (TextView) this.findViewById(R.id.text_view71);
		text_view81 = (TextView) this.findViewById(R.id.text_view81);
		text_view91 = (TextView) this.findViewById(R.id.text_view91);

		text_view22 = (TextView) this.findViewById(R.id.text_view22);
		text_view32 = (TextView) this.findViewById(R.id.text_view32);
		text_view42 = (TextView) this.findViewById(R.id.text_view42);
		text_view52 = (TextView) this.findViewById(R.id.text_view52);
		text_view62 = (TextView) this.findViewById(R.id.text_view62);
		text_view72 = (TextView) this.findViewById(R.id.text_view72);
		text_view82 = (TextView) this.findViewById(R.id.text_view82);
		text_view92 = (TextView) this.findViewById(R.id.text_view92);

		text_view23 = (TextView) this.findViewById(R.id.text_view23);
		text_view33 = (TextView) this.findViewById(R.id.text_view33);
		text_view43 = (TextView) this.findViewById(R.id.text_view43);
		text_view53 = (TextView) this.findViewById(R.id.text_view53);
		text_view63 = (TextView) this.findViewById(R.id.text_view63);
		text_view73 = (TextView) this.findViewById(R.id.text_view73);
		text_view83 = (TextView) this.findViewById(R.id.text_view83);
		text_view93 = (TextView) this.findViewById(R.id.text_view93);

		text_view24 = (TextView) this.findViewById(R.id.text_view24);
		text_view34 = (TextView) this.findViewById(R.id.text_view34);
		text_view44 = (TextView) this.findViewById(R.id.text_view44);
		text_view54 = (TextView) this.findViewById(R.id.text_view54);
		text_view64 = (TextView) this.findViewById(R.id.text_view64);
		text_view74 = (TextView) this.findViewById(R.id.text_view74);
		text_view84 = (TextView) this.findViewById(R.id.text_view84);
		text_view94 = (TextView) this.findViewById(R.id.text_view94);

		text_view25 = (TextView) this.findViewById(R.id.text_view25);
		text_view35 = (TextView) this.findViewById(R.id.text_view35);
		text_view45 = (TextView) this.findViewById(R.id.text_view45);
		text_view55 = (TextView) this.findViewById(R.id.text_view55);
		text_view65 = (TextView) this.findViewById(R.id.text_view65);
		text_view75 = (TextView) this.findViewById(R.id.text_view75);
		text_view85 = (TextView) this.findViewById(R.id.text_view85);
		text_view95 = (TextView) this.findViewById(R.id.text_view95);

		text_view26 = (TextView) this.findViewById(R.id.text_view26);
		text_view36 = (TextView) this.findViewById(R.id.text_view36);
		text_view46 = (TextView) this.findViewById(R.id.text_view46);
		text_view56 = (TextView) this.findViewById(R.id.text_view56);
		text_view66 = (TextView) this.findViewById(R.id.text_view66);
		text_view76 = (TextView) this.findViewById(R.id.text_view76);
		text_view86 = (TextView) this.findViewById(R.id.text_view86);
		text_view96 = (TextView) this.findViewById(R.id.text_view96);
		
		textViewEnableTotalValue = (TextView) this.findViewById(R.id.textViewEnableTotalValue);
		textViewDisableTotalValue = (TextView) this.findViewById(R.id.textViewDisableTotalValue);

		/* 窗口的控件属性 */
		new AsyncTask<Void, Void, JSONObject>()
		{
			@Override
			protected JSONObject doInBackground(Void... params)
			{
				// The pattern gives a six-digit year-and-month key, such as a year's four digits
				// followed by 07 for its seventh month. The key uses the device's current clock
				// and default locale.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM",
						Locale.getDefault());
				String monthCurrDate = formatter.format(new java.util.Date());
				// The network call runs here, off the UI thread. initView accepts a null reply and
				// then shows placeholders.
				return URLCommon.getInstance(AppData.imei, AppData.OS_TYPE,
						AppData.VERSION).queryUsingDetail(AppData.ucode, monthCurrDate);
			}

			@Override
			protected void onPostExecute(JSONObject jsonLevel)
			{
				try
				{
					// onPostExecute runs on the UI thread, so initView may touch the views. A
					// JSONException thrown while reading array entries stops filling partway, and
					// cells not yet set keep their layout text.
					initView(jsonLevel);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Reads six parallel arrays from the reply and writes entry i of each array into the cell for
	 * row i+2 of that array's column. Arrays are read only when reCode, after trimming, equals
	 * "0000".
	 */
	private void initView(JSONObject jsonLevel) throws JSONException
	{
		JSONArray mesureNumber = null;
		JSONArray readTypeCodeName = null;
		JSONArray lastMonthNum = null;
		JSONArray thisMonthNum = null;
		JSONArray thisReadPQ = null;
		JSONArray PQSettle = null;
		int enableTotalValue = 0;
		int disableTotalValue = 0;
		if (jsonLevel != null)
		{
			// A missing key makes getJSONArray or getInt throw, and this catch swallows it. Arrays
			// read before the missing key stay filled and later ones stay null. The totals are
			// read last, so they both remain 0. For example, if thisReadPQ is absent, the first
			// four columns fill while columns 5 and 6 and both totals fall back to defaults.
			try
			{
				if (jsonLevel.getString("reCode").trim().equals("0000"))
				{
					mesureNumber = jsonLevel.getJSONArray("mesureNum");
					readTypeCodeName = jsonLevel
							.getJSONArray("readTypeCodeName");
					lastMonthNum = jsonLevel.getJSONArray("lastMonthNum");
					thisMonthNum = jsonLevel.getJSONArray("thisMonthNum");
					thisReadPQ = jsonLevel.getJSONArray("thisReadPQ");
					PQSettle = jsonLevel.getJSONArray("PQSettle");
					enableTotalValue = jsonLevel.getInt("enableTotalValue");
					disableTotalValue = jsonLevel.getInt("disableTotalValue");
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		textViewEnableTotalValue.setText(String.valueOf(enableTotalValue));
		textViewDisableTotalValue.setText(String.valueOf(disableTotalValue));
		// This list is a fixed eight-slot buffer for one column at a time. Each slot starts as the
		// "---" placeholder shown for a row with no entry.
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("---",
				"---", "---", "---", "---", "---", "---", "---"));
		int mesureNumberLength;

		if (mesureNumber != null && !"".equals(mesureNumber))
		{
			// Entries past the eighth are dropped because the grid has only eight rows. Shorter
			// arrays leave the remaining slots as "---": three entries fill rows 2 to 4 and rows 5
			// to 9 show "---".
			mesureNumberLength = mesureNumber.length();
			if (mesureNumber.length() > 8)
				mesureNumberLength = 8;
			for (int i = 0; i < mesureNumberLength; i++)
				list.set(i, mesureNumber.getString(i));
		}
		text_view21.setText(list.get(0));
		text_view31.setText(list.get(1));
		text_view41.setText(list.get(2));
		text_view51.setText(list.get(3));
		text_view61.setText(list.get(4));
		text_view71.setText(list.get(5));
		text_view81.setText(list.get(6));
		text_view91.setText(list.get(7));

		// The buffer is reset before each column. Without the reset, a shorter array would inherit
		// the previous column's values in its trailing rows.
		Collections.fill(list, "---");
		if (readTypeCodeName != null && !"".equals(readTypeCodeName))
		{
			// mesureNumberLength is reused as the capped length for every array, not only the
			// first.
			mesureNumberLength = readTypeCodeName.length();
			if (readTypeCodeName.length() > 8)
				mesureNumberLength = 8;
			for (int i = 0; i < mesureNumberLength; i++)
				list.set(i, readTypeCodeName.getString(i));
		}
		text_view22.setText(list.get(0));
		text_view32.setText(list.get(1));
		text_view42.setText(list.get(2));
		text_view52.setText(list.get(3));
		text_view62.setText(list.get(4));
		text_view72.setText(list.get(5));
		text_view82.setText(list.get(6));
		text_view92.setText(list.get(7));
		// Same pattern for column 3. It resets the buffer, copies up to eight entries from
		// lastMonthNum, then writes rows 2 to 9.
		Collections.fill(list, "---");
		if (lastMonthNum != null && !"".equals(lastMonthNum))
		{
			mesureNumberLength = lastMonthNum.length();
			if (lastMonthNum.length() > 8)
				mesureNumberLength = 8;
			for (int i = 0; i < mesureNumberLength; i++)
				list.set(i, lastMonthNum.getString(i));
		}
		text_view23.setText(list.get(0));
		text_view33.setText(list.get(1));
		text_view43.setText(list.get(2));
		text_view53.setText(list.get(3));
		text_view63.setText(list.get(4));
		text_view73.setText(list.get(5));
		text_view83.setText(list.get(6));
		text_view93.setText(list.get(7));
		// Column 4 takes its entries from thisMonthNum, with the same cap and placeholders.
		Collections.fill(list, "---");
		if (thisMonthNum != null && !"".equals(thisMonthNum))
		{
			mesureNumberLength = thisMonthNum.length();
			if (thisMonthNum.length() > 8)
				mesureNumberLength = 8;
			for (int i = 0; i < mesureNumberLength; i++)
				list.set(i, thisMonthNum.getString(i));
		}
		text_view24.setText(list.get(0));
		text_view34.setText(list.get(1));
		text_view44.setText(list.get(2));
		text_view54.setText(list.get(3));
		text_view64.setText(list.get(4));
		text_view74.setText(list.get(5));
		text_view84.setText(list.get(6));
		text_view94.setText(list.get(7));
		// Column 5 takes its entries from thisReadPQ, with the same cap and placeholders.
		Collections.fill(list, "---");
		if (thisReadPQ != null && !"".equals(thisReadPQ))
		{
			mesureNumberLength = thisReadPQ.length();
			if (thisReadPQ.length() > 8)
				mesureNumberLength = 8;
			for (int i = 0; i < mesureNumberLength; i++)
				list.set(i, thisReadPQ.getString(i));
		}
		text_view25.setText(list.get(0));
		text_view35.setText(list.get(1));
		text_view45.setText(list.get(2));
		text_view55.setText(list.get(3));
		text_view65.setText(list.get(4));
		text_view75.setText(list.get(5));
		text_view85.setText(list.get(6));
		text_view95.setText(list.get(7));
		// Column 6 takes its entries from PQSettle. Nothing resets the buffer afterwards because
		// it is not used again.
		Collections.fill(list, "---");
		if (PQSettle != null && !"".equals(PQSettle))
		{
			mesureNumberLength = PQSettle.length();
			if (PQSettle.length() > 8)
				mesureNumberLength = 8;
			for (int i = 0; i < mesureNumberLength; i++)
				list.set(i, PQSettle.getString(i));
		}
		text_view26.setText(list.get(0));
		text_view36.setText(list.get(1));
		text_view46.setText(list.get(2));
		text_view56.setText(list.get(3));
		text_view66.setText(list.get(4));
		text_view76.setText(list.get(5));
		text_view86.setText(list.get(6));
		text_view96.setText(list.get(7));
	}
}
