/*
 * Creates Performance twice over the same saves and application, registers one completed level in
 * between, and checks the log messages under the FirebaseAnalytics tag. The second creation stands
 * for another start on the same day.
 */
package com.obbevel.circle.box;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obbevel.common.performance.PerfTracker;
import com.obbevel.common.saves.SavesHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Days played and levels completed reach Performance, which logs them to Firebase Analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class PerformanceTest {

    @After
    public void tearDown() {
        // INSTANCE is static; clearing it stops the next test from inheriting this test's
        // instance.
        Performance.INSTANCE = null;
    }

    @Test
    public void daysAndLevelsReachAnalytics() {
        Application app = RuntimeEnvironment.getApplication();
        // It is cleared before the first initInstance as well, so the test starts from no instance
        // whatever ran before it.
        Performance.INSTANCE = null;
        Performance.initInstance(app, new SavesHandler(app, "circlebox"));
        PerfTracker.getInstance().registerLevelCompleted();
        // A second start on the same day counts no new day.
        Performance.INSTANCE = null;
        Performance.initInstance(app, new SavesHandler(app, "circlebox"));
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        // Both count and order are checked: a second Days event, or any other message under the
        // tag, fails the test.
        assertEquals(List.of("Days1", "Levels1"), events);
    }
}
