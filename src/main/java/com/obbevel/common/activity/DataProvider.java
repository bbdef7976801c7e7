/*
 * Holds the game's common handler, main activity and game name for the whole process. initInstance
 * sets these values and getInstance reads them. getInstance throws IllegalStateException until
 * initInstance has run, and each later initInstance call replaces the previous holder.
 */
package com.obbevel.common.activity;

import android.app.Activity;

import com.obbevel.common.ICommonHandler;

public class DataProvider {

    /**
     * This field is static, so it lives as long as the class stays loaded, and it keeps a
     * reference to the activity passed in.
     */
    static DataProvider INSTANCE;

    private Activity activity;
    private ICommonHandler commonHandler;
    private String gameName;

    private DataProvider(ICommonHandler commonHandler, String gameName) {
        this.commonHandler = commonHandler;
        this.gameName = gameName;
    }

    private DataProvider(ICommonHandler commonHandler, Activity activity, String gameName) {
        this.commonHandler = commonHandler;
        this.activity = activity;
        this.gameName = gameName;
    }


    public static DataProvider getInstance() {
        if(INSTANCE == null) {
            throw new IllegalStateException("Data provider not instanciated. Call initInstance from your main activity.");
        }
        return INSTANCE;
    }

    public static void initInstance(ICommonHandler commonHandler, Activity activity, String gameName) {
        INSTANCE = new DataProvider(commonHandler, activity, gameName);
    }

    public String getGameName() {
        return gameName;
    }

    public ICommonHandler getCommonHandler() {
        return commonHandler;
    }

    public Activity getGameActivity() {
        return activity;
    }
}
