package garvoro.cmd.sql.treemodel;

/**
 * The text the tree is filtered by; clear = remove the filter.
 *
 */
public class TreeSearchFilter {

	private String filterText = null;
	private boolean clear = false;

	public String getFilterText() {
		return filterText;
	}

	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}

	public boolean isClear() {
		return clear;
	}

	public void setClear(boolean clear) {
		this.clear = clear;
	}
}
