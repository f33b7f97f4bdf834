/*
 * Date and time helpers: splitting a millisecond duration into day, hour, minute and second
 * fields; mapping a weekday number to a Chinese weekday name; and computing a reminder moment from
 * an event time. The reminder overload that takes a string parses it and passes on to the one
 * taking epoch milliseconds. That overload picks one of nine fixed offsets by index and works out
 * the result in the GMT+8 zone.
 */
package tech.belrovik.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("ALL")
public class DateTimeUtil
{
    /**
     * Splits ms by repeated division. For example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1
     * second, returned as "01 01 01 01". Each field is padded to at least two digits; a day count
     * above 99 simply gets more digits.
     */
    public static String formatTime(long ms)
    {
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        // dd is 86400000, which still fits in an int. The products with the long values below are
        // done in long arithmetic.
        int dd = hh * 24;

        long day = ms / dd;
        long hour = (ms - day * dd) / hh;
        long minute = (ms - day * dd - hour * hh) / mi;
        long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;

        String strDay = day < 10 ? "0" + day : "" + day;
        String strHour = hour < 10 ? "0" + hour : "" + hour;
        String strMinute = minute < 10 ? "0" + minute : "" + minute;
        String strSecond = second < 10 ? "0" + second : "" + second;
        String strMilliSecond = milliSecond < 10 ? "0" + milliSecond : "" + milliSecond;
        strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : "" + strMilliSecond;
        return strDay + " " + strHour + " " + strMinute + " " + strSecond;
    }

    /**
     * 输入星期编号返回星期字符串
     */
    public static String dayOfWeek(int index){

        // Index 1 is Sunday through 7 Saturday, matching Calendar.DAY_OF_WEEK numbering. Any other
        // index returns the empty string.
        String day="";
        switch (index){
            case 1:
                day="星期天";
                break;
            case 2:

                day="星期一";
                break;
            case 3:
                day="星期二";
                break;
            case 4:
                day="星期三";
                break;
            case 5:
                day="星期四";
                break;
            case 6:
                day="星期五";
                break;
            case 7:
                day="星期六";
                break;
        }
        return day;
    }

    /**
     * 获取提醒时间
     */
    public static final long getTime(String date,int index) throws Exception{
        // The input must match this pattern with the Chinese year, month and day markers.
        // Otherwise parse throws a ParseException to the caller. The text is read in the device's
        // default time zone, while the long overload reads fields in GMT+8.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
        Date d=sdf.parse(date);
        return getTime(d.getTime(),index);
    }
    /**
     * Returns the reminder time in epoch milliseconds for an event at date. An index outside 0..8
     * leaves c2 at the current time, so the call returns "now".
     */
    public static final long getTime(long date,int index) throws Exception{
        Calendar c1= Calendar.getInstance();
        // set() below overwrites year to second but not MILLISECOND, so the result keeps the
        // millisecond part of the current clock.
        Calendar c2=Calendar.getInstance();
        // Both calendars use GMT+8, so the fields copied from c1 and the fixed 18:00 below are
        // wall-clock times in that zone.
        c1.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        c2.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        c1.setTimeInMillis(date);
        // Index to offset: 0 at the event time; 1, 2 and 3 are 5, 15 and 30 minutes before; 4 and
        // 5 are 1 and 2 hours before; 6, 7 and 8 are 18:00 on the day 1, 2 or 7 days before.
        switch (index){
            case 0:
                c2.set(c1.get(Calendar.YEAR),
                        c1.get(Calendar.MONTH),
                        c1.get(Calendar.DATE),
                        c1.get(Calendar.HOUR_OF_DAY),
                        c1.get(Calendar.MINUTE),
                        c1.get(Calendar.SECOND)
                );
                break;
            case 1:
                // A negative minute value is normalised by the lenient Calendar. An event at 10:03
                // gives minute −2, which becomes 09:58.
                c2.set(c1.get(Calendar.YEAR),
                        c1.get(Calendar.MONTH),
                        c1.get(Calendar.DATE),
                        c1.get(Calendar.HOUR_OF_DAY),
                        c1.get(Calendar.MINUTE)-5,
                        c1.get(Calendar.SECOND)
                );
                break;
            case 2:
                c2.set(c1.get(Calendar.YEAR),
                        c1.get(Calendar.MONTH),
                        c1.get(Calendar.DATE),
                        c1.get(Calendar.HOUR_OF_DAY),
                        c1.get(Calendar.MINUTE)-15,
                        c1.get(Calendar.SECOND)
                );
                break;
            case 3:
                c2.set(c1.get(Calendar.YEAR),
                        c1.get(Calendar.MONTH),
                        c1.get(Calendar.DATE),
                        c1.get(Calendar.HOUR_OF_DAY),
                        c1.get(Calendar.MINUTE)-30,
                        c1.get(Calendar.SECOND)
                );
                break;
            case 4:
                c2.set(c1.get(Calendar.YEAR),
                        c1.get(Calendar.MONTH),
                        c1.get(Calendar.DATE),
                        c1.get(Calendar.HOUR_OF_DAY)-1,
                        c1.get(Calendar.MINUTE),
                        c1.get(Calendar.SECOND)
                );
                break;
            case 5:
                c2.set(c1.get(Calendar.YEAR),
                        c1.get(Calendar.MONTH),
                        c1.get(Calendar.DATE),
                        c1.get(Calendar.HOUR_OF_DAY)-2,
                        c1.get(Calendar.MINUTE),
                        c1.get(Calendar.SECOND)
                );
                break;
            case 6:
                // A day of 0 or below rolls back into the previous month. For example, DATE 1
                // minus 1 becomes the last day of the previous month at 18:00.
                c2.set(c1.get(Calendar.YEAR),
                        c1.get(Calendar.MONTH),
                        c1.get(Calendar.DATE)-1,
                        18,
                        0,
                        c1.get(Calendar.SECOND)
                );
                break;
            case 7:
                c2.set(c1.get(Calendar.YEAR),
                        c1.get(Calendar.MONTH),
                        c1.get(Calendar.DATE)-2,
                        18,
                        0,
                        c1.get(Calendar.SECOND)
                );
                break;
            case 8:
                c2.set(c1.get(Calendar.YEAR),
                        c1.get(Calendar.MONTH),
                        c1.get(Calendar.DATE)-7,
                        18,
                        0,
                        c1.get(Calendar.SECOND)
                );
                break;
        }
        return c2.getTimeInMillis();
    }
}
