/*
 * Drives CircleBox under Robolectric by clicking board cells and the hint button, then checks the
 * game's fields, the GameData singleton and the SavesHandler store. Helpers start the activity and
 * drain the main looper, click {row, column} pairs in order, and pick level 1's cells from the
 * dealt figure's isAlterNative flag. Saved counters such as total games and hints are written
 * before a start to choose what is dealt, and are read back afterwards. level3 keeps redealing
 * level 3 through start(true) until the figures come in the wanted order.
 */
package com.obbevel.circle.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.testing.TestWorkerBuilder;

import com.obbevel.circle.box.figures.Figure;
import com.obbevel.circle.box.levels.LevelsBuilder;
import com.obbevel.circle.box.util.GameData;
import com.obbevel.circle.notifications.NotificationWorker;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.ui.CellElem;
import com.obbevel.common.ui.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Executors;

/**
 * Plays the game through CircleBox as a new player does: marking cells, hints and restarts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleBoxTest {

    /**
     * setup runs the activity through create, start and resume; idling the main looper then runs
     * work posted during startup, before any assertion reads the game.
     */
    private CircleBox start() {
        CircleBox game = Robolectric.buildActivity(CircleBox.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /**
     * Each pair is {row, column} for board.getCell, and the cells get one click each in array
     * order, as a player would tap them.
     */
    private void mark(CircleBox game, int[][] cells) {
        for (int[] cell : cells) {
            game.board.getCell(cell[0], cell[1]).performClick();
        }
    }

    /** Level 1's solution: the plain figure at (0,0), the alternative one at (0,1). */
    private int[][] solutionOfLevel1(Figure figure) {
        // The two answers, plus the unplayable centre (1,1), cover all nine cells of the 3x3
        // board.
        return figure.isAlterNative()
                ? new int[][]{{0, 1}, {0, 2}, {1, 2}, {2, 2}}
                : new int[][]{{0, 0}, {1, 0}, {2, 0}, {2, 1}};
    }

    @Test
    public void firstLevelIsPlayedToItsEndAndTheSecondFollows() {
        CircleBox game = start();
        assertEquals("1", game.level.getUIName());
        // Level 1 is a 3x3 board whose centre cell is not a CellElem, so it cannot be marked.
        assertEquals(9, game.board.getCells().size());
        assertFalse(game.board.getCell(1, 1) instanceof CellElem);

        Figure first = game.figure;
        mark(game, solutionOfLevel1(first));
        for (int[] cell : solutionOfLevel1(first)) {
            assertEquals(first.getSpecType(), ((CellElem) game.board.getCell(cell[0], cell[1])).getType());
        }
        // Once four correct cells are marked, they take the figure's spec type and the game deals
        // another figure.
        assertNotEquals(first, game.figure);

        mark(game, solutionOfLevel1(game.figure));
        // The level number and the score of 1 hold until the finish dialog's OK button is pressed.
        assertEquals(1, GameData.getInstance().getLevelNumber());
        assertEquals(1, GameData.getInstance().getGameScore());
        // Pressing OK in the finish dialog moves the game on to level 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.finishgame_ok).performClick();
        assertEquals("2", game.level.getUIName());
        // Level 2 has its shadow in the top right corner.
        assertFalse(game.board.getCell(0, 2) instanceof CellElem);
        // The saved level string equals the current level serialised, which is what
        // restartShowsTheLevelThatWasLeft depends on.
        assertEquals(LevelsBuilder.levelToString(game.level), LevelsBuilder.getStoredLevel(GameData.getInstance().getSaves()));
    }

    @Test
    public void wrongSelectionCountsAnErrorAndLeavesTheBoard() {
        CircleBox game = start();
        Figure figure = game.figure;
        // The top row plus (1,0) is not an accepted placement: the error count becomes 1, the same
        // figure stays, and every mark clears with cells left at LEVEL_0.
        mark(game, new int[][]{{0, 0}, {0, 1}, {0, 2}, {1, 0}});
        assertEquals(1, game.errors);
        assertSame(figure, game.figure);
        for (com.obbevel.common.ui.Cell cell : game.board.getCells()) {
            assertFalse(cell.isMarked());
            if (cell instanceof CellElem) assertEquals(Type.LEVEL_0, ((CellElem) cell).getType());
        }
    }

    @Test
    public void hintPlacesTheFigureAndSpendsAHint() {
        // Opened under CircleBox.GAME_NAME, the store whose values the asserts below read after
        // the game has run.
        SavesHandler saves = new SavesHandler(org.robolectric.RuntimeEnvironment.getApplication(), CircleBox.GAME_NAME);
        // A generated level, solved by hints alone.
        saves.setSavedTOTALGames(5);
        saves.setNumberOfHints(20);
        CircleBox game = start();
        int figures = game.level.getFigures().size();
        for (int i = 0; i < figures; i++) {
            game.hintButton.performClick();
        }
        // After the last hint the level counts as played, so the total goes from 5 to 6, and each
        // figure spends one hint; four figures would leave 16.
        assertEquals(6, saves.getSavedTOTALGames());
        assertEquals(20 - figures, saves.getNumberOfHints());

        // With no hints left, the hint button opens a dialog instead of placing a figure.
        saves.setNumberOfHints(0);
        game.hintButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    /** Level 3, dealt again until a square comes first; with deadEnd, it stands on ODD_SQUARE and the line comes next. */
    private CircleBox level3(boolean deadEnd) {
        // A total of 2 games makes the next start deal level 3.
        saves().setSavedTOTALGames(2);
        CircleBox game = start();
        // The update clause runs on every pass, including after continue, so each skipped deal is
        // replaced by start(true). A figure whose first point is on row 0 is skipped; with
        // deadEnd, the deal is kept only once the figure dealt after ODD_SQUARE again has its
        // first point on row 0.
        for (int i = 0; i < 100; i++, game.start(true)) {
            if (game.figure.getPoints().get(0).getRow() == 0) continue;
            if (!deadEnd) return game;
            mark(game, ODD_SQUARE);
            if (game.figure.getPoints().get(0).getRow() == 0) return game;
        }
        // Reached after 100 deals without the wanted order of figures.
        throw new AssertionError("no such deal");
    }

    /** Where the level's solver puts a plain square anchored at (0,1), an odd column. */
    private static final int[][] ODD_SQUARE = {{0, 1}, {1, 1}, {1, 2}, {2, 2}};

    @Test
    public void squareOnAnOddColumnGoesWhereTheSolverPutsItAndItsMirrorIsAnError() {
        CircleBox game = level3(false);
        Figure square = game.figure;
        // The square placed as its mirror at (0,1),(0,2),(1,1),(1,2) counts as one error and keeps
        // the same figure.
        mark(game, new int[][]{{0, 1}, {0, 2}, {1, 1}, {1, 2}});
        assertEquals(1, game.errors);
        assertSame(square, game.figure);
        // ODD_SQUARE is accepted: (2,2) takes the square's spec type and the next figure is dealt.
        mark(game, ODD_SQUARE);
        assertEquals(square.getSpecType(), ((CellElem) game.board.getCell(2, 2)).getType());
        assertNotEquals(square, game.figure);
    }

    @Test
    public void playersFiguresAreTakenBackByATapOrAHintAndNoneIsLost() {
        // Hints are saved before level3 starts the game, so the game starts with 20.
        saves().setNumberOfHints(20);
        CircleBox game = level3(true);
        // placed maps a board cell to the figure that covers it, here the square laid on
        // ODD_SQUARE.
        Figure square = game.placed.get(game.board.getCell(2, 2));
        // The line fits nowhere now; its hint takes the square back and places the line on row 0.
        game.hintButton.performClick();
        assertSame(square, game.figure);
        assertEquals(Type.LEVEL_0, ((CellElem) game.board.getCell(2, 2)).getType());
        Type line = ((CellElem) game.board.getCell(0, 0)).getType();
        // Tapping a cell of the line that the hint placed leaves the dealt figure as the square,
        // and (0,0) keeps the line's type.
        game.board.getCell(0, 0).performClick();
        assertSame(square, game.figure);
        assertEquals(line, ((CellElem) game.board.getCell(0, 0)).getType());

        // The square goes on rows 1-2, columns 0-1; tapping (2,1) then clears that cell to LEVEL_0
        // while the dealt figure stays the same.
        mark(game, new int[][]{{1, 0}, {2, 0}, {1, 1}, {2, 1}});
        Figure last = game.figure;
        game.board.getCell(2, 1).performClick();
        assertSame(last, game.figure);
        assertEquals(Type.LEVEL_0, ((CellElem) game.board.getCell(2, 1)).getType());
        game.hintButton.performClick();
        assertSame(square, game.figure);
        game.hintButton.performClick();
        // Three hints were spent, 20 - 3 = 17, and finishing the level raised the total from 2 to
        // 3.
        assertEquals(3, saves().getSavedTOTALGames());
        assertEquals(17, saves().getNumberOfHints());
    }

    @Test
    public void rewardPushGivesOneHintAtTheNextStartOnly() throws Exception {
        // The input names the game and the activity class for the worker; doWork is called
        // directly, so it runs on the test thread.
        Data input = new Data.Builder().putString("gamename", CircleBox.GAME_NAME)
                .putString("classname", CircleBox.class.getName()).build();
        TestWorkerBuilder.from(RuntimeEnvironment.getApplication(), NotificationWorker.class,
                Executors.newSingleThreadExecutor()).setInputData(input).build().doWork();
        CircleBox game = start();
        // The reward is one hint given at start, and hasReward is read with a default of true so
        // that a missing key fails too.
        assertEquals(1, saves().getNumberOfHints());
        assertFalse(saves().getBooleanParam("hasReward", true));
        assertEquals(game.getString(R.string.hint) + " 1", game.hintText.getText().toString());
        // A second start leaves the count at 1, because the reward was used at the first start.
        start();
        assertEquals(1, saves().getNumberOfHints());
    }

    /**
     * A new handler on each call reads the values stored at that moment.
     */
    private static SavesHandler saves() {
        return new SavesHandler(RuntimeEnvironment.getApplication(), CircleBox.GAME_NAME);
    }

    @Test
    public void restartShowsTheLevelThatWasLeft() {
        // The controller is kept so the activity can be paused, stopped and destroyed, as when the
        // app is closed.
        ActivityController<CircleBox> controller = Robolectric.buildActivity(CircleBox.class).setup();
        CircleBox game = controller.get();
        mark(game, solutionOfLevel1(game.figure));
        mark(game, solutionOfLevel1(game.figure));
        String left = LevelsBuilder.levelToString(game.level);
        // The finish dialog's OK is never pressed here, yet the relaunch below opens level 2 with
        // the saved score of 1.
        controller.pause().stop().destroy();

        CircleBox again = start();
        assertEquals("2", again.level.getUIName());
        assertEquals(left, LevelsBuilder.levelToString(again.level));
        assertEquals(1, GameData.getInstance().getGameScore());
    }
}
