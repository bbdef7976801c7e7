package com.obbevel.common.score;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the world rank of a best (classic) score at once, without a network call, from the
 * ranks this process has already received: PositionRetrieveThread answers and the rows of classic
 * score lists. The process plays one game, so ranks are kept by score only.
 */
public class GlobalPositionServiceOptimal {

    private static final String BOARD = "classic";
    /** 1-based ranks by score, the last one received wins. */
    private static final Map<Long, Integer> ranks = new ConcurrentHashMap<>();

    /** Remembers the 1-based rank of a score; only classic board ranks are kept. */
    static void remember(String board, long score, int rank) {
        // Ranks from other boards are dropped, so they never mix into classic ranks.
        if (BOARD.equals(board)) ranks.put(score, rank);
    }

    /** The last known 1-based rank of the score, 0 when none is known. */
    public static int getWorldPosition(int score) {
        // Widened to long to match the map keys; an Integer key would never equal a Long.
        Integer rank = ranks.get((long) score);
        return rank == null ? 0 : rank;
    }
}
