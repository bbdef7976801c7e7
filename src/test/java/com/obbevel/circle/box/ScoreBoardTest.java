package com.obbevel.circle.box;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obbevel.common.Game;
import com.obbevel.common.R;
import com.obbevel.common.record.RecordHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.GlobalPositionServiceOptimal;
import com.obbevel.common.score.ScoreDialog;
import com.obbevel.common.score.ScoreListView;
import com.obbevel.common.score.ScoreService;
import com.obbevel.common.score.ScoreSubmitThread;
import com.obbevel.common.ui.Type;
import com.obbevel.notification.MyJobIntentService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import scoreserver.ScoreServer;

/**
 * Records, world scores and ranks of Circle Box against the score-server stand-in, run in-process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ScoreBoardTest.RealTabHost.class, ScoreBoardTest.RealTabSpec.class, ScoreBoardTest.RealTabActivity.class})
public class ScoreBoardTest {

    /*
     * Robolectric's own TabHost/TabSpec/TabActivity shadows replace the framework's tab logic; their
     * getTabWidget() looks in the Activity's window, so a TabHost inside a Dialog (ScoreDialog) or
     * under a TabActivity (ScoresTab) gets null. These empty shadows let the real framework code run.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    // Kept so tearDown can restore the static URL that startServer overwrites.
    private final String defaultUrl = ScoreService.SERVER_URL;
    private HttpServer server;
    private CircleBox game;
    private SavesHandler saves;

    @Before
    public void setUp() throws Exception {
        startServer();
        // ranks is a static map; it is cleared so ranks from an earlier test cannot answer this
        // one.
        Field ranks = GlobalPositionServiceOptimal.class.getDeclaredField("ranks");
        ranks.setAccessible(true);
        ((Map<?, ?>) ranks.get(null)).clear();
        game = Robolectric.buildActivity(CircleBox.class).setup().get();
        saves = game.recordHandler.getSaves();
    }

    @After
    public void tearDown() {
        server.stop(0);
        ScoreService.SERVER_URL = defaultUrl;
    }

    private void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the URL is built from the port actually bound.
        server = ScoreServer.start(0);
        ScoreService.SERVER_URL = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** The records button shows best, total and levels from saves; send only while unsent. */
    @Test
    public void recordsButtonShowsSavesAndOffersSendWhileUnsent() {
        saves.setSavedScore(40);
        click(game.getString(R.string.records));
        // Best 40 as set, with no total and no level yet.
        assertEquals(asList("40", "0", "0"), recordValues());
        // With nothing played, the send button has no listener.
        assertFalse(latest().findViewById(R.id.highscores_send).hasOnClickListeners());
        latest().cancel();

        playLevel();
        click(game.getString(R.string.records));
        assertEquals(asList("40", String.valueOf(saves.getSavedTOTALScore()), "1"), recordValues());
        // A played level gives a positive total, so send is offered.
        assertTrue(saves.getSavedTOTALScore() > 0);
        assertTrue(latest().findViewById(R.id.highscores_send).hasOnClickListeners());
    }

    /** Send button, name dialog, server down (error dialog, stays -1), then OK submits both. */
    @Test
    public void sendButtonSubmitsBestAndTotalOrKeepsThemUnsent() throws Exception {
        saves.setSavedScore(40);
        // -1 marks the best as never sent to the world board.
        saves.setGlobalSavedScore(-1);
        playLevel();
        String total = String.valueOf(saves.getSavedTOTALScore());

        // With the server stopped the submit fails, and both world values stay -1.
        server.stop(0);
        nameDialogFromRecords().findViewById(R.id.submit_score_ok).performClick();
        waitUntil(() -> latest().findViewById(R.id.error_close) != null);
        assertEquals(-1, saves.getGlobalSavedScore());
        assertEquals(-1, saves.getGlobalSavedTOTALScore());

        startServer();
        EditText name = nameDialogFromRecords().findViewById(R.id.submit_score_edit);
        name.setText("Ann");
        // Enter in the name field submits as the OK button does.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> latest().findViewById(R.id.tabhost) != null);
        // This player is alone on each board, at rank 1.
        assertEquals(asList("1 Ann 40"), rows(list(latest(), R.id.line1)));
        assertEquals(asList("1 Ann " + total), rows(list(latest(), R.id.line2)));
        assertEquals(40, saves.getGlobalSavedScore());
        assertEquals(total, String.valueOf(saves.getGlobalSavedTOTALScore()));
    }

    /** finishGame's submit button, and submitToGlobalLong/submitRecordLong with a long score. */
    @Test
    public void finishGameAndLongSubmitsReachTheStandIn() {
        game.recordHandler.finishGame(0, RecordHandler.GAME_MODE_CLASSIC, scoreOf(70), "");
        latest().findViewById(R.id.finishgame_send).performClick();
        submitName("Bob");
        waitUntil(() -> latest().findViewById(R.id.tabhost) != null);
        assertEquals(asList("1 Bob 70"), rows(list(latest(), R.id.line1)));
        assertEquals(asList("1 Bob 70"), rows(list(latest(), R.id.line2)));
        Dialog first = latest();

        // 5_000_000_000 is above Integer.MAX_VALUE (2_147_483_647), so the score must travel as a
        // long all the way.
        game.recordHandler.submitToGlobalLong(5_000_000_000L, "classic", "", false, false);
        submitName("Bob");
        // The first dialog already has a tab host, so the wait needs a newer one.
        waitUntil(() -> latest() != first && latest().findViewById(R.id.tabhost) != null);
        assertEquals(asList("1 Bob 5000000000"), rows(list(latest(), R.id.line1)));
        assertEquals(5_000_000_000L, saves.getGlobalSavedScoreLong());
    }

    /** World button (tabbed dialog), single-list dialog and ScoresTab show the board; offline, no-internet; finishing, none. */
    @Test
    public void globalScoresShowTheBoardWithTheDevicesRow() throws Exception {
        // Rows seeded with this device's id are the player's own, which the lists must locate.
        String me = saves.getDeviceId();
        seed("classic", "other", "Zed", 90);
        seed("total", "other", "Zed", 500);
        seed("classic", me, "Me", 40);
        seed("total", me, "Me", 120);

        click(game.getString(R.string.menu_global_scores));
        waitUntil(() -> latest() != null && latest().findViewById(R.id.tabhost) != null);
        TabHost tabs = latest().findViewById(R.id.tabhost);
        assertEquals("classic", tabs.getCurrentTabTag());
        assertEquals(asList("1 Zed 90", "2 Me 40"), rows(list(latest(), R.id.line1)));
        assertEquals(asList("1 Zed 500", "2 Me 120"), rows(list(latest(), R.id.line2)));
        // Item 0 is the header, so the player's row, rank 2, is at adapter position 2.
        assertEquals(2, list(latest(), R.id.line1).getAdapter().getPositionOfUser());

        ScoreDialog.showScoreDialog(false);
        // showScoreDialog(false) opens the single-list dialog, which has no tab host.
        waitUntil(() -> latest().findViewById(R.id.tabhost) == null);
        ScoreListView single = find(latest().getWindow().getDecorView(), ScoreListView.class, null);
        waitUntil(() -> single.getAdapter().getCount() > 1);
        assertEquals(asList("1 Zed 90", "2 Me 40"), rows(single));
        assertEquals(2, single.getAdapter().getPositionOfUser());

        ScoresTab scoresTab = Robolectric.buildActivity(ScoresTab.class).setup().get();
        // ScoresTab's current tab is the total board: 120 ranks second behind 500.
        ScoreListView tabList = (ScoreListView) scoresTab.getTabHost().getCurrentView();
        waitUntil(() -> tabList.getAdapter().getCount() > 1);
        assertEquals(asList("1 Zed 500", "2 Me 120"), rows(tabList));
        assertEquals(2, tabList.getAdapter().getPositionOfUser());

        // With no active network, both entry points show the no-connection error.
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (Runnable open : new Runnable[]{() -> click(game.getString(R.string.menu_global_scores)),
                () -> ScoreDialog.showScoreDialog(false)}) {
            Dialog before = latest();
            open.run();
            waitUntil(() -> latest() != before);
            assertEquals(game.getString(R.string.no_connection_title),
                    ((TextView) latest().findViewById(R.id.error_title)).getText().toString());
        }

        // The check answers after the game has finished: no dialog on its dead window.
        Dialog before = latest();
        ScoreDialog.showScoreTotalTabDialog(false, false, game.getString(R.string.level_desc));
        game.finish();
        // The sleep lets the background answer arrive after finish(); idle then runs it, and no
        // new dialog may appear.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, latest());
    }

    /** A new best asks the stand-in for its rank; the records dialog and the reminder show it. */
    @Test
    public void newBestAndReminderGetTheRankFromTheStandIn() throws Exception {
        seed("classic", "a", "A", 90);
        seed("classic", "b", "B", 60);
        game.recordHandler.finishGame(0, RecordHandler.GAME_MODE_CLASSIC, scoreOf(70), "");
        // With 90 and 60 seeded, a best of 70 ranks 2.
        waitUntil(() -> saves.getSavedPosition() == 2);
        latest().dismiss();
        click(game.getString(R.string.records));
        // Best 70, total 70, one level, rank 2.
        assertEquals(asList("70", "70", "1", "2"), recordValues());

        // An 80 pushes this player from rank 2 to 3, which the reminder must report as "3 (-1)".
        seed("classic", "c", "C", 80);
        MyJobIntentService reminder = Robolectric.setupService(MyJobIntentService.class);
        Intent work = new Intent().putExtra("gamename", CircleBox.GAME_NAME)
                .putExtra("classname", CircleBox.class.getName());
        // Off the main thread, as its host runs it: it waits for the rank, which answers there.
        new Thread(() -> ReflectionHelpers.callInstanceMethod(reminder, "onHandleWork",
                ClassParameter.from(Intent.class, work))).start();
        NotificationManager notifications = game.getSystemService(NotificationManager.class);
        // This thread keeps idling the main looper, where the rank's answer is posted.
        waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(String.format(game.getString(R.string.push_record_text), "3 (-1)"),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(3, saves.getSavedPosition());
    }

    /** Played levels go through finishGame: best, rank, "Submit score" to the Top board, each total once. */
    @Test
    public void playedLevelsSetTheBestAndRankAndSubmitToTheTopBoard() {
        playLevel();
        // Alone on the board, the first played level ranks 1.
        waitUntil(() -> saves.getSavedPosition() == 1);
        latest().findViewById(R.id.finishgame_send).performClick();
        submitName("Cy");
        waitUntil(() -> latest().findViewById(R.id.tabhost) != null);
        // The first level scores 1.
        assertEquals(asList("1 Cy 1"), rows(list(latest(), R.id.line1)));
        latest().dismiss();

        playLevel();
        // OK moves on; two played levels lead to level 3.
        latest().findViewById(R.id.finishgame_ok).performClick();
        assertEquals("3", game.level.getUIName());
        click(game.getString(R.string.records));
        // Best 1, total 2, two levels, rank 1.
        assertEquals(asList("1", "2", "2", "1"), recordValues());
    }

    // ---- helpers ----

    private static Game scoreOf(int score) {
        return new Game() {
            public int getGameScore() {
                return score;
            }

            public Drawable getResource(Type type) {
                return null;
            }
        };
    }

    /** Finishes the current level the way a player can: by hints. */
    private void playLevel() {
        // 50 hints cover any level; each click idles the main looper so the placement lands before
        // the total is read.
        saves.setNumberOfHints(50);
        int levels = saves.getSavedTOTALGames();
        // Stops as soon as the total rises, so exactly one level is finished; 30 clicks bound the
        // loop.
        for (int i = 0; i < 30 && saves.getSavedTOTALGames() == levels; i++) {
            game.hintButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(levels + 1, saves.getSavedTOTALGames());
    }

    private Dialog nameDialogFromRecords() {
        click(game.getString(R.string.records));
        latest().findViewById(R.id.highscores_send).performClick();
        return latest();
    }

    private void submitName(String name) {
        ((EditText) latest().findViewById(R.id.submit_score_edit)).setText(name);
        latest().findViewById(R.id.submit_score_ok).performClick();
    }

    private void seed(String board, String device, String name, long score) {
        // An array so the anonymous handler can write it; -1 until the server answers, 1 when it
        // accepts.
        int[] answer = {-1};
        new ScoreSubmitThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = msg.arg1;
            }
        }, new ScoreService(CircleBox.GAME_NAME, board, device, name, score, null)).start();
        waitUntil(() -> answer[0] == 1);
    }

    private List<String> recordValues() {
        TableLayout table = latest().findViewById(R.id.bestResult);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // The second cell of each row holds the value.
            values.add(((TextView) ((TableRow) table.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return values;
    }

    private ScoreListView list(Dialog dialog, int containerId) {
        // The list fills in from a background thread, so this waits until it has more than the
        // header row.
        ScoreListView list = (ScoreListView) ((ViewGroup) dialog.findViewById(containerId)).getChildAt(0);
        waitUntil(() -> list.getAdapter().getCount() > 1);
        return list;
    }

    /** The list's score rows as "rank name score". */
    private static List<String> rows(ScoreListView list) {
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the header item.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", list.getAdapter().getItem(i)));
        }
        return rows;
    }

    private void click(String text) {
        find(game.getWindow().getDecorView(), Button.class, text).performClick();
        // Idles so the dialog the click opens is showing before the caller reads latest().
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // A null text matches any view of the type; the search is depth-first and the first match
        // wins.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets background threads answer and runs what they post to the main thread. */
    private static void waitUntil(BooleanSupplier done) {
        // At most 250 rounds of 20 ms, about five seconds, idling the main looper each round so
        // posted answers run.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
