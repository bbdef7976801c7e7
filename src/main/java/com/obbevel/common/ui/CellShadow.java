package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.Game;

/**
 * A cell outside the playing field: the given drawable, or the game's shadow.
 */
public class CellShadow extends Cell {

    Drawable drawable;

    public CellShadow(Context context, Game parent, int row, int col) {
        // The shadow drawable is fetched once here; this cell keeps it until the cell is replaced.
        this(context, parent, row, col, parent.getResource(Type.SHADOW));
    }

    public CellShadow(Context context, Game parent, int row, int col, Drawable drawable) {
        super(context, parent, row, col);
        this.drawable = drawable;
    }

    @Override
    protected Drawable getCellDrawable() {
        // The same drawable object is returned on every draw; null leaves the cell blank apart
        // from a mark.
        return drawable;
    }
}
