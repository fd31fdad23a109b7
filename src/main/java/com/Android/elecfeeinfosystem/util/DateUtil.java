/*
 * Builds and shifts date strings for the rest of the app, formatting through SimpleDateFormat in
 * the device's default locale and time zone. The no-argument methods read the current clock and
 * return compact yyyyMM or yyyyMMdd strings, or a yyyy-MM-dd HH:mm:ss stamp. The parsing methods
 * take those compact strings, move them with Calendar.add and format them back in the same
 * pattern, so one method's output can be passed to another. The two text methods insert the
 * Chinese year, month and day characters at fixed string positions.
 */
package com.Android.elecfeeinfosystem.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    // 获得年月
    public static String getMonth() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
        String month = formatter.format(c.getTime());
        return month;
    }

    // 获得年月日
    public static String getDay() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String day = formatter.format(c.getTime());
        // Also prints the value to standard output before returning it.
        System.out.println(day);
        return day;
    }

    public static String getDateTime() {
        DateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dtFormat.format(new Date());
    }

    public static String getTop12Month() {
        Calendar c = Calendar.getInstance();
        // Calendar.add carries into the year field, so the result is the same month one year
        // earlier.
        c.add(Calendar.MONTH, -12);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
        String month = formatter.format(c.getTime());
        return month;
    }

    // 获得上一双月数
    public static String getDoubleMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // Date.getMonth is zero-based, so an even value here means an odd calendar month. A date
        // in the third month gives 2 and steps back to the second month, while a date in the
        // fourth month gives 3 and stays. In the first month it gives 0 and moves to the last
        // month of the previous year.
        int month = calendar.getTime().getMonth();
        // 如果是单月则月份减1
        if (month % 2 == 0) {
            calendar.add(Calendar.MONTH, -1);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
        String doubleMonth = formatter.format(calendar.getTime());
        return doubleMonth;
    }

    // 获得当月第一天
    public static String getMonthFirstDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return formatter.format(calendar.getTime());
    }

    // 获得当月最后一天
    public static String getMonthLastDay() {
        Calendar calendar = Calendar.getInstance();
        // getActualMaximum follows the current month's real length, including February in leap
        // years, so the result is always that month's last date.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return formatter.format(calendar.getTime());
    }

    // 由"yyyyMM“月份加一个月
    public static String getMonthPlusOneMonth(String monthstr)
            throws ParseException {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMM");
        Date d = sf.parse(monthstr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        // Parsing, adding and then formatting with the same pattern lets Calendar carry month 12
        // over into month 01 of the next year.
        calendar.add(Calendar.MONTH, 1);
        return sf.format(calendar.getTime());
    }

    /**
     * 从月份初始时间
     *
     * @param monthstr
     * @return
     * @throws ParseException
     */
    public static Date ParseDate(String monthstr) throws ParseException {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        // Appending 01 and parsing as yyyyMMdd gives midnight on the first day of the given yyyyMM
        // month.
        Date d = sf.parse(monthstr + "01");
        return d;
    }

    /**
     * 加一天，减一天
     *
     * @param daystr
     * @param daynum
     * @return
     * @throws ParseException
     */
    public static String getDayPlusOrSubtract(String daystr, int daynum)
            throws ParseException {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        Date d = sf.parse(daystr);
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(d);
        // daynum may be negative, and adding to DAY_OF_MONTH carries across month and year
        // boundaries.
        calendar.add(Calendar.DAY_OF_MONTH, daynum);
        return sf.format(calendar.getTime());
    }

    /**
     * 月份加月
     *
     * @param monthstr
     * @return
     * @throws ParseException
     */
    public static String getMonthPlusMonth(String monthstr, int plusMonth)
            throws ParseException {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMM");
        Date d = sf.parse(monthstr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(Calendar.MONTH, plusMonth);
        return sf.format(calendar.getTime());
    }


    // 由"yyyyMM“月份减一个月
    public static String getMonthSubtractOneMonth(String monthstr)
            throws ParseException {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMM");
        Date d = sf.parse(monthstr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(Calendar.MONTH, -1);
        return sf.format(calendar.getTime());
    }

    // 由"yyyyMM“月份加上给定月数（减月时传负数）
    public static String getMonthSubtractMonth(String monthstr, int subtractMonth)
            throws ParseException {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMM");
        Date d = sf.parse(monthstr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(Calendar.MONTH, subtractMonth);
        return sf.format(calendar.getTime());
    }

    /**
     * 月份文字表示
     *
     * @return
     */
    public static String getMothdateStr(String mothstr) {
        StringBuilder strbuilder = new StringBuilder(mothstr);
        // Index 4 falls right after the four year digits, so a six-digit yyyyMM value becomes
        // yyyy年MM月.
        strbuilder.insert(4, "年");
        strbuilder.append("月");
        return strbuilder.toString();
    }

    /**
     * 日文字表示
     *
     * @param daystr
     * @return
     */
    public static String getDaydateStr(String daystr) {
        StringBuilder strbuilder = new StringBuilder(daystr);
        strbuilder.insert(4, "年");
        // After the first insert the month digits sit at indexes 5 and 6, so index 7 is just past
        // them, turning an eight-digit yyyyMMdd value into yyyy年MM月dd日.
        strbuilder.insert(7, "月");
        strbuilder.append("日");
        return strbuilder.toString();
    }
}
