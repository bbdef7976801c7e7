/*
 * Serves as a map key for board positions, equal by value.
 */
package com.obbevel.common.util;

/**
 * A board position; two points are equal when row and column match.
 */
public class Point {

    private int row;
    private int col;

    public Point(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Point)) {
            return false;
        }
        Point p = (Point) o;
        return row == p.row && col == p.col;
    }

    @Override
    public int hashCode() {
        // Equal points give equal hashes, which keeps lookups by a freshly built Point working;
        // for example, (2,3) gives 31*2+3 = 65.
        return 31 * row + col;
    }

    @Override
    public String toString() {
        return "(" + row + "," + col + ")";
    }
}
