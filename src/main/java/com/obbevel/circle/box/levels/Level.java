/*
 * Holds one generated or fixed level: a row-major grid of cell types, the figures to place and
 * their placement hints, plus helpers for its display name and score.
 */
package com.obbevel.circle.box.levels;

import com.obbevel.circle.box.figures.Figure;
import com.obbevel.circle.box.util.GameData;
import com.obbevel.common.ui.Type;

import java.util.ArrayList;

public class Level {

	ArrayList<ArrayList<Type>> types;
	ArrayList<Figure> figures;
	ArrayList<Hint> hints;

	public Level(ArrayList<ArrayList<Type>> types,
			ArrayList<Figure> figures, ArrayList<Hint> hints) {
		this.types = types;
		this.figures = figures;
		this.hints = hints;
	}

	public ArrayList<ArrayList<Type>> getTypes() {
		return types;
	}

	public ArrayList<Figure> getFigures() {
		return figures;
	}

	public ArrayList<Hint> getHints() {
		return hints;
	}

	/**
	 * getCols reads the first row, so the grid needs at least one row and rows of equal length.
	 */
	public int getRows(){
		return types.size();		
	}
	public int getCols(){
		return types.get(0).size();
	}

	/**
	 * Stored level numbers start at 0, so the shown level is one higher.
	 */
	public static int getLevel() {
		return GameData.getInstance().getLevelNumber() + 1;
	}

	public int getScore(){		
		return getScoreByFiguresNum();
	}

	/**
	 * Score grows steeply with figure count: 3 or fewer give 1, then 3, 7, 15, 35, 80, 180 and 400
	 * for 4 through 10 figures, and 11 or more give 100.
	 */
	private int getScoreByFiguresNum() {
		if (figures.size() <= 3) {
			return 1;
		} else{
			if (figures.size() < 5) {
				return 3;
			} else {
				if(figures.size() < 6){
					return 7;
				} else{
					if (figures.size() < 7) {
						return 15;
					} else{
						if (figures.size() < 8) {
							return 35;
						} else {
							if (figures.size() < 9) {
								return 80;
							} else {
								if (figures.size() < 10) {
									return 180;
								} else{
									if (figures.size() < 11) {
										return 400;
									} else {
										return 100;
									}
								}
							}
						}						
					}
					
				}
			}
		}

	}

	public String getUIName() {
		return "" + getLevel();
	}
}
