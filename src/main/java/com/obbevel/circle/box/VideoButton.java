/*
 * A LinearLayout button whose look tracks whether a rewarded ad is loaded. ensureVideoLayout sets
 * the menu background, adds a centred play-arrow icon and applies the current state; onChange then
 * greys and disables the button while no ad is available and restores it once one is. update
 * instead hands off to a listener supplied through setOnCellsChangeListener.
 */
package com.obbevel.circle.box;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.saves.SavesHandler;

public class VideoButton extends LinearLayout {

    public static final String VIDEO_TAG = "VIDEO";
	public static final String HINT_TAG = "HINT";

    /**
     * Called by update; it must be set before update runs, or that call fails.
     */
    CircleBox.OnChangeListener mOnCellsChangeListener;
    SavesHandler saves;
    
    private Context mContext;


	public VideoButton(Context context) {
		this(context, null);
	}
	
    public VideoButton(Context context, AttributeSet attributeSet) {
    	super(context, attributeSet);
    	this.mContext = context;
    	this.saves = new SavesHandler(mContext, ObbevelActivity.GAME_NAME);
    }
	
    /**
     * Устанавливает фон и иконку для видео кнопки.
     * @param iconWidth ширина иконки
     * @param iconHeight высота иконки
     * @param iconLeftMargin отступ иконки слева
     */
    public void ensureVideoLayout(int iconWidth, int iconHeight,
            int iconLeftMargin) {
        final DisplayMetrics metrics = new DisplayMetrics();
        final Display display = ((WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);
        setBackgroundResource(R.drawable.b_menu_fill2);

        final ImageView view = new ImageView(mContext);
        view.setBackgroundResource(R.drawable.play_arrow);
        LayoutParams lp = new LayoutParams(iconWidth,
                iconHeight);
        lp.gravity = Gravity.CENTER;
        lp.leftMargin = iconLeftMargin;

        addView(view, lp);
        
        // Applies the enabled or greyed state at once so the new layout matches the current ad
        // status.
        onChange();
    }
	
	public void update(){
		
		mOnCellsChangeListener.onChange();
	}
	
	public void onChange(){				
		
		// Only buttons tagged VIDEO react; a null tag becomes the string null and leaves the
		// button untouched. The hosting Context must be an ObbevelActivity for the cast below.
		if (String.valueOf(getTag()).equals(VIDEO_TAG)){			
			
			if (!((ObbevelActivity)mContext).isRewardedAdIsLoaded()){
				this.setClickable(false);
				// Clearing the touch listener along with clickability stops taps while no ad is
				// loaded.
				this.setOnTouchListener(null);
		        this.getBackground().setColorFilter(
		                new PorterDuffColorFilter(Color.GRAY,
		                        PorterDuff.Mode.SRC_ATOP));
			}else{
				this.setClickable(true);	
				this.setBackgroundResource(R.drawable.b_menu_fill2);				
			    this.getBackground().clearColorFilter();
			    this.getBackground().invalidateSelf();
			}
		}
	}	

	public CircleBox.OnChangeListener getOnCellsChangeListener() {
		return mOnCellsChangeListener;
	}

	public void setOnCellsChangeListener(
			CircleBox.OnChangeListener mOnCellsChangeListener) {
		this.mOnCellsChangeListener = mOnCellsChangeListener;
	}
}
