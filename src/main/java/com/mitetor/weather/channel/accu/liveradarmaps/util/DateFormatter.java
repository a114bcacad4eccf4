/*
 * Formats instants as text in a zone with a fixed UTC offset, using Joda-Time patterns or styles.
 * Every method catches exceptions, logs them and returns an empty string instead of throwing. The
 * localized variants take the locale from the context's configuration. formatUserDate follows the
 * DATE_FORMAT preference, or the system date setting when that preference is unset. formatFullDate
 * combines formatMillis and formatUserDate.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormatter {

    /**
     * The offset is in milliseconds: 3600000 gives a fixed UTC+01:00 zone with no daylight saving.
     * A bad pattern or an out-of-range offset returns "".
     */
    public static String formatMillis(long inputMillis, int offsetMillis, String format) {
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(format);
            DateTimeZone zone = DateTimeZone.forOffsetMillis(offsetMillis);
            DateTime date = new DateTime(inputMillis, zone);
            return formatter.print(date);
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Same as formatMillis, but for the current time.
     */
    public static String formatNow(int offsetMillis, String format) {
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(format);
            DateTimeZone zone = DateTimeZone.forOffsetMillis(offsetMillis);
            DateTime date = new DateTime(System.currentTimeMillis(), zone);
            return formatter.print(date);
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Prefixes the abbreviated weekday and ", " unless the user's date text already begins with
     * that weekday, so the day is not shown twice. If formatUserDate fails, the result is just the
     * weekday followed by a comma.
     */
    public static String formatFullDate(Context context, int offsetMillis) {
        StringBuilder fullDate = new StringBuilder();
        String dayOfWeek = DateFormatter.formatMillis(System.currentTimeMillis(), offsetMillis, "EEE");
        String dateOfMonth = DateFormatter.formatUserDate(context, System.currentTimeMillis(), offsetMillis);
        if (!dateOfMonth.startsWith(dayOfWeek)) {
            fullDate.append(dayOfWeek).append(", ");
        }
        fullDate.append(dateOfMonth);
        return fullDate.toString().trim();
    }

    public static String formatLongDate(long inputMillis, int offsetMillis, Context context) {
        try {
            Locale locale;
            // From API 24 the configuration holds a locale list and the first entry is used. Older
            // versions only have the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            DateTimeZone zone = DateTimeZone.forOffsetMillis(offsetMillis);
            DateTime date = new DateTime(inputMillis, zone);
            // Joda's long date style, localized, so the order and month names follow the locale.
            DateTimeFormatter format = DateTimeFormat.longDate().withLocale(locale);
            return format.print(date);
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    public static String formatMillisLocalized(long inputMillis, int offsetMillis, String format, Context context) {
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            DateTimeFormatter formatter = DateTimeFormat.forPattern(format).withLocale(locale);
            DateTimeZone zone = DateTimeZone.forOffsetMillis(offsetMillis);
            DateTime date = new DateTime(inputMillis, zone);
            return formatter.print(date);
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * "M-" means a medium-style date with no time part. The current instant is printed in the
     * default time zone, because this method takes no offset.
     */
    public static String formatDefaultDate(Context context) {
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            long now = Calendar.getInstance().getTime().getTime();
            DateTimeFormatter formatter = DateTimeFormat.forStyle("M-").withLocale(locale);
            return formatter.print(now);
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Same as formatMillisLocalized, but for the current instant in the default time zone.
     */
    public static String formatNowWithPattern(Context context, String format) {
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            long now = Calendar.getInstance().getTime().getTime();
            DateTimeFormatter formatter = DateTimeFormat.forPattern(format).withLocale(locale);
            return formatter.print(now);
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * An empty or "SYSTEM_DATE_FORMAT" preference falls back to the device's date format setting,
     * read as a SimpleDateFormat pattern. If that setting is empty, the context's medium date
     * format is used. Any other stored value is used as a Joda pattern.
     */
    public static String formatUserDate(Context context, long inputMillis, int offsetMillis) {
        try {
            DateTimeZone zone = DateTimeZone.forOffsetMillis(offsetMillis);
            DateTime date = new DateTime(inputMillis, zone);
            String dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                String systemDateFormatString = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
                java.text.DateFormat format;
                if (!TextUtils.isEmpty(systemDateFormatString))
                    format = new SimpleDateFormat(systemDateFormatString);
                else
                    format = DateFormat.getMediumDateFormat(context.getApplicationContext());
                // Without this, the java.text formatter would use the device zone instead of the
                // requested offset.
                format.setTimeZone(zone.toTimeZone());
                return format.format(date.getMillis()).trim();
            }
            DateTimeFormatter formatter = DateTimeFormat.forPattern(dateFormat);
            return formatter.print(date);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }
}
