/*
 * Orders Integer row indexes in reverse by swapping the operands, e.g. 7 before 3.
 */
package garvoro.cmd.sql.tablemodel;

import java.util.Comparator;

/**
 * Sorts row indexes descending.
 *
 */
public class DescComparator implements Comparator<Integer> {

	@Override
	public int compare(Integer o1, Integer o2) {
		return o2.compareTo(o1);
	}
}
