package com.prilelix.sudoku;

/********************************************************
 * 
 * GameConstants
 * 
 * Public class with final static definitions used throughout the game
 * 
 * 
 */
public class GameConstants {

	/*****************************
	 *       DEBUGGING OPTIONS
	 */
	/** LOG options **/
	public final static String LOG_NAME = "Sudoku"; /** Log name **/
	/**
	 * These static fields are mutable and shared by every part of the process.
	 */
	public static boolean SHOW_LOG = true;  /** Logging switch **/

	/** Internal game mode constants **/
	public static int desiredGameStatus;
	
	/* Game status */
	public final static int IN_INTRO = 2;
	public final static int IN_GAME = 3;
	public final static int IN_AFTERGAME = 4;
	public final static int IN_AFTERGAME2 = 5;
	public final static int IN_TEST = 10;
	public final static int IN_SOLUTION_SEARCH = 11;
	public final static int IN_TUTORIAL = 12;
	public final static int IN_INTERSTITIAL = 13;
	
	/**
	 * Holds one of the IN_ status constants below and above.
	 */
	public static int gameStatus;
	
	public final static int IN_GENERATION = 8;
    
	public static String toastString = "";
	/**
	 * Static request flags shared across the process, raised and cleared by different parts of the
	 * game.
	 */
	public static boolean startGeneration = false;
	public static boolean startTest = false;
	public static boolean startSolve = false;
	
	/**
	 * IN TEST:
	 */ 
	public final static int MAXIMUM_SET_CONTENT = 16;
	/**
	 * Bounds the per-field tupel count in FieldSet.tupelSurvivorHint, which sizes validInSet with
	 * it.
	 */
	public final static int MAXIMUM_TUPELS = 3360;
	public final static int MAX_ITERATIONS = 50; /** Maximum number of iterations tocheck correctness **/
	
	
	/**
	 *  SUDOKU SIZE
	 */
	public final static int FIELD_SEED_LEVEL_1 = 6;
	public final static int FIELD_REMOVE_LEVEL_1 = 10;
	
	public final static int FIELD_SEED_LEVEL_2 = 28;
	public final static int FIELD_REMOVE_LEVEL_2 = 45;
	
	public final static int FIELD_SEED_LEVEL_3 = 120;
	public final static int FIELD_REMOVE_LEVEL_3 = 145;
	public final static int FIELD_REMOVE_LEVEL_3_EASY = 90;
	
	public final static int FIELD_REMOVE_LEVEL_2_EASY = 35;
	public final static int FIELD_REMOVE_LEVEL_2_HARD = 55;
	
	/** Number of repeated generation attempts **/
	public final static int MAX_GENERATION_ATTEMPTS = 50;
	
	/** Additional buttons to be drawn **/
	public final static int ADDITIONAL_BUTTONS = 3;
	
	/** Number of stored fields **/
	public final static int MAX_STORED_FIELDS = 10;
	
	/**
	 *  OPERATING DETAILS
	 */
	
	/** Maximum iterations within the field generation routine */
	public static final int MAX_GENERATE_ITERATIONS = 200;

	/**
	 *  HIDDEN GAMESTATS
	 */
	public final static String PREFERENCES_FILE = "prilelix_sudoku_preferences.txt";
	public final static int SHOW_RATING_AFTER = 10;
}
