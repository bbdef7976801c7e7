/*
 * Singleton that turns the screen's DisplayMetrics and the ad banner height into pixel sizes for
 * menus, headers, buttons and the game board. Most sizes are fractions of the screen width.
 * Vertical layout uses the height left after subtracting adSize, and button sizes have fixed caps.
 * All division is integer and truncates, and initInstance must run before getInstance.
 */
package com.obbevel.circle.box.util;

import android.util.DisplayMetrics;

public class SizeUtil {
    static SizeUtil INSTANCE;
    private DisplayMetrics metrics;
    private int adSize;

    private SizeUtil(DisplayMetrics metrics, int adSize) {
        this.metrics = metrics;
        this.adSize = adSize;
    }

    public static SizeUtil getInstance() {
        if(INSTANCE == null) {
            throw new IllegalStateException("Data provider not instanciated. Call initInstance from your main activity.");
        }
        return INSTANCE;
    }
    public static void initInstance(DisplayMetrics metrics, int adSize) {
        INSTANCE = new SizeUtil(metrics, adSize);

    }

    /**
     * @return button size for menu level navigation buttons
     */
    public int getMenuNavButLeftRight() {
        return metrics.widthPixels / 30;
    }
    public int getMenuNavButTopBottom() {
        return metrics.widthPixels / 40;
    }

    /**
     * @return button size for header buttons
     */
    public int getMenuHeaderButWidth() {
        return metrics.widthPixels / 5;
    }
    public int getMenuHeaderButHeight() {
        return metrics.widthPixels * 0 / 5;
    }

    /**
     * @return button size for level screen header buttons
     */
    public int getHeaderButWidthOnLevel() {
        return metrics.widthPixels / 7;
    }
    public int getHeaderButHeightOnLevel() {
        return metrics.widthPixels / 7;
    }

    /**
     * @return screen width
     */
    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    /**
     * @return top header bar height
     */
    public int getHeaderBarHeight() {
        // Example: a 1920 px height with a 150 px ad leaves 1770, giving a 295 px header.
        return getFullHeight() / 6;
    }

    /**
     * @return lower navigation bar height
     */
    public int getNavBarHeight() {
        // Splits the space left beside the square levels menu evenly, e.g. (1770 - 1080) / 2 =
        // 345.
        return (getFullHeight() - getLevelsMenuHeight()) / 2;
    }

    /**
     * @return menu levels height
     */
    public int getLevelsMenuHeight() {
        return metrics.widthPixels;
    }

    /**
     * @return levels menu buttons width
     */
    public int getLevelsMenuButWidth() {
        return metrics.widthPixels / 7;
    }

    /**
     * @return levels menu buttons height
     */
    public int getLevelsMenuButHeight() {
        return getLevelsMenuHeight() / 7;
    }

    /**
     * @return levels menu buttons horizontal space
     */
    public int getLevelsMenuHorSpace() {
        // Two sevenths of the width shared by six gaps: 1080 * 2 / 7 = 308, then 308 / 6 = 51.
        return (metrics.widthPixels * 2 / 7) / 6;
    }

    /**
     * @return levels menu buttons vertical space
     */
    public int getLevelsMenuVertSpace() {
        return (getLevelsMenuHeight() * 2 / 7) / 6;
    }

    /**
     * @return clean height for everything in the app except ads
     */
    private int getFullHeight() {
        return metrics.heightPixels - adSize;
    }
    public int getUnlimTopPadding() {
        return metrics.heightPixels / 60;
    }
    public int getUnlimRightPadding() {
        return metrics.widthPixels / 25;
    }
    public int getHeaderBarButWidth() {
        // Header button width less the side nav margin on both sides: 216 - 36 * 2 = 144 on a 1080
        // px width.
        return getMenuHeaderButWidth() - getMenuNavButLeftRight() * 2;
    }

    public int getHeaderBarButHeight() {
        return getHeaderBarHeight() - getMenuNavButTopBottom() * 2;
    }
    public int getBoardPaddingX(int lowerHeight) {
        // Height left for the board after the lower area, the ad and one cell width (width / 7).
        // If this exceeds the width, no side padding is needed; otherwise the board shrinks to a
        // square of that height, centred horizontally. Example: 1080×1600 with a 150 px ad and a
        // 300 px lower area leaves 996, giving padding 42.
        int freeHeight = metrics.heightPixels - lowerHeight - adSize - metrics.widthPixels / 7;
        if(freeHeight > metrics.widthPixels) return 0;
        return (metrics.widthPixels - freeHeight) / 2;
    }
    public int getBoardPaddingY(int lowerHeight) {
        // Vertical room left after a full-width square board, with half placed above it: 1920 -
        // 300 - 150 - 1080 = 390 gives 195, and no room gives 0.
        int freeHeight = metrics.heightPixels - lowerHeight - adSize - metrics.widthPixels;
        if(freeHeight > 0) {
            return (metrics.heightPixels - lowerHeight - adSize - metrics.widthPixels) / 2;
        }
        return 0;
    }


    public int getButtonWidth() {
        // Width / 2.2 capped at 200, and the cast truncates: a 400 px width gives 181, and 1080
        // gives 200.
        return (int) (metrics.widthPixels / 2.2 > 200? 200 : metrics.widthPixels / 2.2);
    }
    public int getButtonHeight() {
        // One seventh of the width capped at 60. At the cap, the paddings below switch to fixed
        // values of 15 and 20; otherwise they are a quarter and a third of the height, e.g. a 350
        // px width gives 50, 12 and 16.
        return metrics.widthPixels / 7 <= 60? metrics.widthPixels / 7 : 60;
    }
    public int getButtonPadding() {
        return getButtonHeight() >= 60? 15 : getButtonHeight() / 4;
    }
    public int getButtonPaddingVert() {
        return getButtonHeight() >= 60? 20 : getButtonHeight() / 3;
    }
    public int getCellWidth() {
        return metrics.widthPixels / 7;
    }


}
