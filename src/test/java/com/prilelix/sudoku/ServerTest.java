/*
 * End-to-end tests of the app against StubServer on port 8765, fed a fresh temporary copy of
 * stubs/server/data/bSudoku with version.txt rewritten for each test. They check that version 30
 * brings up the update dialog and 29 does not. They check that the fetched publisher page and ad
 * URL are used and kept across a restart, and that the ad shown after solving opens its link.
 * Without a server, the string-resource defaults are expected. tearDown stops whatever a test
 * started.
 */
package com.prilelix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.prilelix.bsudoku.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import stubs.server.StubServer;

/** The app against the stand-in server on this machine (the serverUrl resource). */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    private App app;

    /**
     * The null checks cover the test that never starts a server and the restart test, which stops
     * its server itself and sets the field to null.
     */
    @After
    public void tearDown() {
        if (app != null) app.stop();
        if (server != null) server.stop();
    }

    /** Serves a copy of the app's server data, with the given newest version. */
    private void serve(int version) throws Exception {
        Path data = folder.newFolder("data", "bSudoku").toPath();
        for (File f : Paths.get("stubs/server/data/bSudoku").toFile().listFiles())
            Files.copy(f.toPath(), data.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
        // Written after the copy, so the given version replaces the copied version.txt.
        Files.write(data.resolve("version.txt"), String.valueOf(version).getBytes());
        server = new StubServer(8765, data.getParent()).start();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call reports the
     * next activity started since the previous call.
     */
    private Intent viewed() {
        return shadowOf(app.activity).getNextStartedActivity();
    }

    /**
     * A non-null storage.publisher is taken as the sign that the server's data has arrived; the
     * wait is at most 5 seconds.
     */
    private boolean fetched() {
        return App.until(() -> app.activity.storage.publisher != null, 5000);
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogOnce() throws Exception {
        serve(30);
        app = new App();
        assertTrue(App.until(() -> app.activity.update != null && app.activity.update.isShowing(), 5000));
        ((AlertDialog) app.activity.update).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(0);
        Intent update = viewed();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(app.activity.getString(R.string.updateURL), update.getDataString());
    }

    @Test
    public void theSameVersionShowsNoUpdateDialog() throws Exception {
        serve(29);
        app = new App();
        assertTrue(fetched());
        // Waits a while longer after the fetch, so an update dialog that was going to appear would
        // have had time to do so.
        App.idle(300);
        assertNull(app.activity.update);
    }

    @Test
    public void moreGamesOpensTheFetchedPublisherPageAndItSurvivesARestart() throws Exception {
        serve(29);
        app = new App();
        assertTrue(fetched());
        app.select(R.id.MENU_MORE_GAMES);
        assertEquals("https://www.prilelix.com/games/server", viewed().getDataString());
        app.stop();
        server.stop();
        server = null;

        // The second app starts with no server running, so the ad URL and publisher page it uses
        // must come from what the first run stored.
        app = new App();
        App.idle(500);
        assertEquals("http://127.0.0.1:8765/bSudoku/ad.html", app.activity.storage.adUrl);
        app.select(R.id.MENU_MORE_GAMES);
        assertEquals("https://www.prilelix.com/games/server", viewed().getDataString());
    }

    @Test
    public void solvingShowsTheFetchedInternalAdAndGetItOpensItsLink() throws Exception {
        serve(29);
        app = new App();
        assertTrue(fetched());
        app.start(0, 0);
        assertTrue(App.until(() -> app.webview() != null, 2000));
        assertEquals("http://127.0.0.1:8765/bSudoku/ad.html", shadowOf(app.webview()).getLastLoadedUrl());
        // Robolectric's WebView does not load pages, so the page-finished callback is fired by
        // hand with the ad URL.
        shadowOf(app.webview()).getWebViewClient().onPageFinished(app.webview(), app.activity.storage.adUrl);
        app.solve();
        // Allows up to 20 seconds after solving for the game status to reach IN_INTERSTITIAL.
        assertTrue(App.until(() -> GameConstants.gameStatus == GameConstants.IN_INTERSTITIAL, 20000));
        AlertDialog ad = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(0);
        assertEquals("http://127.0.0.1:8765/bSudoku/puzzles.apk", viewed().getDataString());
        // Pressing the ad's button also moves the game on to IN_AFTERGAME.
        assertEquals(GameConstants.IN_AFTERGAME, GameConstants.gameStatus);
    }

    @Test
    public void withoutAServerTheDefaultsServe() {
        app = new App();
        App.idle(500);
        app.select(R.id.MENU_MORE_GAMES);
        assertEquals(app.activity.getString(R.string.defaultPublisher), viewed().getDataString());
        assertNull(app.activity.update);
        app.start(0, 0);
        assertEquals(app.activity.getString(R.string.defaultWebviewFile), shadowOf(app.webview()).getLastLoadedUrl());
    }
}
