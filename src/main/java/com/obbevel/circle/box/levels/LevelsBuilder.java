/*
 * Builds three fixed starter levels and converts levels to and from saved preferences. Each
 * initLevel method builds a grid of Type rows and a list of point-shaped figures, gives each
 * figure a randomly drawn spec type, adds hints, and wraps them in a Level. storeLevel flattens a
 * level with levelToString into one comma-separated string under a single key. restoreLevel parses
 * that string back through restoreLevelFromString. When it is absent, restoreLevel reads separate
 * per-field keys, and without those it asks LevelThread for a level.
 */
package com.obbevel.circle.box.levels;

import com.obbevel.circle.box.figures.Figure;
import com.obbevel.circle.box.figures.RandomFigure;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

public class LevelsBuilder {

	/**
	 * Every saved key starts with this prefix, both the single string key and the per-field keys
	 * read by restoreLevel.
	 */
	private static final String PREFIX = "CircleBlocks.";
	private static final String STRING_LEVEL = PREFIX + "LevelString";

	/**
	 * Three by three board with one SHADOW in the centre; its eight LEVEL_0 cells match the cells
	 * of the two four-point figures.
	 */
	public static Level initLevel1() {
		ArrayList<Type> row = new ArrayList<Type>();
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		ArrayList<Type> row1 = new ArrayList<Type>();
		row1.add(Type.LEVEL_0);
		row1.add(Type.SHADOW);
		row1.add(Type.LEVEL_0);
		ArrayList<ArrayList<Type>> types = new ArrayList<ArrayList<Type>>();
		types.add(row);
		types.add(row1);
		// clone gives the third row its own list object, so a later change to one row does not
		// show up in the other.
		types.add((ArrayList<Type>) row.clone());
		ArrayList<Figure> figures = new ArrayList<Figure>();
		RandomFigure figure = new RandomFigure();
		Vector<Point> points = new Vector<Point>();
		points.add(new Point(0, 0));
		points.add(new Point(0, 1));
		points.add(new Point(1, 1));
		points.add(new Point(2, 1));
		figure.setPoints(points);
		RandomFigure figure1 = new RandomFigure();
		Vector<Point> points1 = new Vector<Point>();
		points1.add(new Point(0, 0));
		points1.add(new Point(1, 0));
		points1.add(new Point(2, 0));
		points1.add(new Point(2, 1));
		figure1.setPoints(points1);

		figure.setAlterNative();
		figures.add(figure1);
		figures.add(figure);

		// Each hint pairs one of the figures with a Generator.Pos.
		ArrayList<Hint> hints = new ArrayList<Hint>();
		hints.add(new Hint(figure1, new Generator.Pos(0, 0)));
		hints.add(new Hint(figure, new Generator.Pos(0, 1)));

		// The copy lets removals leave Generator.typesSupported unchanged; each remove takes the
		// drawn entry out, so the second figure cannot draw the same entry again. At least two
		// entries are needed, because nextInt(0) throws.
		Vector<Type> types2 = new Vector<Type>();
		types2.addAll(Generator.typesSupported);

		Random r = new Random();
		figure.setSpecType(types2.remove(r.nextInt(types2.size())));
		figure1.setSpecType(types2.remove(r.nextInt(types2.size())));

		return new Level(types, figures, hints);
	}

	/**
	 * Same three by three shape as level 1, but the SHADOW sits at the end of the first row; again
	 * eight LEVEL_0 cells for two four-point figures.
	 */
	public static Level initLevel2() {
		ArrayList<Type> row = new ArrayList<Type>();
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.SHADOW);
		ArrayList<Type> row1 = new ArrayList<Type>();
		row1.add(Type.LEVEL_0);
		row1.add(Type.LEVEL_0);
		row1.add(Type.LEVEL_0);
		ArrayList<ArrayList<Type>> types = new ArrayList<ArrayList<Type>>();
		types.add(row);
		types.add(row1);
		types.add((ArrayList<Type>) row1.clone());
		ArrayList<Figure> figures = new ArrayList<Figure>();
		RandomFigure figure = new RandomFigure();
		Vector<Point> points = new Vector<Point>();
		points.add(new Point(0, 0));
		points.add(new Point(0, 1));
		points.add(new Point(1, 0));
		points.add(new Point(2, 0));
		figure.setPoints(points);
		figures.add(figure);
		RandomFigure figure1 = new RandomFigure();
		Vector<Point> points1 = new Vector<Point>();
		points1.add(new Point(1, 0));
		points1.add(new Point(0, 0));
		points1.add(new Point(1, 1));
		points1.add(new Point(0, 1));
		figure1.setPoints(points1);
		figure1.setAlterNative();
		figures.add(figure1);

		Vector<Type> types2 = new Vector<Type>();
		types2.addAll(Generator.typesSupported);

		Random r = new Random();
		figure.setSpecType(types2.remove(r.nextInt(types2.size())));
		figure1.setSpecType(types2.remove(r.nextInt(types2.size())));

		ArrayList<Hint> hints = new ArrayList<Hint>();
		hints.add(new Hint(figure, new Generator.Pos(0, 0)));
		hints.add(new Hint(figure1, new Generator.Pos(1, 1)));
		return new Level(types, figures, hints);
	}

	/**
	 * Three by four board with no shadow: twelve LEVEL_0 cells for three four-point figures, so
	 * three types are drawn and at least three supported types are needed.
	 */
	public static Level initLevel3() {
		ArrayList<Type> row = new ArrayList<Type>();
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		ArrayList<ArrayList<Type>> types = new ArrayList<ArrayList<Type>>();
		types.add(row);
		types.add((ArrayList<Type>) row.clone());
		types.add((ArrayList<Type>) row.clone());
		ArrayList<Figure> figures = new ArrayList<Figure>();
		RandomFigure figure = new RandomFigure();
		Vector<Point> points = new Vector<Point>();
		points.add(new Point(0, 0));
		points.add(new Point(0, 1));
		points.add(new Point(0, 2));
		points.add(new Point(0, 3));
		figure.setPoints(points);
		figures.add(figure);
		RandomFigure figure1 = new RandomFigure();
		Vector<Point> points1 = new Vector<Point>();
		points1.add(new Point(1, 0));
		points1.add(new Point(0, 0));
		points1.add(new Point(1, 1));
		points1.add(new Point(0, 1));
		figure1.setPoints(points1);
		figures.add(figure1);

		RandomFigure figure2 = new RandomFigure();
		Vector<Point> points2 = new Vector<Point>();
		points2.add(new Point(1, 0));
		points2.add(new Point(0, 0));
		points2.add(new Point(1, 1));
		points2.add(new Point(0, 1));
		figure2.setPoints(points2);
		figures.add(figure2);

		Vector<Type> types2 = new Vector<Type>();
		types2.addAll(Generator.typesSupported);

		Random r = new Random();
		figure.setSpecType(types2.remove(r.nextInt(types2.size())));
		figure1.setSpecType(types2.remove(r.nextInt(types2.size())));
		figure2.setSpecType(types2.remove(r.nextInt(types2.size())));

		ArrayList<Hint> hints = new ArrayList<Hint>();
		hints.add(new Hint(figure, new Generator.Pos(0, 0)));
		hints.add(new Hint(figure1, new Generator.Pos(1, 2)));
		hints.add(new Hint(figure2, new Generator.Pos(1, 0)));

		return new Level(types, figures, hints);
	}

	/**
	 * Overwrites any string saved earlier under the same key.
	 */
	public static void storeLevel(SavesHandler prefs, Level level) {
		String flatLevel = levelToString(level);
		prefs.setStringParam(STRING_LEVEL, flatLevel);
	}

	/**
	 * Tries three sources in turn: the single saved string, then per-field keys, then
	 * LevelThread.getLevel() when no row count was saved. A saved string that fails to parse
	 * returns null and does not fall through to the other sources.
	 */
	public static Level restoreLevel(SavesHandler prefs) {
		if (prefs.getStringParam(STRING_LEVEL, null) != null) {
			return restoreLevelFromString(prefs.getStringParam(STRING_LEVEL,
					null));
		}
		// The per-field layout stores the row count x, the column count y and the figure count c;
		// the default -1 marks a key as absent.
		int x = prefs.getIntParam(PREFIX + "x", -1);
		int y = prefs.getIntParam(PREFIX + "y", -1);
		int count = prefs.getIntParam(PREFIX + "c", -1);
		if (x == -1) {
			return LevelThread.getLevel();
		}
		ArrayList<ArrayList<Type>> Types = new ArrayList<ArrayList<Type>>();
		ArrayList<Figure> Figures = new ArrayList<Figure>();
		for (int i = 0; i < x; i++) {
			ArrayList<Type> temp = new ArrayList<Type>(y);
			// Cell i,j is read from key type.i.j as a type name.
			for (int j = 0; j < y; j++) {
				temp.add(Type.getTypeByName(prefs.getStringParam(PREFIX
						+ "type." + i + "." + j, null)));
			}
			Types.add(temp);
		}
		// Figure k keeps its type, point count, row/col pairs and alter flag under figure.k keys;
		// a missing point count defaults to 0 and gives a figure with no points.
		for (int k = 0; k < count; k++) {
			RandomFigure f = new RandomFigure();
			Vector<Point> points = new Vector<Point>();
			Type t = Type.getTypeByName(prefs.getStringParam(PREFIX + "figure."
					+ k + ".type", null));
			f.setSpecType(t);
			int size = prefs.getIntParam(PREFIX + "figure." + k + ".pointssize",
					0);
			for (int i = 0; i < size; i++) {
				int ix = prefs.getIntParam(PREFIX + "figure." + k + ".points."
						+ i + ".row", 0);
				int iy = prefs.getIntParam(PREFIX + "figure." + k + ".points."
						+ i + ".col", 0);
				points.add(new Point(ix, iy));
			}
			f.setPoints(points);
			if (prefs.getBooleanParam(PREFIX + "figure." + k
					+ ".alter", false)) {
				f.setAlterNative();
			}
			Figures.add(f);
		}
		// This layout stores no hints, so the level gets an empty hint list.
		Level result = new Level(Types, Figures, new ArrayList<Hint>());
		return result;
	}

	/**
	 * Returns the raw saved string, or null when none was stored.
	 */
	public static String getStoredLevel(SavesHandler prefs) {
		return prefs.getStringParam(STRING_LEVEL, null);
	}

	/**
	 * Stores the string as given, with no check that restoreLevelFromString can parse it.
	 */
	public static void storeLevel(SavesHandler prefs, String level) {
		prefs.setStringParam(STRING_LEVEL, level);
	}

	/**
	 * Writes comma-terminated fields: x, y and the figure count, then the x*y cell type names row
	 * by row. Each figure follows with its type name, point count, alter flag and row,col pairs.
	 * If hints is not null, the hint count and each hint's save string, ended by ^, come last. A
	 * 1x1 LEVEL_0 board with no figures and a null hint list gives 1,1,0,LEVEL_0, . The column
	 * count is taken from row 0, so the board needs at least one row and equal-length rows.
	 */
	public static String levelToString(Level level) {
		ArrayList<ArrayList<Type>> board = level.getTypes();
		ArrayList<Figure> figures = level.getFigures();
		int x = board.size();
		int y = board.get(0).size();
		int count = figures.size();
		String ret = "";
		ret += x + ",";
		ret += y + ",";
		ret += count + ",";
		for (int i = 0; i < x; i++) {
			for (int j = 0; j < y; j++) {
				ret += board.get(i).get(j).name() + ",";
			}
		}
		for (int i = 0; i < count; i++) {
			Figure f = figures.get(i);
			Vector<Point> points = f.getPoints();
			ret += f.getSpecType().name() + ",";
			ret += points.size() + ",";
			ret += f.isAlterNative() + ",";
			for (int j = 0; j < points.size(); j++) {
				ret += points.get(j).getRow() + ",";
				ret += points.get(j).getCol() + ",";
			}

		}
		if (level.getHints() != null) {
			ret += level.getHints().size() + ",";
			for (int i = 0; i < level.getHints().size(); i++) {
				ret += level.getHints().get(i).toSaveString() + "^";
			}
		}

		return ret;
	}

	/**
	 * Reads the fields in the order levelToString writes them. Each step parses the text before
	 * the next comma, then drops that text and the comma. Any parse or index failure, including a
	 * null argument, returns null, and so does an x of -1.
	 */
	public static Level restoreLevelFromString(String flatLevel) {
		Level result;
		try {
			int x = Integer.parseInt(flatLevel.substring(0,
					flatLevel.indexOf(",")));
			String temp = flatLevel.substring(flatLevel.indexOf(",") + 1);
			int y = Integer.parseInt(temp.substring(0, temp.indexOf(",")));
			temp = temp.substring(temp.indexOf(",") + 1);
			int count = Integer.parseInt(temp.substring(0, temp.indexOf(",")));
			temp = temp.substring(temp.indexOf(",") + 1);

			if (x == -1) {
				return null;
			}
			ArrayList<ArrayList<Type>> Types = new ArrayList<ArrayList<Type>>();
			ArrayList<Figure> Figures = new ArrayList<Figure>();
			for (int i = 0; i < x; i++) {
				ArrayList<Type> tempList = new ArrayList<Type>(y);
				for (int j = 0; j < y; j++) {
					Type t = Type
							.getTypeByName(temp.substring(0, temp.indexOf(",")));
					temp = temp.substring(temp.indexOf(",") + 1);
					tempList.add(t);
				}
				Types.add(tempList);
			}
			for (int k = 0; k < count; k++) {
				RandomFigure f = new RandomFigure();
				Vector<Point> points = new Vector<Point>();
				Type t = Type.getTypeByName(temp
						.substring(0, temp.indexOf(",")));
				temp = temp.substring(temp.indexOf(",") + 1);
				f.setSpecType(t);
				int size = Integer.parseInt(temp.substring(0,
						temp.indexOf(",")));
				temp = temp.substring(temp.indexOf(",") + 1);
				Boolean isAlter = Boolean.parseBoolean(temp.substring(0,
						temp.indexOf(",")));
				temp = temp.substring(temp.indexOf(",") + 1);
				for (int i = 0; i < size; i++) {
					int ix = Integer.parseInt(temp.substring(0,
							temp.indexOf(",")));
					temp = temp.substring(temp.indexOf(",") + 1);
					int iy = Integer.parseInt(temp.substring(0,
							temp.indexOf(",")));
					temp = temp.substring(temp.indexOf(",") + 1);
					points.add(new Point(ix, iy));
				}
				f.setPoints(points);
				if (isAlter) {
					f.setAlterNative();
				}
				Figures.add(f);
			}

			// The hint section is optional: when no comma is left, as in a string written with
			// null hints, hints stay null. A bad hint section is logged and only resets hints to
			// null, so the inner catch keeps the board and figures. Each hint string ends at the
			// first ^, so a hint's save string must not contain ^.
			ArrayList<Hint> hints = null;
			if (temp.indexOf(",") != -1) {
				try {
					int hCount = Integer.parseInt(temp.substring(0,
							temp.indexOf(",")));
					temp = temp.substring(temp.indexOf(",") + 1);
					hints = new ArrayList<Hint>();
					for (int i = 0; i < hCount; i++) {
						String hint = temp.substring(0, temp.indexOf("^"));
						temp = temp.substring(temp.indexOf("^") + 1);
						hints.add(Hint.fromSaveString(hint));
					}
				} catch (Exception e) {
					e.printStackTrace();
					hints = null;
				}
			}
			result = new Level(Types, Figures, hints);
		} catch (Exception e) {
			return null;
		}
		return result;
	}
}
