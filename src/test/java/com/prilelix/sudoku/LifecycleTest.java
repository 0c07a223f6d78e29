package com.prilelix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;

import com.prilelix.bsudoku.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    private App app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    private void selectEmpty() {
        playfield p = app.playfield();
        for (int x = 0; x < p.maxX; x++)
            for (int y = 0; y < p.maxY; y++)
                if (!p.field[x][y].isSet()) {
                    p.moveCursorAbsolute(x, y);
                    return;
                }
    }

    @Test
    public void aColdStartResumesThePausedGameWithItsMarks() {
        app = new App();
        app.start(0, 0);
        selectEmpty();
        app.key(KeyEvent.KEYCODE_2);
        selectEmpty();
        app.key(KeyEvent.KEYCODE_P);
        app.key(KeyEvent.KEYCODE_3);
        String board = app.playfield().toString();
        String marks = app.playfield().excludesToString();
        app.stop();

        app = new App();
        assertEquals(GameConstants.IN_GAME, GameConstants.gameStatus);
        assertEquals(board, app.playfield().toString());
        assertEquals(marks, app.playfield().excludesToString());
        assertEquals("4x4 Training", app.lastToast());
        assertEquals(R.drawable.sky, shadowOf(app.activity.screenLayout.getBackground()).getCreatedFromResId());
    }

    @Test
    public void unlocksSurviveInPreferencesAndInTheirFile() throws Exception {
        String unlocks = "1111111111" + "1000000000" + "0000000000";
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("prilelix_sudoku_preferences.txt", Context.MODE_PRIVATE)) {
            out.write(unlocks.getBytes("UTF-8"));
        }
        app = new App();
        assertEquals(unlocks, com.prilelix.sudoku.Level.getUnlocks());
        assertTrue(app.activity.level.rowIsUnlocked(6));
        app.activity.level.unlock(6, 1);
        app.stop();
        RuntimeEnvironment.getApplication().deleteFile("prilelix_sudoku_preferences.txt");

        app = new App();
        assertEquals("1111111111" + "1100000000" + "0000000000", com.prilelix.sudoku.Level.getUnlocks());
    }

    @Test
    public void aRecreatedActivityKeepsItsGameAndChecksAFullBoardAgain() {
        app = new App();
        app.start(0, 0);
        selectEmpty();
        app.key(KeyEvent.KEYCODE_2);
        String board = app.playfield().toString();
        app.recreate();
        assertEquals(GameConstants.IN_GAME, GameConstants.gameStatus);
        assertEquals(board, app.playfield().toString());

        app.playfield().requestFocus();
        app.solve();
        assertEquals(GameConstants.IN_TEST, GameConstants.gameStatus);
        app.recreate();
        assertEquals(GameConstants.IN_TEST, GameConstants.gameStatus);
        assertTrue(App.until(() -> app.showed("Sudoku solved"), 20000));
    }

    @Test
    public void anInterruptedGenerationIsNotResumed() {
        app = new App();
        app.levelList();
        app.activity.mLevelDialog.onChildClick(null, null, 0, 3, 3);
        app.stop();
        app = new App();
        assertEquals(GameConstants.IN_INTRO, GameConstants.gameStatus);
    }

    @Test
    public void theTutorialPlaysItsScriptOnTheDemoLevelAndStartsOver() {
        app = new App();
        app.select(R.id.MENU_TUTORIAL);
        assertEquals(GameConstants.IN_TUTORIAL, GameConstants.gameStatus);
        assertTrue(App.until(() -> app.activity.introIsInitialized, 2000));
        assertEquals("Tutorial", app.lastToast());
        assertEquals(app.activity.level.getDemoLevel(), app.playfield().toString());

        // Each tick of the game thread then carries out the next step.
        GameThread thread = app.playfield().gameThread;
        assertTrue(App.until(() -> {
            thread.secondsRun = 100000;
            return app.activity.introStep == 58;
        }, 30000));
        thread.secondsRun = 0;
        assertTrue(app.playfield().isFilled());
        assertTrue(app.playfield().isSolved());
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 25; i++)
            expected.add(app.activity.getString(app.activity.getResources().getIdentifier("tutorialText" + i, "string", app.activity.getPackageName())));
        List<String> seen = new ArrayList<>();
        for (String text : app.shown())
            if (expected.contains(text) && !text.equals(seen.isEmpty() ? null : seen.get(seen.size() - 1))) seen.add(text);
        assertEquals(expected, seen);

        thread.secondsRun = 100000;
        assertTrue(App.until(() -> !app.activity.introIsInitialized, 2000));
        assertTrue(App.until(() -> app.activity.introIsInitialized && app.activity.introStep == 0, 2000));
        assertEquals(app.activity.level.getDemoLevel(), app.playfield().toString());
        assertTrue(app.showed("Select New Game in the menu"));
    }
}
