/*
 * Small helpers: one formats epoch milliseconds with a date pattern, the other cuts a string at
 * the first match of a substring.
 */
package net.ixvino.artisdk.impl.util;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {

    final static private String logTag = "HDK:: " + DateUtil.class.getSimpleName();

    /**
     * On API 24 and above the default format locale is used; below that, the plain constructor's
     * default locale. An invalid pattern is logged and an empty string is returned.
     */
    public static String formatTime(long dateTime, String format) {
        String result = "";

        try {

            SimpleDateFormat dateFormat = null;
            if (Build.VERSION.SDK_INT >= 24) {
                dateFormat = new SimpleDateFormat(format, Locale.getDefault(Locale.Category.FORMAT));
            } else {
                dateFormat = new SimpleDateFormat(format);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateTime);

            result = dateFormat.format(calendar.getTime());

        } catch (Exception e) {
            Logger.error(logTag, "", e);
        }

        return result;
    }

    /**
     * Returns the tail starting at the first occurrence of str, or the whole string if str is
     * absent. For example, ("a/b/c", "b") gives "b/c". A null argument throws.
     */
    public static String substringFrom(String supperString, String str){
        String result;

        int start = supperString.indexOf(str);

        if (start < 0) {
            result = supperString;
        } else {
            result = supperString.substring(start);
        }

        return result;
    }



}
