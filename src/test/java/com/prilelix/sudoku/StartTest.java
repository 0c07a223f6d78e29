/*
 * Starts the app fresh and checks its first screen: game status IN_INTRO, the alternating splash
 * info line and an options menu of 13 items. It also checks for the age-verification dialog with
 * its kid button and a running game thread. tearDown stops the app even when an assertion fails.
 */
package com.prilelix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.prilelix.bsudoku.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private App app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    @Test
    public void freshStartShowsSplashMenuAndAgeVerification() {
        app = new App();
        assertEquals(GameConstants.IN_INTRO, GameConstants.gameStatus);
        // The splash info line alternates; the game thread's tick counter is moved on to each switch.
        app.playfield().gameThread.secondsRun = 50;
        // Each wait gives the info line up to 2 seconds to change after the counter is moved.
        assertTrue(App.until(() -> app.info().startsWith("Select Instructions"), 2000));
        app.playfield().gameThread.secondsRun = 100;
        assertTrue(App.until(() -> app.info().equals("Select New Game in the menu"), 2000));
        assertEquals(13, shadowOf(app.activity).getOptionsMenu().size());
        Dialog age = ShadowDialog.getLatestDialog();
        assertTrue(age.isShowing());
        assertNotNull(age.findViewById(R.id.button_kid));
        assertTrue(app.playfield().gameThread.isAlive());
    }
}
