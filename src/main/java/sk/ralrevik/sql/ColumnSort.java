package sk.ralrevik.sql;

/** Sorting of one column in an ORDER BY; sorts compare by their order number. */
public class ColumnSort implements Comparable<ColumnSort> {

	/** toString() of ASC and DESC is the SQL keyword */
	public enum SortType {
		NONE, ASC, DESC
	}

	private final String name;
	private int order;
	private SortType sortType = SortType.ASC;

	public ColumnSort(String name, int order) {
		this.name = name;
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public SortType getSortType() {
		return sortType;
	}

	/** NONE -> ASC -> DESC -> NONE */
	public void nextSortType() {
		sortType = SortType.values()[(sortType.ordinal() + 1) % SortType.values().length];
	}

	/** NONE -> DESC -> ASC -> NONE */
	public void previousSortType() {
		sortType = SortType.values()[(sortType.ordinal() + SortType.values().length - 1) % SortType.values().length];
	}

	public void resetOrder() {
		order = 1;
	}

	@Override
	public int compareTo(ColumnSort o) {
		return Integer.compare(order, o.order);
	}
}
