/*
 * Holds one string value, set once in the constructor.
 */
package sk.ralrevik.gui;

public class ComboItem {
	private final String value;

	public ComboItem(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
