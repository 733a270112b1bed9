package info.cd120.module_hx.im.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dates shown in lists and dates sent by the server, both in the device's time zone.
 */
public class DateUtils {
    /** The server's date strings, e.g. "2020-05-01 08:30:00". */
    public static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DEF_FORMAT = "yyyy-MM-dd HH:mm";

    /** Millisecond time as "yyyy-MM-dd HH:mm". */
    public static String getDefDateString(long time) {
        return new SimpleDateFormat(DEF_FORMAT, Locale.CHINA).format(time);
    }

    /** A server date string as milliseconds; 0 when it is null or not in SERVER_FORMAT. */
    public static long dateToStamp(String date) {
        if (date == null) return 0;
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
