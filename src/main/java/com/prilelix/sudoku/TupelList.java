package com.prilelix.sudoku;

/* TupelList
 *
 *    A list of tupels, bounded by MAXIMUM_TUPELS.
 */

public class TupelList {
	public Tupel[] elements = new Tupel[GameConstants.MAXIMUM_TUPELS];
	private int numberOfElements = 0;

	public int getNumberOfElements() {
		return this.numberOfElements;
	}

	public void addTupel(Tupel tupel) {
		this.elements[this.numberOfElements] = tupel;
		this.numberOfElements++;
	}
}
