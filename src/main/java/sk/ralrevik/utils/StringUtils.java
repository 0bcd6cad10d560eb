/*
 * Static string helpers for null-safe emptiness and equality checks, list and label formatting,
 * splitting delimited text into trimmed non-empty parts, collapsing whitespace and
 * case-insensitive substring filtering. isNullOrEmtpyString and trimTextFromWhiteSpaces are the
 * shared building blocks that the splitting and matching methods rely on.
 */
package sk.ralrevik.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public final class StringUtils {

        //Utility class;
        
	private StringUtils() {
	}

	/**
	 * Whitespace-only strings count as empty, e.g. "  " returns true.
	 */
	public static boolean isNullOrEmtpyString(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEqualString(String a1, String a2) {
		if (a1 == null && a2 == null) {
			return true;
		} else if (a1 == null || a2 == null) {
			return false;
		} else {
			return a1.equals(a2);
		}
	}

	public static boolean isNullOrEmptyCharArray(char a[]) {
		return a == null || a.length == 0;
	}

	public static List<String> arrayToStringList(Object[] stringElements) {
		final List<String> result = new ArrayList<String>();
		for (int i = 0; i < stringElements.length; i++) {
			final Object o = stringElements[i];
			if (o instanceof String) {
				result.add((String) o);
			} else {
				result.add(o.toString());
			}
		}
		return result;
	}

	/**
	 * For count 2 this yields "(2.)".
	 */
	public static String buildSortOrderLabel(int count) {
		final StringBuilder sb = new StringBuilder();
		sb.append("(").append(count).append(".").append(")");
		return sb.toString();
	}

	/**
	 * Turns zero-based indices into a one-based, comma-separated list, e.g. {0, 2} gives "1, 3";
	 * an empty array gives "".
	 */
	public static String indicesAsString(int[] indices) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < indices.length; ++i) {
			if (i != 0) {
				sb.append(",").append(" ");
			}
			sb.append(indices[i] + 1);
		}
		return sb.toString();
	}

	/**
	 * Each character of delim acts as a separator for StringTokenizer; parts are
	 * whitespace-collapsed and blank ones dropped, e.g. " a , ,b" with "," gives [a, b]. Text
	 * without the delimiter becomes a one-item list, or an empty list if blank; null text gives an
	 * immutable empty list.
	 */
	public static List<String> parseTextAndTrim(String text, String delim) {
		if (text == null) {
			return Collections.emptyList();
		}
		final List<String> result = new ArrayList<String>();
		if (delim != null && text.indexOf(delim) >= 0) {
			final StringTokenizer stringTokenizer = new StringTokenizer(text, delim);
			while (stringTokenizer.hasMoreTokens()) {
				addText(result, stringTokenizer.nextToken());
			}
		} else {
			addText(result, text);
		}
		return result;
	}

	private static void addText(List<String> result, String text) {
		String trimedText = trimTextFromWhiteSpaces(text);
		if (!isNullOrEmtpyString(trimedText)) {
			result.add(trimedText);
		}
	}

	/**
	 * Trims the ends and replaces each run of whitespace with one space, e.g. "  a \n b " gives "a
	 * b"; null stays null.
	 */
	public static String trimTextFromWhiteSpaces(String text) {
		return replaceWhiteSpacesWithReplacement(text, " ");
	}

	private static String replaceWhiteSpacesWithReplacement(String text, String replacement) {
		if (text != null) {
			text = text.trim();
			return text.replaceAll("\\s+", replacement);
		} else {
			return null;
		}
	}

	public static List<String> filter(List<String> texts, String pattern) {
		final List<String> result = new ArrayList<String>();
		for (String text : texts) {
			if (matchText(text, pattern)) {
				result.add(text);
			}
		}
		return result;
	}

	/**
	 * Returns the text itself when it matches, otherwise null.
	 */
	public static String filter(String text, String pattern) {
		if (matchText(text, pattern)) {
			return text;
		} else {
			return null;
		}
	}

	/**
	 * A blank pattern matches everything; otherwise this is a case-insensitive substring test, so
	 * "Name" matches pattern "AM".
	 */
	public static boolean matchText(String text, String pattern) {
		if (isNullOrEmtpyString(pattern)) {
			return true;
		}

		if (text.toLowerCase().indexOf(pattern.toLowerCase()) >= 0) {
			return true;
		}

		return false;
	}

}
