/*
 * Builds fragments of a CREATE TABLE statement from wizard data. It appends either one column
 * definition or one trailing constraint clause to a StringBuilder the caller shares across calls.
 * It also prefixes a query with EXPLAIN.
 */
package garvoro.cmd.utils;

import java.util.List;

import garvoro.cmd.sql.dom.Constraint;
import garvoro.cmd.sql.dom.CreateTableWzrdColumn;

import sk.ralrevik.utils.StringUtils;

public final class SQLStringUtils {

	private SQLStringUtils() {
	}

	/** appends e.g. `price` DECIMAL(10,2) UNSIGNED NOT NULL DEFAULT '0' */
	public static void appendColDef(StringBuilder sb, CreateTableWzrdColumn col) {
		sb.append("`").append(col.getName().trim()).append("` ").append(col.getType());
		// A non-empty length wins over the int size. For example, INT with an empty length and int
		// size 11 gives INT(11), and DECIMAL with length 10 and precision 2 gives DECIMAL(10,2).
		String len = StringUtils.isNullOrEmtpyString(col.getLength()) ? col.getIntSize() : col.getLength();
		if (!StringUtils.isNullOrEmtpyString(len)) {
			sb.append("(").append(len.trim());
			if (!StringUtils.isNullOrEmtpyString(col.getPrecision())) sb.append(",").append(col.getPrecision());
			sb.append(")");
		}
		// "_" is the placeholder for no attribute, so it adds nothing.
		if (!StringUtils.isNullOrEmtpyString(col.getAttribute()) && !"_".equals(col.getAttribute())) {
			sb.append(" ").append(col.getAttribute());
		}
		if (col.isNotNull()) sb.append(" NOT NULL");
		String def = col.getDefault();
		if (!StringUtils.isNullOrEmtpyString(def)) {
			sb.append(" DEFAULT ");
			// Values already starting with a quote, NULL in any case, and values starting with
			// CURRENT_TIMESTAMP are written as given. Anything else is quoted, with backslashes
			// and single quotes escaped by a backslash; for example, it's becomes 'it\'s'.
			if (def.startsWith("'") || "NULL".equalsIgnoreCase(def) || def.toUpperCase().startsWith("CURRENT_TIMESTAMP")) {
				sb.append(def);
			} else {
				sb.append("'").append(def.replace("\\", "\\\\").replace("'", "\\'")).append("'");
			}
		}
	}

	/** appends e.g. , UNIQUE (`a`, `b`) - it follows the column definitions */
	public static void appendConstraint(StringBuilder sb, Constraint constraint) {
		sb.append(", ").append(constraint.getKind()).append(" (");
		List<String> cols = constraint.getColumns();
		for (int i = 0; i < cols.size(); i++) {
			if (i != 0) sb.append(", ");
			sb.append("`").append(cols.get(i)).append("`");
		}
		// Each constraint ends with a newline after its closing parenthesis.
		sb.append(")").append("\n");
	}

	public static String getExplainSql(String sql) {
		return "explain " + sql;
	}
}
