/*
 * Singleton over SavesHandler for level progress, score, play count and the rate flag, with most
 * keys prefixed by the app's package name. Each level's lock state is a boolean stored per level
 * number, and screens group levels into stages of LEVELS_ON_STAGE. initInstance must run before
 * getInstance.
 */
package com.obbevel.circle.box.util;

import android.content.Context;

import com.obbevel.circle.box.levels.Level;
import com.obbevel.common.saves.SavesHandler;

public class GameData {

    static GameData INSTANCE;

    public static int LEVELS_ON_STAGE = 25;

    private static final String LEVELS_PLAYED = ".gamesplayed.";

    Context context;

    SavesHandler saves;

    private GameData(SavesHandler saves, Context context) {
        this.saves = saves;
        this.context = context;
    }
    public static void initInstance(SavesHandler saves, Context context) {
        INSTANCE = new GameData(saves, context);
    }

    public static GameData getInstance() {
        if(INSTANCE == null) {
            throw new IllegalStateException("Data provider not instanciated. Call initInstance from your main activity.");
        }
        return INSTANCE;
    }

    public int getLevelsCompleted() {
        return saves.getSavedTOTALGames();
    }

    public int getGamesPlayed() {
        return saves.getIntParam(context.getPackageName() + LEVELS_PLAYED, 0);
    }

    public void increaseGamesPlayed() {
        saves.setIntParam(context.getPackageName() + LEVELS_PLAYED, getGamesPlayed() + 1);
    }

    /**
     * Only adds the level's score to the saved total; no unlock flag is written here, and it
     * returns false.
     */
    public boolean unlockLevel(Level level) {
        increaseScore(level.getScore());
        return false;
    }

    public int getLevelNumber() {
        return saves.getSavedTOTALGames();
    }

    /**
     * Level 1 counts as unlocked even when its flag is unset.
     */
    public boolean isUnlocked(int num) {
        if(num == 1) {
            return true;
        }
        return !isLocked(num);
    }

    public boolean isLocked(int num) {
        return !saves.getBooleanParam(context.getPackageName() + ".level." + num + ".unlocked", false);
    }

    public void increaseScore(int score) {
        saves.setSavedTOTALScore(getGameScore() + score);
    }

    public int getGameScore() {
        return saves.getSavedTOTALScore();
    }

    /**
     * Scans down from levelNumber to LEVELS_ON_STAGE for the first available level and returns its
     * stage. Example: with levels 1–52 unlocked and levelNumber 60, i = 53 is available, so 53 /
     * 25 = 2. Levels below 25 are never checked, which gives 0.
     */
    public int getStartScreenNum(int levelNumber) {
        for(int i = levelNumber; i >= LEVELS_ON_STAGE; i--) {
            if(isAvailable(i)) {
                return i / LEVELS_ON_STAGE;
            }
        }
        return 0;
    }

    /**
     * A level is available when it is the next one to play: locked while its predecessor is
     * unlocked, or level 1 while it is still locked.
     */
    public boolean isAvailable(int levelNumber) {
        if(levelNumber == 1 && isLocked(1)) {
            return true;
        }
        if(isLocked(levelNumber) && !isLocked(levelNumber - 1)) {
            return true;
        }
        return false;
    }

    /**
     * Stage screenNum counts as open when its last level is unlocked, e.g. screen 0 needs level
     * 25.
     */
    public boolean isOpenStage(int screenNum) {
        return !isLocked((screenNum+1) * LEVELS_ON_STAGE);
    }

    public boolean isOpenLevel(int levelNumber) {
        return isAvailable(levelNumber) || isUnlocked(levelNumber);
    }

    public boolean isRateClicked() {
        return saves.getBooleanParam(context.getPackageName() + ".rateclicked", false);
    }
    public void setRateClicked() {
        saves.setBooleanParam(context.getPackageName() + ".rateclicked", true);
    }

    public SavesHandler getSaves() {
        return saves;
    }
}
