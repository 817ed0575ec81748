/*
 * Formats epoch milliseconds in the default time zone with China-locale patterns. A new
 * SimpleDateFormat is made on each call, so no formatter is shared between threads.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the pages show them.
 */
public class DateFormatUtils {

	public static String formatDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
	}

	public static String formatDateTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}

	public static String getToday() {
		return formatDate(System.currentTimeMillis());
	}
}
