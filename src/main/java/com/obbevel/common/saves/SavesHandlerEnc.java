package com.obbevel.common.saves;

import android.content.Context;

/**
 * The old score store that SavesHandler.fixScores merges from: its scores are the old keys
 * ".saveds" and ".total.savedts", and -1 means nothing is stored.
 */
public class SavesHandlerEnc extends SavesHandler {

    public SavesHandlerEnc(Context c, String gameName, boolean fix) {
        // fix is handed to SavesHandler unchanged.
        super(c, gameName, fix);
    }

    @Override
    public int getSavedScore() {
        // -1 rather than 0, so an absent old score is told apart from a stored zero.
        return util.getIntPreference("obbevel." + gameName + ".saveds", -1);
    }

    @Override
    public int getSavedTOTALScore() {
        return util.getIntPreference("obbevel." + gameName + ".total.savedts", -1);
    }
}
