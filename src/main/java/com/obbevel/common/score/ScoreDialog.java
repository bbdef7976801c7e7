/*
 * Builds and shows the global high-score dialogs, sizing every part in pixels from the screen
 * width so the layout scales with the device. showScoreDialog fills one list for the saved score
 * tab. showScoreTotalTabDialog builds a TabHost with classic and total tabs, plus an optional
 * duels tab, and setTabsContent adds a list to each through addListView. The static saves and
 * gameHandler fields are assigned only by showScoreTotalTabDialog and read by addListView, so that
 * helper relies on that method having run first; showScoreDialog uses locals of the same names and
 * leaves the fields untouched. Both dialogs can stack ad banners above the score body, scroll each
 * list to the user's row after a delay, and are shown only after a connectivity check reports the
 * device online.
 */
package com.obbevel.common.score;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.ui.AutoResizeTextViewNew;

public class ScoreDialog {

    /**
     * Replaced on every showScoreTotalTabDialog call; addListView reads the device id from it for
     * each tab's list.
     */
    static SavesHandler saves;
    /**
     * Null until showScoreTotalTabDialog has run once, because addListView takes its context from
     * this field rather than from DataProvider.
     */
    static ICommonHandler gameHandler;

    /**
     * Shows a single-list score dialog. Banners are placed only when showBanners is true and the
     * ad handler returns a non-empty banner list.
     */
    public static void showScoreDialog(boolean showBanners) {
        String gameName = DataProvider.getInstance().getGameName();
        // Without a game name nothing is built and no dialog appears.
        if (gameName == null) return;
        DataProvider dataProvider = DataProvider.getInstance();
        ICommonHandler gameHandler = dataProvider.getCommonHandler();
        Dialog dialog = new Dialog(gameHandler.getContext());
        SavesHandler saves = new SavesHandler(gameHandler.getContext(), gameName);
        // The list is keyed on whichever tab SavesHandler last stored, so this dialog shows one
        // board only.
        ScoreListView scoreListView = new ScoreListView(gameHandler.getContext(), gameName,
                saves.getScoreTab(), saves.getDeviceId(),
                gameHandler.getContext().getResources().getString(R.string.level_desc));
        // The context is cast to Activity to read the display, so the common handler must supply
        // an Activity context or this cast throws.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) gameHandler.getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.scores);
        LinearLayout header = (LinearLayout) dialog.findViewById(R.id.header);
        // Integer division runs before the float factor: with a 1080 px width, 1080*11/14 = 848,
        // times 1.07 gives 907 wide, and 1080/8 = 135, times 1.15 gives 155 high.
        LinearLayout.LayoutParams headerLinearLayoutParams = new LinearLayout.LayoutParams(
                (int) ((screenWidth * 11 / 14) * 1.07),
                (int) ((screenWidth / 8) * 1.15f));
        headerLinearLayoutParams.gravity = Gravity.CENTER;
        header.setLayoutParams(headerLinearLayoutParams);
        AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog.findViewById(R.id.title);
        title.setTextSize(200);
        title.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        title.setText(R.string.menu_global_scores);
        title.setShadowLayer(0, 0, 0, 0);
        // For a 1080 px width this pads 72 px left and right, 10 px top and 27 px bottom.
        title.setPadding(screenWidth / 15, screenWidth / 108, screenWidth / 15, screenWidth / 40);
        title.setGravity(Gravity.CENTER);
        // With a 1080 px width, 848 * 1.15 gives 975.2, cast to 975 wherever it is used; the body
        // height is 1350.
        double scrollBodyWidth = ((screenWidth * 11) / 14) * 1.15f;
        int scrollBodyHeight = (screenWidth * 5) / 4;
        LinearLayout.LayoutParams scrollLinearParams = new LinearLayout.LayoutParams(
                (int) (scrollBodyWidth), scrollBodyHeight);
        LinearLayout scroll = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
        if (gameHandler.getAdHandler().getBanners() != null &&
                gameHandler.getAdHandler().getBanners().size() > 0 && showBanners) {
            // The cast is applied before multiplying by the banner count: 1080*8.8/54*1.15 = 202.4
            // becomes 202, so two banners push the body down 404 px.
            scrollLinearParams.setMargins(0, (int) (screenWidth * 8.8 / 54.0 * 1.15f)
                    * gameHandler.getAdHandler().getBanners().size(), 0, 0);
            // In this branch the window fills the full height, so taps on the container's own
            // empty area cancel the dialog much as a touch outside would.
            scroll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.getWindow().setLayout((int) (scrollBodyWidth), ViewGroup.LayoutParams.MATCH_PARENT);
            // Each banner slot is as wide as the body and 1080*8.8/36*1.15 = 303.6, so 303 px
            // high, for a 1080 px width.
            LinearLayout.LayoutParams layoutParamsBaners = new LinearLayout.LayoutParams(
                    (int) (scrollBodyWidth), (int) (screenWidth * 8.8 / 36.0 * 1.15f));
            for (int i = 0; i < gameHandler.getAdHandler().getBanners().size(); i++) {
                // A View can have only one parent, so each banner is detached from wherever it was
                // shown before it is added here; otherwise addView would throw.
                if (gameHandler.getAdHandler().getBanners().get(i) != null &&
                        gameHandler.getAdHandler().getBanners().get(i).getParent() != null)
                    ((ViewGroup) gameHandler.getAdHandler().getBanners().get(i).getParent()).
                            removeView(gameHandler.getAdHandler().getBanners().get(i));
                scroll.addView(gameHandler.getAdHandler().getBanners().get(i), layoutParamsBaners);
            }
        } else {
            // Without banners the window is 975 by 1400 px for a 1080 px width.
            dialog.getWindow().setLayout((int) (scrollBodyWidth),
                    (screenWidth * 35) / 27);
        }
        scrollLinearParams.gravity = Gravity.CENTER;
        dialog.getWindow().findViewById(R.id.highscore_back).setLayoutParams(scrollLinearParams);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                (screenWidth * 20) / 27, (int) ((screenWidth / 8) * 1.15f));
        linearLayoutParams.gravity = Gravity.LEFT;
        title.setLayoutParams(linearLayoutParams);
        // The list takes 890 px of width and a full screen width of height, with a 30 px top gap,
        // for a 1080 px width.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) (((screenWidth * 11) / 14) * 1.05),
                (screenWidth));
        param.topMargin = screenWidth / 36;
        param.gravity = Gravity.CENTER;
        ImageView imageView = (ImageView) dialog.findViewById(R.id.exit);
        imageView.setContentDescription(gameHandler.getContext().getString(R.string.dialog_close));
        // The close icon is a square of one eighteenth of the width, 60 px on a 1080 px screen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 18, screenWidth / 18);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((ObbevelActivity) gameHandler.getContext()).animateButton(imageView);
        // Asking the parent not to intercept keeps vertical drags inside the list; returning false
        // still lets the list handle the event itself.
        scoreListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        final ScoreListView sl = scoreListView;
        // After 1100 ms the list scrolls to the user's row; position 0 is skipped since the list
        // already starts at the top.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                int pos = sl.getAdapter().getPositionOfUser();
                if (pos != 0) sl.smoothScrollToPosition(pos);
            }
        }, 1100);

        ((LinearLayout) dialog.getWindow().findViewById(R.id.highscore_back)).addView(scoreListView, param);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The dialog appears only if the check reports online and the activity is not finishing;
        // when offline, a no-internet dialog is shown instead.
        ObbevelActivity.isOnline((isOnline) -> {
            if (!((ObbevelActivity) gameHandler.getContext()).isFinishing()) {
                if (isOnline) {
                    DialogsHandler.showDialogWithoutNovigation(dialog);
                } else {
                    DialogsHandler.showNoInternetDialog();
                }
            }
        });
    }

    /**
     * Builds one score list for the given tab with the same touch and delayed-scroll handling as
     * showScoreDialog, using the static gameHandler and saves fields.
     */
    private static ScoreListView addListView(String gameName, String tab, String levelDesc) {
        ScoreListView scoreListView = new ScoreListView(gameHandler.getContext(), gameName,
                tab, saves.getDeviceId(), levelDesc);
        scoreListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        final ScoreListView sl = scoreListView;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                int pos = sl.getAdapter().getPositionOfUser();
                if (pos != 0) sl.smoothScrollToPosition(pos);
            }
        }, 1100);

        return scoreListView;
    }

    /**
     * Shows the tabbed score dialog; levelDesc labels the classic tab, while the total and duels
     * tabs take their labels from string resources.
     */
    public static void showScoreTotalTabDialog(boolean hasDuelsTab, boolean hasBanners, String levelDesc) {
        String gameName = DataProvider.getInstance().getGameName();
        if (gameName == null) return;
        DataProvider dataProvider = DataProvider.getInstance();
        // These assignments fill the static fields that setTabsContent reaches through addListView
        // below, so they must come before any tab is added.
        gameHandler = dataProvider.getCommonHandler();
        saves = new SavesHandler(gameHandler.getContext(), gameName);
        Dialog dialog = new Dialog(gameHandler.getContext());
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) gameHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.scores_with_tabs);
        LinearLayout header = (LinearLayout) dialog.findViewById(R.id.header);
        LinearLayout.LayoutParams headerLinearLayoutParams = new LinearLayout.LayoutParams(
                (int) ((screenWidth * 11 / 14) * 1.07),
                (int) ((screenWidth / 8) * 1.15f));
        headerLinearLayoutParams.gravity = Gravity.CENTER;
        header.setLayoutParams(headerLinearLayoutParams);
        AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog.findViewById(R.id.title);
        title.setTextSize(200);
        title.setShadowLayer(0, 0, 0, 0);
        title.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        title.setText(R.string.menu_global_scores);
        title.setPadding(screenWidth / 15, screenWidth / 108, screenWidth / 15, screenWidth / 40);
        title.setGravity(Gravity.CENTER);
        double scrollBodyWidth = ((screenWidth * 11) / 14) * 1.15f;
        int scrollBodyHeight = (screenWidth * 5) / 4;
        LinearLayout.LayoutParams scrollLinearParams = new LinearLayout.LayoutParams(
                (int) (scrollBodyWidth), scrollBodyHeight);
        LinearLayout scroll = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
        if (gameHandler.getAdHandler().getBanners() != null &&
                gameHandler.getAdHandler().getBanners().size() > 0 && hasBanners) {
            scrollLinearParams.setMargins(0, (int) (screenWidth * 8.8 / 54.0 * 1.15f)
                    * gameHandler.getAdHandler().getBanners().size(), 0, 0);
            scroll.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.getWindow().setLayout((int) (scrollBodyWidth),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams layoutParamsBaners = new LinearLayout.LayoutParams(
                    (int) (scrollBodyWidth), (int) (screenWidth * 8.8 / 36.0 * 1.15f));
            for (int i = 0; i < gameHandler.getAdHandler().getBanners().size(); i++) {
                if (gameHandler.getAdHandler().getBanners().get(i).getParent() != null)
                    ((ViewGroup) gameHandler.getAdHandler().getBanners().get(i).getParent()).
                            removeView(gameHandler.getAdHandler().getBanners().get(i));
                scroll.addView(gameHandler.getAdHandler().getBanners().get(i), layoutParamsBaners);
            }
        } else {
            dialog.getWindow().setLayout((int) (scrollBodyWidth), (screenWidth * 35) / 27);
        }
        scrollLinearParams.gravity = Gravity.CENTER;
        dialog.getWindow().findViewById(R.id.highscore_back).setLayoutParams(scrollLinearParams);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                (screenWidth * 20) / 27, (int) ((screenWidth / 8) * 1.15f));
        linearLayoutParams.gravity = Gravity.LEFT;
        title.setLayoutParams(linearLayoutParams);
        // Only the tabbed dialog gives the title this header background.
        title.setBackgroundResource(R.drawable.bg_header_menu1x);
        // One LayoutParams object is handed to every tab's list: 890 by 900 px with a 10 px top
        // gap for a 1080 px width.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) (((screenWidth * 11) / 14) * 1.05),
                (screenWidth * 5) / 6);
        param.topMargin = screenWidth / 108;
        param.gravity = Gravity.CENTER;
        ImageView imageView = (ImageView) dialog.findViewById(R.id.exit);
        imageView.setContentDescription(gameHandler.getContext().getString(R.string.dialog_close));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 18, screenWidth / 18);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((ObbevelActivity) gameHandler.getContext()).animateButton(imageView);

        final TabHost tabHost = (TabHost) dialog.findViewById(R.id.tabhost);
        // A TabHost taken from a layout with findViewById needs setup() before tabs can be added.
        tabHost.setup();

        // The tags "classic", "total" and "duels" double as the tab keys that SavesHandler stores,
        // and the colour and selection code below maps them to indexes 0, 1 and 2 in this order of
        // adding.
        setTabsContent(tabHost, "classic",
                gameHandler.getContext().getResources().getString(R.string.top_ten),
                R.id.ScrollView01, R.id.line1, gameName, levelDesc, param);
        setTabsContent(tabHost, "total",
                gameHandler.getContext().getResources().getString(R.string.total_tab),
                R.id.ScrollView02, R.id.line2, gameName,
                gameHandler.getContext().getResources().getString(R.string.total_desc), param);
        // The duels tab exists only when hasDuelsTab is true, so the widget then has three
        // children instead of two.
        if (hasDuelsTab)
            setTabsContent(tabHost, "duels",
                    gameHandler.getContext().getResources().getString(R.string.duel_tab),
                    R.id.ScrollView03, R.id.line3, gameName,
                    gameHandler.getContext().getResources().getString(R.string.duel_desc), param);

        TabWidget tabWidget = tabHost.getTabWidget();
        tabWidget.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // The first colouring pass knows only the classic and total tabs; a stored "duels" value
        // leaves every label grey here.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
            if (tv != null) {
                if ("classic".equals(saves.getScoreTab()) && i == 0) {
                    tv.setTextColor(Color.BLACK);
                } else if ("total".equals(saves.getScoreTab()) && i == 1) {
                    tv.setTextColor(Color.BLACK);
                } else {
                    tv.setTextColor(Color.GRAY);
                }
            }
        }

        // The tab host is 890 by 1200 px for a 1080 px width.
        LinearLayout.LayoutParams tabHostParams = new LinearLayout.LayoutParams((int) (((screenWidth * 11) / 14) * 1.05),
                (screenWidth * 10) / 9);
        tabHostParams.gravity = Gravity.CENTER;
        tabHost.setLayoutParams(tabHostParams);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Repaints the labels after each switch, again keyed on the fixed tag-to-index
                // order; a saved duels tab gets its black label here, when it is selected.
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                    if (tv != null) {
                        if ("classic".equals(tabId) && i == 0) {
                            tv.setTextColor(Color.BLACK);
                        } else if ("total".equals(tabId) && i == 1) {
                            tv.setTextColor(Color.BLACK);
                        } else if ("duels".equals(tabId) && i == 2) {
                            tv.setTextColor(Color.BLACK);
                        } else {
                            tv.setTextColor(Color.GRAY);
                        }
                    }
                }
            }
        });

        // A null or "classic" value selects the first tab, and "total" selects the second; any
        // other value makes no call here, so the first tab stays selected.
        if (saves.getScoreTab() == null || "classic".equals(saves.getScoreTab()))
            tabHost.setCurrentTab(0);
        else if ("total".equals(saves.getScoreTab()))
            tabHost.setCurrentTab(1);
        // With a duels tab the same choice is made again, but any value other than null, "classic"
        // or "total" now falls to index 2.
        if (hasDuelsTab) {
            if (saves.getScoreTab() == null || "classic".equals(saves.getScoreTab()))
                tabHost.setCurrentTab(0);
            else if ("total".equals(saves.getScoreTab()))
                tabHost.setCurrentTab(1);
            else tabHost.setCurrentTab(2);
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // As in showScoreDialog, nothing is shown on an activity that is going away.
        ObbevelActivity.isOnline((isOnline) -> {
            if (!((ObbevelActivity) gameHandler.getContext()).isFinishing()) {
                if (isOnline) {
                    DialogsHandler.showDialogWithoutNovigation(dialog);
                } else {
                    DialogsHandler.showNoInternetDialog();
                }
            }
        });
    }

    /**
     * Registers one tab whose content is the view with scrollContentId, then puts a fresh score
     * list for tabTag into the layout with listViewLinearId, which is found through the tab host.
     */
    private static void setTabsContent(TabHost tabHost, String tabTag, String title, int scrollContentId,
                                       int listViewLinearId, String gameName, String levelDesc, LinearLayout.LayoutParams param) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTag);
        tabSpec.setIndicator(title);
        tabSpec.setContent(scrollContentId);
        tabHost.addTab(tabSpec);
        // The tab tag is passed as the list's tab argument, so each list loads the board named by
        // its own tag.
        final ScoreListView scLv = addListView(gameName, tabTag, levelDesc);
        LinearLayout scrollContentLayout = (LinearLayout) tabHost.findViewById(listViewLinearId);
        scrollContentLayout.addView(scLv, param);
    }
}
