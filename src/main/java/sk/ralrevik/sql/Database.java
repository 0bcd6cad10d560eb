/*
 * A named database holding a mutable list of its tables. getTables returns that live list, and
 * clone gives a database of the same name with no tables.
 */
package sk.ralrevik.sql;

import java.util.ArrayList;
import java.util.List;

public class Database implements Cloneable {
	private final String name;
	private final List<Table> tables = new ArrayList<Table>();

	public Database(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Table> getTables() {
		return tables;
	}

	public void addToTables(Table table) {
		tables.add(table);
	}

	public void clearTables() {
		tables.clear();
	}

	/** A database of the same name without tables. */
	@Override
	public Object clone() {
		return new Database(name);
	}
}
