/*
 * Orders Integer row indexes in natural ascending order, e.g. 3 before 7.
 */
package garvoro.cmd.sql.tablemodel;

import java.util.Comparator;

/**
 * Sorts row indexes ascending.
 *
 */
public class AscComparator implements Comparator<Integer> {

	@Override
	public int compare(Integer o1, Integer o2) {
		return o1.compareTo(o2);
	}
}
