/*
 * Builds MySQL-dialect SQL text and turns JDBC result rows into typed Row objects for table
 * browsing and editing. processMetaData gives each result column a Java class, and getOneRowFromRs
 * uses that class to pick the ResultSet getter. The insert, update and delete builders later turn
 * those values back into quoted literals, and they write formatted dates and BIT literals back
 * into the Row itself. Identifiers are wrapped in backticks, and quoted values pass through
 * escapeValue. Classifier methods judge a statement only by its lowercased leading keyword, plus a
 * substring search for some keywords.
 */
package sk.ralrevik.sql;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.clazzez.IValueToStringTransformer;
import sk.ralrevik.sql.clazzez.ValueTransformerFactory;
import sk.ralrevik.table.Column;
import sk.ralrevik.utils.StringUtils;
import sk.ralrevik.utils.Utils;

/**
 * Holds only stateless helpers, and its private constructor stops instantiation.
 */
public final class SQLUtils {
	/**
	 * Sets the largest number of rows one getChunkValues call reads and writes into a single
	 * multi-row insert value list.
	 */
	public static final int	CHUNK_SIZE	= 5000;
	
	private SQLUtils() {
			
	}
	
	private static SQLCommandResult executeSQLCommand(final SQLCommand coc) throws GarvoRoException {
		return coc.execute(); 
	}
	
	/**
	 * Doubles backslashes first, then puts a backslash before each apostrophe, so the added
	 * backslashes are not doubled again; a'b\c becomes a\'b\\c. String.valueOf turns null into the
	 * text null.
	 */
	private static String escapeValue(final Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/**
	 * The ConnectionObject is marked only after execute returns, so a thrown GarvoRoException
	 * leaves the mark as it was.
	 */
	public static SQLCommandResult changeDb(final ConnectionObject co, final String dbName) throws GarvoRoException {
		final SQLCommand coc = new SQLCommand(sqlChangeDb(dbName), co);
		final SQLCommandResult res = executeSQLCommand(coc);
		co.setDatabaseMarked(dbName, true);
		return res;
	}
	
	/**
	 * For the name shop this yields use `shop`; the name is appended exactly as given.
	 */
	public static String sqlChangeDb(final String dbName) {
		final StringBuilder sqlChangeDb = new StringBuilder("use").append(" ");
		sqlChangeDb.append("`").append(dbName).append("`");
		return sqlChangeDb.toString();
	}
	
	public static String sqlDropDbSql(final String name) {
		final StringBuilder sqlDropDb = new StringBuilder("drop").append(" ");
		sqlDropDb.append("database").append(" ");
		sqlDropDb.append("`").append(name).append("`");
		return sqlDropDb.toString();
	}
	
	public static String sqlDropTbSql(final String name) {
		final StringBuilder drTbQ = new StringBuilder("drop").append(" ").append("table").append(" ");
		drTbQ.append("`").append(name).append("`");
		return drTbQ.toString();
	}
	
	public static String sqlShowTbSts() {
		return "show table status";
	}
	
	public static SQLCommandResult showDatabases(final ConnectionObject co) throws GarvoRoException

	{
		return executeSQLCommand(new SQLCommand("show databases", co));
	}
	
	public static SQLCommandResult showTables(final ConnectionObject co) throws GarvoRoException {
		return executeSQLCommand(new SQLCommand("show tables", co));
	}
	
	public static SQLCommandResult showCharacterSet(final ConnectionObject co) throws GarvoRoException {
		return executeSQLCommand(new SQLCommand("SHOW CHARACTER SET", co));
	}
	
	/**
	 * Writes the offset before the row count, the reverse of the parameter order; offset 20 with
	 * 10 rows gives limit 20,10.
	 */
	public static String sqlLimitSql(final int offset, final int rowsPerPage) {
		final StringBuilder sqlLimit = new StringBuilder();
		sqlLimit.append("limit").append(" ").append(offset);
		sqlLimit.append(",").append(rowsPerPage);
		return sqlLimit.toString();
	}
	
	/**
	 * Takes the column list and the input encoding from the command result and passes them on.
	 */
	public static Row getOneRowFromRs(final SQLCommandResult result, final ResultSet rs, final boolean insert) throws SQLException, GarvoRoException {
			return SQLUtils.getOneRowFromRs(result.getColumns(), rs, result.getInput().getEncoding(), insert);
	} 
	
	/**
	 * Builds one insert statement per row, in the same order as the rows.
	 */
	public static List<String> getSqlForInCommitRows(final List<Row> rows, final String tableName, final List<Column> cols) {
		final List<String> ret = new ArrayList<String>(rows.size());
		
		for (Row r: rows) ret.add(addInsertSql(r, tableName, cols));
		return ret;
	}
	
	
	/**
	 * Leaves out any column whose value Utils.isNotNullValue rejects, from both the column list
	 * and the value list, so the statement names only the columns that have values. The row is
	 * changed in place: date values and BIT booleans are replaced by their literal text.
	 */
	public static String addInsertSql(final Row row, final String tableName, final List<Column> columns) {
		final StringBuilder ret = new StringBuilder();
		final int cnt = columns.size();
		ret.append("insert").append(" ").append("into").append(" ");
		ret.append("`").append(tableName).append("`").append("(");
		final StringBuilder sb = new StringBuilder();
		
		// The loop runs over columns.size(), so the row needs at least that many entries.
		for (int i = 0; i < cnt; i++) {
			if (Utils.isNotNullValue(row.get(i))) {
				// A non-empty value list means an earlier column was written. The check for '('
				// stops a comma from following the opening parenthesis of the column list.
				if (sb.length() > 0) {
					sb.append(",");
					if (ret.charAt(ret.length() - 1) != '(') ret.append(",");
				}
				boolean bitLiteral = false;
				// Timestamp is tested before Date because Timestamp is a subclass of
				// java.util.Date; the other order would drop the time part.
				if (row.get(i) instanceof Timestamp) {
					row.set(i, (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format((Timestamp)row.get(i)));
				} else if (row.get(i) instanceof Date) {
					row.set(i, (new SimpleDateFormat("yyyy-MM-dd")).format((Date)row.get(i)));
				} else if (row.get(i) instanceof Calendar) {
					row.set(i, (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(((Calendar)row.get(i)).getTime()));
				} else if (row.get(i) instanceof Boolean) {
					// A Boolean in a BIT column becomes the unquoted literal b'1' or b'0'. Any
					// other Boolean falls through and is quoted as 'true' or 'false'.
					if (columns.get(i).getType() == Types.BIT) {
						row.set(i,  "b'"+ (((Boolean)row.get(i)).booleanValue() ? "1" : "0") + "'");
						bitLiteral = true;
					}
				}
				sb.append(bitLiteral ? row.get(i) : "'" + escapeValue(row.get(i)) + "'");
				ret.append("`").append(columns.get(i).getName()).append("`"); 
			}
		}
		ret.append(")").append(" ").append("values").append(" ");
		ret.append("(").append(sb.toString()).append(")");
		return ret.toString();
	}
	
	public static List<String> getSqlForUpdCommitRows(final List<Row> rows, final List<String> pks, final Map<Integer, Map<String, Object>> pkValsIni, final String tableName, final List<Column> cols, final String encoding) {
		final List<String> ret = new ArrayList<String>(rows.size());
		
		for (Row r: rows) ret.add(addUpdateString(pkValsIni, tableName, cols, r, pks, encoding));
		return ret;
	}
	
	/**
	 * The SET list comes from appendValue for each column. The WHERE part takes key values from
	 * pkValsIni, keyed by row.getRowIndex(), so the row is matched by its key values as first
	 * loaded. With key id first loaded as 7 and name edited to x, the output contains set `name` =
	 * 'x' and ends with where `id`='7' .
	 */
	public static String addUpdateString(final Map<Integer, Map<String, Object>> pkValsIni, final String tableName, final List<Column> columns, final Row row, final List<String> pks, final String encoding) {
		final StringBuilder ret = new StringBuilder("update").append(" ").append("`").append(tableName).append("`");
		ret.append(" ").append("set").append(" ");
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			appendValue(sb, row, columns, encoding, i);
		}
		ret.append(sb.toString()).append(" ").append("where").append(" ");
		
		for (int i = 0; i < pks.size(); i++) {
			if (i > 0) ret.append(" ").append("and").append(" ");
			// Each key condition is quoted and followed by a space. Conditions are joined with
			// and.
			ret.append("`").append(pks.get(i)).append("`").append("=").append("'");
			ret.append(escapeValue(pkValsIni.get(row.getRowIndex()).get(pks.get(i)))); 
			ret.append("'").append(" ");
		}
		
		return ret.toString();
	}
	
	
	/**
	 * Writes nothing for a null value, so that column is left out of the SET list. The transformer
	 * is chosen from the column's class and the encoding.
	 */
	private static StringBuilder appendValue(final StringBuilder sb, final Row row, final List<Column> columns, final String encoding, final int i) {
		final Object ob = row.get(i);
		final Class<?> clazz = columns.get(i).getClazz();
		if (ob != null) {

				// Adds a comma only when earlier text exists and does not already end in one.
				if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ',') sb.append(",");
				sb.append("`").append(columns.get(i).getName()).append("`").append(" ").append("=");
				final IValueToStringTransformer tran = ValueTransformerFactory.getValueTransformer(clazz, encoding);
				sb.append(" ");
				// A Number is written as bare transformer output without escaping. Any other value
				// has its transformer output escaped and put in apostrophes.
				if (!(row.get(i) instanceof Number)) sb.append("'");
				if (row.get(i) instanceof Number) {
					sb.append(tran.transform(ob));
				} else {
					sb.append(escapeValue(tran.transform(ob)));
				}
				if (!(row.get(i) instanceof Number)) sb.append("'");
			
		}
		return sb;
	}

	
	/**
	 * JDBC columns are 1-based and Row entries 0-based, hence i - 1. Each branch adds exactly one
	 * entry, which keeps positions aligned with cols. The branch is chosen by the class that
	 * setClass assigned.
	 */
	public static Row getOneRowFromRs(final List<Column> cols, final ResultSet rs, final String encoding, final boolean insert) throws SQLException, GarvoRoException {
		final Row selRw = new Row(cols.size());
		for (int i = 1; i <= cols.size(); i++) {
			final Class<?> cls = cols.get(i - 1).getClazz();
			
			// Strings are read as raw bytes and wrapped in StringObject with the given encoding,
			// not read through the driver's getString.
			if (String.class.equals(cls)) {
				processString(rs.getBytes(i), insert, encoding, selRw);
			} else if (Blob.class.equals(cls)) {
				selRw.add(rs.getBlob(i));
			} else if (Boolean.class.equals(cls)) {
				selRw.add(rs.getBoolean(i));
			} else if (Long.class.equals(cls)) {
				selRw.add(rs.getLong(i));
			} else if (Integer.class.equals(cls)) {
				selRw.add(rs.getInt(i));
			} else if (BigDecimal.class.equals(cls)) {
				selRw.add(rs.getBigDecimal(i));
			} else if (BigInteger.class.equals(cls)) {
				processBigInteger(rs.getString(i), selRw);
			} else if (Calendar.class.equals(cls)) {
				processCalendar(rs.getString(i), selRw);
			} else if (Date.class.equals(cls)) {
				selRw.add(rs.getDate(i));
			} else if (Byte.class.equals(cls)) {
				selRw.add(rs.getByte(i));
			} else {
				// Any class not listed is read with getObject and stored as its toString text.
				final Object ob = rs.getObject(i);
				if (ob != null) {
					selRw.add(ob.toString());
				} else {
					selRw.add(null);
				}
			}
			// wasNull refers to the getter just called, so primitive defaults such as 0 or false
			// from a SQL NULL are replaced by null.
			if (rs.wasNull()) selRw.set(i - 1, null);

		}
		return selRw;
	}

	/**
	 * Parses the column text with the BigInteger constructor. Text that is not a whole number
	 * throws NumberFormatException.
	 */
	private static void processBigInteger(final String val, final Row selRw) {
		if (val != null) {
			selRw.add(new BigInteger(val));
		} else {
			selRw.add(null);
		}
	}
	
	/**
	 * In insert mode an empty byte array also becomes null. Otherwise an empty value is kept as an
	 * empty StringObject.
	 */
	private static void processString(final byte[] val, final boolean insert, final String encoding, final Row selRw) {
		if (val != null && (!insert || val.length > 0)) {
			selRw.add(new StringObject(val, encoding));
		} else {
			selRw.add(null);
		}
	}
	
	/**
	 * The caller passes getString output, so tm is text or null. Text such as a timestamp with a
	 * trailing .0 still parses, because DateFormat.parse(String) need not consume the whole
	 * string.
	 */
	private static void processCalendar(final Object tm, final Row selRw) throws GarvoRoException {
		if (tm instanceof Timestamp) {
			selRw.add(tm);
		} else if (tm == null) {
			selRw.add(tm);
		} else {
			final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// The zero datetime is stored as its text instead of being parsed into a
				// Timestamp.
				if ("0000-00-00 00:00:00".equals(tm.toString())) {
					selRw.add(tm.toString());
				} else {
					final java.util.Date dt = fmt.parse(tm.toString());
					selRw.add(new Timestamp(dt.getTime()));
				}
			} catch (ParseException e) { 
				// The retry uses the same pattern with a new formatter. If it also fails, the
				// first failure's message is raised as GarvoRoException.
				try {
					final SimpleDateFormat fmt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					final java.util.Date dt = fmt2.parse(tm.toString());
					selRw.add(new Timestamp(dt.getTime()));
				} catch (ParseException e2) {
					throw new GarvoRoException(e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Creates one Column per result column, in result order, with its label, name, JDBC type and
	 * the Java class that getOneRowFromRs later uses to read it.
	 */
	public static List<Column> processMetaData(final ResultSet rs) throws SQLException {
		final ResultSetMetaData meta = rs.getMetaData();
		final int colCnt = meta.getColumnCount();
		final List<Column> cols = new ArrayList<Column>(colCnt);
		for (int i = 1; i <=colCnt; i++) {
			final Column col = new Column();
			col.setLabel(meta.getColumnLabel(i));
			col.setName(meta.getColumnName(i));
			col.setType(meta.getColumnType(i));
			setClass(col);
			cols.add(col);
		}
		
		return cols;
	}
	

	/**
	 * Maps the JDBC type to the class that picks the getter: CLOB, BLOB and LONGVARBINARY are read
	 * as encoded strings. BIGINT and INTEGER become BigInteger parsed from text, TIMESTAMP goes
	 * through processCalendar, and BIT is read as a Byte. Any unlisted type falls back to String.
	 */
	private static void setClass(final Column col) {
		switch (col.getType()) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.CLOB:
			case Types.BLOB:
			case Types.LONGVARBINARY:
				col.setClazz(String.class);
				break;
			case Types.DATE:
				col.setClazz(Date.class);
				break;
			case Types.TIMESTAMP:
				col.setClazz(Calendar.class);
				break;
			// fract. number
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.NUMERIC:
			case Types.REAL:
				col.setClazz(BigDecimal.class);
				break;
			// integer number
			case Types.BIGINT:
			case Types.INTEGER:
				col.setClazz(BigInteger.class);
				break;
			case Types.SMALLINT:	
			case Types.TINYINT:
				col.setClazz(Integer.class);
				break;
			case Types.BIT:
				col.setClazz(Byte.class);
				break;
			default:
				col.setClazz(String.class);
		}
	}
	
	/**
	 * Returns true at the first matching statement. An empty list gives false.
	 */
	public static boolean isUpdDelWithoutWhere(final List<String> sqls) {
		for (int i = 0; i < sqls.size(); i++) {
			if (isUpdDelWithoutWhere(sqls.get(i))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A plain substring test: the letters where anywhere in the lowercased text, including inside
	 * a name or literal, count as a WHERE clause. startsWith does not skip leading whitespace.
	 */
	public static boolean isUpdDelWithoutWhere(final String sql) {
		return (sql.toLowerCase().startsWith("update") || sql.toLowerCase().startsWith("delete")) && sql.toLowerCase().indexOf("where") == -1;  
	}
	
	/**
	 * Matches any statement beginning with drop, including drop database.
	 */
	public static boolean isTruncDropTable(final String sql) {
		return (sql.toLowerCase().startsWith("truncate") || sql.toLowerCase().startsWith("drop"));
	}
	
	
	/**
	 * Treats statements starting with select, show, desc or explain as read-only. The prefix test
	 * also matches words such as description.
	 */
	public static boolean isPasiveActinOnRow(final String sql) {
		return sql.toLowerCase().startsWith("select")
			|| sql.toLowerCase().startsWith("show")
			|| sql.toLowerCase().startsWith("desc")
			|| sql.toLowerCase().startsWith("explain");
	}
	
	public static String getSqlRowCount(final String tableName) {
		return (new StringBuilder("select count(*) from").append(" ").append("`").append(tableName).append("`")).toString();
	}
	public static String getDescSql(final String tableName) {
		final StringBuilder desc = new StringBuilder("desc");
		desc.append(" ").append("`").append(tableName).append("`");
		return desc.toString();
	}

	public static String getSqlForPrimaryKey(final String name) {
		final StringBuilder sb = new StringBuilder();
		sb.append("show index from ").append(" ").append("`").append(name).append("`");
		return sb.toString();
	}

	/**
	 * Builds an uppercase SELECT over the given names; [id, code] and table t give SELECT `id`,
	 * `code` from `t`.
	 */
	public static String builtSelectSql(final String tableName, final List<String> pkeys) {
		final StringBuilder col = new StringBuilder("select".toUpperCase());
		col.append(" ");
		int clCnt = 0;
		for (Iterator<String> i = pkeys.iterator(); i.hasNext();) {
			final String s = i.next();
			
			if (clCnt != 0) {
				col.append(",").append(" ");
			}
			col.append("`").append(s).append("`");
			clCnt++;
					
			
		}
		col.append(" ").append("from").append(" ").append("`").append(tableName).append("`");		
		return col.toString();
	}	
	
	public static String getShowCrTb(final String name) {
		final StringBuilder sb = new StringBuilder("show create table");
		sb.append(" ").append("`").append(name).append("`");
		return sb.toString();
	}

	public static String getShowCrDb(final String name) {
		final StringBuilder sb = new StringBuilder("show create database");
		sb.append(" ").append("`").append(name).append("`");
		return sb.toString();
	}

	public static String getAnalyzeTb(final String name) {
		final StringBuilder sb = new StringBuilder("analyze");
		sb.append(" ").append("table").append(" ");
		sb.append("`").append(name).append("`");
		return sb.toString();
	}
	
	public static String getOptimizeTb(final String name) {
		final StringBuilder sb = new StringBuilder("optimize table");
		sb.append(" ").append("`").append(name).append("`");
		return sb.toString();
	}

	public static String getCheckTb(final String name) {
		final StringBuilder sb = new StringBuilder("check table");
		sb.append(" ").append("`").append(name).append("`");
		return sb.toString();
	}

	/**
	 * Ends with a space so that callers can append the table name directly.
	 */
	public static String buildSelectStart() {
		final StringBuilder col = new StringBuilder("select".toLowerCase());
		col.append(" ").append("*").append(" ");
		col.append("from").append(" ");
		return col.toString();
	}
	
	/**
	 * The table name is appended without backticks, unlike the other builders, and the limit is
	 * always added. Table t, where a=1, 10 rows and offset 30 give select * from t where a=1 limit
	 * 30,10.
	 */
	public static String buildSelectSql(final String tableName, final String where, final int rowsPerPage, final int offset) {
		final StringBuilder sb = new StringBuilder(buildSelectStart());
		sb.append(tableName).append(" ");
		if (where != null) sb.append("where").append(" ").append(where);
		sb.append(" ").append(SQLUtils.sqlLimitSql(offset, rowsPerPage));
		return sb.toString();
	} 
	
	/**
	 * The word database must appear after the first character, and the statement must begin with
	 * alter, drop or create.
	 */
	public static boolean isActiveDbSql(final String sql) {
		if (StringUtils.isNullOrEmtpyString(sql)) return false;
		final String sql1 = sql.toLowerCase();
		
		if (sql1.indexOf("database") > 0) {
			if (sql1.startsWith("alter")
					|| sql1.startsWith("drop")
					|| sql1.startsWith("create")) {
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * DDL counts only when table appears after the first character. Any statement starting with
	 * insert, update or delete counts whatever it contains.
	 */
	public static boolean changingTableSql(final String sql) {
		if (StringUtils.isNullOrEmtpyString(sql)) return false;
		final String sql1 = sql.toLowerCase();
		
		if (sql1.indexOf("table") > 0) {
			if (sql1.startsWith("alter")
					|| sql1.startsWith("create")
					|| sql1.startsWith("truncate")
					|| sql1.startsWith("drop")
					|| sql1.startsWith("rename")) {
				return true;
			}
		}
		if (sql1.startsWith("insert")
				|| sql1.startsWith("update")
				|| sql1.startsWith("delete")) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the open builder ending in ( and a newline, for the caller to add column definitions
	 * and the closing parenthesis. A null or empty name gives two backticks with nothing between
	 * them.
	 */
	public static StringBuilder createStart(final String tabName, final boolean ifNotExists) {
		final StringBuilder sb = new StringBuilder("CREATE TABLE").append(" ");
		if (ifNotExists) sb.append("IF NOT EXISTS").append(" ");
		sb.append("`").append(StringUtils.isNullOrEmtpyString(tabName) ? "" : tabName).append("`").append(" ").append("(").append("\n");
		return sb;
	}

	/**
	 * Counts create as a row action, along with insert, update and delete.
	 */
	public static boolean isActiveActionOnRow(final String sql1) {
		return sql1.toLowerCase().startsWith("update")
			|| sql1.toLowerCase().startsWith("insert")
			|| sql1.toLowerCase().startsWith("delete")
			|| sql1.toLowerCase().startsWith("create");
	}

	public static String sqlTruncateTbSql(final String name) {
		final StringBuilder drTbQ = new StringBuilder("truncate").append(" ");
		drTbQ.append("table").append(" ").append("`").append(name).append("`");
		return drTbQ.toString();
	}

	public static String getRepairTbSql(final String name) {
		final StringBuilder sb = new StringBuilder("repair table");
		sb.append(" ").append("`").append(name).append("`");
		return sb.toString();
	}	

	public static String getUnlockAllTablesSql() {
		final StringBuilder sb = new StringBuilder("UNLOCK TABLES");
		return sb.toString();
	}

	/**
	 * Takes a WRITE lock on one table. getUnlockAllTablesSql builds the matching UNLOCK TABLES.
	 */
	public static String getLockTableSql(final String name) {
		final StringBuilder sb = new StringBuilder();
		sb.append("LOCK TABLES ").append("`").append(name).append("`");
		sb.append(" ").append("WRITE");
		return sb.toString();
	}
	/**
	 * The always-true condition 1=1 lets further conditions be appended with and.
	 */
	public static String buildSelectSql(final String tableName) {
		final StringBuilder sb = new StringBuilder(buildSelectStart());
		sb.append(tableName).append(" where 1=1");
		return sb.toString();
	}

	public static String buildSelectSql(final String tableName, final String where) {
		final StringBuilder sb = new StringBuilder(buildSelectStart());
		sb.append(tableName).append(" ");
		if (where != null) sb.append("where").append(" ").append(where);
		return sb.toString();
	}

	/**
	 * Formats as SQLState:<state> followed by the localized message.
	 */
	public static String sqlExToString(final SQLException e1) {
		final StringBuilder sb = new StringBuilder();
		
		sb.append("SQLState:").append(e1.getSQLState());
		sb.append(" ").append(e1.getLocalizedMessage());
		return sb.toString();
	}

	/**
	 * Works like the pkeys overload but takes names from Column objects; an empty list yields
	 * SELECT followed directly by from.
	 */
	public static String builtSelectSql(final List<Column> columns, final String tableName) {
		final StringBuilder col = new StringBuilder("select".toUpperCase());
		col.append(" ");
		int clCnt = 0;
		for (Iterator<Column> i = columns.iterator(); i.hasNext();) {
			final Column s = i.next();
			
			if (clCnt != 0) {
				col.append(",").append(" ");
			}
			col.append("`").append(s.getName()).append("`");
			clCnt++;
					
			
		}
		col.append(" ").append("from").append(" ").append("`").append(tableName).append("`");		
		return col.toString();
	}
	
	/**
	 * Lists every column in order. The tuples that getChunkValues writes also have one entry per
	 * column, with NULL for nulls, so the two stay aligned.
	 */
	public static void prepareInsertSqlBegin(final StringBuilder sbInsert, final List<Column> columns, final String tableName) {
		sbInsert.append("insert").append(" ").append("into").append(" ");
		sbInsert.append("`").append(tableName).append("`").append(" ");
		sbInsert.append("(");
		for (int i = 0; i < columns.size(); i++) {
			if (i != 0) sbInsert.append(",").append(" ");
			sbInsert.append("`").append(columns.get(i).getName()).append("`"); 
		}
		sbInsert.append(")").append(" ").append("values").append(" ");
	}
	
	public static void prepareInsertSql(final StringBuilder sbInsert, final List<Column> columns, final ResultSet rs, final String encoding) throws GarvoRoException, SQLException {
		getChunkValues(sbInsert, rs, columns, encoding);
	}
	
	/**
	 * The ResultSet must already be on a row, because the do-while reads the current row before
	 * calling next. The loop stops when next returns false, or after CHUNK_SIZE rows without
	 * advancing, which leaves the cursor on the last row read.
	 */
	public static void getChunkValues(final StringBuilder sbInsert, final ResultSet rs, final List<Column> columns, final String encoding) throws SQLException, GarvoRoException {
		final List<Row> selRows = new ArrayList<Row>();
		do {
			final Row selRw = getOneRowFromRs(columns, rs, encoding, false);
			
			selRows.add(selRw);
		} while (selRows.size() < SQLUtils.CHUNK_SIZE ? rs.next() : false);
		
		for (int j = 0; j < selRows.size(); j++) {
			final StringBuilder sb = new StringBuilder();
			sb.append("(");
			final Row selRw = selRows.get(j);
			
			for (int i = 0; i < selRw.size(); i++) {
				// sb starts with (, so a length above 1 means a value is already written.
				if (sb.length() > 1) sb.append(",");
				if (selRw.get(i) != null) {
					boolean needApostrof = false;
					boolean bitLiteral = false;
					// Whether to quote is decided from the value's type before any date
					// conversion, so Timestamp and Date values are quoted while Long, BigInteger,
					// BigDecimal and Byte values are written bare.
					if (!(selRw.get(i) instanceof Number)) {
						sb.append("'");
						needApostrof = true;
					}
					if (selRw.get(i) instanceof Timestamp) {
						selRw.set(i, (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format((Timestamp)selRw.get(i)));
					} else if (selRw.get(i) instanceof Date) {
						selRw.set(i, (new SimpleDateFormat("yyyy-MM-dd")).format((Date)selRw.get(i)));
					} else if (selRw.get(i) instanceof Calendar) {
						selRw.set(i, (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(((Calendar)selRw.get(i)).getTime()));
					} else if (selRw.get(i) instanceof Boolean) {
						if (columns.get(i).getType() == Types.BIT) {
							selRw.set(i,  "b'"+ (((Boolean)selRw.get(i)).booleanValue() ? "1" : "0") + "'");
							bitLiteral = true;
						}
					} 
					// Escaping applies only to quoted values that are not bit literals. Numbers
					// are written through their toString.
					sb.append(needApostrof && !bitLiteral ? escapeValue(selRw.get(i)) : selRw.get(i));
					if (needApostrof) sb.append("'");
				} else {
					// Writing NULL keeps each tuple's length equal to the column count.
					sb.append("NULL");
				}
			}

			sb.append(")");

			// Tuples after the first are separated by a comma and a space, giving one multi-row
			// value list.
			if (j != 0) sbInsert.append(",").append(" ");
			sbInsert.append(sb);
		}		
	}
	
	/**
	 * Character set and collation are added only when given. shop with ifNotExists, utf8 and an
	 * empty collation gives CREATE DATABASE IF NOT EXISTS `shop` CHARACTER SET utf8 followed by a
	 * space.
	 */
	public static String getCrtDbSql(final String dbName, final boolean ifNotExists, final String crs, final String cos) {
		final StringBuilder sql = new StringBuilder("CREATE DATABASE ");
		
		if (ifNotExists) sql.append("IF NOT EXISTS ");
		sql.append("`").append(StringUtils.isNullOrEmtpyString(dbName) ? "" : dbName).append("`").append(" ");
		if (!StringUtils.isNullOrEmtpyString(crs)) sql.append("CHARACTER SET ").append(crs).append(" ");
		if (!StringUtils.isNullOrEmtpyString(cos)) sql.append("COLLATE ").append(cos).append("\n");
		return sql.toString();
	}

	/**
	 * Builds one delete per selected row index. Each key value is found by column name and then
	 * quoted. Key id with value 7 gives delete from `t` where `id`='7' followed by a space.
	 */
	public static List<String> deleteRow(final List<Column> columns, final List<Row> rows, final int[] selectedRows, final String tableName, final List<String> pks) { 
		final List<String> ret = new ArrayList<String>(selectedRows.length);
		
		for (int i = 0; i < selectedRows.length; i++) {
			final StringBuilder del = new StringBuilder();
			del.append("delete").append(" ").append("from").append(" ");
			del.append("`").append(tableName).append("`").append(" ").append("where").append(" ");
			for (int j = 0; j < pks.size(); j++) {
				if (j != 0) del.append("and").append(" ");
				del.append("`").append(pks.get(j)).append("`").append("=");
				final int c = getColumnIndex(columns, pks.get(j));
				del.append("'").append(escapeValue(getValueAt(rows, selectedRows[i], c))).append("'").append(" "); 				
			}
			ret.add(del.toString());
		}
		return ret;
	}


	/**
	 * Returns null when the list or the row is null, and escapeValue then writes the text null.
	 */
	private static Object getValueAt(final List<Row> rows, final int rowIndex, final int columnIndex) {
		if (rows != null) {
			final Row rw = rows.get(rowIndex);
			if (rw != null) return rw.get(columnIndex);
		}
		return null;
	}
	
	/**
	 * Matches names case-sensitively, returns the first match, and returns -1 when none matches.
	 */
	private static int getColumnIndex(final List<Column> columns, final String cname) {
		for (int i = 0; i < columns.size(); i++) {
			if (cname.equals(columns.get(i).getName())) return i;
		}
		return -1;
	}

	/**
	 * A limit is added only when both numbers are non-negative, and trimming removes the trailing
	 * space; rowsPerPage -1 gives SELECT `a` from `t`.
	 */
	public static String builtSelectSql(final List<Column> columns, final String tableName, final int rowsPerPage, final int offset) {
		final StringBuilder sb = new StringBuilder(SQLUtils.builtSelectSql(columns, tableName));
		sb.append(" ");

		if (rowsPerPage >= 0 && offset >= 0) {
			sb.append(sqlLimitSql(offset, rowsPerPage));
		}
		return StringUtils.trimTextFromWhiteSpaces(sb.toString());
	}

	/**
	 * Ends with where and a newline, so the caller must append a condition.
	 */
	public static String prepareSqlStmtBegin(final String sel, final String tableName) {
		final StringBuilder st = new StringBuilder();
		st.append(sel).append(" ");
		st.append("from").append(" ");
		st.append("`").append(tableName).append("`");
		st.append(" ");
		st.append("where").append("\n");
		return st.toString();
	}

	/**
	 * Searches case-insensitively and keeps the original text's case. A keyword at position 0 is
	 * not counted. With a null or empty condition the returned builder is empty, not a copy of
	 * sql.
	 */
	public static StringBuilder updateSqlString(final String where, final String sql, boolean keepLimit) {
		final StringBuilder sb = new StringBuilder();
		
		if (!StringUtils.isNullOrEmtpyString(where)) {
			// If a where exists, the new condition goes right after the first where, ahead of the
			// old condition text.
			if (sql.toLowerCase().indexOf("where") > 0) {
				final int whereStart = sql.toLowerCase().indexOf("where");
				sb.append(sql.substring(0, whereStart + "where".length()));
				sb.append(" ").append(where).append(sql.substring(whereStart + "where".length()));
			} else if (sql.toLowerCase().indexOf("limit") > 0) {
				final int limitStart = sql.toLowerCase().indexOf("limit"); 
				sb.append(sql.substring(0, limitStart));
				sb.append(" ").append("where").append(" ").append(where);
				if (keepLimit) sb.append(sql.substring(limitStart));
			} else {
				// With neither keyword, select * from t and a=1 give select * from t where a=1.
				sb.append(sql);
				sb.append(" ").append("where").append(" ").append(where);
			}
		}
		return sb;
	}

	/**
	 * An instance method, unlike the rest of the class. Every non-null value is quoted, numbers
	 * included, and dates are formatted and written back into inpRow. Booleans get no BIT literal,
	 * and colNames sets how many entries are read.
	 */
	public String prepareInsertSql(final List<String> colNames, final Row inpRow, final String tableName) throws GarvoRoException {
		final StringBuilder ret = new StringBuilder();
		ret.append("insert").append(" ").append("into").append(" ");
		ret.append("`").append(tableName).append("`").append("(");
		final StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < colNames.size(); i++) {
			if (inpRow.get(i) != null) {
				if (sb.length() > 0) {
					sb.append(",");
					if (ret.charAt(ret.length() - 1) != '(') ret.append(",");
				}
				sb.append("'");
				if (inpRow.get(i) instanceof Timestamp) {
					inpRow.set(i, (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format((Timestamp)inpRow.get(i)));
				} else if (inpRow.get(i) instanceof Date) {
					inpRow.set(i, (new SimpleDateFormat("yyyy-MM-dd")).format((Date)inpRow.get(i)));
				} else if (inpRow.get(i) instanceof Calendar) {
					inpRow.set(i, (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(((Calendar)inpRow.get(i)).getTime()));
				}
				sb.append(escapeValue(inpRow.get(i))).append("'");
				ret.append("`").append(colNames.get(i)).append("`"); 
			}
		}
		ret.append(")").append(" ").append("values").append(" ");
		ret.append("(").append(sb.toString()).append(")");
		return ret.toString();
	}

}
