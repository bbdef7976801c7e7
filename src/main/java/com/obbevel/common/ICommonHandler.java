package com.obbevel.common;

import android.content.Context;
import android.graphics.Typeface;

import com.obbevel.common.ad.AdHandler;

/**
 * What the common dialogs need of the running game; registered with DataProvider by the game
 * activity.
 */
public interface ICommonHandler {

    Context getContext();

    Typeface getDialogFont();

    AdHandler getAdHandler();

    /**
     * Begins the current game afresh: true after "try again" or "new game", false before the
     * submit dialog.
     */
    void start(boolean restart);

    void showRecords(String boardId, boolean showTotal, boolean showMenuBanner);

    boolean isVideoOfferSupported();

    boolean isRecordPushSupported();

    boolean isHintSupported();

    boolean isPopupWithStatisticsSupported();
}
