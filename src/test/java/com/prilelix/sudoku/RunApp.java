package com.prilelix.sudoku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import stubs.server.StubServer;

/**
 * The README's start command (not part of the default test run): starts the stand-in server and
 * bSudoku, prints the info line and the game state as they change, and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(8765, Paths.get("stubs/server/data")).start();
        try {
            App app = new App();
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 12);
            String shown = "";
            while (System.currentTimeMillis() < end) {
                String now = "state " + GameConstants.gameStatus + ": " + app.info();
                if (!now.equals(shown)) System.out.println(shown = now);
                App.idle(100);
            }
            View window = app.activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File file = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
            app.stop();
        } finally {
            server.stop();
        }
    }
}
