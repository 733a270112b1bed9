package info.cd120.module_hx.im.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dates shown in lists and dates sent by the server, both in the device's time zone.
 */
public class DateUtils {
    /** Millisecond time as "yyyy-MM-dd HH:mm". */
    public static String getDefDateString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(time);
    }

    /** A server date such as "2020-05-01 08:30:00" in milliseconds; 0 if it is not in that form. */
    public static long dateToStamp(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
