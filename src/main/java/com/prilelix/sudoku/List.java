package com.prilelix.sudoku;

import java.util.Random;

/* List
 * 
 *    This list is merely a storage for coordinates 
 *    which are sorted randomly. It can be used to
 *    store lists of coordinates with a maximum length 
 *    of 256 elements
 */

public class List {
	/**
	 * Fixed capacity; adding a 257th element throws ArrayIndexOutOfBoundsException.
	 */
	private final int MAX_ELEMENTS = 256;
	private final Random random = new Random();
	
	private int numberOfElements = 0;
	Coordinates[] elements;

	public void clearList() {
		// Resetting the count empties the list; addCoordinates overwrites the old slot values.
		this.numberOfElements=0;
		for(int i=1;i<MAX_ELEMENTS;i++)
			this.elements[i].clear();
	} /* clearList() */
	
	public void addCoordinates(int x, int y) {
		// Values are copied into the preallocated slot, so no object is created per add.
		this.elements[this.numberOfElements].set(x,y);
		this.numberOfElements++;
	}
	
	public int getNumberOfElements() {
		return this.numberOfElements;
	}
	
	public void shuffleList() {
		int firstIndex;
		int secondIndex;
		Coordinates tmpCoordinates = new Coordinates();

		/* fewer than two elements cannot be swapped */
		if (this.numberOfElements < 2)
			return;

		// Five swaps per element, e.g. 10 elements give 50 swaps.
		for (int i=0; i<this.numberOfElements*5; i++) {
			/* 5x number of elements pairs is switched */
			firstIndex = Math.abs(random.nextInt() % this.numberOfElements);
			secondIndex = firstIndex;
			// The guard above ensures at least two elements, so this loop ends.
			while (secondIndex == firstIndex) /* get a differing value */
				secondIndex = Math.abs(random.nextInt() % this.numberOfElements);
			// Slots are swapped by value through tmpCoordinates, since the slot objects themselves
			// stay in place.
			tmpCoordinates.set(this.elements[firstIndex].getX(),this.elements[firstIndex].getY());
			this.elements[firstIndex].set(this.elements[secondIndex].getX(),this.elements[secondIndex].getY());
			this.elements[secondIndex].set(tmpCoordinates.getX(),tmpCoordinates.getY());
		}
	}

	public List() {
		super();
		
		elements = new Coordinates[MAX_ELEMENTS];
		
		// pre-allocate all coordinate slots
		for (int i=0; i<MAX_ELEMENTS; i++)
			this.elements[i] = new Coordinates();
		
		
	}
}
