/*
 * Adds the app name, log tag and default difficulty to the shared Sudoku constants.
 */
package com.prilelix.bsudoku;

public class GameConstants extends com.prilelix.sudoku.GameConstants {
    public final static String APP_NAME = "bSudoku";
    public final static String LOG_NAME = "Sudoku";
    public final static int DEFAULT_DIFFICULTY = 8;
}
