/*
 * Marker list type: LevelsUtil deals figures from it in order, not at random.
 */
package com.obbevel.circle.box.levels;

import com.obbevel.circle.box.figures.Figure;

import java.util.ArrayList;

public class StrictList extends ArrayList<Figure> {

	private static final long serialVersionUID = 1L;

}
