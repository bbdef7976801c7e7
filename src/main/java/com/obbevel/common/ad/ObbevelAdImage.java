package com.obbevel.common.ad;

import android.app.Activity;
import android.widget.ImageView;

/**
 * The image of one of our own game ads (a banner bitmap that links to the game's store page);
 * the picture keeps its proportions and is scaled to fit the view.
 */
public class ObbevelAdImage extends ImageView {

	public ObbevelAdImage(Activity activity) {
		super(activity);
		setAdjustViewBounds(true);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
