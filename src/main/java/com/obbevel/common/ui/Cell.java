/*
 * Draws one board circle. A subclass supplies the drawable, which is inset by a margin made of a
 * fixed pixel amount plus a share of the width. A white ring is stroked over it while the cell is
 * marked. Each setter calls invalidate so the change is redrawn.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obbevel.common.Game;

/**
 * One circle of the board at (row, col): draws its drawable inside the inner margin and a ring
 * while the player has it marked.
 */
public abstract class Cell extends View {

    protected Game parent;
    int row;
    int col;
    /**
     * The two margins add up; both start at 0, so by default the drawable fills the whole cell.
     */
    double padding = 0;
    double paddingProc = 0;
    boolean marked = false;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Cell(Context context, Game parent, int row, int col) {
        super(context);
        this.parent = parent;
        this.row = row;
        this.col = col;
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setColor(Color.WHITE);
    }

    protected abstract Drawable getCellDrawable();

    /**
     * Inner margin in pixels.
     */
    public void setPadding(double padding) {
        this.padding = padding;
        invalidate();
    }

    /**
     * Inner margin as a share of the cell's width.
     */
    public void setPaddingProc(double paddingProc) {
        this.paddingProc = paddingProc;
        invalidate();
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With width 100, padding 5 and paddingProc 0.1, the inset is 15, so the drawable spans 15
        // to 85.
        int inset = (int) (padding + paddingProc * getWidth());
        Drawable drawable = getCellDrawable();
        // A subclass may return null, which draws only the ring when the cell is marked.
        if (drawable != null) {
            drawable.setBounds(inset, inset, getWidth() - inset, getHeight() - inset);
            drawable.draw(canvas);
        }
        if (marked) {
            // The stroke is a tenth of the width, centred on the radius. In the example above the
            // radius is 50 - 15 - 5 = 30, so the ring spans 25 to 35 and its outer edge meets the
            // drawable's edge.
            markPaint.setStrokeWidth(getWidth() / 10f);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - inset - getWidth() / 20f, markPaint);
        }
    }
}
