package com.obbevel.common.score;

import android.os.Handler;

import java.io.IOException;

/**
 * Sends one score to the server and answers the Handler with a Message whose arg1 is 1 when the
 * server took it, 0 when it could not be reached or answered with an error.
 */
public class ScoreSubmitThread extends Thread {

    private final Handler handler;
    private final ScoreService scoreService;

    public ScoreSubmitThread(Handler handler, ScoreService scoreService) {
        this.handler = handler;
        this.scoreService = scoreService;
    }

    @Override
    public void run() {
        String answer;
        try {
            // POST puts the query, token included, in the body rather than the URL.
            answer = ScoreService.call("submit", scoreService.query(), true);
        } catch (IOException e) {
            answer = null;
        }
        // Only the exact body "OK" counts as taken; any other answer, or null, gives 0.
        handler.obtainMessage(0, "OK".equals(answer) ? 1 : 0, 0).sendToTarget();
    }
}
