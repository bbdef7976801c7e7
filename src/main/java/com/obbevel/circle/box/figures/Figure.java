/*
 * Models a shape as grid cells (row, column), with a flag that selects an alternative layout in
 * which alternating columns shift by one row. Subclasses fill the cells in init, which the
 * constructor calls. genRandomFigure sizes a RandomFigure by the number of levels completed.
 * matchFigure tests a group of cells against both layouts, and toSaveString and fromSaveString
 * round-trip the type, the flag and the cells.
 */
package com.obbevel.circle.box.figures;

import com.obbevel.circle.box.util.GameData;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;

import java.util.Random;
import java.util.Vector;

public abstract class Figure {
	static Random rand = new Random();
	/**
	 * When null, getSpecType falls back to getColorType and equalsToFigure ignores the type.
	 */
	Type specType;
	/**
	 * Here only setAlterNative sets it and nothing clears it; it switches getMainPoints and flips
	 * the row shift in getAlterDrawPoints.
	 */
	boolean alterNative = false;
	boolean setByHint = false;
	Vector<Point> points = new Vector<Point>();

	public Figure() {
		init();
	}

	public Vector<Point> getMainPoints() {
		if (alterNative)
			return getAlterPoints();

		return points;
	}

	/**
	 * Returns the smallest row and column among the points, starting from x as the row and y as
	 * the column; e.g. (2,3),(1,5) from (4,4) give (1,3).
	 */
	private static Point getCloseToZeros(Vector<Point> points, int x, int y) {
		Point res = new Point(x, y);
		for (Point p : points) {
			if (p.getCol() < res.getCol())
				res.setCol(p.getCol());
			if (p.getRow() < res.getRow())
				res.setRow(p.getRow());
		}
		return res;
	}

	/**
	 * Tries eleven fixed shifts, each up to two rows and three columns above and left of the
	 * group's top-left bound, and returns true on the first one that countMatches accepts.
	 */
	public boolean matchFigure(Vector<Point> points, int x, int y) {
		Point p = getCloseToZeros(points, x, y);
		if (countMatches(points, p.getRow(), p.getCol(), points.size()))
			return true;
		if (countMatches(points, p.getRow() - 1, p.getCol(), points.size()))
			return true;
		if (countMatches(points, p.getRow() - 1, p.getCol() - 1, points.size()))
			return true;
		if (countMatches(points, p.getRow() - 2, p.getCol(), points.size()))
			return true;
		if (countMatches(points, p.getRow(), p.getCol() - 1, points.size()))
			return true;
		if (countMatches(points, p.getRow(), p.getCol() - 2, points.size()))
			return true;
		if (countMatches(points, p.getRow() - 2, p.getCol() - 1, points.size()))
			return true;
		if (countMatches(points, p.getRow() - 1, p.getCol() - 2, points.size()))
			return true;
		if (countMatches(points, p.getRow() - 2, p.getCol() - 2, points.size()))
			return true;
		if (countMatches(points, p.getRow(), p.getCol() - 3, points.size()))
			return true;
		if (countMatches(points, p.getRow() - 1, p.getCol() - 3, points.size()))
			return true;
		return false;
	}

	/**
	 * Counts pairs where a given cell minus (row, col) equals a figure cell, first for the plain
	 * layout and then, with the count reset, for the alternative one, whatever alterNative is.
	 * E.g. figure (0,0),(0,1) with cells (3,2),(3,3) and shift (3,2) reaches need 2.
	 */
	private boolean countMatches(Vector<Point> points, int row, int col,
			int need) {
		int cnt = 0;
		for (Point pp : points) {
			for (Point fp : getPoints())
				if (pp.getCol() - col == fp.getCol()
						&& pp.getRow() - row == fp.getRow()) {
					cnt++;
				}
			if (cnt == need)
				return true;
		}
		cnt = 0;
		for (Point pp : points) {
			for (Point fp : getAlterPoints())
				if (pp.getCol() - col == fp.getCol()
						&& pp.getRow() - row == fp.getRow()) {
					cnt++;
				}
			if (cnt == need)
				return true;
		}
		return false;
	}

	public Vector<Point> getPoints() {
		return points;
	}

	public boolean isAlterNative() {
		return alterNative;
	}

	/**
	 * Ignored unless some cell lies right of column 0.
	 */
	public void setAlterNative() {
		boolean ch = false;
		for (Point p : points)
			if (p.getCol() > 0)
				ch = true;
		if (!ch)
			return;
		alterNative = true;
	}

	/**
	 * Even columns move down a row and odd ones keep the same Point; e.g. (0,0),(0,1) becomes
	 * (1,0),(0,1).
	 */
	public Vector<Point> getAlterPoints() {
		Vector<Point> result= new Vector<Point>();
		for (Point p : points) {
			if ((p.getCol() + 2) % 2 == 0) {
				Point e=new Point(p.getRow()+1, p.getCol());
				result.add(e);
			} else
				result.add(p);
		}
		return result;
	}

	/**
	 * Odd columns move down a row in the plain layout and up a row when alternative; e.g. plain
	 * (0,0),(0,1) becomes (0,0),(1,1).
	 */
	public Vector<Point> getAlterDrawPoints() {
		Vector<Point> result= new Vector<Point>();
		for (Point p : points) {
			if ((p.getCol() + 1) % 2 == 0 && !isAlterNative()) {
				Point e=new Point(p.getRow()+1, p.getCol());
				result.add(e);
			} else if ((p.getCol() + 1) % 2 == 0 && isAlterNative()) {
				Point e=new Point(p.getRow()-1, p.getCol());
				result.add(e);
			} else
				result.add(p);
		}
		return result;
	}

	public int getVolume() {
		return points.size();
	}

	/**
	 * Higher bands widen the size range and add a chance of diagonal steps. A drawn 3 is usually
	 * raised to 4, and sizes above 5 are usually cut to 5; e.g. below 400 levels a 6 survives only
	 * when nextInt(10) gives 0 or 1, which is 20%.
	 */
	public static Figure genRandomFigure() {
		if (GameData.getInstance().getLevelsCompleted() < 15)
			return RandomFigure.generate(4, true);
		if (GameData.getInstance().getLevelsCompleted() < 150)
			return RandomFigure.generate(rand.nextInt(2) + 4, true);
		if (GameData.getInstance().getLevelsCompleted() < 400) {
			int size = rand.nextInt(3) + 4;
			if (size > 5 && rand.nextInt(10) > 1)
				size = 5;
			return RandomFigure.generate(size, true);
		}
		if (GameData.getInstance().getLevelsCompleted() < 1000) {
			int size = rand.nextInt(4) + 3;
			if (size == 3 && rand.nextInt(100) > 25)
				size = 4;
			if (size > 5 && rand.nextInt(100) > 25)
				size = 5;
			return RandomFigure.generate(size, true);
		}
		if (GameData.getInstance().getLevelsCompleted() < 2000) {
			int size = rand.nextInt(5) + 3;
			if (size == 3 && rand.nextInt(100) > 25)
				size = 4;
			if (size > 5 && rand.nextInt(10) > 2)
				size = 5;
			return RandomFigure.generate(size, true);
		}
		if (GameData.getInstance().getLevelsCompleted() < 4000) {
			int size = rand.nextInt(6) + 3;
			if (size == 3 && rand.nextInt(100) > 30)
				size = 4;
			if (size > 5 && rand.nextInt(100) > 35)
				size = 5;
			return RandomFigure.generate(size, true);
		}
		if (GameData.getInstance().getLevelsCompleted() < 10000) {
			int size = rand.nextInt(6) + 3;
			if (size == 3 && rand.nextInt(100) > 35)
				size = 4;
			if (size > 5 && rand.nextInt(10) > 3)
				size = 5;
			boolean onlyStraight = true;
			if (rand.nextInt(10) < 2)
				onlyStraight = false;
			return RandomFigure.generate(size, onlyStraight);
		}
		
		if (GameData.getInstance().getLevelsCompleted() < 15000) {
			int size = rand.nextInt(6) + 3;
			if (size == 3 && rand.nextInt(100) > 40)
				size = 4;
			if (size > 5 && rand.nextInt(100) > 45)
				size = 5;
			boolean onlyStraight = true;
			if (rand.nextInt(10) < 4)
				onlyStraight = false;
			return RandomFigure.generate(size, onlyStraight);
		}

		
		int size = rand.nextInt(6) + 3;
		if (size == 3 && rand.nextInt(100) > 40)
			size = 4;
		if (size > 5 && rand.nextInt(10) > 4)
			size = 5;
		boolean onlyStraight = true;
		if (rand.nextInt(10) < 5)
			onlyStraight = false;
		return RandomFigure.generate(size, onlyStraight);

	}

	/**
	 * Empty input throws. The copy gets only the cells, sharing their Point objects, with no type
	 * and no flag.
	 */
	private static Figure getRandomFrom(Vector<Figure> figures) {
		int index = (int) (figures.size() * Math.random());
		RandomFigure res = new RandomFigure();
		res.setPoints(figures.get(index).getPoints());
		return res;
	}

	@Override
	public String toString() {
		return "Figure " + getVolume() + " points=" + getPoints();
	}

	public int getColorImage() {
		return 0;
	}

	public Type getColorType() {
		return Type.BALL_0;
	}

	public Type getSpecType() {
		if (specType != null)
			return specType;
		else
			return getColorType();
	}

	public void setSpecType(Type t) {
		specType = t;
	}

	/**
	 * Format is type, count and flag, then row,col for each cell, then row.col; for each cell,
	 * e.g. BALL_0,2,false,0,0,0,1,0.0;0.1; for cells (0,0),(0,1). The saved type comes from
	 * getSpecType, so a fallback type becomes explicit on reload.
	 */
	public String toSaveString() {
		String s = getSpecType().name() + ",";
		s = s + points.size() + ",";
		s = s + isAlterNative() + ",";
		for (int i = 0; i < points.size(); i++) {
			s = s + points.get(i).getRow() + ",";
			s = s + points.get(i).getCol() + ",";
		}
		for (Point p : points) {
			s = s + p.getRow() + "." + p.getCol() + ";";
		}
		return s;
	}

	/**
	 * Cuts off one comma field at a time and ignores the trailing row.col; part; a missing comma
	 * or a non-number throws. The flag goes through setAlterNative, so it sticks only if some
	 * column is above 0.
	 */
	public static Figure fromSaveString(String s) {
		RandomFigure f = new RandomFigure();
		Vector<Point> points = new Vector<Point>();
		Type t = Type.getTypeByName(s.substring(0, s.indexOf(",")));
		s = s.substring(s.indexOf(",") + 1);

		f.setSpecType(t);
		int cnt = Integer.parseInt(s.substring(0, s.indexOf(",")));
		s = s.substring(s.indexOf(",") + 1);
		Boolean isAlter = Boolean.parseBoolean(s.substring(0, s.indexOf(",")));
		s = s.substring(s.indexOf(",") + 1);
		for (int i = 0; i < cnt; i++) {
			int row = Integer.parseInt(s.substring(0, s.indexOf(",")));
			s = s.substring(s.indexOf(",") + 1);
			int col = Integer.parseInt(s.substring(0, s.indexOf(",")));
			s = s.substring(s.indexOf(",") + 1);
			points.add(new Point(row, col));
		}
		f.setPoints(points);

		if (isAlter)
			f.setAlterNative();

		return f;
	}

	/**
	 * Compares like sets: equal size, each own cell found in f via Point.equals, equal flags, and
	 * equal types unless either specType field is null.
	 */
	public boolean equalsToFigure(Figure f) {
		if (this.points.size() != f.getPoints().size())
			return false;
		boolean pass = true;
		for (Point p : points) {
			boolean b = false;
			for (Point pp : f.getPoints()) {
				if (p.equals(pp))
					b = true;
			}
			if (!b) {
				pass = false;
				continue;
			}
		}
		if (!pass)
			return false;
		if (isAlterNative() != f.isAlterNative())
			return false;
		return this.specType == null || f.specType == null
				|| specType.equals(f.getSpecType());
	}

	public boolean isSetByHint() {
		return setByHint;
	}

	public void setSetByHint(boolean b) {
		this.setByHint = b;
	}

	/**
	 * Runs inside Figure's constructor, before the subclass's own field initializers.
	 */
	protected abstract void init();

}
