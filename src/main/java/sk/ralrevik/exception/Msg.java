/*
 * Builds texts by filling "###" placeholders in order.
 */
package sk.ralrevik.exception;

public final class Msg {
	private static final String PLACEHOLDER = "###";

	private Msg() {
	}

	/** Fills each "###" of the pattern with the next argument. */
	public static String getMessage(String pattern, Object... args) {
		final StringBuilder sb = new StringBuilder();
		int from = 0;
		int ix;
		// Stops at whichever runs out first: spare arguments are dropped and spare placeholders
		// stay. E.g. "a###b###" with the one argument x gives "axb###".
		for (int i = 0; i < args.length && (ix = pattern.indexOf(PLACEHOLDER, from)) >= 0; i++) {
			sb.append(pattern, from, ix).append(args[i]);
			from = ix + PLACEHOLDER.length();
		}
		return sb.append(pattern.substring(from)).toString();
	}
}
