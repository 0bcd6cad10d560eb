/*
 * Describes SQL work: its statement texts, the encoding for text values, and whether and which
 * column settings are kept.
 */
package sk.ralrevik.sql;

import java.util.List;
import java.util.Map;

import sk.ralrevik.table.Column;

public interface ISqlStatement {

	List<String> getSql();

	void setSqlString(String sqlString);

	String getEncoding();

	void setEncoding(String encoding);

	boolean isKeepColSettings();

	Map<String, Column> getColumnsMap();
}
