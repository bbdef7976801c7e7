/*
 * Places game cells on a grid of circles, with odd columns shifted down by half a cell so they
 * interlock. Cells are kept in a map keyed by (row, col), and each one is also added as a child
 * view. rows and cols grow to cover the largest index inserted and are reset only by clear.
 * onLayout reads them to fit one square size for every cell.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.obbevel.common.util.Point;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The grid of cells. Odd columns sit half a cell lower, so the circles of neighbouring columns
 * interlock.
 */
public class Board extends ViewGroup {

    /**
     * Insertion order is kept, so getCells and the layout loop visit cells in the order they were
     * first inserted.
     */
    private final Map<Point, Cell> cells = new LinkedHashMap<Point, Cell>();
    private int rows = 0;
    private int cols = 0;

    public Board(Context context) {
        super(context);
    }

    public void insert(int row, int col, Cell cell) {
        // Inserting at a position that is already taken replaces the old cell and removes its
        // view, so each position holds one child.
        Cell old = cells.put(new Point(row, col), cell);
        if (old != null) {
            removeView(old);
        }
        // The grid only grows: inserting at row 8 on a 5-row board makes rows 9, and later inserts
        // never shrink it.
        rows = Math.max(rows, row + 1);
        cols = Math.max(cols, col + 1);
        addView(cell);
    }

    public Cell getCell(int row, int col) {
        return cells.get(new Point(row, col));
    }

    public Collection<Cell> getCells() {
        return cells.values();
    }

    public void clear() {
        removeAllViews();
        cells.clear();
        rows = 0;
        cols = 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // An empty board has nothing to place, and this check also keeps width / cols from
        // dividing by zero.
        if (cols == 0) return;
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();
        // The half row covers the drop of odd columns. With width 700, height 1000, 7 cols and 9
        // rows, this is min(100, 105.26), so size is 100 and the grid is centred vertically with
        // 25 px spare above.
        int size = (int) Math.min(width / (double) cols, height / (rows + 0.5));
        int left = getPaddingLeft() + (width - size * cols) / 2;
        int top = getPaddingTop() + (int) (height - size * (rows + 0.5)) / 2;
        for (Cell cell : cells.values()) {
            int x = left + cell.getCol() * size;
            int y = top + cell.getRow() * size + (cell.getCol() % 2 == 1 ? size / 2 : 0);
            // Each cell is measured at exactly size by size before layout, so its getWidth in
            // onDraw equals size.
            cell.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
            cell.layout(x, y, x + size, y + size);
        }
    }
}
