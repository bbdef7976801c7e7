package com.obbevel.common.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.obbevel.common.saves.SavesHandler;

/**
 * Plays short game sounds registered by index; on/off is the saved sound setting.
 */
public class SoundManager {

    static SoundManager INSTANCE;

    private final Context context;
    private final SavesHandler saves;
    private final AudioManager audioManager;
    private final SoundPool soundPool;
    // index -> SoundPool sound id
    private final SparseIntArray sounds = new SparseIntArray();

    private SoundManager(Context context, SavesHandler saves) {
        this.context = context;
        this.saves = saves;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // At most 4 sounds play at the same time.
        soundPool = new SoundPool.Builder().setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                .build();
    }

    public static void initInstance(Context context, SavesHandler saves) {
        INSTANCE = new SoundManager(context, saves);
    }

    public static SoundManager getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("Sound manager not instanciated. Call initInstance from your main activity.");
        }
        return INSTANCE;
    }

    public void addSound(int index, int soundResId) {
        // SoundPool loads in the background; a sound played before its load ends is not heard.
        sounds.put(index, soundPool.load(context, soundResId, 1));
    }

    /**
     * Plays the sound registered under index when sound is switched on; an index never
     * registered maps to sound id 0, which SoundPool does not play.
     */
    public void playSound(int index) {
        if (saves.getSound()) {
            // Full volume on both sides, priority 1, no loop, normal rate.
            soundPool.play(sounds.get(index), 1f, 1f, 1, 0, 1f);
        }
    }

    public void setSoundOnOff(boolean on) {
        // Only the saved flag changes; playSound reads it on every call.
        saves.setSound(on);
    }

    /**
     * Whether the device plays sound now: ringer in normal mode and media volume above zero.
     */
    public boolean getSystemsSoundOn() {
        // Silent and vibrate modes count as off even when the volume is up.
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
    }
}
