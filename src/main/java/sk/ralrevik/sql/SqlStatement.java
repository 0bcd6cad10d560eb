/*
 * Holds the settings for a single-table SELECT (table name, a free WHERE condition, per-column
 * sort states, limit values and column settings) and turns them into one SQL string in getSql.
 * Sorts live in a map keyed by column name. addSort and removeSort step a column's sort type
 * forward or back, and only entries whose type is not NONE reach the ORDER BY clause, ordered by
 * ColumnSort's own comparison. A LIMIT written at the end of the condition is cut out and placed
 * after ORDER BY so the clauses stay in SQL order.
 */
package sk.ralrevik.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sk.ralrevik.table.Column;
import sk.ralrevik.utils.StringUtils;

public class SqlStatement implements ISqlStatement {

    /**
     * Matches a LIMIT clause only at the very end of the condition, case-insensitive, in the forms
     * "limit 10", "limit 10, 20" or "limit 10 offset 20", with trailing whitespace allowed; the
     * word boundary keeps text such as "nolimit 5" from matching.
     */
    private static final Pattern LIMIT_CLAUSE = Pattern.compile("(?i)\\blimit\\s+\\d+(\\s*,\\s*\\d+|\\s+offset\\s+\\d+)?\\s*$");

    private String tableName;
    /**
     * Sort state per column name; entries stay in the map after their type steps back to NONE, so
     * hasSort and getOrderedSorts filter on the type rather than on presence.
     */
    private Map<String, ColumnSort> sorts = new HashMap<String, ColumnSort>();
    private int limitFrom;
    private int limitHowMany;
    private boolean keepColSettings;
    private Map<String, Column> columnsMap = new HashMap<String, Column>();

    private String condition;
    private String encoding;


    public SqlStatement() {

    }

    public SqlStatement(String tableName) {
        this();
        this.tableName = tableName;
    }

    public String getTableName() {
        return this.tableName;

    }

    /**
     * The first call for a column adds it with order number size + 1, so with two columns already
     * present the new one gets 3; later calls only advance its sort type and keep its order
     * number.
     */
    public void addSort(String colName) {
        final ColumnSort colSort = sorts.get(colName);
        if (colSort != null) {
            colSort.nextSortType();
            sorts.put(colName, colSort);
        } else {
            final ColumnSort newColumnSort = new ColumnSort(colName, getSortSize() + 1);
            sorts.put(colName, newColumnSort);
        }
    }

    public boolean hasSort() {
        if (getSortSize() > 0) {
            for (ColumnSort columnSort : getSorts().values()) {
                if (!(ColumnSort.SortType.NONE.equals(columnSort.getSortType()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Steps the sort type back instead of removing the entry, so the column keeps its order
     * number; unknown columns are ignored.
     */
    public void removeSort(String colName) {
        final ColumnSort sort = sorts.get(colName);
        if (sort != null) {
            sort.previousSortType();
        }
    }

    public ColumnSort getSortColumn(String colName) {
        return this.sorts.get(colName);
    }

    public ColumnSort.SortType getSortForColumn(String columnName) {
        final ColumnSort columnSort = sorts.get(columnName);
        if (columnSort != null) {
            return columnSort.getSortType();
        }
        return ColumnSort.SortType.NONE;
    }

    /**
     * Null-safe because setSorts may store a null map; counts entries of every sort type, NONE
     * included.
     */
    public int getSortSize() {
        return sorts == null ? 0 : sorts.size();
    }

    public Map<String, ColumnSort> getSorts() {
        return sorts;
    }

    /**
     * Builds a new list of the active sorts only, ordered by ColumnSort's natural ordering, since
     * the hash map itself gives no order.
     */
    public List<ColumnSort> getOrderedSorts() {
        final List<ColumnSort> result = new ArrayList<ColumnSort>();
        for (ColumnSort sort : sorts.values()) {
            if (!ColumnSort.SortType.NONE.equals(sort.getSortType())) {
                result.add(sort);
            }
        }
        Collections.sort(result);
        return result;
    }

    public int getLimitFrom() {
        return limitFrom;
    }

    public void setLimitFrom(int limitFrom) {
        this.limitFrom = limitFrom;
    }

    public int getLimitHowMany() {
        return limitHowMany;
    }

    public void setLimitHowMany(int limitHowMany) {
        this.limitHowMany = limitHowMany;
    }

    @Override
    public String getEncoding() {
        return encoding;
    }

    @Override
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getCondition() {
        return this.condition;
    }

    public void setCondition(String cond) {
        this.condition = cond;
    }

    @Override
    public boolean isKeepColSettings() {
        return this.keepColSettings;
    }

    public void setKeepColSettings(boolean keepColSettings) {
        this.keepColSettings = keepColSettings;
    }

    @Override
    public Map<String, Column> getColumnsMap() {
        return this.columnsMap;
    }

    public void setColumnsMap(Map<String, Column> columnsMap) {
        this.columnsMap = columnsMap;
    }

    @Override
    public List<String> getSql() {
        final StringBuilder sb = new StringBuilder();
        sb.append("select".toUpperCase()).append(" ").append("*").append(" ");
        sb.append("from".toUpperCase()).append(" ");
        sb.append(quoteIdentifier(getTableName())).append(" ");

        // a limit clause ending the condition is moved behind the order by part
        int index = -1;
        String limitPart = null;
        if (!StringUtils.isNullOrEmtpyString(this.condition)) {
            final Matcher limit = LIMIT_CLAUSE.matcher(this.condition);
            // Example: condition "id > 5 LIMIT 10, 20" gives index 7, so WHERE gets "id > 5 " and
            // limitPart "LIMIT 10, 20" goes after ORDER BY; index stays -1 when the condition is
            // blank or has no trailing limit.
            index = limit.find() ? limit.start() : -1;
            if (index >= 0) {
                limitPart = this.condition.substring(index, this.condition.length());
                sb.append("where").append(" ").append(this.condition.substring(0, index)).append(" ");
            } else {
                sb.append("where").append(" ").append(this.condition).append(" ");
            }
        }

        if (hasSort()) {
            sb.append("order by").append(" ");

            List<ColumnSort> sorts = getOrderedSorts();

            for (int i = 0; i < getOrderedSorts().size(); i++) {
                ColumnSort sort = sorts.get(i);
                if (i > 0) {
                    sb.append(",").append(" ");
                }
                sb.append(quoteIdentifier(sort.getName())).append(" ").append(sort.getSortType());
            }
        }
        // The limit fields are used only when the condition is blank, and only with limitFrom
        // non-negative and limitHowMany non-zero; a condition without its own trailing LIMIT
        // yields no LIMIT clause at all.
        if (index >= 0) {
            sb.append(" ").append(limitPart);
        } else {
            if (StringUtils.isNullOrEmtpyString(this.condition)) {
                if (getLimitFrom() >= 0 && getLimitHowMany() != 0) {
                    sb.append(" ").append(SQLUtils.sqlLimitSql(getLimitFrom(), getLimitHowMany()));
                }
            }
        }

        List<String> result = new ArrayList<String>();
        // Runs of whitespace, such as the double spaces left between clauses, collapse to single
        // spaces and the ends are trimmed; the list holds exactly one statement.
        result.add(StringUtils.trimTextFromWhiteSpaces(sb.toString()));
        return result;
    }

    /**
     * Wraps a name in backticks and doubles any backtick inside it, e.g. a`b becomes `a``b`; a
     * null name becomes `null` through String.valueOf.
     */
    private static String quoteIdentifier(String name) {
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }

	@Override
	public void setSqlString(String sqlString) {
		// SQL for this type is built only from its fields in getSql, so setting a raw SQL string
		// is refused with IllegalArgumentException.
		throw new IllegalArgumentException("this method should be not called for this class");
	}

    public void setSorts(Map<String, ColumnSort> sorts) {
        this.sorts = sorts;
    }

    public void setTable(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Drops every sort except the named column's, which is kept after resetOrder; with a null or
     * unknown name the map ends up empty.
     */
    public void clearSorts(String columnName) {
        final ColumnSort sort = getSortColumn(columnName);
        sorts.clear();
        if (sort != null && columnName != null) {
            sort.resetOrder();
            sorts.put(columnName, sort);
        }
    }

}
