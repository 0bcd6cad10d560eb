/*
 * Offers completions from a fixed list of SQL keywords. Every keyword that starts with the
 * lower-cased word before the caret goes into a sorted map, with the keyword as both the shown and
 * the inserted text. The connection argument is not used.
 */
package garvoro.cmd.is;

import java.util.Map;
import java.util.TreeMap;

import sk.ralrevik.sql.ConnectionObject;

/**
 * Suggests SQL keywords starting with the typed word
 */
public class ACMockProvider implements IACItemProvider {
	private static final String[] WORDS = { "select", "from", "where", "insert", "into", "values", "update", "set",
			"delete", "create", "alter", "drop", "truncate", "rename", "table", "database", "index", "view", "show",
			"tables", "databases", "describe", "explain", "use", "join", "inner", "left", "right", "outer", "on",
			"group", "order", "by", "having", "limit", "distinct", "and", "or", "not", "null", "like", "between",
			"union", "as", "asc", "desc", "count", "primary", "key", "default" };

	@Override
	public Map<String, String> getSuggestionsAsMap(ACSuggestionInput input, ConnectionObject co) {
		// A TreeMap keeps suggestions in alphabetical order. For example, the prefix "de" gives
		// default, delete, desc, describe.
		Map<String, String> ret = new TreeMap<String, String>();
		// A null word returns an empty map.
		if (input.getWord() != null) {
			String prefix = input.getWord().toLowerCase();
			for (String w : WORDS) {
				if (w.startsWith(prefix)) {
					ret.put(w, w);
				}
			}
		}
		return ret;
	}
}
