package com.prilelix.sudoku;

/* Tupel
 *
 *    A set of field values (0-based) used by the tupel hints,
 *    holding at most MAXIMUM_SET_CONTENT values.
 */

public class Tupel {
	public int[] elements = new int[GameConstants.MAXIMUM_SET_CONTENT];
	private int cardinality = 0;

	public int getCardinality() {
		return this.cardinality;
	}

	public void addValue(int value) {
		this.elements[this.cardinality] = value;
		this.cardinality++;
	}
}
