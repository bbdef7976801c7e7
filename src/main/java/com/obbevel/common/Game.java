package com.obbevel.common;

import android.graphics.drawable.Drawable;

import com.obbevel.common.ui.Type;

/**
 * The running game as the board cells and the record dialogs see it.
 */
public interface Game {

    int getGameScore();

    /**
     * The drawable a cell of the given type shows.
     */
    Drawable getResource(Type type);
}
