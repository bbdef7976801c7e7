/*
 * Tests SavesHandler over the default SharedPreferences: clamping and wrap-around of values, a
 * score kept as a long, values read back by a fresh handler, and a one-time merge of old score
 * keys into the current ones.
 */
package com.obbevel.common.saves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SavesHandlerTest {

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void preferencesKeepSavesHandlerRules() {
        SavesHandler saves = new SavesHandler(app, "circlebox");
        // A negative hint count is stored as 0.
        saves.setNumberOfHints(-3);
        assertEquals(0, saves.getNumberOfHints());
        saves.setNumberOfHints(4);
        assertEquals(4, saves.getNumberOfHints());

        // Rewarded days start at 1. The value 7 is kept, but 8 goes back to 1, so the value stays
        // within 1 to 7.
        assertEquals(1, saves.getNumberOfRewardedDays());
        saves.setNumberOfRewardedDays(7);
        assertEquals(7, saves.getNumberOfRewardedDays());
        saves.setNumberOfRewardedDays(8);
        assertEquals(1, saves.getNumberOfRewardedDays());

        saves.setSavedTOTALScore(123);
        assertEquals(123L, saves.getSavedTOTALScoreLong());
        // 5000000000 is above the int maximum of 2147483647, so the long setter must keep it
        // whole.
        saves.setSavedTOTALScoreLong(5000000000L);
        assertEquals(5000000000L, saves.getSavedTOTALScoreLong());

        Set<String> set = new HashSet<>(Arrays.asList("a", "b"));
        saves.setLongParam("time", 1L << 40);
        saves.setStringSetParams("names", set);
        // A second handler on the same name reads the same values, so they live in preferences,
        // not in the handler object.
        SavesHandler again = new SavesHandler(app, "circlebox");
        assertEquals(Long.valueOf(1L << 40), again.getLongParam("time", 0L));
        assertEquals(set, again.getStringSetParams("names", null));
    }

    @Test
    public void oldScoresAreMergedOnce() {
        // A handler on empty preferences writes no keys.
        new SavesHandler(app, "circlebox");
        assertTrue(prefs.getAll().isEmpty());

        // The old "saveds" value of 40 is added to savedScore's 2, giving 42, and "total.savedts"
        // becomes the total score of 100. A second handler is built before the check, so 42 rather
        // than 82 shows the merge ran once and the old keys were removed.
        prefs.edit().putInt("obbevel.circlebox.saveds", 40).putInt("obbevel.circlebox.total.savedts", 100)
                .putInt("obbevel.circlebox.savedScore", 2).commit();
        new SavesHandler(app, "circlebox");
        SavesHandler saves = new SavesHandler(app, "circlebox");
        assertEquals(42, saves.getSavedScore());
        assertEquals(100, saves.getSavedTOTALScore());
        assertFalse(prefs.contains("obbevel.circlebox.saveds"));
        assertFalse(prefs.contains("obbevel.circlebox.total.savedts"));
    }
}
