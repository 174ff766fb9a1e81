/*
 * Maps sound-effect and music names to Android raw resource IDs from the generated R class, so
 * callers pass these ints to whatever loads or plays the audio. Each reference is checked at
 * compile time, so renaming or removing a raw file breaks the build here rather than at runtime.
 * Values are read when this class is initialised and never change after that.
 */
package com.quaviren.constants;

import com.quaviren.R;

public class SoundConstants {
    public static final int SOUND_ADDMOVES = R.raw.add_moves;
    public static final int SOUND_BEAUTIFUL = R.raw.beautiful;
    public static final int SOUND_BEER = R.raw.beer;
    public static final int SOUND_SURROUND = R.raw.surround;
    /**
     * Uses the button_click file instead of a file of its own.
     */
    public static final int BONUSSWAP_EFFECT = R.raw.button_click;
    public static final int SOUND_WEB = R.raw.web;
    public static final int SOUND_BREAK = R.raw.glass_break;
    public static final int SOUND_DYNAMITE = R.raw.dynamite;
    public static final int SOUND_CASTLE = R.raw.castle;
    public static final int SOUND_DIAMONDCRUSH = R.raw.diamond_break;
    public static final int SOUND_FIREBALL = R.raw.fireball;
    public static final int SOUND_CELEBRATION = R.raw.celebrations_1;
    public static final int SOUND_FLOWER = R.raw.flower;
    /**
     * SOUND_FALL and SOUND_ROLLDOWN name the same raw file and so hold the same ID, which means no
     * comparison of values can tell them apart. A switch over these constants also cannot have
     * both as case labels.
     */
    public static final int SOUND_FALL = R.raw.chip_rolling_down;
    public static final int SOUND_JAIL = R.raw.jail;
    public static final int SOUND_GETNOW = R.raw.get_now;
    public static final int SOUND_FRANCOIS_VOICE = R.raw.e2_francois_voice;
    public static final int SOUND_NICE = R.raw.nice;

    public static final int SOUND_KAPUT = R.raw.woop_woop;
    public static final int SOUND_NEWBUTTERFLY = R.raw.new_butterfly;
    public static final int SOUND_SWORDKEEPER = R.raw.sword_keeper;
    public static final int MUSIC_LEVEL_SELECT = R.raw.elevator_music;
    public static final int SOUND_SELECTRHINO = R.raw.select_rhino;
    public static final int SOUND_SELECTROCKET = R.raw.select_rocket;
    public static final int SOUND_JUGGERNAUT = R.raw.juggernaut;
    public static final int SOUND_STONECRUSH = R.raw.stone_break;
    public static final int SOUND_ICRECRUSH = R.raw.ice_crush;
    public static final int SOUND_PRESSPLAY  = R.raw.press_play;
    public static final int SOUND_ROLLDOWN = R.raw.chip_rolling_down;
    public static final int SOUND_SUPER = R.raw.super_sound;
    public static final int SOUND_USERHINO = R.raw.launch_rhino_jay;
    public static final int SOUND_USEROCKET = R.raw.launch_rocket_jay;
    public static final int SOUND_MOVED = R.raw.moved;
    public static final int SOUND_SWAP = R.raw.swap0;
    public static final int SOUND_LOSEVOICE = R.raw.e2_loose_voice;
    public static final int SOUND_FRANCOIS_WIN = R.raw.e2_francois_win;
    public static final int SOUND_WRONGMOVE = R.raw.wrong_move;
    public static final int SOUND_WINDOW_TRANSITION = R.raw.window_transvers_1;
    public static final int SOUND_ELLO_WIN = R.raw.e3_ello_win;
    public static final int MUSIC_COLOR_GAME = R.raw.done;
    public static final int MUSIC_COLOR_GAME1 = R.raw.music_for_game_done_1;
    public static final int MUSIC_LEVELFAIL = R.raw.e2_goodnight;
    public static final int MUSIC_LEVELWIN = R.raw.e2_aiyo_win;
}
