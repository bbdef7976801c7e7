/*
 * Robolectric tests for level rules, run against a SavesHandler named "rules" that GameData is set
 * up with before each test. Each test steers the level code through saved values such as the total
 * games count and the "proc." error history. They check shape matching on RandomFigure, that
 * tutorial and generated levels pass LevelThread.verifyLevel, how DifficultyProcessor picks a
 * figure count and shifts the history, and the score table by figure count.
 */
package com.obbevel.circle.box.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbevel.circle.box.figures.Figure;
import com.obbevel.circle.box.figures.RandomFigure;
import com.obbevel.circle.box.util.GameData;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

/**
 * The rules the play rests on: matching a marked shape, solvable levels, difficulty and score.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {

    SavesHandler saves;

    @Before
    public void setUp() {
        saves = new SavesHandler(RuntimeEnvironment.getApplication(), "rules");
        // GameData is initialised with the same handler the test writes to, so values set later in
        // a test reach the level code.
        GameData.initInstance(saves, RuntimeEnvironment.getApplication());
    }

    /**
     * Takes flat row, col pairs, so points(0, 0, 1, 0) gives (0,0) and (1,0); an odd count of
     * numbers throws ArrayIndexOutOfBoundsException on the last rowCol[i + 1].
     */
    private static Vector<Point> points(int... rowCol) {
        Vector<Point> points = new Vector<Point>();
        for (int i = 0; i < rowCol.length; i += 2) {
            points.add(new Point(rowCol[i], rowCol[i + 1]));
        }
        return points;
    }

    @Test
    public void matchFigureTakesThePlainAndTheAlternativeForm() {
        RandomFigure figure = new RandomFigure();
        figure.setPoints(points(0, 0, 1, 0, 2, 0, 2, 1));
        // The shape is an L: three cells down column 0, then one step right at row 2. Here it is
        // moved one row down and two columns right, so (2,1) becomes (3,3); in each call the two
        // trailing numbers equal the last cell passed.
        assertTrue(figure.matchFigure(points(1, 2, 2, 2, 3, 2, 3, 3), 3, 3));
        // The alternative form: cells in even columns one row lower.
        assertTrue(figure.matchFigure(points(1, 1, 2, 1, 3, 1, 2, 2), 2, 2));
        // Four cells, like the L, but in a straight row, so the shape does not match.
        assertFalse(figure.matchFigure(points(0, 0, 0, 1, 0, 2, 0, 3), 0, 3));
    }

    @Test
    public void generatedAndTutorialLevelsCanBeSolved() {
        // Totals 0, 1 and 2 make getLevel return a tutorial level, and each of them must pass
        // verifyLevel.
        for (int number = 0; number < 3; number++) {
            saves.setSavedTOTALGames(number);
            assertTrue(LevelThread.verifyLevel(LevelThread.getLevel()));
        }
        // A total of 30 is past the tutorial levels, so Generator builds the levels below.
        saves.setSavedTOTALGames(30);
        for (int i = 0; i < 5; i++) {
            Level level = Generator.generateNewLevel();
            assertTrue(LevelThread.verifyLevel(level));
            // Free cells are those of type LEVEL_0. Their count must equal the figures' total
            // volume, so the figures exactly fill the board. Each figure has its own spec type,
            // and there is one hint per figure.
            int free = 0;
            for (ArrayList<Type> row : level.getTypes()) {
                for (Type type : row) {
                    if (type == Type.LEVEL_0) free++;
                }
            }
            int volume = 0;
            HashSet<Type> colours = new HashSet<Type>();
            for (Figure figure : level.getFigures()) {
                volume += figure.getVolume();
                colours.add(figure.getSpecType());
            }
            assertEquals(free, volume);
            assertEquals(level.getFigures().size(), colours.size());
            assertEquals(level.getFigures().size(), level.getHints().size());
        }
        // One figure short of covering the board.
        Level level = LevelsBuilder.initLevel1();
        level.getFigures().remove(0);
        assertFalse(LevelThread.verifyLevel(level));
    }

    @Test
    public void difficultyFollowsRecentErrorsAndShiftsTheHistory() {
        // proc.0 holds the last level's errors and proc.-1 to proc.-3 hold the earlier ones.
        saves.setIntParam("proc.0", 1);
        saves.setIntParam("proc.-1", 2);
        saves.setIntParam("proc.-2", 0);
        saves.setIntParam("proc.-3", 1);
        // The first levels take the default count whatever the errors.
        assertEquals(3, DifficultyProcessor.getFiguresNum());
        // Even when the default count is given, every value moves one key down: proc.0's 1 lands
        // in proc.-1, and the old proc.-3's 1 lands in proc.-4.
        assertEquals(1, saves.getIntParam("proc.-1", -1));
        assertEquals(2, saves.getIntParam("proc.-2", -1));
        assertEquals(0, saves.getIntParam("proc.-3", -1));
        assertEquals(1, saves.getIntParam("proc.-4", -1));

        // Ten games is past the first levels, so the error history now decides the count.
        saves.setSavedTOTALGames(10);
        // No history counts as two errors a level: two figures less, but never under three.
        for (String key : new String[]{"proc.0", "proc.-1", "proc.-2", "proc.-3", "proc.-4"}) {
            saves.removeParams(key);
        }
        assertEquals(3, DifficultyProcessor.getFiguresNum());
        // With zero errors in every slot, the count rises above the floor of three. The test
        // accepts either 4 or 5.
        DifficultyProcessor.setLastLevelErrors(0);
        for (String key : new String[]{"proc.-1", "proc.-2", "proc.-3", "proc.-4"}) {
            saves.setIntParam(key, 0);
        }
        int figures = DifficultyProcessor.getFiguresNum();
        assertTrue(figures == 4 || figures == 5);
    }

    @Test
    public void levelScoreGrowsWithItsFigures() {
        // Indexed by figure count, and index 0 is never used. Counts 1 to 4 each score 1, 10
        // figures score 400 and 11 figures score 100. The Level gets null types and hints, so only
        // the figure count feeds getScore here.
        int[] scores = {1, 1, 1, 1, 3, 7, 15, 35, 80, 180, 400, 100};
        for (int count = 1; count < scores.length; count++) {
            ArrayList<Figure> figures = new ArrayList<Figure>();
            for (int i = 0; i < count; i++) {
                figures.add(new RandomFigure());
            }
            assertEquals(scores[count], new Level(null, figures, null).getScore());
        }
    }
}
