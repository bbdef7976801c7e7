package com.obbevel.common;

import android.app.Activity;
import android.os.Bundle;

import com.obbevel.common.saves.SavesHandler;

/**
 * Root of the game activities: holds the game's saves, made before any subclass reads them.
 */
public class ObbevelBaseActivity extends Activity {

    protected SavesHandler saves;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saves = new SavesHandler(this, ObbevelActivity.GAME_NAME);
    }
}
