package com.obbevel.common.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obbevel.common.saves.SavesHandler;

/**
 * Plays one looping music track while the saved music setting is on.
 */
public class MusicManager {

    static MusicManager INSTANCE;

    private final Context context;
    private final SavesHandler saves;
    private final int musicResId;
    private final AudioManager audioManager;
    private MediaPlayer player;

    private MusicManager(Context context, SavesHandler saves, int musicResId) {
        this.context = context;
        this.saves = saves;
        this.musicResId = musicResId;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void initInstance(Context context, SavesHandler saves, int musicResId) {
        // Replaces any earlier instance without stopping that one's player.
        INSTANCE = new MusicManager(context, saves, musicResId);
    }

    public static MusicManager getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("Music manager not instanciated. Call initInstance from your main activity.");
        }
        return INSTANCE;
    }

    /**
     * Starts the track when music is on. MediaPlayer.create answers null when the track cannot be
     * prepared; then nothing plays.
     */
    public void play() {
        if (!saves.getMusic()) {
            return;
        }
        // The player is created once and reused until stop releases it.
        if (player == null) {
            player = MediaPlayer.create(context, musicResId);
            if (player == null) {
                return;
            }
            player.setLooping(true);
        }
        player.start();
    }

    public void stop() {
        if (player != null) {
            player.stop();
            // A released player cannot start again, so the field is cleared and the next play
            // builds a new one.
            player.release();
            player = null;
        }
    }

    /**
     * Whether music can be heard now: media volume above zero.
     */
    public boolean getSystemsMusicOn() {
        // The saved music setting is not looked at here; only the device volume counts.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
    }
}
