package garvoro.ui.toolbar;

/**
 * Property keys of toolbars not named by their class
 *
 */
public enum ToolbarKey {
	CONNECTIONS_ATTR(ConnectionsAttrToolbar.class.getName());

	/** property key */
	private final String key;

	private ToolbarKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
