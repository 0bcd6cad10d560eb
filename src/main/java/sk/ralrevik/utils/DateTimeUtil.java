/*
 * Formats a duration in milliseconds as hours:minutes:seconds.millis, with no 24-hour limit on the
 * hours.
 */
package sk.ralrevik.utils;

public final class DateTimeUtil {

	private DateTimeUtil() {
	}

	/** e.g. 3723004 -> "1:02:03.004" */
	public static String convertFromMilis(long millis) {
		return String.format("%d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
	}
}
