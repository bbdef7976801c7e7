package com.obbevel.common.score;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Describes one request to the global score server: a score to submit (game, board, device id,
 * name, score, token) or a score whose rank is asked (score, game, board). It also holds the
 * server address and the plain HTTP call that the score classes share.
 */
public class ScoreService {

    /**
     * Address of the score server, ending with "/". Taken from the system property
     * "obbevel.score.server", by default the score server stand-in on this machine; tests may set it.
     */
    public static String SERVER_URL = System.getProperty("obbevel.score.server", "http://localhost:18765/");
    /**
     * Used as both the connect limit and the per-read limit.
     */
    private static final int TIMEOUT_MILLIS = 4000;

    final String game, board, deviceId, name, token;
    final long score;

    /** A score to submit; an int score widens to this form too. */
    public ScoreService(String game, String board, String deviceId, String name, long score, String token) {
        this.game = game;
        this.board = board;
        this.deviceId = deviceId;
        this.name = name;
        this.score = score;
        this.token = token;
    }

    /** A score whose rank on the board is asked. */
    public ScoreService(long score, String game, String board) {
        // Device, name and token stay null, so query leaves them out.
        this(game, board, null, null, score, null);
    }

    /** This request's fields as a query string; unset ones are left out. */
    String query() throws IOException {
        // score is always sent; as a long it is never null.
        return query("game", game, "board", board, "device", deviceId, "name", name, "token", token,
                "score", String.valueOf(score));
    }

    /** Form-encodes key/value pairs; pairs with a null value are left out. */
    static String query(String... keysAndValues) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Arguments must come in key, value pairs, so their count must be even.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] == null) continue;
            if (sb.length() > 0) sb.append('&');
            // Only values are encoded; keys are written as given.
            sb.append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Sends the query to the server path, in a POST body or a GET URL, and returns the answer's
     * lines joined by "\n"; null when the server cannot be reached or answers with an error.
     * Blocks, so it must run off the main thread.
     */
    static String call(String path, String query, boolean post) {
        HttpURLConnection connection = null;
        try {
            // A GET carries the query in the URL; a POST sends it in the body below.
            connection = (HttpURLConnection) new URL(SERVER_URL + path + (post ? "" : "?" + query)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    // Encoded as UTF-8 to match the encoding URLEncoder used.
                    out.write(query.getBytes("UTF-8"));
                }
            }
            // Any status but 200 counts as failure, other 2xx codes included.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            StringBuilder sb = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                // Lines are joined by \n with no trailing break; an empty body gives an empty
                // string.
                for (String line; (line = in.readLine()) != null; ) sb.append(sb.length() > 0 ? "\n" : "").append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            return null;
        } finally {
            // Runs after every return, the null ones included.
            if (connection != null) connection.disconnect();
        }
    }
}
