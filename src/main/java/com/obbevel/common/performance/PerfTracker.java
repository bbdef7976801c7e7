/*
 * PerfTracker is a process-wide singleton. initInstance builds it and at once counts today as a
 * played day; getInstance throws until that has run. Each register method bumps one counter in the
 * saves, reads the new value back and passes it to the listener only when it equals a milestone.
 * Day and level counters live under keys built from the game name, while click counting is left to
 * the saves' own ad-click methods.
 */
package com.obbevel.common.performance;

import com.obbevel.common.saves.SavesHandler;

import java.util.Calendar;

/**
 * Counts ad clicks, days played and levels completed in the saves, and tells the listener when a
 * count reaches one of MILESTONES; ad impressions are passed straight on.
 */
public class PerfTracker {

    /**
     * Set by initInstance; a second call replaces it and counts the day again if the date changed.
     */
    static PerfTracker INSTANCE;

    static final int[] MILESTONES = {1, 2, 3, 5, 10, 20, 50, 100};

    private final SavesHandler saves;
    private final PerformanceListener listener;
    private final String prefix;

    private PerfTracker(SavesHandler saves, PerformanceListener listener) {
        this.saves = saves;
        this.listener = listener;
        // Keeps one game's counters apart from another's, e.g. a game named Blocks stores its
        // level count under "obbevel.Blocks.perf.levels".
        prefix = "obbevel." + saves.getGameName() + ".perf.";
    }

    /**
     * Also counts a day played when the last start was on another calendar day (or never).
     */
    public static void initInstance(SavesHandler saves, PerformanceListener listener) {
        INSTANCE = new PerfTracker(saves, listener);
        INSTANCE.registerDay();
    }

    public static PerfTracker getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("Perf tracker not instanciated. Call initInstance from your main activity.");
        }
        return INSTANCE;
    }

    public void registerClick() {
        saves.addAdClick();
        int clicks = saves.getAdClicks();
        if (isMilestone(clicks)) {
            listener.clicksPerformed(clicks);
        }
    }

    public void registerAdImpression(String format, String network, String placement, String country, double revenue) {
        listener.adImpression(format, network, placement, revenue);
    }

    public void registerLevelCompleted() {
        int levels = saves.getIntParam(prefix + "levels", 0) + 1;
        saves.setIntParam(prefix + "levels", levels);
        if (isMilestone(levels)) {
            listener.levelsPerformed(levels);
        }
    }

    private void registerDay() {
        Calendar now = Calendar.getInstance();
        // Day 45 of year Y gives Y*1000+45. DAY_OF_YEAR never exceeds 366, so no two calendar days
        // share a key.
        int today = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
        // Several starts on the same day count that day once.
        if (saves.getIntParam(prefix + "lastDay", 0) == today) {
            return;
        }
        saves.setIntParam(prefix + "lastDay", today);
        int days = saves.getIntParam(prefix + "days", 0) + 1;
        saves.setIntParam(prefix + "days", days);
        if (isMilestone(days)) {
            listener.daysPerformed(days);
        }
    }

    /**
     * Only an exact match counts, so 4 is not a milestone, 5 is, and nothing past 100 is ever
     * reported.
     */
    private static boolean isMilestone(int count) {
        for (int m : MILESTONES) {
            if (m == count) {
                return true;
            }
        }
        return false;
    }
}
