/*
 * Plays short sound effects through one SoundPool. The constructor loads each raw resource, and a
 * map links its resource id to the sample id that load returns. playSound and changeMusic look up
 * that sample and play it once at full volume, unless the stored sound preference is off. The
 * static helpers work on the Activity's music stream.
 */
package com.quaviren.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.SparseIntArray;

import com.quaviren.MyApplication;
import com.quaviren.tonydumdum.R;

public class SoundManager {

    /**
     * At most five sounds play at once; further play calls are subject to SoundPool's priority
     * rules.
     */
    private static final int MAX_STREAMS = 5;
    private static final int STOP_DELAY_MILLIS = 3000;

    private SoundPool mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
    /**
     * Keys are raw resource ids, values are SoundPool sample ids; loading the same resource again
     * replaces the key's sample id.
     */
    private SparseIntArray mSoundPoolMap = new SparseIntArray();
    /**
     * Bound to the Looper of the thread that constructs this object, which runs the delayed stops.
     */
    private Handler mHandler = new Handler();
    private boolean mMuted = false;


    public SoundManager(Context pContext) {
        init(pContext);
    }

    void init(Context context) {

        // Loading is asynchronous, so a sound played right after construction may not be ready
        // yet.
        addSound(context, R.raw.breaks);
        addSound(context, R.raw.move);

        addSound(context, R.raw.roll_down);

        addSound(context, R.raw.swap);

        addSound(context, R.raw.wrong_move);

        addSound(context, R.raw.stonebreak);

        addSound(context, R.raw.beer);
        addSound(context, R.raw.flower);

        addSound(context, R.raw.star_celebration);

        addSound(context, R.raw.windowinout);

        addSound(context, R.raw.new_butterfly);

        addSound(context, R.raw.pressplay);

        addSound(context, R.raw.bonus_swap);


        addSound(context, R.raw.win_music_francois);
        addSound(context, R.raw.win_music_ello_icky);

        addSound(context, R.raw.francois);

        addSound(context, R.raw.fireball);
        addSound(context, R.raw.diamondcrush);
        addSound(context, R.raw.dynamite);
        addSound(context, R.raw.icecrush);

        addSound(context, R.raw.swordkeeper);

        addSound(context, R.raw.select_rocket);
        addSound(context, R.raw.select_rhino);

        addSound(context, R.raw.roll_down);

        addSound(context, R.raw.entercastle);
        addSound(context, R.raw.entercastle);

        addSound(context, R.raw.additionalmovesb);

        addSound(context, R.raw.bigexplosion);

        addSound(context, R.raw.use_rhino);
        addSound(context, R.raw.use_rocket);

        addSound(context, R.raw.cobweb);

        addSound(context, R.raw.kaput);
        addSound(context, R.raw.superm);
        addSound(context, R.raw.nice);
        addSound(context, R.raw.beautiful);


    }

    public void PLAY_SOUND_CLICK() {
        playSound(R.raw.pressplay);
    }

    public void addSound(Context pContext, int pSoundID) {
        // Priority 1 is passed as SoundPool requires; the returned sample id is what play needs,
        // not the resource id.
        mSoundPoolMap.put(pSoundID, mSoundPool.load(pContext, pSoundID, 1));
    }

    public void playSound(int pSoundID) {
        if (!isMuted()) {
            // Resource ids that were never added are ignored, and nothing plays.
            if (mSoundPoolMap.indexOfKey(pSoundID) >= 0) {
                // Both volumes 1, priority 1, loop 0 (play once), rate 1f (normal speed).
                mSoundPool.play(mSoundPoolMap.get(pSoundID), 1, 1, 1, 0, 1f);
            }
        }

    }

    /**
     * We are change background music but play it only once
     */
    public void changeMusic(int pMusicID) {
        // Same lookup and one-shot playback as playSound, so the track does not loop.
        if (!isMuted()) {
            if (mSoundPoolMap.indexOfKey(pMusicID) >= 0) {
                mSoundPool.play(mSoundPoolMap.get(pMusicID), 1, 1, 1, 0, 1f);
            }

        }
    }


    private void scheduleSoundStop(final int pSoundId) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // SoundPool.stop takes a stream id, so the id passed in must be one returned by
                // play.
                mSoundPool.stop(pSoundId);
            }
        }, STOP_DELAY_MILLIS);
    }

    /**
     * Call once with activity to set steam type music
     */
    public static void initStreamTypeMedia(Activity activity) {
        // Makes the hardware volume keys control the music stream while this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    /**
     * Get music stream volume level in activity.
     */
    public static int getStreamMusicLevel(Activity activity) {
        AudioManager aManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int currentLevel = aManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return currentLevel;
    }


    public void setMuted(boolean pMuted) {
        this.mMuted = pMuted;
    }

    /**
     * Recomputes mMuted from preferences on each call, so a value set through setMuted lasts only
     * until the next check.
     */
    public boolean isMuted() {
        SharedPreferences preferences = MyApplication.getInstance().preferences;
        try {
            boolean hasSoundKey = preferences.contains("com.quaviren.tonydumdum.sound");
            boolean soundMode = preferences.getBoolean("com.quaviren.tonydumdum.sound", true);
            // sound is muted only if the sound setting exists and is disabled
            if (hasSoundKey && !soundMode) {
                this.mMuted = true;
                return true;
            }
        } catch (Exception e) {
        }
        this.mMuted = false;
        return false;
    }
}
