package com.prilelix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.prilelix.bsudoku.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {
    private App app;

    @Before
    public void setUp() {
        app = new App();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private String child(ExpandableListAdapter a, int group, int child) {
        return ((TextView) a.getChildView(group, child, false, null, null)).getText().toString();
    }

    private String group(ExpandableListAdapter a, int group) {
        return ((TextView) a.getGroupView(group, false, null, null)).getText().toString();
    }

    @Test
    public void levelListShowsLocksAndSolvedFields() {
        ExpandableListAdapter list = app.levelList().getExpandableListAdapter();
        assertEquals(5, list.getChildrenCount(0));
        assertEquals("4x4 Sudoku", child(list, 0, 0));
        assertEquals("The final challenge - Locked", child(list, 0, 4));
        assertEquals("Level 1", group(list, 1));
        assertEquals("Level 2 - Locked", group(list, 2));
        assertEquals(0, list.getChildrenCount(2));

        app.activity.level.unlock(5, 0);
        app.activity.mLevelDialog.updateLayout();
        assertEquals("Field 1 - Solved", child(list, 1, 0));
        assertEquals("Field 2", child(list, 1, 1));
        for (int i = 1; i < 10; i++) app.activity.level.unlock(5, i);
        assertEquals("Level 2", group(list, 2));
        assertEquals(10, list.getChildrenCount(2));
    }

    @Test
    public void generatesATrainingFieldWithValidGivens() {
        ExpandableListView list = app.levelList();
        app.activity.mLevelDialog.onChildClick(list, null, 0, 0, 0);
        assertEquals(GameConstants.IN_GENERATION, GameConstants.gameStatus);
        assertTrue(app.activity.mCommonDialog.isShowing());
        assertTrue(App.until(() -> GameConstants.gameStatus == GameConstants.IN_GAME, 60000));
        assertFalse(app.activity.mCommonDialog.isShowing());
        assertEquals("4x4 Training", app.lastToast());
        int[][] board = app.board();
        assertEquals(4, board.length);
        assertFalse(app.playfield().isFilled());
        assertEquals(1, App.solutions(board, 1));
    }

    @Test
    public void generatesAnEasyFieldThatIsUniquelySolvable() {
        app.start(0, 1);
        assertEquals("Free Play", app.lastToast());
        int[][] board = app.board();
        assertEquals(9, board.length);
        assertEquals(1, App.solutions(board, 2));
    }

    @Test
    public void cancellingGenerationAbortsToTheFreeScreen() {
        assertTrue(app.cancelGeneration());
        assertEquals("Generation aborted", app.info());
    }

    @Test
    public void loadsAStoredLevelWithItsGivens() {
        app.start(1, 3);
        String level = app.activity.level.getLevel(5, 3);
        assertEquals(level, app.playfield().toString());
        assertEquals("Level 1 - Field 4", app.lastToast());
        assertFalse(app.menu(R.id.MENU_SHOW_SOLUTION).isEnabled());
        app.select(R.id.MENU_SHOW_SOLUTION);
        assertEquals(GameConstants.IN_GAME, GameConstants.gameStatus);

        // The final challenge opens once the three levels are solved.
        Level.setUnlocks("111111111111111111111111111111");
        app.start(0, 4);
        assertEquals(app.activity.level.getLevel(8, 0), app.playfield().toString());
    }

    @Test
    public void playsByTouchKeysAndButtons() throws Exception {
        app.start(0, 0);
        playfield p = app.playfield();
        int[][] board = app.board();
        int ex = -1, ey = -1, px = -1, py = -1;
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < 4; y++)
                if (board[x][y] < 0) { ex = x; ey = y; } else { px = x; py = y; }
        // A touch on a field selects it, with the geometry the last draw set.
        p.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(p.getWidth(), p.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        float cell = app.activity.gc.blockWidth / 4f;
        touch(app.activity.gc.xOffset + cell * (ex + 0.5f), app.activity.gc.yOffset + cell * (ey + 0.5f));
        assertEquals(ex, p.selectedFieldX);
        touch(app.activity.gc.xOffset + cell * (px + 0.5f), app.activity.gc.yOffset + cell * (py + 0.5f));
        assertEquals(px, p.selectedFieldX);
        assertEquals(py, p.selectedFieldY);
        assertEquals("Preset fields cannot be changed", app.info());
        int preset = board[px][py];
        app.key(KeyEvent.KEYCODE_1 + (preset + 1) % 4);
        app.key(KeyEvent.KEYCODE_X);
        assertEquals(preset, p.field[px][py].getContent());

        // The D-pad moves the cursor onto the empty field; keys fill and clear it.
        p.moveCursorAbsolute(ex, 0);
        for (int i = 0; i < ey; i++) app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(ey, p.selectedFieldY);
        touchButton(4); // the number button "3"
        assertEquals(2, p.field[ex][ey].getContent());
        app.key(KeyEvent.KEYCODE_0);
        assertFalse(p.field[ex][ey].isSet());

        // P: numbers toggle marks; the number buttons do the same as keys.
        app.key(KeyEvent.KEYCODE_P);
        assertEquals("Numbers now mark excludes", app.info());
        app.key(KeyEvent.KEYCODE_2);
        assertTrue(p.field[ex][ey].isUserExcluded(1));
        app.key(KeyEvent.KEYCODE_2);
        assertFalse(p.field[ex][ey].isUserExcluded(1));
        app.key(KeyEvent.KEYCODE_P);
        // M magnifies the field, and then numbers toggle marks too.
        app.key(KeyEvent.KEYCODE_M);
        assertTrue(p.selectedFieldIsClicked);
        app.key(KeyEvent.KEYCODE_4);
        assertTrue(p.field[ex][ey].isUserExcluded(3));
        assertFalse(p.field[ex][ey].isSet());
        app.key(KeyEvent.KEYCODE_M);
        assertFalse(p.selectedFieldIsClicked);
    }

    private void touchButton(int index) throws Exception {
        Object button = ((Object[]) field(app.playfield(), "numberButton"))[index];
        touch((int) field(button, "startX") + 2, (int) field(button, "startY") + 2);
    }

    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private void touch(float x, float y) {
        app.playfield().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        App.idle(0);
    }

    @Test
    public void aWrongBoardShowsConflicts() {
        app.start(0, 0);
        int[][] wrong = new int[4][4];
        app.fill(wrong);
        assertEquals(GameConstants.IN_TEST, GameConstants.gameStatus);
        assertTrue(App.until(() -> GameConstants.gameStatus == GameConstants.IN_GAME, 20000));
        assertTrue(app.showed("Conflicts found"));
    }

    @Test
    public void aSolvedBoardIsCheckedAndTheGameMovesOn() {
        app.start(0, 0);
        app.solve();
        assertEquals(GameConstants.IN_TEST, GameConstants.gameStatus);
        assertTrue(App.until(() -> "Sudoku solved".equals(app.info()), 20000));
        assertTrue(App.until(() -> "Congratulations!".equals(app.lastToast()), 5000));
        // Leaving the game shows the internal ad; "No thanks" leads to the after-game screen.
        assertTrue(App.until(() -> GameConstants.gameStatus == GameConstants.IN_INTERSTITIAL, 5000));
        android.app.AlertDialog ad = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle(0);
        assertEquals(GameConstants.IN_AFTERGAME, GameConstants.gameStatus);
        app.playfield().gameThread.secondsRun = 50;
        assertTrue(App.until(() -> GameConstants.gameStatus == GameConstants.IN_AFTERGAME2, 2000));
        app.playfield().gameThread.secondsRun = 100;
        assertTrue(App.until(() -> GameConstants.gameStatus == GameConstants.IN_INTRO, 2000));
    }

    @Test
    public void showSolutionSolvesAndCancelRestores() {
        int[][] before;
        // A search may end before the cancel reaches it; the player then starts a new field.
        int tries = 0;
        do {
            app.start(0, 0);
            before = app.board();
            assertTrue(app.menu(R.id.MENU_SHOW_SOLUTION).isEnabled());
            app.select(R.id.MENU_SHOW_SOLUTION);
            assertEquals(GameConstants.IN_SOLUTION_SEARCH, GameConstants.gameStatus);
            app.activity.mDialog.cancel();
            assertTrue(App.until(() -> GameConstants.gameStatus == GameConstants.IN_GAME
                    || GameConstants.gameStatus == GameConstants.IN_AFTERGAME, 5000));
        } while (GameConstants.gameStatus != GameConstants.IN_GAME && ++tries < 5);
        playfield p = app.playfield();
        assertTrue(app.showed("Solution search stopped"));
        assertEquals(java.util.Arrays.deepToString(before), java.util.Arrays.deepToString(app.board()));
        // The search's safe copy leaves the player's ten slots as they were.
        app.select(R.id.MENU_STORE_FIELD);
        assertEquals("Field 1 stored", app.info());

        app.select(R.id.MENU_SHOW_SOLUTION);
        assertTrue(App.until(() -> GameConstants.gameStatus == GameConstants.IN_AFTERGAME, 10000));
        assertTrue(p.isFilled());
        assertTrue(p.isSolved());
    }

    @Test
    public void resetStoreAndRestore() {
        app.start(0, 0);
        playfield p = app.playfield();
        int[][] givens = app.board();
        int ex = -1, ey = -1;
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < 4; y++)
                if (givens[x][y] < 0) { ex = x; ey = y; }
        p.moveCursorAbsolute(ex, ey);
        app.key(KeyEvent.KEYCODE_2);
        assertTrue(app.key(KeyEvent.KEYCODE_S));
        assertEquals("Field 1 stored", app.info());
        app.key(KeyEvent.KEYCODE_3);
        app.select(R.id.MENU_RESTORE_FIELD);
        assertEquals("Field 1 restored", app.info());
        assertEquals(1, p.field[ex][ey].getContent());
        app.select(R.id.MENU_RESTORE_FIELD);
        assertEquals("No field stored", app.info());
        for (int i = 0; i < 10; i++) app.select(R.id.MENU_STORE_FIELD);
        assertEquals("Field 10 stored", app.info());
        app.select(R.id.MENU_STORE_FIELD);
        assertEquals("Storage full", app.info());

        app.select(R.id.MENU_RESET);
        assertEquals("The field was reset", app.info());
        assertEquals(java.util.Arrays.deepToString(givens), java.util.Arrays.deepToString(app.board()));
    }
}
