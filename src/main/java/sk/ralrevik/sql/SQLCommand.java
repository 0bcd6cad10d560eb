/*
 * Runs one SQL statement on the JDBC connection of a ConnectionObject and collects the outcome in
 * an SQLCommandResult: columns and rows when the statement gives a result set, otherwise the
 * update count, plus the elapsed time. execute closes the statement afterwards, while
 * executeWithoutClose leaves it open so the caller can keep reading through getRs. The connection
 * must already be open, because co.getConnection() is used as it is.
 */
package sk.ralrevik.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.table.Column;

/** One SQL statement run on the connection of a ConnectionObject. */
public class SQLCommand implements ISqlStatement {
	private String sql;
	private final ConnectionObject co;
	private String encoding;
	private boolean processRows = true;
	private int fetchSize;
	private Statement stmt;
	private ResultSet rs;

	public SQLCommand(String sql, ConnectionObject co) {
		this(sql, co, null);
	}

	public SQLCommand(String sql, ConnectionObject co, String encoding) {
		this.sql = sql;
		this.co = co;
		this.encoding = encoding;
	}

	/** Runs the statement and closes it. */
	public SQLCommandResult execute() throws GarvoRoException {
		try {
			return executeWithoutClose();
		} finally {
			close();
		}
	}

	/** Runs the statement and leaves its result set open (see getRs()); closing the result set closes the statement. */
	public SQLCommandResult executeWithoutClose() throws GarvoRoException {
		final long start = System.currentTimeMillis();
		final SQLCommandResult result = new SQLCommandResult(this);
		try {
			stmt = co.getConnection().createStatement();
			// A fetch size of zero, the default, leaves the fetch size up to the driver.
			stmt.setFetchSize(fetchSize);
			if (stmt.execute(sql)) {
				rs = stmt.getResultSet();
				// The statement closes once its result set is closed, so a caller of
				// executeWithoutClose only has to close the result set.
				stmt.closeOnCompletion();
				final List<Column> columns = SQLUtils.processMetaData(rs);
				result.setColumns(columns);
				// With processRows false, only the columns are read and the rows stay in rs for
				// the caller.
				while (processRows && rs.next()) {
					result.getRows().add(SQLUtils.getOneRowFromRs(columns, rs, encoding, false));
				}
			} else {
				result.setUpdateCount(stmt.getUpdateCount());
			}
		} catch (SQLException e) {
			// The statement is closed before rethrowing, because the caller gets no result to
			// close it with.
			close();
			throw new GarvoRoException(SQLUtils.sqlExToString(e));
		}
		result.setTime(System.currentTimeMillis() - start);
		return result;
	}

	private void close() {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
			// nothing left to do with it
		}
		stmt = null;
	}

	public ResultSet getRs() {
		return rs;
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	public void setProcessRows(boolean processRows) {
		this.processRows = processRows;
	}

	@Override
	public List<String> getSql() {
		return Collections.singletonList(sql);
	}

	@Override
	public void setSqlString(String sqlString) {
		this.sql = sqlString;
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	@Override
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/** a plain command keeps no column settings */
	@Override
	public boolean isKeepColSettings() {
		return false;
	}

	@Override
	public Map<String, Column> getColumnsMap() {
		return Collections.emptyMap();
	}
}
