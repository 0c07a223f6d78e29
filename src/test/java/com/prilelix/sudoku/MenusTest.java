package com.prilelix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.prilelix.bsudoku.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    private App app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("bSudoku", Context.MODE_PRIVATE);
    }

    private static AlertDialog alert() {
        App.idle(0);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        App.idle(0);
    }

    @Test
    public void kidAnswerKeepsItAndAcceptsChildDirectedAdsOnTheSplashOnly() {
        app = new App();
        assertTrue(App.askedForAge());
        Dialog age = ShadowDialog.getLatestDialog();
        age.findViewById(R.id.layout_kid).performClick();
        App.idle(0);
        assertFalse(age.isShowing());
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE,
                MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        assertNotNull(app.activity.adView.getParent());
        assertEquals(View.VISIBLE, app.activity.adView.getVisibility());
        assertFalse(app.menu(R.id.MENU_AD_CHOICES).isVisible());
        app.start(0, 0);
        assertEquals(View.INVISIBLE, app.activity.adView.getVisibility());
        app.stop();
        assertFalse(prefs().getBoolean("isAdult", true));
        assertTrue(System.currentTimeMillis() - prefs().getLong("lastConfirmed", 0) < 60000);

        // The answer counts on the next start: no question.
        app = new App();
        assertFalse(App.askedForAge());
    }

    @Test
    public void anAnswerOlderThanAYearIsAskedAgain() {
        prefs().edit().putBoolean("isAdult", false)
                .putLong("lastConfirmed", System.currentTimeMillis() - 400L * 24 * 3600 * 1000).commit();
        app = new App();
        assertTrue(App.askedForAge());
        assertNull(app.activity.adView);
    }

    @Test
    public void adultAnswerRunsTheConsentFlowAndAdChoicesShowsItAgain() {
        app = new App();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_adult).performClick();
        AlertDialog consent = alert();
        assertEquals("Ad consent", shadowOf(consent).getTitle().toString());
        assertTrue(app.menu(R.id.MENU_AD_CHOICES).isVisible());
        assertNull(app.activity.adView);
        click(consent, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(app.activity.adView);

        app.select(R.id.MENU_AD_CHOICES);
        AlertDialog again = alert();
        assertTrue(again != consent && again.isShowing());
        click(again, DialogInterface.BUTTON_POSITIVE);
        app.stop();

        // The next start shows the banner on the splash and offers Ad Choices without asking.
        app = new App();
        assertTrue(app.activity.adView.getParent() instanceof android.widget.FrameLayout);
        assertEquals(View.VISIBLE, app.activity.adView.getVisibility());
        assertTrue(app.menu(R.id.MENU_AD_CHOICES).isVisible());
        assertFalse(alert().isShowing());
    }

    @Test
    public void onTelevisionTheEulaIsAskedAndKept() {
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        app = new App();
        AlertDialog eula = alert();
        assertTrue(eula == app.activity.eula && eula.isShowing());
        assertFalse(app.menu(R.id.MENU_PRILELIX).isVisible());
        click(eula, DialogInterface.BUTTON_POSITIVE);
        app.select(R.id.MENU_ABOUT);
        assertEquals(app.activity.getString(R.string.aboutTextNoBrowser),
                ((TextView) app.activity.about.findViewById(R.id.aboutDialogContent)).getText().toString());
        app.stop();

        app = new App();
        assertNull(app.activity.eula);
        app.stop();

        prefs().edit().clear().commit();
        app = new App();
        click(alert(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void soundToggleShowsItsToastSilencesAndIsKept() throws Exception {
        for (int id : new int[] {R.raw.click, R.raw.conflict, R.raw.set, R.raw.test, R.raw.testcomplete, R.raw.won})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.prilelix.bsudoku/" + id),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        app = new App();
        assertTrue(app.menu(R.id.MENU_TOGGLE_SOUND).isChecked());
        app.select(R.id.MENU_TOGGLE_SOUND);
        assertFalse(app.menu(R.id.MENU_TOGGLE_SOUND).isChecked());
        assertEquals("Sound off", app.lastToast());
        app.start(0, 0);
        app.playfield().moveCursorAbsolute(0, 0);
        app.key(KeyEvent.KEYCODE_M);
        assertFalse(playing(app.activity.gc.clickSound));
        app.select(R.id.MENU_TOGGLE_SOUND);
        app.key(KeyEvent.KEYCODE_M);
        assertTrue(playing(app.activity.gc.clickSound));
        app.select(R.id.MENU_TOGGLE_SOUND);
        app.stop();
        app = new App();
        assertFalse(app.menu(R.id.MENU_TOGGLE_SOUND).isChecked());
        app.select(R.id.MENU_TOGGLE_SOUND);
        assertEquals("Sound on", app.lastToast());
    }

    private static boolean playing(com.prilelix.framework.Sound sound) throws Exception {
        java.lang.reflect.Field player = sound.getClass().getDeclaredField("currentPlayer");
        player.setAccessible(true);
        android.media.MediaPlayer mp = (android.media.MediaPlayer) player.get(sound);
        return mp != null && mp.isPlaying();
    }

    @Test
    public void instructionsAboutAndLinks() {
        app = new App();
        app.select(R.id.MENU_INSTRUCTIONS);
        assertEquals(app.activity.getString(R.string.instructions_text), message(alert()));
        app.select(R.id.MENU_ABOUT);
        assertTrue(app.activity.about.isShowing());
        app.activity.about.findViewById(R.id.button_about_ok).performClick();
        assertFalse(app.activity.about.isShowing());
        app.select(R.id.MENU_PRILELIX);
        assertEquals(app.activity.getString(R.string.androidWeb), shadowOf(app.activity).getNextStartedActivity().getDataString());
        app.select(R.id.MENU_MORE_GAMES);
        assertEquals(app.activity.getString(R.string.defaultPublisher), shadowOf(app.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void afterTenGamesTheRateDialogAppearsOnceOnTheFreeScreen() {
        prefs().edit().putInt("timesRun", 10).commit();
        app = new App();
        assertTrue(app.cancelGeneration());
        AlertDialog rate = alert();
        assertTrue(rate == app.activity.rate && rate.isShowing());
        click(rate, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.activity.getString(R.string.fullVersion), shadowOf(app.activity).getNextStartedActivity().getDataString());
        app.stop();
        assertTrue(prefs().getBoolean("ratingShown", false));
    }
}
