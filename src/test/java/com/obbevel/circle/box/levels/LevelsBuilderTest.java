/*
 * Round-trip tests of LevelsBuilder: a tutorial level and a generated level are each stored into
 * one SavesHandler and read straight back with restoreLevel. Each comparison runs right after its
 * own store, so only the latest stored level is checked. The type grid, every figure (points,
 * alternative flag, spec type) and every hint (figure and position) must match.
 */
package com.obbevel.circle.box.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obbevel.circle.box.figures.Figure;
import com.obbevel.circle.box.util.GameData;
import com.obbevel.common.saves.SavesHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Levels are saved by Type names and Point rows/cols and read back with getTypeByName and new
 * Points; the restored level must match the one saved.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelsBuilderTest {

    @Test
    public void tutorialAndGeneratedLevelsSurviveStoreAndRestore() {
        Application app = RuntimeEnvironment.getApplication();
        SavesHandler saves = new SavesHandler(app, "circlebox");
        GameData.initInstance(saves, app);
        // initLevel1 is called directly, so it does not depend on the saved total.
        Level tutorial = LevelsBuilder.initLevel1();
        // Past the three tutorial levels the Generator builds the level.
        saves.setSavedTOTALGames(20);
        for (Level level : new Level[]{tutorial, Generator.generateNewLevel()}) {
            LevelsBuilder.storeLevel(saves, level);
            Level back = LevelsBuilder.restoreLevel(saves);
            assertEquals(level.getTypes(), back.getTypes());
            assertEquals(level.getFigures().size(), back.getFigures().size());
            for (int i = 0; i < level.getFigures().size(); i++) {
                assertSameFigure(level.getFigures().get(i), back.getFigures().get(i));
            }
            assertEquals(level.getHints().size(), back.getHints().size());
            for (int i = 0; i < level.getHints().size(); i++) {
                Hint h = level.getHints().get(i), b = back.getHints().get(i);
                assertSameFigure(h.getFig(), b.getFig());
                assertEquals(h.getPos().toString(), b.getPos().toString());
            }
        }
        // The tutorial's second figure is alternative, so the round trip also covers a true
        // alternative flag, not only false.
        assertTrue(tutorial.getFigures().get(1).isAlterNative());
    }

    /**
     * Compares field by field first, then checks equalsToFigure from the restored side against the
     * saved figure.
     */
    private static void assertSameFigure(Figure saved, Figure restored) {
        assertEquals(saved.getPoints(), restored.getPoints());
        assertEquals(saved.isAlterNative(), restored.isAlterNative());
        assertEquals(saved.getSpecType(), restored.getSpecType());
        assertTrue(restored.equalsToFigure(saved));
    }
}
