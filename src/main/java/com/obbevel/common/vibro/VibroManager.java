/*
 * Gates vibration on two checks: the saved user setting and whether the device reports a vibrator.
 * initInstance must run before getInstance, which otherwise throws. Calling initInstance again
 * replaces the shared instance.
 */
package com.obbevel.common.vibro;

import android.content.Context;
import android.os.Vibrator;

import com.obbevel.common.saves.SavesHandler;

/**
 * Vibrates when the saved setting allows it and the device has a vibrator.
 */
public class VibroManager {

    static VibroManager INSTANCE;

    /**
     * The setting is read on each call, so a change saved later takes effect without rebuilding
     * the manager.
     */
    private final SavesHandler saves;
    private final Vibrator vibrator;

    private VibroManager(Context context, SavesHandler saves) {
        this.saves = saves;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void initInstance(Context context, SavesHandler saves) {
        INSTANCE = new VibroManager(context, saves);
    }

    public static VibroManager getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("Vibro manager not instanciated. Call initInstance from your main activity.");
        }
        return INSTANCE;
    }

    public boolean getVibroOn() {
        return saves.canVibrate();
    }

    public boolean getSystemVibroOn() {
        return vibrator.hasVibrator();
    }

    public void vibrate(long millis) {
        // Both checks must pass; a device without a vibrator never vibrates, whatever the setting.
        if (getVibroOn() && getSystemVibroOn()) {
            vibrator.vibrate(millis);
        }
    }
}
