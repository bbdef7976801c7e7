/*
 * Serializable holder for a snapshot of player progress: game level, a level string, score, hint
 * count and whether ads are removed, with one getter and setter per field. The string constants
 * give one key name per field.
 */
package com.obbevel.circle.box.util;

import java.io.Serializable;

public class Progress implements Serializable {


    public static final String GameLevelKey = "GameLevel";
    public static final String LevelKey = "Level";
    public static final String GameScoreKey = "GameScore";
    public static final String NumberOfHintsKey = "NumberOfHints";
    public static final String NoAdsKey = "NoAds";

    private int gameLevel;
    private String level;
    private int gameScore;
    private int numberOfHints;
    private boolean noAds;

    /**
     * Leaves every field at its default: 0 for the numbers, null for level and false for noAds.
     */
    public Progress() {
    }

    public Progress(int gameLevel, String level, int gameScore, int numberOfHints, boolean noAds) {
        this.gameLevel = gameLevel;
        this.level = level;
        this.gameScore = gameScore;
        this.numberOfHints = numberOfHints;
        this.noAds = noAds;
    }

    public int getGameLevel() {
        return gameLevel;
    }

    public void setGameLevel(int gameLevel) {
        this.gameLevel = gameLevel;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getGameScore() {
        return gameScore;
    }

    public void setGameScore(int gameScore) {
        this.gameScore = gameScore;
    }

    public int getNumberOfHints() {
        return numberOfHints;
    }

    public void setNumberOfHints(int numberOfHints) {
        this.numberOfHints = numberOfHints;
    }

    public boolean isNoAds() {
        return noAds;
    }

    public void setNoAds(boolean noAds) {
        this.noAds = noAds;
    }
}
