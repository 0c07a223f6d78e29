package com.prilelix.framework;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.prilelix.bsudoku.R;
import com.prilelix.sudoku.GameConstants;
import com.prilelix.sudoku.Sudoku;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Properties;

/**
 * Keeps what the app fetches from the server (newest version, internal ad addresses) and the
 * app's own defaults. The server's base address is the string resource serverUrl. A server that
 * cannot be reached changes nothing, so the defaults stay in force.
 */
public class Storage {
    public boolean playServicesAvailable;
    /** Page of the internal ad, its target (store) link, its download link, the publisher page. */
    public String adUrl;
    public String targetUrl;
    public String downloadUrl;
    public String publisher;
    private Sudoku app;

    public Storage(Sudoku app, boolean playServicesAvailable, boolean browserAvailable) {
        this.app = app;
        this.playServicesAvailable = playServicesAvailable;
    }

    public String getDefaultAdURL() {
        return app.getRString(R.string.defaultWebviewFile);
    }

    public String getDefaultTargetURL() {
        return app.getRString(R.string.defaultTargetUrl);
    }

    public String getDefaultPublisher() {
        return app.getRString(R.string.defaultPublisher);
    }

    /**
     * Returns the newest version code the server knows for this app, or -1 when it cannot be
     * asked. Runs on the game thread.
     */
    public int getVersion(String appName) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(open(appName + "/version.txt"), "UTF-8"));
            String version = in.readLine();
            in.close();
            return Integer.parseInt(version.trim());
        } catch (Exception e) {
            if (GameConstants.SHOW_LOG) Log.i("Sudoku", "Version check failed: " + e);
            return -1;
        }
    }

    /**
     * Fetches the internal ad's addresses; relative ones are taken from the server's base address.
     * Keeps the current values when the server cannot be asked.
     */
    public void getAdUrls(String appName) {
        try {
            Properties urls = new Properties();
            InputStream in = open(appName + "/ads.properties");
            urls.load(new InputStreamReader(in, "UTF-8"));
            in.close();
            URI base = server();
            adUrl = resolve(base, urls.getProperty("adUrl"), adUrl);
            targetUrl = resolve(base, urls.getProperty("targetUrl"), targetUrl);
            downloadUrl = resolve(base, urls.getProperty("downloadUrl"), downloadUrl);
            publisher = resolve(base, urls.getProperty("publisher"), publisher);
        } catch (Exception e) {
            if (GameConstants.SHOW_LOG) Log.i("Sudoku", "Ad urls not fetched: " + e);
        }
    }

    private static String resolve(URI base, String value, String current) {
        return value == null ? current : base.resolve(value.trim()).toString();
    }

    private URI server() {
        return URI.create(app.getRString(R.string.serverUrl));
    }

    private InputStream open(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) server().resolve(path).toURL().openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        return connection.getInputStream();
    }

    public void retrievePreferences(SharedPreferences settings) {
        adUrl = settings.getString("adUrl", adUrl);
        targetUrl = settings.getString("targetUrl", targetUrl);
        downloadUrl = settings.getString("downloadUrl", downloadUrl);
        publisher = settings.getString("publisher", publisher);
    }

    public void storePreferences(SharedPreferences.Editor editor) {
        editor.putString("adUrl", adUrl);
        editor.putString("targetUrl", targetUrl);
        editor.putString("downloadUrl", downloadUrl);
        editor.putString("publisher", publisher);
    }

    public void restoreState(Bundle state) {
        if (state != null) {
            adUrl = state.getString("adUrl", adUrl);
            targetUrl = state.getString("targetUrl", targetUrl);
            downloadUrl = state.getString("downloadUrl", downloadUrl);
            publisher = state.getString("publisher", publisher);
        }
    }

    public Bundle saveState() {
        Bundle state = new Bundle();
        state.putString("adUrl", adUrl);
        state.putString("targetUrl", targetUrl);
        state.putString("downloadUrl", downloadUrl);
        state.putString("publisher", publisher);
        return state;
    }
}
