package com.obbevel.common.score;

import android.os.Handler;

import java.io.IOException;

/**
 * Asks the server for the rank of a score on a board and answers the Handler with msg.obj = the
 * 0-based position (an Integer), or null when the server could not be reached or gave no number.
 * A received rank is also remembered for GlobalPositionServiceOptimal.
 */
public class PositionRetrieveThread extends Thread {

    private final Handler handler;
    private final ScoreService scoreService;

    public PositionRetrieveThread(Handler handler, ScoreService scoreService) {
        this.handler = handler;
        this.scoreService = scoreService;
    }

    @Override
    public void run() {
        Integer position = null;
        try {
            // A blocking network call, which is why this runs on its own thread.
            String answer = ScoreService.call("rank", scoreService.query(), false);
            if (answer != null) {
                position = Integer.valueOf(answer);
                // The server answers 0-based and the cache keeps 1-based, so position 0 is stored
                // as rank 1.
                GlobalPositionServiceOptimal.remember(scoreService.board, scoreService.score, position + 1);
            }
        } catch (IOException | NumberFormatException e) {
            // No rank: position stays null.
        }
        // Sent on every path, so the handler always hears back, with null meaning no rank.
        handler.obtainMessage(0, position).sendToTarget();
    }
}
