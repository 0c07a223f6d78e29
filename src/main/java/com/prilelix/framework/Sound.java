/*
 * Plays one sound resource through MediaPlayer, gated by the playSound setting of the shared
 * GraphicsConstants. Looping chains two players with setNextMediaPlayer. When one finishes,
 * onCompletion promotes the next to current, creates a fresh next and releases the finished one.
 * play, stop and release work on currentPlayer. On an IllegalStateException the affected players
 * are rebuilt from the stored context, resource id and volume.
 */
package com.prilelix.framework;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.prilelix.sudoku.GraphicsConstants;

public class Sound implements MediaPlayer.OnCompletionListener {
    private MediaPlayer currentPlayer;
    private MediaPlayer nextPlayer;
    private Context context;
    private int resid;
    private boolean loops;
    private float volume;
    private GraphicsConstants gc;

    public void onCompletion(MediaPlayer mp) {
        // mp is the player that just finished. It is released only after the chain has moved on to
        // the other player.
        mp.stop();
        if (loops) {
            nextPlayer.start();
            currentPlayer = nextPlayer;
            nextPlayer = initializeMediaPlayer();
            currentPlayer.setNextMediaPlayer(nextPlayer);
        }
        mp.release();
    }

    public void play() {
        // When sound is off the call does nothing and leaves any existing player untouched.
        if (gc.playSound) {
            if (currentPlayer == null) {
                Log.i("EXAMPLECO GAME - SOUND", "Play: Initializing");
                currentPlayer = initializeMediaPlayer();
                if (currentPlayer != null) currentPlayer.start();
            } else {
                try {
                    if (!currentPlayer.isPlaying()) {
                        Log.i("EXAMPLECO GAME - SOUND", "Play: Starting");
                        currentPlayer.start();
                    } else {
                        Log.i("EXAMPLECO GAME - SOUND", "Play: Restarting");
                        // A sound that is already playing is rewound and started again rather than
                        // layered.
                        currentPlayer.pause();
                        currentPlayer.seekTo(0);
                        currentPlayer.start();
                    }
                } catch (IllegalStateException e) {
                    Log.i("EXAMPLECO GAME - SOUND", "Play: IllegalState");
                    e.printStackTrace();
                    // A player in an unusable state is discarded and replaced by a freshly created
                    // one.
                    currentPlayer.release();
                    currentPlayer = initializeMediaPlayer();
                    currentPlayer.start();
                }
            }
        }
    }

    public void release() {
        if (currentPlayer != null) {
            try {
                currentPlayer.stop();
                currentPlayer.release();
                // Nulling the fields makes a later play create a new player.
                currentPlayer = null;
                if (nextPlayer != null) nextPlayer.release();
                nextPlayer = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        if (currentPlayer != null) {
            try {
                // Rewinding and pausing, instead of stopping, keeps the player prepared, so play
                // can start it again without a new prepare.
                if (currentPlayer.isPlaying()) {
                    currentPlayer.seekTo(0);
                    currentPlayer.pause();
                }
            } catch (IllegalStateException ex) {
                // After an error, both players are released and rebuilt, chained again when looping.
                if (currentPlayer != null) currentPlayer.release();
                if (nextPlayer != null) nextPlayer.release();
                currentPlayer = initializeMediaPlayer();
                if (loops) {
                    nextPlayer = initializeMediaPlayer();
                    currentPlayer.setNextMediaPlayer(nextPlayer);
                }
            }
            try {
                if (nextPlayer != null) {
                    if (nextPlayer.isPlaying()) {
                        nextPlayer.seekTo(0);
                        nextPlayer.pause();
                    }
                }
            } catch (IllegalStateException ex) {
                if (currentPlayer != null) currentPlayer.release();
                if (nextPlayer != null) nextPlayer.release();
                currentPlayer = initializeMediaPlayer();
                if (loops) {
                    nextPlayer = initializeMediaPlayer();
                    currentPlayer.setNextMediaPlayer(nextPlayer);
                }
            }
        }
    }

    private MediaPlayer initializeMediaPlayer() {
        // create returns null when the resource cannot be loaded, and that null is passed on to
        // the caller.
        MediaPlayer mp = MediaPlayer.create(context, resid);
        if (mp != null) {
            mp.setOnCompletionListener(this);
            // Volume is only set below 1.0, since a new player already plays at full volume; e.g.
            // 0.5 halves both channels.
            if (volume < 1.0f) {
                mp.setVolume(volume, volume);
            }
        }
        return mp;
    }

    public Sound(Context c, int ressource, boolean loop, float volume, GraphicsConstants gc) {
        context = c;
        resid = ressource;
        loops = loop;
        this.volume = volume;
        currentPlayer = initializeMediaPlayer();
        // A looping sound needs its follow-up player ready from the start so the first completion
        // can hand over to it.
        if (loops) {
            nextPlayer = initializeMediaPlayer();
            currentPlayer.setNextMediaPlayer(nextPlayer);
        }
        this.gc = gc;
    }
}
