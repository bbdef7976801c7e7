package com.obbevel.common.sound;

/**
 * The game's sounds; the ordinal is the index they are registered and played under.
 */
public enum SoundType {
    /**
     * Reordering these changes the index each sound is registered and played under.
     */
    SOUND_STARTUP, SOUND_BLOW_ELEM, SOUND_APPEAR_NEW, SOUND_GAME_OVER, SOUND_WIN
}
