/*
 * The list's item 0 is a description line, and every other position is shifted by one onto the
 * stored score rows. setRows swaps the whole row list and the highlighted index together, then
 * asks the list to redraw. The two view types keep recycled views matched to their kind, so the
 * title is always a TextView and a score row is always a three-column LinearLayout. getView builds
 * a row's columns once and then only rebinds text, background and typeface.
 */
package com.obbevel.common.score;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a ScoreListView: item 0 is the description line, the others are {rank, name, score}.
 * The device's own row gets a coloured background and bold text.
 */
public class ScoreListAdapter extends BaseAdapter {

    /**
     * An ARGB value with partial alpha, so the list's background shows through the highlighted
     * row.
     */
    private static final int USER_ROW_COLOR = 0x66FFC107;

    private final Context context;
    private final String description;
    private final List<String[]> rows = new ArrayList<>();
    /**
     * 0 means no highlight, because position 0 is the description line and getView returns before
     * the highlight check.
     */
    private int positionOfUser = 0;

    ScoreListAdapter(Context context, String description) {
        this.context = context;
        this.description = description;
    }

    /** Replaces the score rows; userRow is the device's row index, 0 when it is not listed. */
    void setRows(List<String[]> scoreRows, int userRow) {
        // The caller's rows are copied in, so later changes to its list do not reach the adapter
        // until setRows is called again.
        rows.clear();
        rows.addAll(scoreRows);
        positionOfUser = userRow;
        notifyDataSetChanged();
    }

    /** Index of the device's row in the list, 0 when absent (row 0 is the description line). */
    public int getPositionOfUser() {
        return positionOfUser;
    }

    @Override
    public int getCount() {
        // One extra item for the description line; with no rows loaded the list still shows that
        // line.
        return rows.size() + 1;
    }

    @Override
    public String[] getItem(int position) {
        // Position 0 puts the description in the name column. Position 3 maps to rows.get(2).
        return position == 0 ? new String[]{"", description, ""} : rows.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The casts in getView depend on this split: a recycled view for position 0 is always the
        // title TextView, and for other positions it is always a row LinearLayout.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // One ninetieth of the screen width, e.g. 12 px on a 1080 px screen.
        int padding = context.getResources().getDisplayMetrics().widthPixels / 90;
        if (position == 0) {
            TextView title = convertView != null ? (TextView) convertView : new TextView(context);
            title.setText(description);
            title.setGravity(Gravity.CENTER);
            title.setPadding(padding, padding, padding, padding);
            return title;
        }
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setPadding(padding, padding, padding, padding);
            // Rank, name and score columns.
            for (float weight : new float[]{1, 4, 2}) {
                // With width 0, the weights 1:4:2 share the row as 1/7 for the rank, 4/7 for the
                // name and 2/7 for the score.
                TextView column = new TextView(context);
                column.setSingleLine();
                column.setEllipsize(TextUtils.TruncateAt.END);
                row.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
            }
            ((TextView) row.getChildAt(2)).setGravity(Gravity.END);
        }
        // Background and typeface are set on every bind, for both highlighted and plain rows.
        // Otherwise a recycled highlighted view would keep its colour on another row.
        boolean user = position == positionOfUser;
        row.setBackgroundColor(user ? USER_ROW_COLOR : Color.TRANSPARENT);
        String[] item = getItem(position);
        for (int i = 0; i < 3; i++) {
            TextView column = (TextView) row.getChildAt(i);
            column.setText(item[i]);
            column.setTypeface(null, user ? Typeface.BOLD : Typeface.NORMAL);
        }
        return row;
    }
}
