/*
 * Specialises the shared Sudoku activity with this app's name, a default difficulty of 8, its own
 * Level object and a log banner.
 */
package com.prilelix.bsudoku;

import android.util.Log;

import com.prilelix.sudoku.Sudoku;

public class bSudoku extends Sudoku {
    public String getAppName(){
        return GameConstants.APP_NAME;
    }
    public int getDefaultDifficulty(){return GameConstants.DEFAULT_DIFFICULTY;}

    public Level createLevel() {
        return new Level();
    }

    /**
     * The banner is written only when the inherited SHOW_LOG flag is set.
     */
    public void printWelcomeMessage(){
        if(GameConstants.SHOW_LOG) {
            Log.i(GameConstants.LOG_NAME, "*************************************");
            Log.i(GameConstants.LOG_NAME, "* Welcome to 16x16 Sudoku Challenge *");
            Log.i(GameConstants.LOG_NAME, "*************************************");
        }
    }
}
