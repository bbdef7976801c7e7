/*
 * A RelativeLayout that keeps the width given at construction and returns it from getFigureWidth.
 */
package com.obbevel.circle.box.figures;

import android.content.Context;
import android.widget.RelativeLayout;

public class FigureLayout extends RelativeLayout {
	int width;

	public FigureLayout(Context context, int width) {
		super(context);
		this.width = width;
	}

	public int getFigureWidth() {
		return width;
	}

}
