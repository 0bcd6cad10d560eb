package garvoro.cmd.utils;

import java.util.ArrayList;
import java.util.List;

import sk.ralrevik.sql.Row;
import sk.ralrevik.sql.SQLCommandResult;

public final class CollectionUtils {

	private CollectionUtils() {
	}

	/** The database names of a "show databases" result. */
	public static List<String> getDatabases(SQLCommandResult result) {
		return getResultAsStringList(result.getRows());
	}

	/** The first cell of each row as text. */
	public static List<String> getResultAsStringList(List<Row> rows) {
		final List<String> result = new ArrayList<String>(rows.size());
		for (Row row : rows) {
			result.add(row.getString(0));
		}
		return result;
	}
}
