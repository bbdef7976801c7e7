package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.Game;

/**
 * A cell of the playing field holding a level or figure type, drawn with that type's drawable.
 */
public class CellElem extends Cell {

    Type type;

    public CellElem(Context context, Game parent, int row, int col, Type type) {
        super(context, parent, row, col);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        // The drawable is looked up on every draw, so invalidate is enough to show the new type.
        this.type = type;
        invalidate();
    }

    @Override
    protected Drawable getCellDrawable() {
        // The type may be any constant, so the drawable comes from whatever getResource returns
        // for it.
        return parent.getResource(type);
    }
}
