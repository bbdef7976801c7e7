package com.obbevel.common.util;

/**
 * Widens the old int score values to the long values that replace them.
 */
public class LongConverter {

    public static long convertToLong(int value) {
        // Every int fits in a long, so the value is unchanged; for example, -5 becomes -5L.
        return value;
    }
}
