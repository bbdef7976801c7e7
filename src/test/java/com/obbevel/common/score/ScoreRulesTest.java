/*
 * Runs ScoreServer in-process on a free port and points the static ScoreService.SERVER_URL at it.
 * Before each test it clears GlobalPositionServiceOptimal's static ranks map through reflection,
 * so ranks learned in one test do not carry into the next. Submissions and rank lookups run on
 * ScoreSubmitThread and PositionRetrieveThread, which answer through a Handler on the main looper.
 * waitUntil polls and idles that looper until the answer arrives. The tests cover what the client
 * reads from a board, the ranks it learns, and its answers when the server fails.
 */
package com.obbevel.common.score;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import scoreserver.ScoreServer;

/**
 * What the score client reads from a board (top list, the device's row, ranks) and learns for
 * later, and its answers when the server fails, against the stand-in in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreRulesTest {

    /**
     * SERVER_URL is static and shared across tests, so its value is kept here and put back in
     * tearDown.
     */
    private final String defaultUrl = ScoreService.SERVER_URL;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the system pick a free port, which is then read back for the URL.
        server = ScoreServer.start(0);
        ScoreService.SERVER_URL = "http://localhost:" + server.getAddress().getPort() + "/";
        Field ranks = GlobalPositionServiceOptimal.class.getDeclaredField("ranks");
        ranks.setAccessible(true);
        ((Map<?, ?>) ranks.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
        ScoreService.SERVER_URL = defaultUrl;
    }

    @Test
    public void clientReadsTheBoardAndLearnsRanks() {
        // Before any board is read, no position is known and the answer is 0.
        assertEquals(0, GlobalPositionServiceOptimal.getWorldPosition(50));
        submit("classic", "a", "Ann", 50);
        submit("classic", "b", "Bob", 80);
        submit("total", "a", "Ann", 999);

        ScoreListView list = new ScoreListView(RuntimeEnvironment.getApplication(), "circlebox", "classic", "a", "Score");
        waitUntil(() -> list.getAdapter().getCount() > 1);
        List<String> rows = new ArrayList<>();
        // The loop starts at index 1, so adapter item 0 is left out of the comparison. Each row is
        // rank, name and score, highest score first.
        for (int i = 1; i < list.getAdapter().getCount(); i++) rows.add(String.join(" ", list.getAdapter().getItem(i)));
        assertEquals(asList("1 Bob 80", "2 Ann 50"), rows);
        // Device "a" is Ann, who is second on the board.
        assertEquals(2, list.getAdapter().getPositionOfUser());
        // After the board loads, a score of 50 maps to position 2 with no new request.
        assertEquals(2, GlobalPositionServiceOptimal.getWorldPosition(50));

        // The lookup for 10 answers 2, and afterwards getWorldPosition(10) gives 3. Lookups
        // answering 0 leave getWorldPosition(999) at 0.
        assertEquals(asList(0, 2, 0), asList(rank("classic", 80), rank("classic", 10), rank("total", 999)));
        assertEquals(3, GlobalPositionServiceOptimal.getWorldPosition(10));
        assertEquals(0, GlobalPositionServiceOptimal.getWorldPosition(999));
    }

    @Test
    public void failuresAnswerZeroAndNoRank() {
        // A submission with a null device answers 0.
        assertEquals(0, submit("classic", null, "Nobody", 5));
        // With the server stopped, a submit answers 0, a rank lookup gives a null obj, and no
        // position is learned.
        server.stop(0);
        assertEquals(0, submit("classic", "a", "Ann", 50));
        assertNull(rank("classic", 50));
        assertEquals(0, GlobalPositionServiceOptimal.getWorldPosition(50));
    }

    private int submit(String board, String device, String name, long score) {
        // A one-element array lets the handler set the answer from inside its method.
        Message[] answer = {null};
        new ScoreSubmitThread(handler(answer), new ScoreService("circlebox", board, device, name, score, null)).start();
        waitUntil(() -> answer[0] != null);
        return answer[0].arg1;
    }

    private Object rank(String board, long score) {
        Message[] answer = {null};
        new PositionRetrieveThread(handler(answer), new ScoreService(score, "circlebox", board)).start();
        waitUntil(() -> answer[0] != null);
        return answer[0].obj;
    }

    private static Handler handler(Message[] answer) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied with Message.obtain because the looper recycles msg once handleMessage
                // returns.
                answer[0] = Message.obtain(msg);
            }
        };
    }

    private static void waitUntil(BooleanSupplier done) {
        // Polls for at most 250 × 20 ms, about 5 s. The main looper is idled each round because
        // Robolectric runs posted messages only when it is idled.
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
