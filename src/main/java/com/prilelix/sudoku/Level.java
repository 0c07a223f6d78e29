/*
 * Keeps a static 3 by 10 grid of unlock flags that round-trips through a 30-character string of
 * '0' and '1'.
 */
package com.prilelix.sudoku;

/**
 * This class is used for managing level data
 *
 * 
 */
public abstract class Level {
	
	public static boolean[][] unlocked = null;

	/**
	 * Every flag is cleared first, so a null or short string leaves all levels locked and returns
	 * false.
	 */
	public static boolean setUnlocks(String s) {
		unlocked = new boolean[3][10];
		for (int i=0; i<3; i++)
			for (int j=0; j<10; j++)
				unlocked[i][j] = false;
		
		if (s==null)
			return false;
		else if (s.length()>=30) {
			for(int i=0; i<30; i++) {
				if (s.charAt(i)=='1') {
					// i / 10 gives the row and i mod 10 the column, so i = 23 sets [2][3]. Any
					// character other than '1' stays locked.
					unlocked[i/10][i-(10*(i/10))] = true;
				}
			}
			return true;
		} else
			return false;
	}

	/**
	 * setUnlocks must have run first, or unlocked is null.
	 */
	public static String getUnlocks() {
		String returnString = "";
			for (int i=0; i<3; i++)
				for (int j=0; j<10; j++)
					if (unlocked[i][j])
						returnString += "1";
					else 
						returnString += "0";
			return returnString;
	}

	public abstract int unlock(int i, int j);
	public abstract String getLevel(int i, int j);
	public abstract String getDemoLevel();
	public abstract boolean rowIsUnlocked(int i);
	public abstract boolean levelIsUnlocked(int i, int j);
}
