/*
 * Turns a Level into board cells and deals out its figures one at a time through shared static
 * state. fillBoard must run first: it inserts a cell for every grid position and loads a copy of
 * the level's figures, noting whether they came as a StrictList. getNextRandomFigure first serves
 * a figure handed back through returnFigure. Otherwise it removes and returns the next figure, in
 * order for a StrictList and at random for any other list.
 */
package com.obbevel.circle.box.levels;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.circle.box.figures.Figure;
import com.obbevel.common.Game;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.CellElem;
import com.obbevel.common.ui.CellShadow;
import com.obbevel.common.ui.Type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class LevelsUtil {
	static Random r = new Random();
	/**
	 * Figures not yet dealt; fillBoard replaces it and each getNextRandomFigure call shrinks it.
	 */
	static ArrayList<Figure> figures = new ArrayList<Figure>();
	static boolean strictArray = false;
	/**
	 * A single slot: a second returnFigure before the next take overwrites the first figure.
	 */
	static Figure returned = null;

	public static void fillBoard(Context context, Game parent, Board board,
			Level lvl) {
		ArrayList<ArrayList<Type>> lvlTypes = lvl.getTypes();
		for (int i = 0; i < lvl.getRows(); i++) {
			ArrayList<Type> row = lvlTypes.get(i);
			for (int j = 0; j < lvl.getCols(); j++) {
				Type type1 = row.get(j);
				Cell cell = buildCell(type1, context, parent, i, j, null);
				board.insert(i, j, cell);
			}
		}
		// Working on a copy means dealing figures does not empty the level's own list.
		figures = makeArrayCopy(lvl.getFigures());
		strictArray = lvl.getFigures() instanceof StrictList;
	}

	public static Figure getNextRandomFigure() {

		if (returned != null) {
			Figure f = returned;
			returned = null;
			return f;
		}

		// Null means every figure has been dealt and none is waiting in returned.
		if (figures.size() == 0) {
			return null;
		}

		if (strictArray) {
			return figures.remove(0);
		}
		int j = r.nextInt(figures.size());
		return figures.remove(j);
	}

	/**
	 * Counts a figure waiting in returned along with those still undealt.
	 */
	public static int getFiguresCount() {
		int size = figures.size();
		if (returned != null) {
			size++;
		}
		return size;
	}

	/**
	 * Returns the live list, so a caller that changes it changes what is dealt next.
	 */
	public static ArrayList<Figure> getFigures() {
		return figures;
	}

	private static ArrayList<Figure> makeArrayCopy(ArrayList<Figure> array) {
		ArrayList<Figure> result = new ArrayList<Figure>(array.size());
		Iterator<Figure> iterator = array.iterator();
		while (iterator.hasNext()) {
			result.add(iterator.next());
		}
		return result;
	}


	public static Cell buildCell(Type type, Context context, Game parent,
			int row, int col, Drawable drawable) {
		Cell cell = createCell(type, context, parent, row, col, drawable);
		cell.setPadding(0.0);
		cell.setPaddingProc(0.0);
		return cell;
	}

	/**
	 * SHADOW and EMPTY become a CellShadow, using the drawable only when one is given; every other
	 * type becomes a CellElem of that type.
	 */
	private static Cell createCell(Type type, Context context, Game parent,
			int row, int col, Drawable drawable) {
		Cell cell;
		switch (type) {
		case SHADOW:
		case EMPTY:
			if (drawable != null) {
				cell = new CellShadow(context, parent, row, col, drawable);
			} else {
				cell = new CellShadow(context, parent, row, col);
			}
			break;
		default:
			cell = new CellElem(context, parent, row, col, type);
			break;
		}
		return cell;
	}

	public static void returnFigure(Figure figure) {
		returned = figure;
	}

	/**
	 * Drops a handed-back figure so the next take comes from the undealt list.
	 */
	public static void cleanReturn() {
		returned = null;
	}
}
