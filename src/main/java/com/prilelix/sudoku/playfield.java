/*
 * Holds a Sudoku grid as an Android View: a square array of Field cells with side (type+1)²,
 * grouped into FieldSet objects per y index, per x index and per block, plus on-screen
 * NumberButton objects. Touches and keys funnel into actionKeyCode, which moves the cursor, fills
 * or marks the selected cell, or stores and restores snapshots. setDifficulty then
 * actionDifficulty pick the size, and reset rebuilds every array, so code touching field relies on
 * that order. Recursive generators and solvers share iterationCounter, setFieldList and
 * emergencyBreak, which stopThreads and destroy raise to unwind them. Drawing publishes its layout
 * to application.gc, which onTouchEvent reads back to map touches to cells.
 */
package com.prilelix.sudoku;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prilelix.bsudoku.R;
import com.prilelix.framework.ProgressSelectDialog;

/**
 * Registers as key and focus listener, but onKey always declines key events, so key handling
 * arrives through onKeyDown, and focus changes go on to focusChange.
 */
public class playfield extends View implements View.OnKeyListener, View.OnFocusChangeListener {

    /**
     * setDifficulty is the requested level and is copied into realDifficulty only by
     * actionDifficulty; restoring saved state writes both directly. Values 1 to 8 are the levels
     * that actionDifficulty maps to a grid size.
     */
    int setDifficulty;
    int realDifficulty;
    /**
     * fieldNumber -1 marks a generated field (free play); 0 or more indexes a stored level, which
     * loadLevel fetches and difficultyText shows one-based.
     */
    int fieldNumber;

    /**
     * The worker thread created or revived by startThreads; stopThreads asks it to stop through
     * its dropDead flag.
     */
    public GameThread gameThread;
    TextView statusMessage;
    ProgressSelectDialog mDialog;

    Sudoku application;

    /**
     * Cursor position as x and y indexes into field; -1 (set by reset and restoreField) means no
     * cell is selected, and every method that indexes field with it first checks the range 0 to
     * maxX-1 and 0 to maxY-1.
     */
    int selectedFieldX;
    int selectedFieldY;
    /**
     * Toggled by click(); while true, number keys toggle exclusion marks instead of filling, and
     * draw paints the selected cell magnified on top. Any cursor move or selection change sets it
     * back to false.
     */
    boolean selectedFieldIsClicked;
    int type = 1; // Block size minus one: 1 (4x4 field), 2 (9x9 field) or 3 (16x16 field)
    int numberOfSets; // Number of Sets of Fields that have to be consistent for the playfield to be correct
    /**
     * maxFieldValue equals maxX after reset: a 9x9 grid takes values 0 to 8, which
     * translateNumberKey produces from keys 1 to 9.
     */
    int maxFieldValue;
    int maxX;
    int maxY;
    int numberOfFields;
    /**
     * Built in reset: index 0 is the exclude-mode button "P", 1 is "X", 2 to n+1 are the digits,
     * and index n+2 is "M". The array length is ADDITIONAL_BUTTONS + n, so the "M" button only
     * fits when GameConstants.ADDITIONAL_BUTTONS is at least 3.
     */
    private NumberButton numberButton[];

    /**
     * field[x][y] is the live grid. storedField has MAX_STORED_FIELDS + 1 snapshot slots: 0 up to
     * MAX_STORED_FIELDS-1 form a stack counted by storedFields, and the final slot holds the
     * single safe copy.
     */
    Field[][] field;
    Field[][][] storedField;
    /**
     * One List per recursion depth y, so numberOfFields lists for depths 0 to numberOfFields-1.
     * solve clears setFieldList[y] and records each cell it fills there, which lets the
     * backtracking solvers undo exactly the cells set at that depth.
     */
    List setFieldList[];
    /**
     * numberOfSets sets in the order reset builds them: first one per y index, then one per x
     * index, then one per block. consistencyCheck walks them in this order.
     */
    FieldSet fieldSet[];
    /**
     * Write cursor while reset fills fieldSet; set to -1 once building ends.
     */
    int currentSet;
    int storedFields;
    /**
     * Chosen per level in actionDifficulty. removeValues reads both to decide how to re-solve
     * after removing a value, and easySolve also picks whether removeValues checks a candidate
     * with isSolved or by counting solutions.
     */
    boolean veryEasySolve = true;
    boolean easySolve = true;
    /**
     * When true, showOneSolution ignores the MAX_ITERATIONS cap and keeps searching.
     */
    boolean ownField = false;
    int iterationCounter; // Limits the recursion of the solving algorithms
    /**
     * Raised by stopThreads and destroy. Every solver loop and recursive step checks it, so a
     * running generation or check unwinds and reports failure.
     */
    boolean emergencyBreak = false;
    /**
     * Toggled by the star or P key; while true, number keys toggle exclusion marks like the
     * magnified state does, and button 0 is drawn selected.
     */
    boolean inExcludeMode;
    boolean hasFocus;
    int removeValuesIterationCounter; // Use to limit maximum recursions in removeValues()

    // Variables used for functions to repaint the playfield if it has changed
    // and not on each frame:
    Bitmap bufferBitmap1 = null;
    /**
     * Offscreen buffer 1 is allocated and redrawn in onDraw; all four buffer fields are dropped in
     * destroy.
     */
    Bitmap bufferBitmap2 = null;
    Canvas bufferCanvas1 = null;
    Canvas bufferCanvas2 = null;


    /**
     * Stores the status view, progress dialog and app before building the grid, because reset
     * (reached through actionDifficulty) creates buttons and fields from application.gc.
     */
    public playfield(Context context, TextView text, ProgressSelectDialog mDialog, Sudoku app) {
        super(context);

        this.statusMessage = text;
        this.mDialog = mDialog;
        application = app;

        // Level 2 makes the default a 9x9 grid; actionDifficulty then copies it into
        // realDifficulty and rebuilds all arrays.
        this.setDifficulty(2); // Standard field size

        actionDifficulty(); // Does field initialization too..
    }




    /**
     * Sets both stop flags: dropDead for the game thread and emergencyBreak for any solver running
     * on it, so recursive generation returns false instead of continuing.
     */
    public void stopThreads() {
        if (gameThread != null)
            gameThread.dropDead = true;
        emergencyBreak = true;
        if (GameConstants.SHOW_LOG == true) Log.i("Sudoku", "stopThreads() executed");
    }


    /**
     * Reuses a live game thread by pointing it back at this view and refreshing its layout;
     * otherwise builds a new one. A Java Thread can be started only once, which is why start() is
     * called just on the new instance.
     */
    public void startThreads(Sudoku app, String appDir) {
        if (gameThread != null && gameThread.isAlive()) {
            gameThread.dropDead = false;
            gameThread.setPriority(Thread.NORM_PRIORITY);
            gameThread.playfield = this;
            gameThread.screenLayout = app.screenLayout; // refresh value in case it changed
        }
        else {
            gameThread = new GameThread(app, app.storage, appDir, app.checkUpdate);
            gameThread.dropDead = false;
            gameThread.setPriority(Thread.NORM_PRIORITY);
            gameThread.playfield = this;
            gameThread.screenLayout = app.screenLayout; // refresh value in case it changed
            gameThread.start();
        }
        if (GameConstants.SHOW_LOG == true) Log.i("Sudoku", "startThreads() executed");
    }


    /**
     * Raises emergencyBreak first so a solver still running stops at its next check, then drops
     * references to the app, grid, buffers and buttons. Any later call that reaches field or
     * application.gc would fail with a null reference.
     */
    public void destroy() {
        emergencyBreak = true; // All Solve-Algorithms check for this, so a
                               // random running Thread would stop
        application = null;
        fieldSet = null;
        field = null;
        storedField = null;
        setFieldList = null;
        statusMessage = null;

        mDialog = null;
        bufferBitmap1 = null;
        bufferCanvas1 = null;
        bufferBitmap2 = null;
        bufferCanvas2 = null;
        numberButton = null;
    }


    /**
     * Touch input only counts while GameConstants.gameStatus is IN_GAME. A touch inside the grid
     * area moves the cursor (down and drag both do), a press below or beside it is tested against
     * the number buttons, and the event is always reported as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float wasScreenX;
        float wasScreenY;
        int inputX;
        int inputY;

        float x;
        float y;

        int i = 0;


        if (GameConstants.gameStatus == GameConstants.IN_GAME) {
            x = event.getX();
            y = event.getY();

            requestFocus();

            // Only upper bounds are tested here, so a touch in the left or top margin gives a
            // negative cell index, which moveCursorAbsolute ignores.
            if ((y <= application.gc.blockHeight + application.gc.yOffset)
                    && (x <= application.gc.blockWidth + application.gc.xOffset)) {
                // Playing Field Area Click
                wasScreenX = (x - application.gc.xOffset) / application.gc.blockWidth * application.gc.divisor;
                wasScreenY = (y - application.gc.yOffset) / application.gc.blockHeight * application.gc.divisor;

                // Subtracting 0.5 before rounding floors a positive position. With xOffset 20,
                // blockWidth 360 and divisor 9, x = 200 gives (200-20)/360*9 = 4.5, and round(4.0)
                // = 4; x = 59 gives 0.975, and round(0.475) = 0.
                inputX = Math.round(wasScreenX - 0.5f);
                inputY = Math.round(wasScreenY - 0.5f);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        {
                            moveCursorAbsolute(inputX, inputY);
                        }
                        break;
                }
            }
            else if (((y > application.gc.blockHeight) && (application.gc.isLandscape == false))
                    || ((x > application.gc.blockWidth) && (application.gc.isLandscape == true))) {
                // Number Button Click(s)
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        {
                            // Check every number button for a hit
                            for (i = 0; i < (application.gc.divisor + GameConstants.ADDITIONAL_BUTTONS); i++) {
                                if (numberButton[i].wasHit(Math.round(x), Math.round(y))) {
                                    actionKeyCode(numberButton[i].getKeyCode());
                                }
                            }
                            application.repaint();
                        }
                        break;
                }
            }
        }
        return true;
    }



    /**
     * Mirrors the selected cell onto the buttons: digit button i shows whether value i-2 is marked
     * excluded for that cell, and button 0 shows exclude mode. Does nothing without a valid
     * selection, or without focus outside the tutorial.
     */
    public void setNumberButtonGFX() {
        int i;


        if ((selectedFieldX >= 0) && (selectedFieldX < maxX)) {
            if ((selectedFieldY >= 0) && (selectedFieldY < maxY)) {
                if (hasFocus() || (GameConstants.gameStatus == GameConstants.IN_TUTORIAL)) {
                    for (i = 2; i < (((type + 1) * (type + 1)) + 2); i++) {
                        numberButton[i].setSelected(field[selectedFieldX][selectedFieldY].isUserExcluded((i - 2)));
                    }
                    numberButton[0].setSelected(inExcludeMode);

                    application.repaint();

                    return;
                }
            }
        }
    }


    /**
     * Dispatcher shared by hardware keys and on-screen buttons, in this order: cursor keys, clear
     * (0, DEL, X), value keys, S to store, R to restore, star or P for exclude mode, centre or M
     * to magnify. Returns whether the key was handled, so unknown keys fall through to the caller.
     */
    public boolean actionKeyCode(int keyCode) {

        if ((GameConstants.gameStatus != GameConstants.IN_GAME) && (GameConstants.gameStatus != GameConstants.IN_TUTORIAL)) {
            return false; // Touchevent or keyevent is only valid while playing or in the tutorial
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return moveCursor(0, 1);
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return moveCursor(0, -1);
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            return moveCursor(-1, 0);
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return moveCursor(1, 0);
        }


        if ((keyCode == KeyEvent.KEYCODE_0) || (keyCode == KeyEvent.KEYCODE_DEL)
                || (keyCode == KeyEvent.KEYCODE_X)) {
            if (clearSelectedField()) {
                application.repaint();
                setNumberButtonGFX();

                return true; // user action handled! return
            }

            return false; // user action was not handled
        }

        // isValidNumberKey must pass before translateNumberKey runs, because the translation maps
        // unknown keys to value 0, the same value as key 1.
        if (isValidNumberKey(keyCode)) {
            boolean filled = fillSelectedField(keyCode);

            if (GameConstants.gameStatus != GameConstants.IN_TUTORIAL) {
                // Checked even when the fill was refused, so a completed grid moves to the test
                // stage on any value key.
                if (isFilled()) {
                    application.switchToTest();
                }
                else {
                    // The message reflects whether the key just marked an exclusion (magnified or
                    // exclude mode) or set a value, matching the branch fillSelectedField took.
                    if ((selectedFieldIsClicked == true) || (inExcludeMode == true)) {
                        application.setText(statusMessage,
                                application.getRString(R.string.exclusionMarked));
                    }
                    else {
                        application.setText(statusMessage,
                                application.getRString(R.string.fieldSet));
                    }
                    setNumberButtonGFX();
                }
            }

            application.repaint();

            return filled;
        }

        if (keyCode == KeyEvent.KEYCODE_S) {
            // Pushes a normal snapshot; storeField itself reports the slot or a full store in the
            // status line.
            storeField(false);

            application.repaint();

            return true; // user action handled! return
        }

        if (keyCode == KeyEvent.KEYCODE_R) {
            // Pops the newest snapshot; restoreField clears the selection and reports the slot or
            // an empty store.
            restoreField(false);

            application.repaint();

            return true; // user action handled! return
        }

        if ((keyCode == KeyEvent.KEYCODE_STAR) || (keyCode == KeyEvent.KEYCODE_P)) {
            if (inExcludeMode == false) {
                inExcludeMode = true;
            }
            else {
                inExcludeMode = false;
            }

            if (GameConstants.gameStatus != GameConstants.IN_TUTORIAL) {
                if (inExcludeMode == true) {
                    application.setText(statusMessage, application.getRString(R.string.markExcludes));
                }
                else {
                    application.setText(statusMessage, application.getRString(R.string.cToDelete));
                }
            }
            setNumberButtonGFX();
            application.repaint();

            return true; // user action handled! return
        }

        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_M)) {
            // Toggles the magnified view of the selected cell; the status text then tells the user
            // whether value keys now mark exclusions.
            click();

            if (GameConstants.gameStatus != GameConstants.IN_TUTORIAL) {
                if (selectedFieldIsClicked == true) {
                    application.setText(statusMessage, application.getRString(R.string.markExcludes));
                }
                else {
                    application.setText(statusMessage, application.getRString(R.string.cToDelete));
                }
            }
            application.repaint();

            return true; // user action handled! return
        }

        return false; // user action was not handled
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down actions while the view has focus are handled; everything else is left to
        // the default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (hasFocus() == true)) {
            return actionKeyCode(keyCode);
        }

        return false; // user action was not handled
    }

    // ////////////////////////////////////////////////////////////////////////////
    public String difficultyText() {
        int word = 0;

        if (realDifficulty == 1) {
            word = R.string.training;
            return application.getRString(word);
        }
        else if ((realDifficulty == 2) && (fieldNumber == -1)) {
            word = R.string.freePlay;
            return application.getRString(word);
        }
        else if ((realDifficulty == 3) && (fieldNumber == -1)) {
            return application.getRString(R.string.mediumField) + " - " + application.getRString(R.string.freePlay);
        }
        else if ((realDifficulty == 4) && (fieldNumber == -1)) {
            return application.getRString(R.string.hardField) + " - " + application.getRString(R.string.freePlay);
        }
        else if ((realDifficulty == 2) && (fieldNumber >= 0)) {
            word = R.string.easyField;
        }
        else if (realDifficulty == 3) {
            word = R.string.mediumField;
        }
        else if (realDifficulty == 4) {
            word = R.string.hardField;
        }
        else if (realDifficulty == 5) {
            word = R.string.mayhemField;
        }
        else if (realDifficulty == 6) {
            word = R.string.guruField;
        }
        else if (realDifficulty == 7) {
            word = R.string.insaneField;
        }

        if (word != 0) {
            return application.getRString(word) + String.valueOf(fieldNumber + 1);
        }
        else {
            word = R.string.unknown;
            return application.getRString(word);
        }
    }


    // ////////////////////////////////////////////////////////////////////////////
    public void setDifficulty(int difficulty) {
        // Never calls actionDifficulty() itself!
        this.setDifficulty = difficulty;
    }


    // ////////////////////////////////////////////////////////////////////////////
    public void actionDifficulty()
    {
        // Call function when setDifficulty is already set properly.

        realDifficulty = this.setDifficulty;

        // From here realDifficulty drives sizing, labels and removal limits until state is
        // restored or the level changes again.
        if (GameConstants.SHOW_LOG == true) Log.i("Sudoku", "realDifficulty set to " + String.valueOf(realDifficulty));

        // Level 1 gives a 4x4 grid, levels 2 to 4 a 9x9 grid and levels 5 to 8 a 16x16 grid. Any
        // other value keeps the previous type and solver flags.
        switch (realDifficulty) {
            case 1:
                type = 1;
                easySolve = true;
                veryEasySolve = false;
                break;
            case 2:
                type = 2;
                easySolve = true;
                veryEasySolve = true;
                break;
            case 3:
                type = 2;
                easySolve = true;
                veryEasySolve = false;
                break;
            case 4:
                type = 2;
                easySolve = true;
                veryEasySolve = false;
                break;
            case 5:
                type = 3;
                easySolve = true;
                veryEasySolve = true;
                break;
            case 6:
                type = 3;
                easySolve = true;
                veryEasySolve = false;
                break;
            case 7:
                type = 3;
                easySolve = true;
                veryEasySolve = false;
                break;
            case 8:
                type = 3;
                easySolve = true;
                veryEasySolve = false;
                break;
            default:

                break;
        }


        // Rebuilding discards the current grid, snapshots and selection, so callers load content
        // only after this call.
        reset();
    }



    /**
     * Accepts exactly as many keys as the grid has values: 1 to 4 for 4x4, 1 to 9 for 9x9, and 1
     * to 9 plus A to G (16 keys) for 16x16, matching the values 0 to 15 from translateNumberKey.
     */
    public boolean isValidNumberKey(int keyCode) {
        if (type == 1) {
            if ((keyCode >= KeyEvent.KEYCODE_1) && (keyCode <= KeyEvent.KEYCODE_4)) {
                return true;
            }
        }
        else if (type == 2) {
            if ((keyCode >= KeyEvent.KEYCODE_1) && (keyCode <= KeyEvent.KEYCODE_9)) {
                return true;
            }
        }
        else if (type == 3) {
            if (((keyCode >= KeyEvent.KEYCODE_1) && (keyCode <= KeyEvent.KEYCODE_9))
                    || ((keyCode == KeyEvent.KEYCODE_A) || (keyCode == KeyEvent.KEYCODE_B) || (keyCode == KeyEvent.KEYCODE_C)
                            || (keyCode == KeyEvent.KEYCODE_D) || (keyCode == KeyEvent.KEYCODE_E)
                            || (keyCode == KeyEvent.KEYCODE_F) || (keyCode == KeyEvent.KEYCODE_G))) {
                return true;
            }
        }
        return false;
    }



    /**
     * Applies Field.wipe to every cell; generation and loadLevel call it before filling a grid
     * again.
     */
    public void wipe() {

        int i;
        int j;


        for (i = 0; i < maxX; i++) {
            for (j = 0; j < maxY; j++) {
                field[i][j].wipe();
            }
        }
    }


    /**
     * Applies Field.reset to every cell, the per-cell step the generators also run between solver
     * passes.
     */
    public void resetPlayfield() {
        int i;
        int j;


        for (i = 0; i < maxX; i++) {
            for (j = 0; j < maxY; j++) {
                field[i][j].reset();
            }
        }
    }


    /**
     * Only flips the magnified state and plays the click sound when a valid cell is selected and
     * the view has focus or the tutorial runs; otherwise nothing changes.
     */
    public void click() {
        if ((selectedFieldX >= 0) && (selectedFieldX < maxX)) {
            if ((selectedFieldY >= 0) && (selectedFieldY < maxY)) {
                if (hasFocus() || (GameConstants.gameStatus == GameConstants.IN_TUTORIAL)) {

                    if (selectedFieldIsClicked == true) {
                        selectedFieldIsClicked = false;
                    }
                    else {
                        selectedFieldIsClicked = true;
                    }

                    application.gc.clickSound.play();

                    return;
                }
            }
        }
    }


    /**
     * Preset cells and an invalid selection are refused with false. A plain key fills the cell
     * with the translated value (KEYCODE_5 gives 4) and plays the set sound; in exclude mode or
     * while magnified the same value's mark is toggled silently.
     */
    public boolean fillSelectedField(int keyCode) {
        if ((selectedFieldX >= 0) && (selectedFieldX < maxX)) {
            if ((selectedFieldY >= 0) && (selectedFieldY < maxY)) {
                if (hasFocus() || (GameConstants.gameStatus == GameConstants.IN_TUTORIAL)) {
                    if (field[selectedFieldX][selectedFieldY].isPreSet() == false) {
                        if ((inExcludeMode == false) && (selectedFieldIsClicked == false)) {
                            field[selectedFieldX][selectedFieldY]
                                    .fill(translateNumberKey(keyCode));
                            application.gc.setSound.play();
                        }
                        else {
                            field[selectedFieldX][selectedFieldY]
                                    .toggleUserExclusion(translateNumberKey(keyCode));
                        }

                        return true;

                    }
                }
            }
        }

        return false; // preset field or nothing selected
    }

    // //////////////////////////////////////////////////////////////////////////////
    public boolean clearSelectedField() {
        if ((selectedFieldX >= 0) && (selectedFieldX < maxX)) {
            if ((selectedFieldY >= 0) && (selectedFieldY < maxY)) {
                if (hasFocus()) {
                    if (field[selectedFieldX][selectedFieldY].isSet() == true) {
                        field[selectedFieldX][selectedFieldY].clear();
                    }
                    else {
                        field[selectedFieldX][selectedFieldY].clearUserExclude();
                    }

                    return true;
                }
            }
        }

        return false;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focusChange(hasFocus);
    }

    /**
     * Gaining focus with no valid selection moves the cursor to cell (0,0), so a highlighted cell
     * always exists afterwards. Losing focus only records the flag.
     */
    public void focusChange(boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus == true) {
            if ((selectedFieldX < 0) || (selectedFieldX >= maxX)) {
                selectedFieldX = 0;
            }
            if ((selectedFieldY < 0) || (selectedFieldY >= maxY)) {
                selectedFieldY = 0;
            }

            field[selectedFieldX][selectedFieldY].select();
            setNumberButtonGFX();
            selectedFieldIsClicked = false;

            if (GameConstants.gameStatus != GameConstants.IN_TUTORIAL) {
                application.setText(statusMessage, application.getRString(R.string.fillFields));
            }

            // Marks the cached drawing stale so the new selection is painted on the next frame.
            application.gc.paintRequestValid = true;
        }
    }


    /**
     * Writes an empty "fields" entry, which restoreStateFromPreferences treats as nothing saved.
     */
    public void clearPreferencesState(SharedPreferences.Editor state) {
        state.putString("fields", "");
        state.putInt("setDifficulty", 0);
        state.putInt("realDifficulty", 0);
        state.putInt("fieldNumber", -1);
        state.putString("excludes", "");
    }


    /**
     * Skips saving when toString returns an empty string, so an unusable grid never overwrites
     * earlier saved data.
     */
    public void saveStateToPreferences(SharedPreferences.Editor state) {
        if (this.toString().length() > 0) {
            state.putString("fields", this.toString());
            state.putInt("setDifficulty", setDifficulty); // Save information for later resume
            state.putInt("realDifficulty", realDifficulty); // Save information for later resume
            state.putInt("fieldNumber", fieldNumber); // Save information for later resume
            state.putString("excludes", excludesToString());
        }
    }



    /**
     * Succeeds only if both the grid string and the exclusion string parse; on failure after a
     * grid string was present the grid is reset. With no saved grid it returns false and leaves
     * the current grid as it is.
     */
    public boolean restoreStateFromPreferences(SharedPreferences state) {
        boolean restoreOK = false;
        boolean first = false;

        if (!state.getString("fields", "").equals("")) {
            // fromString may call actionDifficulty and rebuild all arrays, so it must run before
            // the exclusions are applied to the new cells. The level values read below then
            // overwrite what fromString derived from the string's first digit.
            first = this.fromString(state.getString("fields", ""));
            setDifficulty = state.getInt("setDifficulty", 0); // Restore necessary infos
            realDifficulty = state.getInt("realDifficulty", 0); // Restore necessary infos
            fieldNumber = state.getInt("fieldNumber", 0); // Restore necessary infos
            // next line loads excludes pattern (that is if it exists)
            if ((first) && (excludesFromString(state.getString("excludes", "")) == true)) {
                restoreOK = true;
            }
            application.repaint();

            if (restoreOK == false) {
                reset();
            }
        }

        return restoreOK;
    }



    /**
     * Same keys and encoding as saveStateToPreferences, but written into a Bundle and without the
     * empty-string check.
     */
    public Bundle saveState() {
        Bundle map = new Bundle();

        map.putString("fields", this.toString());
        map.putInt("setDifficulty", setDifficulty); // Save information for later resume
        map.putInt("realDifficulty", realDifficulty); // Save information for later resume
        map.putInt("fieldNumber", fieldNumber); // Save information for later resume
        map.putString("excludes", excludesToString());

        return map;
    }


    /**
     * Same order as restoreStateFromPreferences: grid first, since it may rebuild the arrays, then
     * the level values, then exclusions. Parse failures are not reported to the caller.
     */
    public void restoreState(Bundle map) {
        this.fromString(map.getString("fields"));
        setDifficulty = map.getInt("setDifficulty"); // return information
        realDifficulty = map.getInt("realDifficulty"); // return difficulty
        fieldNumber = map.getInt("fieldNumber"); // return number
        excludesFromString(map.getString("excludes"));

        application.repaint();
    }


    /**
     * Encoding is the realDifficulty digit followed by each cell's own string, x as outer loop and
     * y as inner. fromString reads back exactly one character per cell, so a 9x9 grid round-trips
     * only as 1 + 81 = 82 characters.
     */
    @Override
    public String toString() {
        String s;
        int i;
        int j;

        if (field.length < (maxX - 1)) {
            return "";
        }
        else {
            s = "" + String.valueOf(realDifficulty);
            for (i = 0; i < maxX; i++) {
                for (j = 0; j < maxY; j++) {
                    s = s + field[i][j].toString();
                }
            }
            return s;
        }
    }


    /**
     * Concatenates each cell's exclusion string in the same x-outer, y-inner order that
     * excludesFromString expects.
     */
    public String excludesToString() {
        String s;
        int i;
        int j;


        s = "";
        for (i = 0; i < maxX; i++) {
            for (j = 0; j < maxY; j++) {
                s += field[i][j].excludesToString();
            }
        }

        return s;
    }


    /**
     * Each cell takes either a single '+' (its marks are cleared) or getMaxValue() characters
     * handed to the cell. For 9x9 a marked cell consumes 9 characters. Running out of characters
     * stops parsing with false; a null string changes nothing and returns true, and characters
     * left over at the end are ignored.
     */
    public boolean excludesFromString(String s) {
        int i;
        int j;
        int pos;
        String part;
        boolean noError;

        noError = true;

        pos = 0;

        if (s != null) {
            for (i = 0; i < maxX; i++) {
                for (j = 0; j < maxY; j++) {

                    if (noError == true) {
                        if (pos < s.length()) {
                            if (s.charAt(pos) == '+') {
                                field[i][j].clearUserExclude();
                                pos += 1;
                            }
                            else {
                                if (s.length() >= (field[i][j].getMaxValue() + pos)) {
                                    part = s.substring(pos, (field[i][j].getMaxValue() + pos));
                                    field[i][j].excludesFromString(part);
                                    pos += field[i][j].getMaxValue();
                                }
                                else {
                                    noError = false; // Error
                                }
                            }
                        }
                        else {
                            noError = false; // Error
                        }
                    }
                }
            }
        }

        return noError;
    }


    public boolean fromString(String s) {
        int i;
        int j;
        int k;

        boolean clean;
        boolean noError;
        boolean clearSum;
        int setDiff;

        clean = true;
        noError = false;
        clearSum = false;

        // A valid string holds one level digit plus one character per cell: 17 = 1 + 16 for 4x4,
        // 82 = 1 + 81 for 9x9, 257 = 1 + 256 for 16x16. Shorter strings are rejected before
        // anything is read.
        if (s.length() < 17) { // Incorrect Field, not even an easy field
            clean = false; // wont be loaded
        }
        else {
            try // if not a number it returns 0 (default value)
            {
                setDiff = Integer.valueOf(s.substring(0, 1));
            }
            catch (NumberFormatException e) {
                setDiff = 0;
            }

            // The length must fit the level's grid size; only then is the level applied, which
            // resizes and rebuilds the grid before the cells are read.
            if (setDiff < 1 || setDiff > 8) {
                clean = false;
            }
            else if (setDiff == 1 && s.length() != 17) {
                clean = false;
            }
            else if (setDiff >= 2 && setDiff <= 4 && s.length() != 82) {
                clean = false;
            }
            else if (setDiff >= 5 && setDiff <= 8 && s.length() != 257) {
                clean = false;
            }
            else { // length of field correct for difficulty
                setDifficulty = setDiff; // Sets proper size for next block
                actionDifficulty(); // loads the proper size for current field
            }

            if (clean == true) {
                for (i = 0; i < maxX; i++) {
                    for (j = 0; j < maxY; j++) {
                        // Cell (i,j) sits at offset i*maxX + j + 1, after the level digit; for
                        // 9x9, cell (2,3) is at 18 + 3 + 1 = 22.
                        noError = field[i][j].fromString(s.substring(
                                (maxX * i) + 1 + j,
                                (maxX * i) + 1 + j + 1));

                        // true as soon as any field could be read
                        if ((clearSum == false) && (noError == false)) {
                            clearSum = false;
                        }
                        else {
                            // clearSum turns true at the first cell that parses and then stays
                            // true, so the load counts as successful if any cell could be read.
                            clearSum = true;
                        }

                        if (mDialog != null) {
                            // Progress runs on a 0 to 10000 scale; for 9x9, cell (4,5) reports
                            // round(41/81*10000) = 5062.
                            k = Math.round((float) ((i * maxY) + j) / (float) (maxX * maxY) * 10000);
                            mDialog.setProgress(k); // set current shown progress to system...
                        }
                    }
                }
            }
        }



        // Nothing readable, or a rejected string, leaves a freshly reset grid rather than a partly
        // filled one.
        if (clearSum == false) {
            reset();
        }

        return clearSum;
    }


    /**
     * Normal snapshots stack up in slots 0 up to MAX_STORED_FIELDS-1 and raise storedFields; a
     * safe copy always overwrites the final slot and ignores the count. Each slot holds what
     * Field.copy() returns for every cell. Returns false only when a normal store finds the stack
     * full.
     */
    public boolean storeField(boolean safeCopy) // A safe copy goes into the extra slot 10 and is not counted
    {
        int i;
        int j;
        boolean error;


        error = false;


        if ((storedFields < GameConstants.MAX_STORED_FIELDS) || (safeCopy == true)) {
            for (i = 0; i < maxX; i++) {
                for (j = 0; j < maxY; j++) {
                    if (safeCopy == true) {
                        storedField[GameConstants.MAX_STORED_FIELDS][i][j] = field[i][j].copy();
                    }
                    else {
                        storedField[storedFields][i][j] = field[i][j].copy();
                    }
                }
            }

            if (safeCopy == false) {
                storedFields += 1;
                application
                        .setText(
                                statusMessage,
                                application.getRString(R.string.fieldNumber)
                                        + String.valueOf(storedFields)
                                        + application.getRString(R.string.stored));
            }
        }
        else {
            error = true;
            application.setText(statusMessage, application.getRString(R.string.storageFull));
        }

        return (!error);
    }


    /**
     * Popping lowers storedFields first and then copies from that slot back into the live cells.
     * After two stores the counter is 2; a restore reads slot 1 and the status shows 2. A safe
     * copy reads the final slot and can be restored again and again.
     */
    public boolean restoreField(boolean safeCopy) // A safe copy is read from the extra slot 10
    {
        int i;
        int j;
        boolean error;


        error = false;


        if ((storedFields > 0) || (safeCopy == true)) {
            // The newest snapshot is restored first. The status below shows its 1-based slot
            // number. A safe copy leaves the counter alone.
            if (safeCopy == false) {
                storedFields -= 1;
            }

            // The selection is cleared because the restored cells replace the current state, and
            // no cell stays highlighted or magnified.
            selectedFieldX = -1;
            selectedFieldY = -1;
            selectedFieldIsClicked = false;

            for (i = 0; i < maxX; i++) {
                for (j = 0; j < maxY; j++) {
                    if (safeCopy == true) {
                        field[i][j].copy(storedField[GameConstants.MAX_STORED_FIELDS][i][j]);
                    }
                    else {
                        field[i][j].copy(storedField[storedFields][i][j]);
                    }
                }
            }

            if (safeCopy == false) {
                application
                        .setText(
                                statusMessage,
                                application.getRString(R.string.fieldNumber)
                                        + String.valueOf(storedFields + 1)
                                        + application.getRString(R.string.restored));
            }
        }
        else {
            error = true;
            application.setText(statusMessage, application.getRString(R.string.noFieldStored));
        }

        return (!error);
    }



    /**
     * Rejects positions outside the grid with false; otherwise moves the highlight from the old
     * cell to the new one and refreshes the buttons.
     */
    public boolean selectField(int xpos, int ypos) {
        if ((xpos >= 0) && (xpos < maxX) && (ypos >= 0) && (ypos < maxY)) {
            if ((selectedFieldX >= 0) && (selectedFieldX < maxX) && (selectedFieldY >= 0)
                    && (selectedFieldY < maxY)) {
                field[selectedFieldX][selectedFieldY].deSelect();
            }

            selectedFieldX = xpos;
            selectedFieldY = ypos;

            field[selectedFieldX][selectedFieldY].select();
            setNumberButtonGFX();
            selectedFieldIsClicked = false;

            return true;
        }

        return false; // function didn't do anything
    }


    // Moves the cursor to the given field position
    public void moveCursorAbsolute(int wasX, int wasY) {
        if (((selectedFieldX < 0) || (selectedFieldX >= maxX) || (selectedFieldY < 0) || (selectedFieldY >= maxY))
                && ((wasX >= 0) && (wasX < maxX) && (wasY >= 0) && (wasY < maxY))) {
            // Nothing selected yet: select the target directly
            selectedFieldX = wasX;
            selectedFieldY = wasY;

            field[selectedFieldX][selectedFieldY].select();
            setNumberButtonGFX();
            selectedFieldIsClicked = false;

            return;
        }

        if ((wasX >= 0) && (wasX < maxX) && (wasY >= 0) && (wasY < maxY)) {
            moveCursor(wasX - selectedFieldX, wasY - selectedFieldY);
        }
    }


    // Moves cursor
    public boolean moveCursor(int moveX, int moveY) {
        // Refuses any move that would take y below 0: moving up from row 0 returns false, and with
        // no selection (y = -1) only a downward move proceeds.
        if ((selectedFieldY + moveY) < 0) {
            return false; // function didn't do anything
        }

        // x wraps both ways and y wraps at the bottom: from x 0 a move of -1 lands on maxX-1 (8 in
        // a 9x9 grid), and from y 8 a move of +1 lands on 0. A move from no selection lands on
        // (0,0).
        if ((selectedFieldX >= 0) && (selectedFieldX < maxX) && (selectedFieldY >= 0)
                && (selectedFieldY < maxY)) {
            field[selectedFieldX][selectedFieldY].deSelect();

            selectedFieldX += moveX;
            selectedFieldY += moveY;

            if (selectedFieldX < 0) {
                selectedFieldX = maxX + selectedFieldX;
            }
            else if (selectedFieldX >= maxX) {
                selectedFieldX -= maxX;
            }

            if (selectedFieldY < 0) {
                selectedFieldY = maxY + selectedFieldY;
            }
            else if (selectedFieldY >= maxY) {
                selectedFieldY -= maxY;
            }
        }
        else {
            selectedFieldX = 0;
            selectedFieldY = 0;
        }

        field[selectedFieldX][selectedFieldY].select(); // Marks the new element as selected

        selectedFieldIsClicked = false;

        application.gc.paintRequestValid = true;

        // The hint names what the user can do next: preset cells cannot change, filled cells can
        // be cleared, cells without marks can be opened to mark exclusions, and otherwise the cell
        // is ready to fill.
        if (GameConstants.gameStatus != GameConstants.IN_TUTORIAL) {
            if (field[selectedFieldX][selectedFieldY].isPreSet() == true) {
                application
                        .setText(statusMessage, application.getRString(R.string.presetFieldsNoChange));
            }
            else if (field[selectedFieldX][selectedFieldY].isSet() == true) {
                application.setText(statusMessage, application.getRString(R.string.pressZero));
            }
            else if (field[selectedFieldX][selectedFieldY].anyUserExcludeSet() == false) {
                application.setText(statusMessage, application.getRString(R.string.clickToMark));
            }
            else {
                application.setText(statusMessage, application.getRString(R.string.fillFields));
            }
        }

        setNumberButtonGFX();

        application.repaint();

        return true; // function actually did something
    }

    // /////////////////////////////////////////////////////////////////////////////
    // ////// Playfield handler:
    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        boolean sizeChanged = false;

        super.onDraw(canvas);

        if (GameConstants.gameStatus == GameConstants.IN_GAME)
        {
            if (isFocusable() == false) {
                setFocusable(true);
            }
        }

        if (GameConstants.gameStatus != GameConstants.IN_GAME)
        {
            if (isFocusable() == true) {
                setFocusable(false);
            }
        }

        if (GameConstants.gameStatus == GameConstants.IN_GAME) {
            if (isFocusableInTouchMode() == false) {
                setFocusableInTouchMode(true);
            }

        }

        if (GameConstants.gameStatus != GameConstants.IN_GAME) {
            if (isFocusableInTouchMode() == true) {
                setFocusableInTouchMode(false);
            }
        }

        if (bufferCanvas1 != null)
        {
            // The buffer must match the screen canvas size exactly; any difference forces a new
            // bitmap.
            if ((canvas.getWidth() != bufferCanvas1.getWidth())
                    || (canvas.getHeight() != bufferCanvas1.getHeight())) {
                sizeChanged = true;
                if (GameConstants.SHOW_LOG == true) Log.i("Sudoku", "Has to resize the field");
            }
        }

        if ((bufferBitmap1 == null) || (sizeChanged == true)) {
            if (bufferBitmap1 != null)
            {
                // The old bitmap's pixel memory is released explicitly before the replacement of
                // the new size is created.
                bufferBitmap1.recycle();
                bufferBitmap1 = null;
            }

            bufferBitmap1 = Bitmap
                    .createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            bufferCanvas1 = new Canvas(bufferBitmap1);
        }

        // The view padding goes in as the starting offset; draw recomputes the real offsets to
        // centre the grid.
        this.draw(bufferCanvas1, this.getWidth(), this.getHeight(), this.getPaddingLeft(),
                this.getPaddingTop());

        // Draw the whole playing field onto the global canvas
        application.gc.drawBitmap(canvas, bufferBitmap1, 0, 0, application.gc.cPaint);
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (GameConstants.SHOW_LOG == true) Log.i("Sudoku", "Size was changed");

        // A size change makes the cached layout stale, so the next frame recomputes it and
        // redraws.
        application.gc.paintRequestValid = true;
        invalidate();
    }



    /**
     * Under PorterDuff.Mode.CLEAR the given colour has no effect: every pixel in the w by h clip
     * becomes transparent. The save and restore keep the clip from limiting later drawing.
     */
    public synchronized void clear(Canvas canvas, int w, int h, int xO, int yO) {
        canvas.save(); // Save the current clip and transformation on the stack.
        canvas.clipRect(0, 0, w, h);

        canvas
                .drawColor(getContext().getResources().getColor(R.color.empty_background),
                        PorterDuff.Mode.CLEAR);
        canvas.restore(); // Remove the clip and transformation from the stack
    }


    /**
     * Computes the grid layout, publishes it to application.gc, then draws cells, buttons, block
     * borders and the magnified cell in that order. onTouchEvent maps touches with the values
     * written here, so touch mapping follows the last drawn layout.
     */
    public synchronized void draw(Canvas canvas, int width, int height, int xOffset, int yOffset) {
        int i;
        int j;
        float divisor;
        int fieldWidth;
        int fieldHeight;
        int size;
        int sizeY;
        boolean isLandscape;

        if (width >= height) {
            isLandscape = true;
        }
        else {
            isLandscape = false;
        }

        // Cells per row as a float, so the divisions below are done in floating point.
        divisor = (type + 1) * (type + 1); // fields per row

        if (isLandscape == true) {
            // Leave space for the number buttons beside the field
            fieldWidth = (int) Math.floor(width / (type + divisor) * divisor) - (2 * application.gc.padding);
            fieldHeight = height;
        }
        else {
            // Leave space for the number buttons below the field
            fieldHeight = (int) Math.floor(height / (type + divisor) * divisor) - (2 * application.gc.padding);
            fieldWidth = width;
        }

        // Round down to a multiple of the divisor, - 4 because we want the field
        // drawn with black border
        size = (int) (Math.floor((fieldWidth - (2 * xOffset) - 4) / divisor) * divisor);
        sizeY = (int) (Math.floor((fieldHeight - (2 * yOffset) - 4) / divisor) * divisor);

        if (size >= sizeY) {
            size = sizeY;
        }


        // New offsets centre the square in its area and replace the padding values passed in.
        xOffset = (fieldWidth - size) / 2;
        yOffset = (fieldHeight - size) / 2;


        application.gc.blockWidth = size;
        application.gc.blockHeight = size;
        application.gc.xOffset = xOffset;
        application.gc.yOffset = yOffset;
        application.gc.divisor = divisor;
        application.gc.isLandscape = isLandscape;


        this.clear(canvas, width, height, xOffset, yOffset);


        // The board is only painted in these game states; in all others the canvas is just
        // cleared.
        if ((GameConstants.gameStatus == GameConstants.IN_GAME)
                || (GameConstants.gameStatus == GameConstants.IN_INTRO)
                || (GameConstants.gameStatus == GameConstants.IN_AFTERGAME)
                || (GameConstants.gameStatus == GameConstants.IN_AFTERGAME2)
                || (GameConstants.gameStatus == GameConstants.IN_TEST)
                || (GameConstants.gameStatus == GameConstants.IN_TUTORIAL)) {
            for (i = 0; i < maxX; i++) {
                for (j = 0; j < maxY; j++) {
                    field[i][j].setDrawField(size, size, xOffset, yOffset);
                }
            }

            if (isLandscape == true) // buttons beside the field
            {
                for (i = 0; i < (GameConstants.ADDITIONAL_BUTTONS + (1 + type) * (1 + type)); i++) {
                    // Landscape buttons fill the strip right of the grid: width minus the grid and
                    // both margins, starting at twice the x offset plus the grid side.
                    numberButton[i].setDrawField((width - size - (xOffset * 2)),
                            size, (xOffset * 2) + size, yOffset, isLandscape);
                }
            }
            else {
                for (i = 0; i < (GameConstants.ADDITIONAL_BUTTONS + (1 + type) * (1 + type)); i++) {
                    // Portrait buttons sit below the grid, starting one padding under its bottom
                    // edge and taking the rest of the height.
                    numberButton[i].setDrawField(size, (height - size
                            - (2 * application.gc.padding) - yOffset), xOffset, size + yOffset
                            + application.gc.padding, isLandscape);
                }
            }

            for (i = 0; i < maxX; i++) {
                for (j = 0; j < maxY; j++) {
                    field[i][j].draw(canvas, maxX, maxY);
                }
            }

            for (i = 0; i < (GameConstants.ADDITIONAL_BUTTONS + (1 + type) * (1 + type)); i++) {
                numberButton[i].draw(canvas);
            }

            paintRectangles(canvas, size, size, xOffset, yOffset);

            // Painted last so the magnified cell covers the cells and borders beneath it.
            if (this.selectedFieldIsClicked == true) {
                field[selectedFieldX][selectedFieldY].magnifiedPaint(canvas);
            }
        }
    }



    /**
     * Rebuilds everything for the current type: selection, buttons, cell grid, snapshot store and
     * the sets. Existing Field objects and snapshots are discarded, storedFields drops to 0, and
     * the new cells start from the Field constructor's state.
     */
    public void reset() {
        int i, j;


        selectedFieldX = -1;
        selectedFieldY = -1;
        selectedFieldIsClicked = false;
        inExcludeMode = false;

        numberButton = new NumberButton[GameConstants.ADDITIONAL_BUTTONS + ((1 + type) * (1 + type))];

        numberButton[0] = new NumberButton(type, 0, "P", application.gc);
        numberButton[1] = new NumberButton(type, 1, "X", application.gc);
        for (i = 2; i < (2 + ((1 + type) * (1 + type))); i++) {
            numberButton[i] = new NumberButton(type, i, String.valueOf(i - 1), application.gc);
        }
        numberButton[2 + ((1 + type) * (1 + type))] = new NumberButton(type, (2 + ((1 + type) * (1 + type))), "M", application.gc); // Magnify


        maxX = ((1 + type) * (1 + type));
        maxY = maxX;
        maxFieldValue = maxX;

        numberOfFields = (maxX * maxY);

        // rows + columns + blocks
        numberOfSets = ((numberOfFields / maxX) * 2) + ((1 + type) * (1 + type));

        setFieldList = new List[numberOfFields];

        for (i = 0; i < numberOfFields; i++) {
            setFieldList[i] = new List();
        }

        storedFields = 0;

        storedField = new Field[GameConstants.MAX_STORED_FIELDS + 1][maxX][maxY];
        field = new Field[maxX][maxY];

        for (i = 0; i < maxX; i++) {
            for (j = 0; j < maxY; j++) {
                field[i][j] = new Field(i, j, maxFieldValue, type, application.gc);
            }
        }


        fieldSet = new FieldSet[numberOfSets];

        currentSet = 0;

        // One set per y index, holding cells (0,y) to (n-1,y).
        for (j = 0; j < maxY; j++) {
            fieldSet[currentSet] = new FieldSet(maxFieldValue);

            for (i = 0; i < maxX; i++) {
                fieldSet[currentSet].addField(field[i][j]);
            }

            currentSet++;
        }


        // One set per x index, holding cells (x,0) to (x,n-1).
        for (i = 0; i < maxX; i++) {
            fieldSet[currentSet] = new FieldSet(maxFieldValue);

            for (j = 0; j < maxY; j++) {
                fieldSet[currentSet].addField(field[i][j]);
            }

            currentSet++;
        }


        // Block (i,k) covers x from (type+1)*i and y from (type+1)*k, each over type+1 cells. In
        // 9x9, block i=1, k=2 covers x 3 to 5 and y 6 to 8; the last set built is the block at the
        // highest x and y.
        for (i = 0; i < (1 + type); i++) {
            for (int k = 0; k < (1 + type); k++) {
                fieldSet[currentSet] = new FieldSet(maxFieldValue);

                for (int l = (1 + type) * i; l < ((1 + type) * (i + 1)); l++) {
                    for (j = k * (1 + type); j < ((1 + type) * (k + 1)); j++) {
                        fieldSet[currentSet].addField(field[l][j]);
                    }
                }

                currentSet++;
            }
        }

        currentSet = -1;
    }


    //
    // Draws the border of each block.
    //
    public void paintRectangles(Canvas canvas, int w, int h, int xOffset, int yOffset) {
        int i, j;

        application.gc.cPaint.setColor(Color.BLACK);
        application.gc.cPaint.setStyle(Paint.Style.STROKE);
        application.gc.cPaint.setAlpha(255);
        application.gc.cPaint.setStrokeWidth(3);
        for (i = 0; i <= type; i += 1) {
            for (j = 0; j <= type; j += 1) {
                canvas.drawRect(
                        (xOffset + (Math.round((float) w / (float) (1 + type)) * i)),
                        (yOffset + (Math.round((float) h / (float) (1 + type)) * j)),
                        (xOffset + (Math.round((float) w / (float) (1 + type)) * (i + 1))),
                        (yOffset + (Math.round((float) h / (float) (1 + type)) * (j + 1))),
                        application.gc.cPaint);
            }
        }

        application.gc.cPaint.setColor(Color.BLACK);
        application.gc.cPaint.setStyle(Paint.Style.FILL);
        application.gc.cPaint.setAlpha(208);
        application.gc.cPaint.setAlpha(255);
    }

    /**
     * Runs a silent consistency check and then clears the conflict marks it left on the cells, so
     * checking leaves the display unchanged. Returns false whenever emergencyBreak is set.
     */
    public boolean isSolved() {
        int i;
        int j;

        boolean solved = consistencyCheck(false); // Returns "true" when no conflict/inconsistency in the FieldSets is detected

        for (i = 0; i < maxX; i++) {
            for (j = 0; j < maxY; j++) {
                field[i][j].clearConflict(); // Old values clear out
            }
        }

        return solved;
    }



    /**
     * Stops at the first cell that reports no possible value; the solvers use this to abandon a
     * branch early.
     */
    public boolean solutionIsPossible() {
        int i;
        int j;


        boolean possible = true; // stays true while every field still has a possible value


        for (i = 0; (i < maxX) && possible; i++) {
            for (j = 0; (j < maxY) && possible; j++) {
                possible = field[i][j].isPossible();
            }
        }

        return possible;
    }


    /**
     * Stops at the first empty cell; an empty or partly filled grid gives false.
     */
    public boolean isFilled() // Returns true if all fields are set
    {
        int i;
        int j;


        boolean check = true;

        for (i = 0; (i < maxX) && check; i++) {
            for (j = 0; (j < maxY) && check; j++) {
                check = field[i][j].isSet();
            }
        }

        return check;
    }


    /**
     * Shows one step of the visible check: a conflicting set plays the conflict sound, and the
     * final set plays the completion sound only if no earlier set conflicted. postInvalidate lets
     * this redraw request come from a thread other than the UI thread; the method shares this
     * view's monitor with onDraw and draw.
     */
    public synchronized void showConflict(boolean conflict, int setNumber, boolean consistent) {
        if (conflict) {
            application.setText(statusMessage, application.getRString(R.string.conflictMarked));
            application.gc.conflictSound.play();
        }
        else {
            application.setText(statusMessage, application.getRString(R.string.solutionHangOn));
            if (setNumber == (numberOfSets - 1) && consistent == true) {
                application.gc.testCompleteSound.play();
            }
            else {
                application.gc.testSound.play();
            }
        }

        fieldSet[setNumber].highlight();
        application.gc.paintRequestValid = true;
        this.postInvalidate();
    }

    // Checks the consistency of the values in the playfield (no duplicity allowed in a FieldSet)
    public boolean consistencyCheck(boolean demonstrateConflict) {
        int x;
        boolean conflict;
        boolean noConflict = true;


        for (x = 0; (x < numberOfSets) && (emergencyBreak == false); x++) {
            conflict = (!(fieldSet[x].isConsistent()));

            if (conflict == true) {
                noConflict = false;
            }

            if ((demonstrateConflict == true) && (emergencyBreak == false))
            {
                showConflict(conflict, x, noConflict);
                try {
                    Thread.sleep(200);
                }
                catch (InterruptedException e) {/* Ignore interruptions in the sleep method */}
                try {
                    if (emergencyBreak == false) {
                        if (conflict == true) {
                            Thread.sleep(800); // Wait longer on a conflict
                        }
                    }
                }
                catch (InterruptedException e) {/* Ignore interruptions in the sleep method */}
                fieldSet[x].downlight();
                fieldSet[x].clearConflict();
            }
        }

        if (emergencyBreak == true) {
            return false; // Interrupted checks never report success
        }
        else {
            return noConflict;
        }
    }

    // Recursively removes the values in the order of finalChecks as long as
    // the field stays solvable, until checkSquare values have been removed.
    // index is the position in finalChecks, must be 0 at beginning
    public boolean removeValues(int xHoles, int checkSquare, List finalChecks, int index)
    {
        boolean success = false;
        boolean setFieldFound = false;

        int x;
        int y;
        int i;
        int j;
        int removedValue;


        // The iteration budget is three times the level's removal target; levels without a branch
        // here get 0, which lets the first call run and stops the next one.
        int limit = 0;
        if (realDifficulty == 1) {
            limit = GameConstants.FIELD_REMOVE_LEVEL_1;
        }
        else if (realDifficulty == 2) {
            limit = GameConstants.FIELD_REMOVE_LEVEL_2_EASY;
        }
        else if (realDifficulty == 3) {
            limit = GameConstants.FIELD_REMOVE_LEVEL_2;
        }
        else if (realDifficulty == 4) {
            limit = GameConstants.FIELD_REMOVE_LEVEL_2_HARD;
        }
        else if (realDifficulty == 5) {
            limit = GameConstants.FIELD_REMOVE_LEVEL_3_EASY;
        }
        else if (realDifficulty == 6) {
            limit = GameConstants.FIELD_REMOVE_LEVEL_3;
        }
        limit *= 3;


        // removeValuesIterationCounter counts calls across the whole recursion and is only reset
        // by generatePlayableField before a new attempt.
        if ((removeValuesIterationCounter > limit) || (emergencyBreak == true)) {
            return false; // Needed to stop recursions from running way out of control
        }

        removeValuesIterationCounter++;
        application.setText(statusMessage,
                (application.getRString(R.string.clearingFields) + String.valueOf(xHoles - 1))
                        + "/" + String.valueOf(checkSquare));

        iterationCounter = 0; // Reset counter for the next field-test

        // Removal fills the second half of the progress scale: with checkSquare 50 and xHoles 26,
        // (25*5000/50) + 5000 = 7500.
        mDialog.setProgress((((xHoles - 1) * 5000) / checkSquare) + 5000);

        // With easySolve the grid must come out solved after the solver pass that followed the
        // last removal. Otherwise it must have exactly one solution; beyond the target count it
        // must also not already be solved after that solver pass.
        if (easySolve == true) {
            success = isSolved();
        }
        else {
            if (xHoles > checkSquare) {
                success = !(isSolved() || (numberOfSolutions(0) != 1));
            }
            else {
                success = (numberOfSolutions(0) == 1); // Fail when multiple field solutions possible
            }
        }

        // Below the target, tries the cells of finalChecks in order from index: empty one more
        // still-set cell, re-solve and recurse. A failed branch puts the value back as preset and
        // moves on to the next cell; reaching the target returns the check result above unchanged.
        if ((xHoles <= checkSquare) && (success == true)) {
            success = false;
            x = 0;
            y = 0;

            while ((!success) && (index < numberOfFields) && (emergencyBreak == false)
                    && (removeValuesIterationCounter <= limit)) {

                setFieldFound = false;

                for (i = 0; i < maxX; i++) {
                    for (j = 0; j < maxY; j++) {
                        // Every cell is reset before each candidate, and the solver then runs
                        // again from that state.
                        field[i][j].reset();
                    }
                }

                // Find the next field in the list that is still set
                while ((setFieldFound == false) && (index < numberOfFields)) {
                    x = finalChecks.elements[index].getX();
                    y = finalChecks.elements[index].getY();

                    setFieldFound = field[x][y].isSet();

                    index++;
                }

                if ((index < numberOfFields) && (setFieldFound == true)) {
                    removedValue = field[x][y].getContent();

                    field[x][y].wipe();

                    if ((veryEasySolve == true) || (easySolve == true)) {
                        solve(true, 0, 0);
                    }
                    else {
                        solve(true, 0, 1);
                    }

                    success = removeValues(xHoles + 1, checkSquare, finalChecks, index);

                    if (success == false) {
                        field[x][y].preset(removedValue);
                    }
                }
            }
        }

        return success;
    }



    /**
     * Training (level 1) and free play (fieldNumber -1) are generated; any other level is read
     * from the stored levels, and fromString may then change the grid size to match the loaded
     * string.
     */
    public boolean loadLevel() {
        boolean loaded = false;

        if (((realDifficulty >= 2) && (fieldNumber == -1)) || (realDifficulty == 1))
        {
            loaded = generatePlayableField();

            return loaded;
        }

        wipe();

        return fromString(application.level.getLevel(realDifficulty, fieldNumber));
    }

    /**
     * Builds a full solution first and then removes values until removeValues succeeds. Values of
     * the finished solution become presets so removals can be undone with preset. Progress moves
     * from 100 to 4800 while generating and from 5000 onward while removing. Returns whether a
     * solution was found; emergencyBreak ends both loops early.
     */
    public boolean generatePlayableField() {
        int i;
        int j;
        boolean correct;
        boolean valid;

        List toCheck;


        application.gc.stopSounds();


        valid = false;


        while ((valid == false) && (emergencyBreak == false)) {
            mDialog.setProgress(100); // Reset progress to nearly no progress
            generateSolveableField();

            mDialog.setProgress(4800);

            if (emergencyBreak == false) {
                for (i = 0; i < maxX; i++) {
                    for (j = 0; j < maxY; j++) {
                        field[i][j].reset();
                    }
                }

                // Hints only (easy is false), refreshing the exclusion marks the recursive search
                // reads before it starts guessing.
                solve(false, 0, 1);

                iterationCounter = 0; // reset the counter because we call a recursive solver next

                // The same shared iterationCounter limits this search, which is why it is reset
                // just before.
                valid = showOneSolution(0, false);
                if (valid == false) {
                    application.setText(statusMessage,
                            application.getRString(R.string.generationFailed));
                }
            }
        }


        if ((valid == true) && (emergencyBreak == false)) {
            mDialog.setProgress(5000);

            for (i = 0; i < maxX; i++) {
                for (j = 0; j < maxY; j++) {
                    field[i][j].preset(field[i][j].getContent());
                }
            }

            correct = false;
            while ((correct == false) && (emergencyBreak == false)) {
                // Generate a list of all possible coordinates
                toCheck = new List();
                for (i = 0; i < maxX; i++) {
                    for (j = 0; j < maxY; j++) {
                        toCheck.addCoordinates(i, j);
                    }
                }


                toCheck.shuffleList();


                removeValuesIterationCounter = 0;
                if (realDifficulty == 1) {
                    correct = removeValues(0, GameConstants.FIELD_REMOVE_LEVEL_1, toCheck, 0);
                }
                else if (realDifficulty == 2)
                {
                    correct = removeValues(0, GameConstants.FIELD_REMOVE_LEVEL_2_EASY, toCheck, 0);
                }
                else if (realDifficulty == 3)
                {
                    correct = removeValues(0, GameConstants.FIELD_REMOVE_LEVEL_2, toCheck, 0);
                }
                else if (realDifficulty == 4)
                {
                    correct = removeValues(0, GameConstants.FIELD_REMOVE_LEVEL_2_HARD, toCheck, 0);
                }
                else if (realDifficulty == 5)
                {
                    correct = removeValues(0, GameConstants.FIELD_REMOVE_LEVEL_3_EASY, toCheck, 0);
                }
                else if (realDifficulty == 6)
                {
                    correct = removeValues(0, GameConstants.FIELD_REMOVE_LEVEL_3, toCheck, 0);
                }
            }

            // Runs reset on every cell once the puzzle is built.
            for (i = 0; i < maxX; i++) {
                for (j = 0; j < maxY; j++) {
                    field[i][j].reset();
                }
            }
        }

        application.gc.stopSounds();

        return valid;
    }

    /**
     * Makes up to MAX_GENERATION_ATTEMPTS tries. Each one wipes the grid, shuffles all coordinates
     * into zahlen, places seed values with generateField and confirms with showOneSolution that
     * the grid can be completed. Whatever the result, every cell's content is then made preset.
     */
    public boolean generateSolveableField() // Used in generatePlayableField
    {
        int x;
        int y;
        int z;
        boolean valid;

        List zahlen;


        valid = false;
        z = 1;

        x = 0; // number of tries

        while ((x < GameConstants.MAX_GENERATION_ATTEMPTS) && (valid == false) && (emergencyBreak == false)) {
            // The seed count z depends only on the grid size; generateField stops once its depth
            // reaches z.
            if (type == 1) {
                z = GameConstants.FIELD_SEED_LEVEL_1;
            }
            else if (type == 2) {
                z = GameConstants.FIELD_SEED_LEVEL_2;
            }
            else if (type == 3) {
                z = GameConstants.FIELD_SEED_LEVEL_3;
            }

            for (y = 0; y < maxX; y++) {
                for (int a = 0; a < maxY; a++) {
                    field[y][a].wipe();
                }
            }

            zahlen = new List();
            for (y = 0; y < maxX; y++)
            {
                for (int a = 0; a < maxY; a++) {
                    zahlen.addCoordinates(y, a);
                }
            }

            zahlen.shuffleList();

            application.setText(statusMessage, application.getRString(R.string.generatingFieldTry)
                    + String.valueOf(x + 1));

            // generateField and showOneSolution share iterationCounter, so it is reset before each
            // of them.
            iterationCounter = 0; // assure next generateField recursive call has the cycles count
            valid = generateField(z, 0, zahlen);

            if (valid == true) {
                iterationCounter = 0; // reset before calling the solve-algorithm
                valid = showOneSolution(0, false);
            }

            x++;
        }

        for (x = 0; x < maxX; x++) {
            for (y = 0; y < maxY; y++) {
                field[x][y].preset(field[x][y].getContent());
            }
        }

        return valid;
    }


    // Used in generateSolveableField: fills random fields until z values are set
    private boolean generateField(int z, int y, List zahlenliste)
    {
        int i;
        int k;
        float j;

        boolean found;

        int x;
        int a;


        // Progress grows with depth over 3n levels: for 9x9 that is 27, so y = 9 gives 9/27 ≈
        // 0.333 and reports about 0.333*4600 + 200 ≈ 1733. Values past 1 are clamped.
        j = y * 1.0F / ((type + 1.0F) * (type + 1.0F) * 3.0F);

        if (j > 1) {
            j = 1.0F;
        }

        mDialog.setProgress((int) ((j * 4600.0F) + 200.0F)); // set current search progress to system...


        iterationCounter++;

        // stop when the recursion runs too long or enough values are set
        if ((iterationCounter > GameConstants.MAX_GENERATE_ITERATIONS) || (emergencyBreak) || (y == z)) {
            return solutionIsPossible();
        }

        solve(false, y, 1);

        // fail if the card has no solution.
        if (solutionIsPossible() == false) {
            return false;
        }

        if (isSolved() == true) {
            return true;
        }

        // Find the first field of the random list that is not set yet
        i = 0;

        while (field[zahlenliste.elements[i].getX()][zahlenliste.elements[i].getY()].isSet()) {
            i++;
        }

        x = zahlenliste.elements[i].getX();
        a = zahlenliste.elements[i].getY();

        found = false;

        for (i = 0; (i < maxFieldValue) && (found == false) && (emergencyBreak == false)
                && (iterationCounter <= GameConstants.MAX_GENERATE_ITERATIONS); i++) {
            if (field[x][a].isUserExcluded(i) == false) {
                field[x][a].fill(i);

                // Propagates forced values from the new one and records them in setFieldList[y],
                // so a later dead end can clear them.
                solve(true, y, 1);
                found = generateField(z, (y + 1), zahlenliste);

                if (found == false) {
                    // this value led to a dead end, so clean it up before trying the next one
                    field[x][a].clear();

                    for (k = 0; k < setFieldList[y].getNumberOfElements(); k++) // remove the values set by the solver
                    {
                        int x2;
                        int y2;

                        x2 = setFieldList[y].elements[k].getX();
                        y2 = setFieldList[y].elements[k].getY();

                        field[x2][y2].clear();
                    }

                    // Clears setFieldList[y] and recomputes the exclusion marks for the board
                    // after the undo, so the next candidate is judged on fresh hints.
                    solve(false, y, 1);
                }
            }
        }

        return found;
    }


    /**
     * Depth-first search that leaves one completed grid on the board when it succeeds. The cell at
     * depth y gets each unexcluded value in turn, forced values are propagated, and
     * setFieldList[y] collects the guess plus everything solve filled, so a failed branch clears
     * exactly those cells. animated repaints after each guess and waits 50 ms.
     */
    public boolean showOneSolution(int y, boolean animated) {
        boolean valid;
        boolean emptyFieldFound;

        int x;
        int a;
        int b;


        // The iteration cap treats searches that run too long as failures; ownField lifts the cap.
        if (((iterationCounter > GameConstants.MAX_ITERATIONS) && (ownField == false)) || (emergencyBreak == true)) {
            return false; // maybe a solution but not realistic.
        }

        if (isSolved() == true) {
            return true;
        }

        if (solutionIsPossible() == false) {
            return false;
        }

        valid = false;
        x = -1;
        a = -1;

        emptyFieldFound = false;

        // Find the first field that is not set yet
        for (x = 0; (x < maxX) && (emptyFieldFound == false); x++) {
            for (b = 0; (b < maxY) && (emptyFieldFound == false); b++) {
                if (field[x][b].isSet() == false) {
                    emptyFieldFound = true;
                    // The inner loop is left with emptyFieldFound set, after which the outer loop
                    // still runs x++. Decrementing x here cancels that increment. For an empty
                    // field at (3,5), x becomes 2 here and 3 again after the loop, so x and a
                    // name the field.
                    x -= 1;
                    a = b;
                }
            }
        }


        if (a > -1) {
            for (b = 0; (b < maxFieldValue) && (valid == false) && (emergencyBreak == false); b++) {
                if (field[x][a].isUserExcluded(b) == false) {
                    field[x][a].fill(b);
                    solve(true, y, 1);

                    if (animated == true) {
                        if (emergencyBreak == false)
                        {
                            application.gc.paintRequestValid = true;
                            this.postInvalidate();

                            try
                            {
                                Thread.sleep(50);
                            }
                            catch (InterruptedException e) {/* Ignore interruptions in the sleep method */
                            }
                        }
                    }

                    // Added after solve, which cleared setFieldList[y] and recorded its own fills,
                    // so the list holds the guessed cell as well.
                    setFieldList[y].addCoordinates(x, a);

                    iterationCounter++;

                    valid = showOneSolution(y + 1, animated);

                    if (valid == false) {
                        for (int i = 0; i < setFieldList[y].getNumberOfElements(); i++) {
                            field[setFieldList[y].elements[i].getX()]
                                    [setFieldList[y].elements[i].getY()].clear();
                        }
                    }
                    // Re-hints the board; it also clears setFieldList[y], which was already used
                    // for the undo above.
                    solve(false, y, 1);
                }
            }
        }

        return valid;
    }



    /**
     * Counts complete solutions by trying every unexcluded value in the first empty cell and
     * summing the counts from each branch. The board is restored after each branch, so none of the
     * branches' values stay set. Returns 1 for a solved board, 0 when a cell has no possible
     * value, and -1 once iterationCounter passes MAX_ITERATIONS.
     */
    public long numberOfSolutions(int y) {
        long valid;
        long currentSolution;

        boolean emptyFieldFound;
        int x;
        int a;
        int b;


        if ((iterationCounter > GameConstants.MAX_ITERATIONS)) {
            return -1; // maybe a solution but not realistic.
        }
        else {
            valid = 0;
            x = -1;
            a = -1;

            emptyFieldFound = false;

            if ((isSolved())) {
                return 1;
            }

            if ((solutionIsPossible())) {
                // field not yet solved and still able to be solved

                for (x = 0; (x < maxX) && (emptyFieldFound == false); x++) {
                    for (b = 0; (b < maxY) && (emptyFieldFound == false); b++) {
                        if (field[x][b].isSet() == false) {
                            emptyFieldFound = true;
                            x -= 1;
                            a = b;
                        }
                    }
                }


                if (a > -1) {
                    for (b = 0; (b < maxFieldValue); b++) {
                        if (field[x][a].isUserExcluded(b) == false) {
                            field[x][a].fill(b);
                            solve(true, y, 1);

                            setFieldList[y].addCoordinates(x, a);

                            iterationCounter++;

                            currentSolution = numberOfSolutions(y + 1);

                            if (currentSolution == -1) {
                                valid = -1;
                            }
                            else {
                                valid += currentSolution;
                            }

                            // Unlike showOneSolution, every branch is undone even when it found
                            // solutions, because all branches must be counted.
                            for (int i = 0; i < setFieldList[y].getNumberOfElements(); i++) {
                                field[setFieldList[y].elements[i].getX()]
                                        [setFieldList[y].elements[i].getY()].clear();
                            }

                            solve(false, y, 1);
                        }
                    }
                }
                else {
                    // A full board that failed isSolved has no empty cell to try, so it counts 0
                    // solutions.
                    return valid;
                }
            }
            else {
                return 0;
            }

            return valid;
        }
    }


    // Applies the hints of all FieldSets; if easy is true, fills every field
    // that has only one possible value left and records it in setFieldList[y]
    public void solve(boolean easy, int y, int hintLevel)
    {
        int i;
        boolean counterSet;
        int counter;
        int x;
        int a = 0;


        // Each call starts the depth-y record afresh, so callers must undo the cells listed for y
        // before calling solve again at the same depth.
        setFieldList[y].clearList();


        counter = 1;

        while (counter != 0) {
            counter = 0;

            if (emergencyBreak == true) {
                return;
            }

            for (x = 0; x < maxX; x++) {
                for (a = 0; a < maxY; a++) {
                    field[x][a].clearUserExclude();
                }
            }

            for (i = 0; i < numberOfSets; i++) {
                fieldSet[i].hint();
            }

            if ((hintLevel == 1) && (emergencyBreak == false)) {
                for (i = 0; i < numberOfSets; i++) {
                    fieldSet[i].soleSurvivorHint();
                }
            }
            else if ((hintLevel > 1) && (emergencyBreak == false)) {
                for (i = 0; i < numberOfSets; i++) {
                    fieldSet[i].tupelSurvivorHint(hintLevel);
                }
            }


            if ((easy == true) && (emergencyBreak == false))
            {
                    counterSet = true;

                    for (x = 0; (x < maxX) && counterSet; x++) {
                        for (a = 0; (a < maxY) && counterSet; a++) {
                            if (field[x][a].setIfPossible() == true) {
                                counterSet = false;
                            }
                        }
                    }

                // counterSet is false if a field could be filled; both loops
                // have counted one step past it

                if (counterSet == false) {
                    setFieldList[y].addCoordinates((x - 1), (a - 1));
                    counter = 1;
                }
            }
        }

        return;
    }



    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }


    /**
     * Maps keys 1 to 9 to values 0 to 8 and A to G to 9 to 15. Unknown keys also give 0, so
     * callers check isValidNumberKey first to keep them apart from key 1.
     */
    public int translateNumberKey(int keyCodeNumber) {
        int value;

        value = 0;

        switch (keyCodeNumber)
        {
            case KeyEvent.KEYCODE_1:
                value = 0;
                break;
            case KeyEvent.KEYCODE_2:
                value = 1;
                break;
            case KeyEvent.KEYCODE_3:
                value = 2;
                break;
            case KeyEvent.KEYCODE_4:
                value = 3;
                break;
            case KeyEvent.KEYCODE_5:
                value = 4;
                break;
            case KeyEvent.KEYCODE_6:
                value = 5;
                break;
            case KeyEvent.KEYCODE_7:
                value = 6;
                break;
            case KeyEvent.KEYCODE_8:
                value = 7;
                break;
            case KeyEvent.KEYCODE_9:
                value = 8;
                break;
            case KeyEvent.KEYCODE_A:
                value = 9;
                break;
            case KeyEvent.KEYCODE_B:
                value = 10;
                break;
            case KeyEvent.KEYCODE_C:
                value = 11;
                break;
            case KeyEvent.KEYCODE_D:
                value = 12;
                break;
            case KeyEvent.KEYCODE_E:
                value = 13;
                break;
            case KeyEvent.KEYCODE_F:
                value = 14;
                break;
            case KeyEvent.KEYCODE_G:
                value = 15;
                break;
            default:
                value = 0;
                break;

        }

        return value;
    }


}
