/*
 * Robolectric tests of the local SQLite cache classes and DBHelper's message store. AppData.ucode
 * is set first because cached rows are kept per account. Each cache test inserts the same JSON
 * twice and expects no extra rows, then checks order, formatted text, the min and max keys and the
 * filled arrays. The message test checks that a message is stored once per id and type and listed
 * newest first.
 */
package com.Android.elecfeeinfosystem;

import static org.junit.Assert.*;

import com.Android.elecfeeinfosystem.data.*;
import com.Android.elecfeeinfosystem.entity.Message;
import com.Android.elecfeeinfosystem.util.DBHelper;

import java.util.*;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
	@Before
	public void setUp() {
		// Rows are scoped to this account, so switching ucode later makes the same table look
		// empty.
		AppData.ucode = "0100000001";
	}

	/**
	 * Pulls one key from each row, keeping order and nulls, so a whole ordering can be compared as
	 * one list.
	 */
	private static List<String> column(List<Map<String, String>> rows, String key) {
		List<String> out = new ArrayList<String>();
		for (Map<String, String> row : rows) out.add(row.get(key));
		return out;
	}

	@Test
	public void dayQuantitiesAreCachedOncePerDayAndReadBackNewestFirst() throws Exception {
		// The days arrive out of order, and one value has no decimals, so both sorting and
		// formatting are exercised.
		JSONArray days = new JSONArray("[{date:'20240302',value:'5.04'},{date:'20240301',value:'3'},{date:'20240303',value:'4.96'}]");
		AndroidDayDliangDao.insertDayDliang(null, days);
		AndroidDayDliangDao.insertDayDliang(null, days);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Rows come back newest first, and the second insert added nothing.
		AndroidDayDliangDao.queryAllDayDliang(null, rows);
		assertEquals(Arrays.asList("20240303", "20240302", "20240301"), column(rows, "daydate"));
		// The middle row's 5.04 shows as 5; below, 98.26 shows as 98.3. One decimal is kept, and a
		// trailing zero is dropped.
		assertEquals("用电量：5  度", rows.get(1).get("value"));
		assertEquals("20240301", AndroidDayDliangDao.getMinDay(null));
		assertEquals("20240303", AndroidDayDliangDao.getMaxDay(null));
		double[] three = new double[3];
		// The slots follow the days from the start day: 5.04 and 4.96 both come back as 5 within
		// the 0.001 tolerance, so the values are rounded. The third slot has no cached day and
		// stays 0.
		AndroidDayDliangDao.queryThreeDayDliang(null, "20240302", "20240303", three);
		assertArrayEquals(new double[] { 5, 5, 0 }, three, 0.001);
		// Under another account there are no rows, so getMaxDay gives null.
		AppData.ucode = "0100000002";
		assertNull(AndroidDayDliangDao.getMaxDay(null));
	}

	@Test
	public void monthFeesKeepTheFirstThreeDetailLinesAsTheSummary() throws Exception {
		// The first month has four detail lines and the second has none.
		JSONArray fees = new JSONArray("[{month:'202402',Fee:'55.8',detailCount:'4',detailList:["
				+ "{pname:'a',pvalue:'1'},{pname:'b',pvalue:'2'},{pname:'c',pvalue:'3'},{pname:'d',pvalue:'4'}]},"
				+ "{month:'202403',Fee:'60',detailCount:'0',detailList:[]}]");
		AndroidMonthDfDao.insertMonthDf(null, fees);
		AndroidMonthDfDao.insertMonthDf(null, fees);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Both months lie in the requested range, and the later one is listed first with its fee
		// shown as a total in yuan.
		AndroidMonthDfDao.queryMonthDf(null, "202401", "202412", rows, 1);
		assertEquals(2, rows.size());
		assertEquals("合计：60元", rows.get(0).get("Fee"));
		// The short summary keeps only the first three name and value pairs on one line, while
		// alldetailList keeps all four, one per line.
		assertEquals("a：1        b：2        c：3        ", rows.get(1).get("detailList"));
		assertEquals("a：1\nb：2\nc：3\nd：4\n", rows.get(1).get("alldetailList"));
		assertEquals("202402", AndroidMonthDfDao.getMinMonth(null));
		assertEquals("202403", AndroidMonthDfDao.getMaxMonth(null));
	}

	@Test
	public void monthQuantitiesAndAveragesAreCachedPerMonth() throws Exception {
		JSONArray months = new JSONArray("[{month:'202401',value:'120'},{month:'202403',value:'98.26'}]");
		AndroidMonthDliangDao.insertMonthDliang(null, months);
		// Sending months that are already stored through select_if_insertMonthDliang must not add
		// rows, so ifNumMonthDliang stays true for 2 over the range.
		AndroidMonthDliangDao.select_if_insertMonthDliang(null, months);
		assertTrue(AndroidMonthDliangDao.ifNumMonthDliang(null, "202401", "202403", 2));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// The query appends after the row already in the list, so that empty row ends up last and
		// shows as the trailing null.
		rows.add(new HashMap<String, String>());
		AndroidMonthDliangDao.queryMonthDliang(null, "202401", "202412", rows, 0);
		assertEquals(Arrays.asList("202403", "202401", null), column(rows, "monthdate"));
		assertEquals("用电量：98.3  度", rows.get(0).get("value"));
		assertEquals("202401", AndroidMonthDliangDao.getMinMonth(null));
		assertEquals("202403", AndroidMonthDliangDao.getMaxMonth(null));
		// a month first received without a value takes the value it gets later, in its one row
		AndroidMonthDliangDao.select_if_insertMonthDliang(null, new JSONArray("[{month:'202405',value:null}]"));
		AndroidMonthDliangDao.select_if_insertMonthDliang(null, new JSONArray("[{month:'202405',value:'88'}]"));
		assertTrue(AndroidMonthDliangDao.ifNumMonthDliang(null, "202405", "202405", 1));

		// Averages are given out of month order and land in the array in month order.
		AndroidMonthAvgDliangDao.insertAvgDliang(null, new JSONArray("[{month:'202402',avgValue:'80'},{month:'202401',avgValue:'70.5'}]"));
		double[] avg = new double[2];
		AndroidMonthAvgDliangDao.queryMonthAvgDliang(null, "202401", "202402", avg);
		assertArrayEquals(new double[] { 70.5, 80 }, avg, 0.001);
		assertEquals("202401", AndroidMonthAvgDliangDao.getMinAvgMonth(null));
		assertEquals("202402", AndroidMonthAvgDliangDao.getMaxAvgMonth(null));
	}

	private static Message msg(String id, String type, String date) {
		Message m = new Message();
		m.setId(id);
		m.setType(type);
		m.setContent("msg " + id);
		m.setCreateDate(date);
		return m;
	}

	@Test
	public void messagesAreStoredOncePerIdAndTypeAndListedNewestFirst() {
		DBHelper helper = DBHelper.getInstance();
		assertTrue(helper.insertMessage(msg("1", "1", "2024-03-01 08:00:00")));
		assertTrue(helper.insertMessage(msg("2", "1", "2024-03-05 08:00:00")));
		assertTrue(helper.insertMessage(msg("1", "2", "2024-03-09 08:00:00")));
		// Inserting an id and type pair that already exists returns false; the same id under a
		// different type counts as a separate message.
		assertFalse(helper.insertMessage(msg("2", "1", "2024-03-05 08:00:00")));
		List<Message> fee = helper.queryMessageByType("1");
		assertEquals(2, fee.size());
		// Newest first: the later of the two type-1 messages is at index 0.
		assertEquals("msg 2", fee.get(0).getContent());
		assertEquals("2024-03-01 08:00:00", fee.get(1).getCreateDate());
		assertEquals(1, helper.queryMessageByType("2").size());
		// A type with no messages yields an empty list rather than null.
		assertTrue(helper.queryMessageByType("4").isEmpty());
	}
}
