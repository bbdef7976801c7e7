package com.obbevel.common.ui;

/**
 * Kinds of board cells and figures; levels are saved by name() and read back with getTypeByName.
 */
public enum Type {
    /**
     * Saved levels store these names, so renaming or removing a constant makes getTypeByName fail
     * on older saves.
     */
    BALL_0, BALL_1, BALL_2, BALL_3, BALL_4, BALL_5, BALL_6, BALL_7, BALL_8, BALL_9, BALL_10, BALL_11,
    BALL_6_ALTER, BALL_7_ALTER, BALL_8_ALTER, BALL_9_ALTER, BALL_10_ALTER,
    BONUS_1, BONUS_2,
    LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4,
    SHADOW, EMPTY, BLOCK_COLLAPSE_0, BLOCK_COLLAPSE_1, POPUP_BACK;

    /**
     * The inverse of name(); an unknown name throws IllegalArgumentException.
     */
    public static Type getTypeByName(String name) {
        // The match is exact and case-sensitive; null throws NullPointerException.
        return valueOf(name);
    }
}
