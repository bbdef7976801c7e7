package com.obbevel.common.tracking;

import com.obbevel.common.saves.SavesHandler;

/**
 * Game events tracked from the common record code.
 */
public class TrackingHelper {

    /**
     * Tracks a finished game with its number as the label. RecordHandler calls this before
     * increaseGamesNum, so the number is the stored count plus one.
     */
    public static void finishGame(SavesHandler saves) {
        // With 4 games stored the label is "5"; the action is the game name.
        EventTracker.getInstance().trackEvent("FinishGame", saves.getGameName(), "" + (saves.getGamesNum() + 1), 1L);
    }
}
