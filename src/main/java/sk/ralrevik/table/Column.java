/*
 * Describes one table column: its name, shown label, java.sql.Types code, value class and
 * visibility.
 */
package sk.ralrevik.table;

public class Column {
	private String name;
	private String label;
	private int type;
	private Class<?> clazz;
	/**
	 * Every column has this same fixed width, and only visibility changes what getWidth reports:
	 * 75 when visible, 0 when hidden.
	 */
	private final int width = 75;
	private boolean visible = true;

	public Column() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/** java.sql.Types value */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}

	/** 0 for a hidden column */
	public int getWidth() {
		return visible ? width : 0;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
