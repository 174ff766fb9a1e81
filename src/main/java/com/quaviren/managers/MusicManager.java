package com.quaviren.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;

import com.quaviren.MyApplication;

import java.util.HashMap;
import java.util.Iterator;

/**
 * <b>MusicManager handle play, stop and pause music</b>
 * <p> This class will use MediaPlayer to play music
 * <ul>
 *     <li>Play music</li>
 *     <li>Stop music</li>
 *     <li>Check if music can play</li>
 * </ul>
 */


public class MusicManager {

    private static final String TAG = "MusicManager";
    /**
     * -1 means no track is current. MUSIC_PREVIOUS has the same value, so passing -1 as the
     * resource means "replay previousMusic".
     */
    private static int currentMusic = -1; // disabled
    private static int previousMusic = -1; // disabled
    static final int MUSIC_PREVIOUS = -1;

    private static boolean musicON = false;
    static MediaPlayer mp;
    /**
     * One MediaPlayer is cached per resource ID and reused on later starts of the same track.
     */
    static HashMap<Integer, MediaPlayer> musicMap = new HashMap<Integer, MediaPlayer>();

    /**
     * Start playing specific music
     *
     * @param context Activity contex
     * @param resource resouce id e.g. R.raw.sound
     */
    public static void start(Context context, int resource) {
        start(context, resource, false);
    }

    /**
     * Start playing specific music
     *
     * @param context Activity contex
     * @param resource resouce id e.g. R.raw.sound
     * @param force force to start playing
     */
    public static void start(Context context, int resource, boolean force) {
        try {
            // Without force, this starts only when no track is current, so a running track is not
            // replaced. When the music setting is off, nothing happens.
            if (canMusicPlay() && (force || currentMusic <= MUSIC_PREVIOUS)) {
                if (resource == MUSIC_PREVIOUS) {
                    Log.d(TAG, "Using previous music ["+previousMusic+"]");
                    resource = previousMusic;
                }
                // Asking for the track that is already current does nothing, so repeated calls do
                // not restart it.
                if (currentMusic != resource) {
                    // pause() records the old track as previousMusic and resets currentMusic to -1
                    // before the new track is assigned.
                    if (currentMusic != -1) {
                        previousMusic = currentMusic;
                        pause();
                    }
                    currentMusic = resource;
                    if (musicMap.containsKey(currentMusic)) {
                        mp = musicMap.get(currentMusic);
                        if (!mp.isPlaying()) {
                            try {
                                mp.start();
                            } catch (Exception e) {
                                mp = MediaPlayer.create(context, currentMusic);
                                Log.e(TAG, e.getMessage(), e);
                            }
                        }
                    } else {
                        // MediaPlayer.create returns null when the player cannot be created; that
                        // case is logged below.
                        mp = MediaPlayer.create(context, currentMusic);
                        musicMap.put(currentMusic, mp);
                    }
                    if (mp == null) {
                        // something wrong
                        Log.e(TAG, "player was not created successfully");
                    } else {
                        try {
                            // Looping keeps the background track repeating until it is paused or
                            // stopped.
                            mp.setLooping(true);
                            mp.start();
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Pause music if it was playing.
     */
    public static void pause() {
        // Keeps the player cached for resume. It moves the current track to previousMusic so that
        // start(context, MUSIC_PREVIOUS) can bring it back.
        if (mp != null) {
            try {
                if (mp.isPlaying()){
                    mp.pause();
                }
            } catch (Exception e) {

            }
        }
        if (currentMusic != -1) {
            previousMusic = currentMusic;
            Log.d(TAG, "Previous music was ["+previousMusic+"]");
            currentMusic = -1;
            Log.d(TAG, "Current music is now ["+currentMusic+"]");
        }
    }

    /**
     * Pause music if it was playing. Also destroy apssociated resource
     */
    public static void stop() {
        // Releases the current player and drops it from the cache, so the next start builds a new
        // one. previousMusic is left unchanged.
        if (mp != null) {
            try {
                if (mp.isPlaying()) {
                    mp.stop();
                    mp.release();
                } else {
                    if (mp != null) {
                        mp.release();
                    }
                }
            } catch (Exception e) {

            }
            if (currentMusic != -1) {
                musicMap.remove(currentMusic);
            }
            mp = null;
        }
        currentMusic = -1;
    }

    /**
     * Resume music if it was paused
     */
    public static void resume() {
        // Restarts the last player and makes the paused track current again.
        if (canMusicPlay()) {
            if (mp != null) {
                try {
                    if (!mp.isPlaying()) {
                        mp.start();
                        if (currentMusic == -1) {
                            currentMusic = previousMusic;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Clean up all currently paused instance.
     */
    public static void release() {
        Log.d(TAG, "Releasing media players");
        try {
            Iterator<MediaPlayer> mpIt = musicMap.values().iterator();
            while (mpIt.hasNext()) {
                MediaPlayer player = mpIt.next();
                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.release();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        musicMap.clear();
        mp = null;
        if (currentMusic != -1) {
            previousMusic = currentMusic;
            Log.d(TAG, "Previous music was ["+previousMusic+"]");
        }
        currentMusic = -1;
        Log.d(TAG, "Current music is now ["+currentMusic+"]");

    }

    /**
     * Determine is music settings setup to play music
     * @return true - music can be play. false - music cant play
     */
    public static boolean canMusicPlay() {
        // A missing key counts as enabled; only an explicit false disables music. A read error
        // leaves retval false.
        boolean retval = false;
        SharedPreferences preferences = MyApplication.getInstance().preferences;
        try {
            boolean hasMusicKey = preferences.contains("com.quaviren.tonydumdum.music");
            boolean musicMode = preferences.getBoolean("com.quaviren.tonydumdum.music", true);
            // if music button does not exists or it exists and enabled then music can play
            if (!hasMusicKey || musicMode)
                retval = true;
        } catch (Exception e) {
        }
        return retval;
    }
}
