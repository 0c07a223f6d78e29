package com.prilelix.sudoku;

/* Coordinates
 *
 *    One x/y position on the playing field, as kept in a List.
 */

public class Coordinates {
	private int x;
	private int y;

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	public void clear() {
		this.x = 0;
		this.y = 0;
	}

	public Coordinates() {
		super();
		this.clear();
	}
}
