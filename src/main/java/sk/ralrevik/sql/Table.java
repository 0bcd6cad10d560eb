/*
 * A table known only by its name, which cannot change.
 */
package sk.ralrevik.sql;

public class Table {
	private final String name;

	public Table(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
