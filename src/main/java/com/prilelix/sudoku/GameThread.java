/*
 * Runs a background loop that wakes about every 100 ms, reads the shared GameConstants.gameStatus
 * and advances the Sudoku screen through intro, tutorial, generation, solution search, solution
 * test and after-game states. Long board work (generation, solving, checking) runs on this thread,
 * while screen switches, toasts, the update dialog and tutorial steps are wrapped in the inner
 * Runnables and posted to screenLayout so they run on the UI thread. Requests travel through
 * static GameConstants fields: a one-shot start flag triggers the work, toastString carries text
 * to ShowToast, and desiredGameStatus tells ChangeStatus where to switch. The tick counter
 * secondsRun is shared with PlayIntro, which also resets it. screenLayout and playfield are not
 * set by the constructor and must be assigned before run reaches any branch that uses them.
 */
package com.prilelix.sudoku;

import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.prilelix.bsudoku.BuildConfig;
import com.prilelix.bsudoku.R;
import com.prilelix.framework.Storage;

/**
 * The loop stops only through dropDead; an interrupt merely cuts a sleep short.
 */
class GameThread extends Thread {
	/**
	 * Setting this ends the loop after the current sleep, or at the next check of the while
	 * condition, after any work in the current tick.
	 */
	public boolean dropDead = false;
	/**
	 * Counts loop ticks rather than seconds: one increment per 100 ms sleep, so 50 ticks is about
	 * 5 seconds. The intro cycle resets it to 0 at 150, and PlayIntro resets it when the tutorial
	 * initializes.
	 */
	public int secondsRun = 0;
	/**
	 * Serves only as a post target, so every Runnable handed to it runs on the UI thread.
	 */
	public LinearLayout screenLayout;
	/**
	 * Used from this thread during generation, solving and testing, and from the UI thread inside
	 * PlayIntro.
	 */
	public playfield playfield;
	public Storage storage;
	/**
	 * The three Runnable fields are created in run only when still null, so instances assigned
	 * from outside are kept.
	 */
	public PlayIntro playIntro;
	public ChangeStatus changeStatus;
	public ShowToast showToast;
	private Sudoku app;
	/**
	 * A one-shot request: run clears it before comparing versions, so a second run on this object
	 * skips the check.
	 */
	private boolean checkUpdate;
	private String appName;

	/**
	 * Leaves screenLayout, playfield and the Runnable fields unset.
	 */
	GameThread(Sudoku app, Storage storage, String appName, boolean checkUpdate) {
		this.storage = storage;
		this.appName = appName;
		this.app = app;
		this.checkUpdate = checkUpdate;
	}

	/**
	 * Performs the optional version check, then ticks until dropDead is set, handling the current
	 * status once per tick.
	 */
	@Override
	public void run() {
		// Check for a new version first
		if (checkUpdate) {
			// Cleared before the comparison so the check happens at most once even if it throws.
			checkUpdate = false;
			// The version lookup stays on this thread; only showing the dialog is posted to the UI
			// thread.
			if (storage.getVersion(appName) > BuildConfig.VERSION_CODE) {
				screenLayout.post(new ShowUpdateDialog());
			}
		}
		if (changeStatus==null) changeStatus = new ChangeStatus();
		if (showToast==null) showToast = new ShowToast();
		if (playIntro==null) playIntro = new PlayIntro();
		
		// Tags for the intro text that is showing (50, 51, 52), so setText is called only when the
		// text has to change, not on every tick.
		int secondsDisplayed=0;
		
		while (!dropDead) {
			//Download new ad urls if needed
			if (this.app.reloadAdUrls) {
				// Cleared before the fetch, so a request raised while fetching is handled on a
				// later tick.
				this.app.reloadAdUrls = false;
				storage.getAdUrls(appName);
				// With fresh urls (or the defaults) the internal ad is loaded for the next use.
				app.outerLoadInternalAd();
			}
			
			// Do stuff every 0.1 seconds at most
			try {
				// An InterruptedException is swallowed; the loop carries on unless dropDead is
				// set.
				sleep(100);
			} catch (InterruptedException e) { }
			// A thread stopped while it slept must not take the shared start flags of the
			// activity that replaces its own (a recreated activity re-raises them).
			if (dropDead) break;
			
			// ads may only be visible on the splash screen and in free game
            if ((GameConstants.gameStatus!=GameConstants.IN_INTRO) && (GameConstants.gameStatus!=GameConstants.IN_AFTERGAME2) && (app.adView!=null) && (app.adView.isShown())) {
            	// The log line appears only when GameConstants.SHOW_LOG is set.
            	if (GameConstants.SHOW_LOG) {
            		Log.i("Sudoku", "Ad is being displayed where it shouldn't - Disabling it");
            	}
            	// Any status other than IN_INTRO and IN_AFTERGAME2 with a visible adView makes
            	// handleHardChange run on every tick until the ad is no longer shown.
            	app.handleHardChange();
            }
            
			// Incremented after the dropDead check, so a stopped thread never counts its last
			// tick.
			secondsRun++;

			// Intro text cycle by tick: 1 to 50 shows selectNewGame, 51 to 100 instructionsSelect,
			// 101 to 149 selectNewGame again, and 150 resets the counter. Example: at 150 it
			// becomes 0; on the next tick, 1, the last branch sees tag 52, not 50, and sets
			// selectNewGame again.
			if (GameConstants.gameStatus == GameConstants.IN_INTRO) {
				// ok, we wait until either a player hits info or selects a new level to play
				// we'll display some alternating texts
				if ((secondsRun>50) && (secondsRun<=100) && (secondsDisplayed!=51)) {
					app.setText(app.infoText, app.getRString(R.string.instructionsSelect));
					secondsDisplayed=51;
				} else if ((secondsRun>100) && (secondsRun<=149) && (secondsDisplayed!=52)) {
					app.setText(app.infoText,  app.getRString(R.string.selectNewGame));
					secondsDisplayed=52;
				} else if (secondsRun>=150) {
					secondsRun=0;
				} else if ((secondsRun<=50) && (secondsDisplayed!=50)) {
					app.setText(app.infoText,  app.getRString(R.string.selectNewGame));
					secondsDisplayed = 50;
				}
				// Integer division rounds down to a multiple of ten, so a repaint is posted about
				// once a second. For 37, 37/10*10 is 30, so no repaint; 40 repaints. The reset
				// value 0 also repaints.
				if (((secondsRun/10)*10)==secondsRun) {
					app.postRepaint();
				}
			} else if (GameConstants.gameStatus == GameConstants.IN_TUTORIAL) {
				// Posted every tick while in TUTORIAL; PlayIntro itself decides whether a step is
				// due.
				screenLayout.post(playIntro);
			} else if (GameConstants.gameStatus == GameConstants.IN_AFTERGAME) {
				// let some 5 seconds pass and switch to FREEGAME
				if (secondsRun>50) {
					GameConstants.desiredGameStatus = GameConstants.IN_AFTERGAME2; 
					screenLayout.post(changeStatus);
				}
			} else if (GameConstants.gameStatus == GameConstants.IN_AFTERGAME2) {
				// let some 10 seconds pass and switch to SPLASH
				if (secondsRun>100) {
					GameConstants.desiredGameStatus = GameConstants.IN_INTRO; 
					screenLayout.post(changeStatus);
				}
			} else if (GameConstants.gameStatus == GameConstants.IN_GENERATION) {
				// generate a new game!
				if (GameConstants.startGeneration) {
					GameConstants.startGeneration=false;
					// The difficulty is set before the level is built. Both calls block this loop,
					// so no ticks are counted while they run.
					playfield.actionDifficulty();
					playfield.loadLevel();
					// emergencyBreak, checked after loadLevel, tells a finished generation from an
					// aborted one.
					if (!playfield.emergencyBreak) {
						app.mCommonDialog.dismiss();
						// ShowToast reads toastString only when it runs, so the text must be
						// stored before the post.
						GameConstants.toastString=playfield.difficultyText();
						screenLayout.post(showToast);
						
						GameConstants.desiredGameStatus = GameConstants.IN_GAME; 
						screenLayout.post(changeStatus);
						
					} else {
						// requested break -> switch to freegame
						app.setText(app.infoText, app.getRString(R.string.fieldGenerationAbortet)); 
						// An aborted generation leaves a partial board; wiping it comes before the
						// switch to free play.
						playfield.wipe();
						GameConstants.desiredGameStatus = GameConstants.IN_AFTERGAME2; 
						screenLayout.post(changeStatus);
					}
				}
			} else if (GameConstants.gameStatus == GameConstants.IN_SOLUTION_SEARCH) {
				if (GameConstants.startSolve) {
					// One-shot flag, cleared before the blocking search like the other start
					// flags.
					GameConstants.startSolve=false;
					// The board is stored before resetPlayfield so that restoreField(true) can
					// bring back the player's entries if the search stops.
					playfield.storeField(true);
					playfield.resetPlayfield();
					if (!playfield.showOneSolution(0,true)) {
						// search stopped - restore the field and switch back to game
						app.setText(app.infoText, app.getRString(R.string.solutionSearchStopped));
						playfield.restoreField(true);
						GameConstants.desiredGameStatus = GameConstants.IN_GAME; 
					} else {
						// dismiss the dialog unless the search was aborted
						if (!playfield.emergencyBreak) {
							try {
								// A 100 ms pause comes before the dialog is dismissed. Android's
								// dismiss throws IllegalArgumentException when the dialog's window
								// is no longer attached, and that case is ignored here.
								sleep(100);
							} catch (InterruptedException e) { }
							try {
								app.mDialog.dismiss();
							} catch (IllegalArgumentException e) {}
						}
						app.setText(app.infoText,  app.getRString(R.string.tryAgain));
						// A true result leads to AFTERGAME even when emergencyBreak is set; only
						// the dialog dismissal depends on it.
						GameConstants.desiredGameStatus = GameConstants.IN_AFTERGAME; 
					}
					// One post covers both outcomes, since each branch has already set
					// desiredGameStatus.
					screenLayout.post(changeStatus);
				}
			} else if (GameConstants.gameStatus == GameConstants.IN_TEST) {
				// Outcomes: an unfilled board gives sudokuNotComplete; filled and consistent
				// without a break gives a win; consistent with a break gives testAborted;
				// inconsistent gives conflictsFound, or testAborted after a break. Every outcome
				// except a win returns to IN_GAME.
				if (GameConstants.startTest) {
					GameConstants.startTest=false;
					if (playfield.isFilled()) {
						if (playfield.consistencyCheck(true)==true) {
							if (!playfield.emergencyBreak) {
								app.setText(app.infoText, app.getRString(R.string.sudokuSolved));
								app.gc.wonSound.play();
								
								// unlock levels
								int unlockCheck = app.level.unlock(playfield.realDifficulty,playfield.fieldNumber);
								app.saveUnlocks();
								app.mLevelDialog.updateLayout();
								if (unlockCheck==2) {
									GameConstants.toastString = app.getRString(R.string.freePlayUnlocked);
									screenLayout.post(showToast);
								} else if (unlockCheck==1) {
									GameConstants.toastString = app.getRString(R.string.nextLevelUnlocked);
									screenLayout.post(showToast);
								} else {
									GameConstants.toastString = app.getRString(R.string.congratulations);
									screenLayout.post(showToast);
								}
								
								GameConstants.desiredGameStatus = GameConstants.IN_AFTERGAME; 
								screenLayout.post(changeStatus);
							} else {
								// emergency break
								app.setText(app.infoText, app.getRString(R.string.testAborted));
								// Cleared so the next test does not start out looking aborted.
								playfield.emergencyBreak=false;
								GameConstants.desiredGameStatus = GameConstants.IN_GAME; 
								screenLayout.post(changeStatus);
							}
						} else {
							if (!playfield.emergencyBreak) { 
								app.setText(app.infoText, app.getRString(R.string.conflictsFound));
							} else { app.setText(app.infoText, app.getRString(R.string.testAborted)); 
							}
							// Cleared in both branches, so a later test is not reported as aborted
							// by a stale flag.
							playfield.emergencyBreak=false;
							GameConstants.desiredGameStatus = GameConstants.IN_GAME; 
							screenLayout.post(changeStatus);
						}
					} else {
						app.setText(app.infoText, app.getRString(R.string.sudokuNotComplete));
						GameConstants.desiredGameStatus = GameConstants.IN_GAME; 
						screenLayout.post(changeStatus);
					}
				}
			}
		}
	}

	/**
	 * Runs on the UI thread and calls the switch method for desiredGameStatus. A desired value
	 * with no branch here, such as IN_SOLUTION_SEARCH, switches nothing, but unless the status is
	 * IN_INTERSTITIAL desired is still set back to the current status, so the request is dropped.
	 */
	class ChangeStatus implements Runnable { 
		@Override
		public void run() {
			// switch view - should only be changed from the UI-Thread
			if (GameConstants.desiredGameStatus!=GameConstants.gameStatus) {
				if (GameConstants.desiredGameStatus==GameConstants.IN_INTRO) {
					app.switchToIntro();
				}
				else if (GameConstants.desiredGameStatus==GameConstants.IN_GAME) {
					app.switchToGame();
				}
				else if (GameConstants.desiredGameStatus==GameConstants.IN_AFTERGAME) {
					app.switchToAfterGame();
				}
				else if (GameConstants.desiredGameStatus==GameConstants.IN_AFTERGAME2) {
					app.switchToAfterGame2();
				}
				else if (GameConstants.desiredGameStatus==GameConstants.IN_GENERATION) {
					app.switchToGenerate();
				}
				else if (GameConstants.desiredGameStatus==GameConstants.IN_TEST) {
					app.switchToTest();
				}
				else if (GameConstants.desiredGameStatus==GameConstants.IN_TUTORIAL) {
					app.switchToTutorial();
				}
				// Syncing desired to current makes any ChangeStatus already queued a no-op until a
				// new desired status is set. On the ad screen desired keeps the status to return to.
				if (GameConstants.gameStatus!=GameConstants.IN_INTERSTITIAL)
					GameConstants.desiredGameStatus=GameConstants.gameStatus;
			}
		}
	}
	
	/**
	 * Reads toastString when it runs, not when posted: two posts queued before the UI thread gets
	 * to them would both show the later text.
	 */
	class ShowToast implements Runnable { 
		@Override
		public void run() {
			app.showToast(GameConstants.toastString);
		}
	}

	/**
	 * Tutorial script, posted each tick while in TUTORIAL. Each step fires when secondsRun passes
	 * introSeconds and then pushes introSeconds forward by that step's delay, so the delays add
	 * up. Example: introSeconds starts at 5, step 0 fires at tick 6 and sets it to 25, step 1
	 * fires at tick 26. At most one step fires per run because the next threshold always lies
	 * ahead.
	 */
	class PlayIntro implements Runnable { 
		@Override
		public void run() {
			// Runs on the first post after introIsInitialized is false. It loads the demo level
			// and resets the step, the threshold and the shared tick counter together, so step 0
			// fires about half a second later.
			if (!app.introIsInitialized) {
				GameConstants.toastString=app.getRString(R.string.tutorial);
				screenLayout.post(showToast);
				
				// init Level
				playfield.fromString(app.level.getDemoLevel());
				secondsRun=0;
				app.introIsInitialized = true;
				app.introStep = 0;
				app.introSeconds = 5;
			} 
			
			// Step 0 is a separate if rather than part of the chain below. After it fires the
			// threshold becomes 25 while the counter is only about 6, so no chained step can
			// follow in the same run.
			if ((secondsRun > app.introSeconds) && (app.introStep==0)) {
				// first step - start
				app.setText(app.infoText, app.getRString(R.string.loading));
				app.setText(app.infoText, app.getRString(R.string.tutorialText1));
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			}
			
			if ((secondsRun > app.introSeconds) && (app.introStep==1)) {
				// move cursor
				playfield.moveCursorAbsolute(0,3);
				app.introSeconds+=10;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==2)) {
				// move cursor
				playfield.moveCursorAbsolute(0,2);
				app.introSeconds+=10;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==3)) {
				// move cursor
				playfield.moveCursorAbsolute(0,1);
				app.setText(app.infoText, app.getRString(R.string.tutorialText2));
				app.introSeconds+=10;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==4)) {
				// move cursor
				playfield.moveCursorAbsolute(1,1);
				app.introSeconds+=10;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==5)) {
				// move cursor
				playfield.moveCursorAbsolute(2,1);
				app.setText(app.infoText, app.getRString(R.string.tutorialText3));
				app.introSeconds+=10;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==6)) {
				// move cursor
				playfield.moveCursorAbsolute(2,0);
				app.introSeconds+=10;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==7)) {
				// move cursor
				playfield.moveCursorAbsolute(3,0);
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==8)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText4));
				app.introSeconds+=15;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==9)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText5));
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==10)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText6));
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==11)) {
				// press key
				playfield.actionKeyCode(KeyEvent.KEYCODE_4);
				app.introSeconds+=15;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==12)) {
				// move cursor
				playfield.moveCursorAbsolute(0,0);
				app.introSeconds+=10;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==13)) {
				// move cursor
				playfield.moveCursorAbsolute(0,1);
				app.introSeconds+=10;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==14)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText7));
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==15)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText8));
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==16)) {
				// press key
				playfield.actionKeyCode(KeyEvent.KEYCODE_P);
				// setNumberButtonGFX follows each step that can change the number buttons' state,
				// such as mode keys, clicks and exclusions.
				playfield.setNumberButtonGFX();
				app.introSeconds+=10;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==17)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText9));
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==18)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText10));
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==19)) {
				// excluding
				playfield.field[0][1].toggleUserExclusion(1);
				playfield.setNumberButtonGFX();
				app.introSeconds+=5;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==20)) {
				// excluding
				playfield.field[0][1].toggleUserExclusion(2);
				playfield.setNumberButtonGFX();
				app.introSeconds+=5;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==21)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText11));
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==22)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText12));
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==23)) {
				// press key
				playfield.actionKeyCode(KeyEvent.KEYCODE_P);
				playfield.setNumberButtonGFX();
				app.introSeconds+=10;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==24)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText13));
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==25)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText14));
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==26)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText15));
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==27)) {
				// click
				playfield.click();
				playfield.setNumberButtonGFX();
				app.introSeconds+=10;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==28)) {
				// press key
				playfield.actionKeyCode(KeyEvent.KEYCODE_2);
				playfield.setNumberButtonGFX();
				app.introSeconds+=10;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==29)) {
				// press key
				playfield.actionKeyCode(KeyEvent.KEYCODE_2);
				playfield.setNumberButtonGFX();
				app.introSeconds+=10;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==30)) {
				// click again
				playfield.click();
				playfield.setNumberButtonGFX();
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==31)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText16));
				app.introSeconds+=15;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==32)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText17));
				app.introSeconds+=15;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==33)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText18));
				app.introSeconds+=15;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==34)) {
				// press key
				playfield.actionKeyCode(KeyEvent.KEYCODE_S);
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==35)) {
				// fill demo values
				playfield.moveCursorAbsolute(0,0);
				playfield.actionKeyCode(KeyEvent.KEYCODE_2);
				playfield.setNumberButtonGFX();
				app.introSeconds+=10;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==36)) {
				// fill demo values
				playfield.moveCursorAbsolute(2,1);
				playfield.actionKeyCode(KeyEvent.KEYCODE_1);
				playfield.setNumberButtonGFX();
				app.introSeconds+=10;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==37)) {
				// fill demo values
				playfield.moveCursorAbsolute(3,1);
				playfield.actionKeyCode(KeyEvent.KEYCODE_4);
				playfield.setNumberButtonGFX();
				app.introSeconds+=10;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==38)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText19));
				app.introSeconds+=15;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==39)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText20));
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==40)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText21));
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==41)) {
				// press key
				playfield.actionKeyCode(KeyEvent.KEYCODE_R);
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==42)) {
				// move cursor
				playfield.moveCursorAbsolute(0,1);
				app.introSeconds+=10;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==43)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText22));
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==44)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText23));
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==45)) {
				// excluding
				playfield.moveCursorAbsolute(0,1);
				// Both exclusions are toggled again on the same cell [0][1] that steps 19 and 20
				// changed.
				playfield.field[0][1].toggleUserExclusion(1);
				playfield.field[0][1].toggleUserExclusion(2);
				playfield.setNumberButtonGFX();
				app.introSeconds+=15;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==46)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText24));
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==47)) {
				app.setText(app.infoText, app.getRString(R.string.tutorialText25));
				app.introSeconds+=20;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==48)) {
				// fill selected field
				playfield.moveCursorAbsolute(0,0);
				// From this step on, values are placed with fillSelectedField after the cursor is
				// moved, at 5-tick intervals.
				playfield.fillSelectedField(KeyEvent.KEYCODE_2);
				playfield.setNumberButtonGFX();
				app.introSeconds+=5;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==49)) {
				// fill selected field
				playfield.moveCursorAbsolute(0,1);
				playfield.fillSelectedField(KeyEvent.KEYCODE_3);
				playfield.setNumberButtonGFX();
				app.introSeconds+=5;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==50)) {
				// fill selected field
				playfield.moveCursorAbsolute(2,1);
				playfield.fillSelectedField(KeyEvent.KEYCODE_2);
				playfield.setNumberButtonGFX();
				app.introSeconds+=5;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==51)) {
				// fill selected field
				playfield.moveCursorAbsolute(3,1);
				playfield.fillSelectedField(KeyEvent.KEYCODE_1);
				playfield.setNumberButtonGFX();
				app.introSeconds+=5;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==52)) {
				// fill selected field
				playfield.moveCursorAbsolute(3,2);
				playfield.fillSelectedField(KeyEvent.KEYCODE_3);
				playfield.setNumberButtonGFX();
				app.introSeconds+=5;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==53)) {
				// fill selected field
				playfield.moveCursorAbsolute(2,3);
				playfield.fillSelectedField(KeyEvent.KEYCODE_1);
				playfield.setNumberButtonGFX();
				app.introSeconds+=5;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==54)) {
				// fill selected field
				playfield.moveCursorAbsolute(0,2);
				playfield.fillSelectedField(KeyEvent.KEYCODE_1);
				playfield.setNumberButtonGFX();
				app.introSeconds+=5;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==55)) {
				// fill selected field
				playfield.moveCursorAbsolute(0,3);
				playfield.fillSelectedField(KeyEvent.KEYCODE_4);
				playfield.setNumberButtonGFX();
				app.introSeconds+=5;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==56)) {
				// fill selected field
				playfield.moveCursorAbsolute(1,3);
				playfield.fillSelectedField(KeyEvent.KEYCODE_3);
				playfield.setNumberButtonGFX();
				app.introSeconds+=5;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==57)) {
				// fill selected field
				playfield.moveCursorAbsolute(1,2);
				playfield.fillSelectedField(KeyEvent.KEYCODE_2);
				playfield.setNumberButtonGFX();
				app.introSeconds+=5;
				app.introStep+=1;
				app.repaint();
			} else if ((secondsRun > app.introSeconds) && (app.introStep==58)) {
				// done - the tutorial starts over on the next run
				app.introIsInitialized=false;
				app.setText(app.infoText, app.getRString(R.string.selectNewGame));
			}
		}
	}

	/**
	 * Posted at most once per run, from the version check at the start of run.
	 */
	class ShowUpdateDialog implements Runnable { 
		@Override
		public void run() {
			app.showUpdateDialog();
		}
	}
}
