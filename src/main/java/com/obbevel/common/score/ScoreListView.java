package com.obbevel.common.score;

import android.content.Context;
import android.widget.ListView;

import com.obbevel.common.util.AppExecutors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * List of a board's top scores (rank, name, score) under a description line. The list is loaded
 * from the score server off the main thread; the device's own row is marked.
 */
public class ScoreListView extends ListView {

    public ScoreListView(Context context, String gameName, String tab, String deviceId, String levelDesc) {
        super(context);
        setAdapter(new ScoreListAdapter(context, levelDesc));
        AppExecutors executors = AppExecutors.getInstance();
        // The server call blocks, so it runs on networkIO; only setRows goes back to the main
        // thread.
        executors.networkIO().execute(() -> {
            String answer;
            try {
                answer = ScoreService.call("top", ScoreService.query("game", gameName, "board", tab,
                        "device", deviceId), false);
            } catch (IOException e) {
                answer = null;
            }
            // With no answer the list keeps just the description line.
            if (answer == null || answer.isEmpty()) return;
            // Lines of "rank<TAB>score<TAB>mine<TAB>name", best first.
            List<String[]> rows = new ArrayList<>();
            int userRow = 0;
            for (String line : answer.split("\n")) {
                // The limit of 4 keeps any tabs in the name inside the fourth part.
                String[] parts = line.split("\t", 4);
                // Counted from 1, because position 0 is the description line.
                if ("1".equals(parts[2])) userRow = rows.size() + 1;
                rows.add(new String[]{parts[0], parts.length > 3 ? parts[3] : "", parts[1]});
                // Every listed rank also feeds GlobalPositionServiceOptimal.
                GlobalPositionServiceOptimal.remember(tab, Long.parseLong(parts[1]), Integer.parseInt(parts[0]));
            }
            final int position = userRow;
            executors.mainThread().execute(() -> getAdapter().setRows(rows, position));
        });
    }

    @Override
    public ScoreListAdapter getAdapter() {
        return (ScoreListAdapter) super.getAdapter();
    }
}
