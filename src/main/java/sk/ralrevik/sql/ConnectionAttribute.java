/*
 * A mutable name/value pair. clone copies both fields into a new object, so a cloned connection's
 * attributes can be edited without changing the original's.
 */
package sk.ralrevik.sql;

/** A driver property (name -> value) passed when the connection connects. */
public class ConnectionAttribute implements Cloneable {
	private String name;
	private String value;

	public ConnectionAttribute() {
	}

	public ConnectionAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public Object clone() {
		return new ConnectionAttribute(name, value);
	}
}
