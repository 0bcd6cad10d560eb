package sk.ralrevik.utils;

public final class Utils {

	private Utils() {
	}

	/** false for null and for an empty text */
	public static boolean isNotNullValue(Object value) {
		return value != null && value.toString().length() > 0;
	}
}
