package com.obbevel.circle.box;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.ScoreListView;

/**
 * Shows the score list in a single tab whose content this activity builds itself.
 */
public class ScoresTab extends TabActivity implements TabHost.TabContentFactory {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final TabHost tabHost = getTabHost();
	    
	    /* TabSpec used to create a new tab. 
	     * By using TabSpec only we can able to setContent to the tab.
	     * By using TabSpec setIndicator() we can set name to tab.*/
        final TabHost.TabSpec firstTabSpec = tabHost.newTabSpec("total").setIndicator(getResources().getString(R.string.top_ten)).setContent(this);	    
	    
	    /* Add tabSpec to the TabHost to display. */	    
        tabHost.addTab(firstTabSpec);
        
        final TabWidget tabWidget = tabHost.getTabWidget();
        final View child = tabWidget.getChildAt(0);
        // The tab height is set in raw pixels, not density independent units, and assumes the tab
        // added above is child 0.
        child.getLayoutParams().height = 60;        
	}

		
	@Override
	public View createTabContent(String tag) {
		final SavesHandler savesHandler  = new SavesHandler(this, CircleBox.GAME_NAME);
		return new ScoreListView(this, CircleBox.GAME_NAME, tag, savesHandler.getDeviceId(), getResources().getString(R.string.level_desc));
	}

}
