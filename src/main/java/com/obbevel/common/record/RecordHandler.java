/*
 * Builds and shows the game's end-of-game, score-submission, high-score and settings dialogs, and
 * stores scores and settings through the SavesHandler. finishGame updates the best and
 * running-total scores, then shows either a retry dialog or a record dialog. The record dialog's
 * Submit button opens the name entry in submitToGlobal, which calls submitRecord. submitRecord
 * posts scores on ScoreSubmitThreads and answers on Handlers with a records screen or a
 * connection-error dialog. The global saved-score markers hold -1 while a score is unsubmitted,
 * and showHighScoreDialog reads them to decide whether to offer a send button. Each dialog sizes
 * its views from the screen width in pixels, read into the shared displayMetrics field, and the
 * Long methods repeat the submit flow for long scores.
 */
package com.obbevel.common.record;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.obbevel.common.Game;
import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.ObbevelBaseActivity;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.dialogs.DialogSettings;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.GlobalPositionServiceOptimal;
import com.obbevel.common.score.PositionRetrieveThread;
import com.obbevel.common.score.ScoreService;
import com.obbevel.common.score.ScoreSubmitThread;
import com.obbevel.common.sound.MusicManager;
import com.obbevel.common.sound.SoundManager;
import com.obbevel.common.sound.SoundType;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.tracking.TrackingHelper;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.common.vibro.VibroManager;

import java.util.ArrayList;

/**
 * Holds the saves store and the ad handler used by the dialogs below. The common handler, its
 * context, its font and its ad handler are fetched from the DataProvider singleton each time a
 * method runs, so they always come from whatever handler is registered at that moment.
 */
public class RecordHandler {

    /**
     * Values compared with the gameMode argument of finishGame. CLASSIC raises the main best score
     * and saves the addon; TIME and TIME2 each keep a separate best. With any other value no best
     * score can change, so only the running-total path can reach the record dialog.
     */
    public static final int GAME_MODE_CLASSIC = 100;
    public static final int GAME_MODE_TIME = 101;
    public static final int GAME_MODE_TIME2 = 102;

    /**
     * Returns the same object as the public saves field, which is the store passed to the
     * constructor.
     */
    public SavesHandler getSaves() {
        return saves;
    }

    /**
     * Refilled from the default display at the start of every dialog builder and again inside the
     * reply handlers. Each fill replaces the previous object, so a value read here reflects the
     * dialog built most recently, not one fixed measurement.
     */
    protected DisplayMetrics displayMetrics = null;


    public SavesHandler saves = null;

    AdHandler adHandler;

    /**
     * Neither argument is checked. saves is used by every method, and adHandler is used by
     * hasMenuBanner, showHighScoreDialog and showSettingsDialog, so both have to be set before
     * those run.
     */
    public RecordHandler(SavesHandler saves, AdHandler adHandler) {
        this.saves = saves;
        this.adHandler = adHandler;
    }

    boolean useLong = false;

    /**
     * Calls the two-argument constructor first so saves and adHandler are set, then stores the
     * flag, which defaults to false otherwise.
     */
    public RecordHandler(SavesHandler saves, AdHandler adHandler, boolean useLong) {
        this(saves, adHandler);
        this.useLong = useLong;
    }

    /**
     * Shortest form: no win sound, the classic board, and showTotalScores true. Because totals are
     * on, any game with a non-zero score reaches the record dialog even without a new best.
     */
    public void finishGame(int gamemode, int gameMode, Game game, String addon) {
        finishGame(gamemode, gameMode, game, addon, false, "classic", true);
    }

    /**
     * Same as the full form with showTotalScores false, so only a new best for the played mode
     * opens the record dialog; every other game gets the retry dialog.
     */
    public void finishGame(int gamemode, int gameMode, Game game, String addon, boolean playSound, String leaderBoardId) {
        finishGame(gamemode, gameMode, game, addon, playSound, leaderBoardId, false);
    }

    /**
     * Records a finished game and chooses between two dialogs. The totals are added before the
     * best-score checks, and a zero score turns showTotalScores off so an empty game offers no
     * total submission. With neither a new best nor totals, a retry dialog restarts play;
     * otherwise a record dialog offers New Game or Submit. Example: classic mode, saved best 120,
     * score 150, totals on gives newHighScore true, and the text shows the new best followed by
     * both total lines.
     */
    public void finishGame(int gamemode, int gameMode, Game game, String addon, boolean playSound, final String leaderBoardId, boolean showTotalScores) {

        TrackingHelper.finishGame(saves);

        saves.increaseGamesNum();
        // playSound takes an int, so the enum value is passed as its ordinal. No sound plays
        // unless the caller asks for it.
        if (playSound)
            SoundManager.getInstance().playSound(SoundType.SOUND_WIN.ordinal());

        final DataProvider dataProvider = DataProvider.getInstance();
        // savedScore starts as the classic best. For TIME or TIME2 it is replaced by that mode's
        // best, so the retry text compares the score with the best of the mode actually played.
        int savedScore = saves.getSavedScore();

        boolean newHighScore = false;

        // The totals grow by this game's score and by one game in every mode. The zero check only
        // suppresses the total dialog; a zero-point game is still counted in the game total.
        if (showTotalScores) {
            saves.setSavedTOTALScore(saves.getSavedTOTALScore() + game.getGameScore());
            saves.increaseSavedTOTALGames();

            if (game.getGameScore() == 0) {
                showTotalScores = false;
            }
        }
        // Only classic mode writes the addon and asks for the world position. A score equal to the
        // saved best is not a record, because the test is strictly greater.
        if (gameMode == GAME_MODE_CLASSIC && game.getGameScore() > savedScore) {
            saves.setSavedScore(game.getGameScore());
            saves.setSavedAddon(addon);
            // checkWorldPosition only starts background work. An exception thrown while starting
            // it is logged here, and newHighScore is still set below, so the record dialog appears
            // anyway.
            try {
                checkWorldPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
            newHighScore = true;
        }

        // Timed modes keep their own bests and touch neither the addon nor the world position.
        // Only one of the three mode tests can match a given gameMode.
        if (gameMode == GAME_MODE_TIME) {
            savedScore = saves.getSavedScoreTimed();
            if (game.getGameScore() > savedScore) {
                saves.setSavedScoreTimed(game.getGameScore());
                newHighScore = true;
            }
        }


        if (gameMode == GAME_MODE_TIME2) {
            savedScore = saves.getSavedScoreTimed7x7();
            if (game.getGameScore() > savedScore) {
                saves.setSavedScoreTimed7x7(game.getGameScore());
                newHighScore = true;
            }
        }


        // Retry path: there is nothing to submit, so the dialog has a single button that starts a
        // new game.
        if (!newHighScore && !showTotalScores) {
            ICommonHandler commonHandler = null;
            try {
                commonHandler = dataProvider.getCommonHandler();
                // Uses a translucent full-theme dialog. Its window is sized from the screen width:
                // at 1080 pixels it is 1080*12/13 = 996 wide in integer math and 1080*9/13.5 = 720
                // high.
                final Dialog dialog = new Dialog(commonHandler.getContext(), android.R.style.Theme_Translucent);

                displayMetrics = new DisplayMetrics();
                ((Activity) commonHandler.getContext()).getWindowManager().getDefaultDisplay()
                        .getMetrics(displayMetrics);
                final int width = displayMetrics.widthPixels;
                // Only slot 0 is filled on this path, and the sizing loop below reads only that
                // slot.
                final Button[] allButtons = new Button[2];
                dialog.getWindow().setLayout(width * 12 / 13, (int) ((double) width * 9 / 13.5));

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.finishgame);

                // your_scores is formatted with this game's score first and the saved best of the
                // played mode second.
                String bestText = String.format(dataProvider.getCommonHandler().getContext().getResources()
                        .getString(R.string.your_scores), game.getGameScore(), savedScore);

                AutoResizeTextViewNew text = (AutoResizeTextViewNew) dialog
                        .findViewById(R.id.finishgame_title);
                text.setText(R.string.game_over_moves);
                text.setTextSize(200);
                text.setTypeface(dataProvider.getCommonHandler().getDialogFont());
                // Title box: at width 1080 it is (int)(12960/14.05) = 922 wide and 1080/6 = 180
                // high. The product is integer but the division by 14.05 is floating point.
                LayoutParams trLp = new LinearLayout.LayoutParams(
                        (int) (width * 12 / 14.05), width / 6);
                trLp.gravity = Gravity.CENTER;
                text.setLayoutParams(trLp);
                text.setPadding(0, 0, width / 20, 0);
                text.setGravity(Gravity.CENTER_HORIZONTAL);

                text.setBackgroundResource(R.drawable.bg_header_menu1x);

                AutoResizeTextViewNew best = (AutoResizeTextViewNew) dialog
                        .findViewById(R.id.finishgame_best);
                best.setText(bestText);
                best.setTextColor(Color.parseColor("#2e6fba"));

                best.setTextSize(80);
                best.setGravity(Gravity.CENTER_HORIZONTAL);
                best.setShadowLayer(0, 0, 0, 0);
                best.setTypeface(dataProvider.getCommonHandler().getDialogFont());
                best.setPadding(width / 10, width / 30, width / 10, 0);
                LayoutParams tr2Lp = new LinearLayout.LayoutParams((int) (width * 12 / 14.05), width / 3);
                best.setLayoutParams(tr2Lp);

                final Button okButton = (Button) dialog
                        .findViewById(R.id.finishgame_ok);

                okButton.setText(R.string.dialog_try_again);
                okButton.setBackgroundDrawable(commonHandler.getContext().getResources()
                        .getDrawable(R.drawable.b_menu_fill2));

                okButton.setTypeface(dataProvider.getCommonHandler().getDialogFont());
                okButton.setTextSize(11);

                allButtons[0] = okButton;

                okButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                // Dismisses first, then asks the common handler to start a new game with true. The
                // error dialogs' close buttons make the same call.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dataProvider.getCommonHandler().start(true);
                    }
                });

                okButton.setLayoutParams(DialogSettings.setDialogParams(displayMetrics, false));

                // Picks the button with the longest label, so all buttons can share one fitted
                // text size. Only index 0 is scanned here, and if its label is empty biggestButton
                // stays 0.
                int biggestStr = 0;
                int biggestButton = 0;
                for (int i = 0; i < 1; ++i) {
                    if (allButtons[i].getText().length() > biggestStr) {
                        biggestStr = allButtons[i].getText().length();
                        biggestButton = i;
                    }
                }
                // The common handler is cast to ObbevelActivity to reach the sizing and animation
                // helpers. If another type is registered, the cast throws a ClassCastException,
                // which the surrounding try catches and logs, and no dialog is shown.
                ObbevelActivity obbevelBaseActivity = (ObbevelActivity) dataProvider.getCommonHandler();
                float fitTextSize = obbevelBaseActivity.getButtonTextSize(allButtons[biggestButton]);
                obbevelBaseActivity.animateButton(okButton);
                okButton.setTextSize(fitTextSize);

                DialogsHandler.showDialogWithoutNovigation(dialog);
            } catch (Exception e) {
                // Any exception while building or showing the retry dialog ends here after
                // printing. The game is left without a dialog, and nothing is retried.
                e.printStackTrace();
            }

        } else {
            // True when the dialog exists only because totals are on. It then tells New Game to
            // leave the best-score marker alone and tells Submit to send the totals only.
            final boolean onlyTotalSubmit = !newHighScore;

            // Unlike the retry path, building this dialog is not wrapped in a try. An exception
            // here reaches the caller of finishGame; only the final show call is guarded.
            ICommonHandler commonHandler = dataProvider.getCommonHandler();
            final Dialog dialog = new Dialog(commonHandler.getContext(), android.R.style.Theme_Translucent);

            String bestText = "";

            Resources resources = dataProvider.getCommonHandler().getContext().getResources();

            // Three possible texts: totals with a new best, totals with the score set against the
            // old best, or a new best alone. Each total line comes from a helper that starts it
            // with a blank line.
            if (showTotalScores) {
                if (newHighScore) {
                    bestText = String.format(resources.getString(R.string.new_highscore),
                            game.getGameScore()) + getTotalStringAll() + getTotalStringGame();
                } else {
                    bestText = String.format(resources.getString(R.string.your_scores),
                            game.getGameScore(), savedScore) + getTotalStringAll() + getTotalStringGame();
                }
            } else {
                bestText = String.format(resources.getString(R.string.new_highscore),
                        game.getGameScore());
            }
            // The lookup uses the classic best in saves, which the classic check above has already
            // raised if this game beat it.
            int worldPosition = GlobalPositionServiceOptimal.getWorldPosition(saves.getSavedScore());
            boolean showWorldRank = worldPosition > 0;
            // Above 100, the rank uses the worlds_top_final format filled with the position; from
            // 1 to 100 it shows the number itself. Example: 250 gives the formatted top text, 37
            // gives "37". The world_na text is built for non-positive values, but the line is
            // appended only when the position is positive.
            String worldRank = dataProvider.getCommonHandler().getContext().getResources().getString(R.string.worlds_rank) + " "
                    + (showWorldRank ? (worldPosition > 100 ? String.format(dataProvider.getCommonHandler().getContext().getResources().getString(R.string.worlds_top_final), worldPosition) : worldPosition) : dataProvider.getCommonHandler().getContext().getResources().getString(R.string.world_na));

            if (showWorldRank) {
                bestText += "\n\n" + worldRank;
            }

            displayMetrics = new DisplayMetrics();
            ((Activity) commonHandler.getContext()).getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);
            final int width = displayMetrics.widthPixels;

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.finishgame);

            // Not cancelable, so the back key does not close it. The player leaves only through
            // New Game or Submit.
            dialog.setCancelable(false);

            // Height is 8.8*width/9*1.15. At width 1080 that is 1056*1.15 = 1214 pixels, against
            // 996 pixels of width.
            dialog.getWindow().setLayout(width * 12 / 13, (int) (8.8 *
                    width / 9. * 1.15));
            Button allButtons[] = new Button[2];

            AutoResizeTextViewNew text = (AutoResizeTextViewNew) dialog
                    .findViewById(R.id.finishgame_title);
            text.setText(R.string.game_over_moves);

            text.setTextSize(200);
            text.setBackgroundResource(R.drawable.bg_header_menu1x);
            text.setTypeface(dataProvider.getCommonHandler().getDialogFont());
            text.setGravity(Gravity.CENTER_HORIZONTAL);

            AutoResizeTextViewNew best = (AutoResizeTextViewNew) dialog
                    .findViewById(R.id.finishgame_best);
            best.setTextSize(200);
            best.setShadowLayer(0, 0, 0, 0);
            best.setTypeface(dataProvider.getCommonHandler().getDialogFont());
            best.setText(bestText);

            LayoutParams trLp = new LinearLayout.LayoutParams(
                    (int) (width * 12 / 14.05), width / 6);
            trLp.gravity = Gravity.CENTER;
            text.setLayoutParams(trLp);
            text.setPadding(width / 20, 0, width / 20, width / 60);

            // Body box: at width 1080 it is 922 wide and (int)(675*1.15) = 776 high, leaving room
            // for the total and rank lines.
            LayoutParams tr2Lp = new LinearLayout.LayoutParams(
                    (int) (width * 12 / 14.05), (int) ((double) width / 1.6 * 1.15));
            tr2Lp.gravity = Gravity.CENTER;

            best.setPadding(width / 8, width / 30, width / 8, 0);
            best.setLayoutParams(tr2Lp);
            best.setGravity(Gravity.CENTER);

            Button okButton = (Button) dialog
                    .findViewById(R.id.finishgame_ok);

            okButton.setText(R.string.new_game);
            okButton.setBackgroundDrawable(commonHandler.getContext().getResources()
                    .getDrawable(R.drawable.b_menu_fill2));
            okButton.setTypeface(dataProvider.getCommonHandler().getDialogFont());
            okButton.setGravity(Gravity.CENTER);
            allButtons[0] = okButton;

            // New Game resets the global total marker to -1, and the best-score marker too when
            // this game set a new best. showHighScoreDialog later sees -1 and offers a send button
            // for those scores.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!onlyTotalSubmit)
                        saves.setGlobalSavedScore(-1);
                    saves.setGlobalSavedTOTALScore(-1);
                    dialog.dismiss();
                    dataProvider.getCommonHandler().start(true);
                }
            });

            Button sendButton = (Button) dialog
                    .findViewById(R.id.finishgame_send);
            sendButton.setText(R.string.submit_high_score);
            sendButton.setGravity(Gravity.CENTER);
            sendButton.setTypeface(dataProvider.getCommonHandler().getDialogFont());
            sendButton.setBackgroundDrawable(commonHandler.getContext().getResources()
                    .getDrawable(R.drawable.b_menu_fill2));
            allButtons[1] = sendButton;

            okButton.setLayoutParams(DialogSettings.setOneDialogParamsMenuLeft(displayMetrics));
            sendButton.setLayoutParams(DialogSettings.setOneDialogParamsMenuRight(displayMetrics));

            // showTotalScores is reassigned earlier, so it is not effectively final and cannot be
            // read inside the anonymous listener. This copy carries its current value into the
            // click handler.
            final boolean showTotalScores1 = showTotalScores;
            // Dismisses, starts play with false, then opens the name-entry dialog. The arguments
            // are score, board, addon, the totals flag and onlyTotal, with menu banners off.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dataProvider.getCommonHandler().start(false);
                    submitToGlobal(game.getGameScore(), leaderBoardId, addon, showTotalScores1, onlyTotalSubmit, false);
                }
            });

            int biggestStr = 0;
            int biggestButton = 0;
            // Both buttons get the size fitted for the longer label, so their text matches. If
            // both labels are empty, index 0 is used.
            for (int i = 0; i < 2; ++i) {
                if (allButtons[i].getText().length() > biggestStr) {
                    biggestStr = allButtons[i].getText().length();
                    biggestButton = i;
                }
            }
            ObbevelActivity obbevelBaseActivity = (ObbevelActivity) dataProvider.getCommonHandler();
            float fitTextSize = obbevelBaseActivity.getButtonTextSize(allButtons[biggestButton]);

            obbevelBaseActivity.animateButton(okButton);
            obbevelBaseActivity.animateButton(sendButton);
            okButton.setTextSize(fitTextSize);
            sendButton.setTextSize(fitTextSize);

            try {
                DialogsHandler.showDialogWithoutNovigation(dialog);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Reports whether the ad handler has a menu ad loaded. showHighScoreDialog uses the same check
     * to choose the tablet flag for its button layout.
     */
    public boolean hasMenuBanner() {
        return adHandler.isObbevelMenuAdLoaded();
    }


    /**
     * Asks in the background for the world position of the classic best and stores it in saves.
     * The online check runs first; when offline nothing is requested and the saved position stays
     * as it was. The reply arrives as msg.obj text on a Handler built inside the online callback.
     */
    private void checkWorldPosition() {
        ScoreService scoreService = new ScoreService(saves.getSavedScore(), saves.getGameName(), "classic");
        DataProvider.getInstance().getCommonHandler();
        ObbevelActivity.isOnline(isOnline -> {
            if (isOnline)
                new PositionRetrieveThread(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.obj != null) {
                            // The reply object is turned into text and parsed. Non-negative values
                            // are shifted by one, so a reply of 0 is stored as position 1, while
                            // negative values are stored unchanged. Text that is not a number
                            // throws NumberFormatException, which is logged and leaves the saved
                            // position untouched.
                            String result = "" + msg.obj;
                            try {
                                int position = Integer.parseInt(result);
                                if (position >= 0) {
                                    position++;
                                }
                                saves.setSavedPosition(position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, scoreService).start();
        });


    }

    /**
     * Same as the six-argument form with menu banners off.
     */
    public void submitToGlobal(final int score, final String leaderBoardId, final String addon, final boolean submitTotalScores, final boolean onlyTotal) {
        submitToGlobal(score, leaderBoardId, addon, submitTotalScores, onlyTotal, false);
    }

    /**
     * Shows the name-entry dialog for an online submission. The field starts with the last name
     * used. Enter or OK saves the typed name and hands everything to submitRecord, while Cancel
     * sets the best-score marker to -1. The dialog is not cancelable, but when banners are shown a
     * tap on the surrounding area cancels it. Any exception while building it is logged and no
     * dialog appears.
     */
    public void submitToGlobal(final int score, final String leaderBoardId, final String addon, final boolean showTotalScores, final boolean onlyTotal, boolean showAfterSubmitMenuBanner) {
        try {
            final DataProvider dataProvider = DataProvider.getInstance();
            final ICommonHandler commonHandler = dataProvider.getCommonHandler();
            final Dialog dialog = new Dialog(commonHandler.getContext());
            displayMetrics = new DisplayMetrics();
            ((Activity) commonHandler.getContext()).getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);
            final int width = displayMetrics.widthPixels;

            final Button allButtons[] = new Button[2];

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.submit_score);

            AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog
                    .findViewById(R.id.submit_score_title);

            title.setTextSize(200);

            title.setTypeface(dataProvider.getCommonHandler().getDialogFont());

            title.setPadding(width / 15, width / 50, width / 15, width / 40);

            AutoResizeTextViewNew nameView = (AutoResizeTextViewNew) dialog
                    .findViewById(R.id.submit_score_name);
            nameView.setTextColor(Color.parseColor("#2b3945"));

            nameView.setShadowLayer(0, 0, 0, 0);

            nameView.setTypeface(dataProvider.getCommonHandler().getDialogFont());

            nameView.setPadding(width / 8, 0, width / 8, 0);

            final EditText edit = (EditText) dialog
                    .findViewById(R.id.submit_score_edit);

            edit.setText(saves.getSavedNameForScore());
            edit.setBackgroundResource(R.drawable.edittext_border);
            edit.setSingleLine(true);

            // Acts only on the down event of the Enter key, so the matching up event does not
            // submit a second time. Every other key returns false and keeps normal editing.
            OnKeyListener keyListener = new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean result = false;

                    if ((event.getAction() == KeyEvent.ACTION_DOWN)
                            && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        // The dialog is dismissed before submitRecord opens its progress dialog,
                        // so the two never overlap.
                        dialog.dismiss();

                        saves.setSavedNameForScore(edit.getText().toString());
                        submitRecord(edit.getText().toString(), score, leaderBoardId, addon, showTotalScores, onlyTotal, showAfterSubmitMenuBanner);
                        result = true;
                    }

                    return result;
                }
            };

            edit.setOnKeyListener(keyListener);

            // Default content box: at width 1080, 11880/14 = 848 in integer math, times 1.15 gives
            // 975 wide, and 1080*8/11 = 785 high.
            LayoutParams tr2Lp = new LinearLayout.LayoutParams(
                    (int) ((width * 11 / 14) * 1.15f), width * 8 / 11);

            LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
            // Banners are placed only when the ad handler has at least one and the caller asked
            // for them. Otherwise the window gets a fixed size, 975 by 1214 at width 1080.
            if (commonHandler.getAdHandler().getBanners() != null && commonHandler.getAdHandler().getBanners().size() > 0) {
                if (showAfterSubmitMenuBanner) {
                    // Each banner row is width*8.8/36*1.15 high, 303 at width 1080. The content is
                    // pushed down by one row per banner, 606 for two.
                    int heightParam = (int) (width * 8.8 / 36. * 1.15f);
                    tr2Lp.setMargins(0, commonHandler.getAdHandler().getBanners().size() * heightParam, 0, 0);


                    // With banners the window takes the full screen height, and a tap on
                    // scroll_linear outside the content cancels the dialog. A programmatic cancel
                    // still works although setCancelable(false) blocks the back key.
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });

                    dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f),
                            LayoutParams.MATCH_PARENT);

                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                            (int) ((width * 11 / 14) * 1.15f), heightParam);

                    // A view can have only one parent, and addView throws if the child already has
                    // one. Each banner is therefore detached from wherever it was shown before
                    // being added here with the row size above.
                    for (int i = 0; i < commonHandler.getAdHandler().getBanners().size(); ++i) {
                        if (commonHandler.getAdHandler().getBanners().get(i) != null && commonHandler.getAdHandler().getBanners().get(i).getParent() != null)
                            ((ViewGroup) commonHandler.getAdHandler().getBanners().get(i).getParent())
                                    .removeView(commonHandler.getAdHandler().getBanners().get(i));
                        linearLayout.addView(commonHandler.getAdHandler().getBanners().get(i), p);
                    }
                } else {
                    dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f), (int) (width * 8.8 / 9. * 1.15f));
                }
            } else {
                dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f), (int) (width * 8.8 / 9. * 1.15f));
            }

            tr2Lp.gravity = Gravity.CENTER;

            // tr2Lp is applied to the submit_score container after its gravity and any banner
            // margin are set, so both take effect.
            dialog.getWindow().findViewById(R.id.submit_score).setLayoutParams(tr2Lp);

            LayoutParams trLp = new LinearLayout.LayoutParams(
                    (int) ((width * 11 / 14) * 1.07), (int) (width / 8 * 1.15f));
            title.setLayoutParams(trLp);
            // The gravity is set after setLayoutParams, but the view holds this same params object
            // and the dialog has not been laid out yet, so the change still applies.
            trLp.gravity = Gravity.CENTER;
            title.setBackgroundResource(R.drawable.bg_header_menu1x);
            // The text size is a pixel-derived number passed in the default scaled unit: 54 at
            // width 1080 for the label, and width/40 = 27 for the edit field below.
            nameView.setTextSize(width / 20);

            LayoutParams sglp = new LinearLayout.LayoutParams(
                    (int) ((width * 11 / 15) * 1.15f), (int) (width / 6 * 1.15f / 2.0f));
            sglp.gravity = Gravity.CENTER_HORIZONTAL;

            nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            nameView.setLayoutParams(sglp);
            // topMargin is changed after the params are attached. The same object is shared, so
            // the margin appears at the first layout.
            sglp.topMargin = width / 14;

            // Edit box: at width 1080, (int)(660*1.15) = 759 wide and (int)(154*1.15/1.5) = 118
            // high, where 154 comes from integer 1080/7.
            LayoutParams edlp = new LinearLayout.LayoutParams(
                    (int) ((width * 11 / 18) * 1.15f), (int) (width / 7 * 1.15f / 1.5));
            edlp.gravity = Gravity.CENTER;
            edit.setTextSize(width / 40);
            edit.setGravity(Gravity.BOTTOM);
            edit.setLayoutParams(edlp);

            // The area holding the buttons is (int)(675*1.15/2) = 388 high at width 1080.
            dialog.findViewById(R.id.linearLayout2).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (width / 1.6 * 1.15f / 2.0)));

            Button ok = (Button) dialog
                    .findViewById(R.id.submit_score_ok);
            ok.setTypeface(dataProvider.getCommonHandler().getDialogFont());
            ok.setGravity(Gravity.CENTER);
            allButtons[0] = ok;
            // Same path as the Enter key: dismiss, remember the name, submit with the same
            // arguments.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    saves.setSavedNameForScore(edit.getText().toString());
                    submitRecord(edit.getText().toString(), score, leaderBoardId, addon, showTotalScores, onlyTotal, showAfterSubmitMenuBanner);
                }
            });

            Button cancel = (Button) dialog.findViewById(R.id.submit_score_cancel);
            cancel.setTypeface(dataProvider.getCommonHandler().getDialogFont());
            cancel.setGravity(Gravity.CENTER);
            allButtons[1] = cancel;
            // Marks only the best score as unsubmitted; the total marker is left as it is. No game
            // is restarted.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saves.setGlobalSavedScore(-1);
                    dialog.dismiss();
                }
            });

            DialogSettings.setDialogParams(displayMetrics, false);
            // OK sits on the right and Cancel on the left, using the menu-pair params from
            // DialogSettings.
            ok.setLayoutParams(DialogSettings.setOneDialogParamsMenuRight(displayMetrics));
            cancel.setLayoutParams(DialogSettings.setOneDialogParamsMenuLeft(displayMetrics));

            int biggestStr = 0;
            int biggestButton = 0;
            // Both buttons get the same shadow and share the size fitted to the longer label,
            // divided by 1.7. For example, a fitted 34 becomes 20.
            for (int i = 0; i < 2; ++i) {
                if (allButtons[i].getText().length() > biggestStr) {
                    biggestStr = allButtons[i].getText().length();
                    biggestButton = i;
                }
                allButtons[i].setShadowLayer(3, -1, 2, Color.BLACK);
            }

            ObbevelActivity obbevelBaseActivity = (ObbevelActivity) dataProvider.getCommonHandler();
            float fitTextSize = obbevelBaseActivity.getButtonTextSize(allButtons[biggestButton]);
            fitTextSize = fitTextSize / 1.7f;

            ok.setTextSize(fitTextSize);
            obbevelBaseActivity.animateButton(ok);
            obbevelBaseActivity.animateButton(cancel);
            cancel.setTextSize(fitTextSize);
            dialog.setCancelable(false);
            DialogsHandler.showDialogWithoutNovigation(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts scores to the score service on background threads and handles each reply on a Handler.
     * With submitTotal, the saved total and game count go to the total board. Unless totalOnly is
     * set, the score goes to boardId with betaToken as its last field. Success stores the sent
     * value as the global marker and opens the records list; failure stores -1 and shows a
     * connection-error dialog whose button starts a game. A total failure shows that dialog only
     * when totalOnly is set.
     */
    public void submitRecord(String name, final int score, final String boardId, String betaToken, boolean submitTotal, final boolean totalOnly, boolean showAfterSubmitDialogWithMenuBanner) {

        final DataProvider dataProvider = DataProvider.getInstance();
        final ICommonHandler commonHandler = dataProvider.getCommonHandler();

        // Indeterminate progress dialog with an empty title. The total handler dismisses it when
        // totalOnly is set; otherwise the board handler does.
        final ProgressDialog progress = ProgressDialog
                .show(commonHandler.getContext(),
                        "",
                        commonHandler.getContext().getResources()
                                .getString(R.string.wait_for_service_reply),
                        true);

        // Both service objects are built before either thread starts. scoreService1 sends the
        // saved total, with the game count as text in the last field; for example, a total of 5400
        // over 37 games sends 5400 and "37".
        ScoreService scoreService = new ScoreService(dataProvider.getGameName(), boardId,
                saves.getDeviceId(), name, score, betaToken);

        ScoreService scoreService1 = new ScoreService(dataProvider.getGameName(), "total", saves
                .getDeviceId(), name, saves.getSavedTOTALScore(), "" + saves.getSavedTOTALGames());

        if (submitTotal) {
            ScoreSubmitThread scoreSubmit = new ScoreSubmitThread(
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                            if (totalOnly) {
                                progress.dismiss();
                            }

                            // An arg1 of 1 counts as success, and any other value as failure. On
                            // success the current saved total becomes the global total marker. The
                            // total records are shown only when totals were the whole request;
                            // otherwise the board handler opens its own records.
                            if (msg.arg1 == 1) {
                                saves.setGlobalSavedTOTALScore(saves.getSavedTOTALScore());
                                if (totalOnly) {
                                    commonHandler.showRecords("total",
                                            true, showAfterSubmitDialogWithMenuBanner);
                                }
                            } else {
                                // Failure puts the total marker back to -1 so a later high-score
                                // dialog offers sending it again. The error dialog appears only
                                // for a totals-only request, because otherwise the board handler
                                // reports the result.
                                saves.setGlobalSavedTOTALScore(-1);
                                if (totalOnly) {
                                    final Dialog dialog = new Dialog(commonHandler.getContext());

                                    // The shared field is refilled when the reply arrives, so the
                                    // error dialog uses the screen size at that moment.
                                    displayMetrics = new DisplayMetrics();
                                    ((Activity) commonHandler.getContext()).getWindowManager()
                                            .getDefaultDisplay()
                                            .getMetrics(displayMetrics);
                                    final int width = displayMetrics.widthPixels;

                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                    dialog.setContentView(R.layout.connecterror);

                                    AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog
                                            .findViewById(R.id.error_title);

                                    title.setTextSize(200);

                                    title.setTypeface(dataProvider.getCommonHandler().getDialogFont());

                                    // This box is replaced by trLp further down; only the last
                                    // setLayoutParams call on the title counts.
                                    title.setLayoutParams(new LinearLayout.LayoutParams(
                                            (int) ((width * 11 / 14) * 1.15f),
                                            (int) (width / 8 * 1.15f)));

                                    title.setPadding(width / 15, width / 50, width / 15, width / 40);
                                    title.setGravity(Gravity.LEFT);

                                    AutoResizeTextViewNew text = (AutoResizeTextViewNew) dialog
                                            .findViewById(R.id.error_text);

                                    // The message size is set twice from the width; the width/20
                                    // value set further down is the one that stays.
                                    text.setTextSize(width / 15);

                                    text.setTypeface(dataProvider.getCommonHandler().getDialogFont());

                                    // Also replaced later, by sglp, so only its padding and
                                    // gravity settings survive.
                                    LayoutParams tr2Lp = new LinearLayout.LayoutParams(
                                            (int) ((width * 10 / 13) * 1.15f),
                                            (int) (((double) width / 1.6) * 1.15f));

                                    text.setPadding(width / 25, 0, width / 25, 0);
                                    text.setLayoutParams(tr2Lp);

                                    text.setGravity(Gravity.CENTER);
                                    text.setShadowLayer(0, 0, 0, 0);

                                    LayoutParams sflp = new LinearLayout.LayoutParams(
                                            (int) ((width * 11 / 14) * 1.15f), width * 8 / 11);
                                    sflp.gravity = Gravity.CENTER;

                                    final LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
                                    if (commonHandler.getAdHandler().getBanners() != null && commonHandler.getAdHandler().getBanners().size() > 0) {
                                        if (showAfterSubmitDialogWithMenuBanner) {
                                            // Same banner rows as the name dialog: 303 pixels each
                                            // at width 1080, stacked above the error content.
                                            int heightParam = (int) (width * 8.8 / 36. * 1.15f);
                                            int height = commonHandler.getAdHandler().getBanners().size()
                                                    * heightParam;
                                            sflp.setMargins(0, height, 0, 0);

                                            linearLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.cancel();
                                                }
                                            });

                                            dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f),
                                                    LayoutParams.MATCH_PARENT);

                                            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                                    (int) ((width * 11 / 14) * 1.15f), heightParam);

                                            for (int i = 0; i < commonHandler.getAdHandler().getBanners().size(); ++i) {
                                                if (commonHandler.getAdHandler().getBanners().get(i).getParent() != null)
                                                    ((ViewGroup) commonHandler.getAdHandler().getBanners().get(i).getParent())
                                                            .removeView(commonHandler.getAdHandler().getBanners().get(i));
                                                linearLayout.addView(commonHandler.getAdHandler().getBanners().get(i), p);
                                            }
                                        } else {
                                            dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f), (int) (width * 8.8 / 9. * 1.15f));
                                        }
                                    } else {
                                        dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f), (int) (width * 8.8 / 9. * 1.15f));
                                    }
                                    sflp.gravity = Gravity.CENTER;

                                    // The connect_error container takes sflp after its banner
                                    // margin is set, so the error content sits below the banners.
                                    dialog.getWindow().findViewById(R.id.connect_error).setLayoutParams(sflp);

                                    LayoutParams trLp = new LinearLayout.LayoutParams(
                                            (int) ((width * 11 / 14) * 1.07), (int) (width / 8 * 1.15f));
                                    title.setLayoutParams(trLp);
                                    trLp.gravity = Gravity.CENTER;
                                    title.setBackgroundResource(R.drawable.bg_header_menu1x);
                                    text.setTextSize(width / 20);

                                    // Final message box: at width 1080, (int)(675*1.15) = 776 wide
                                    // and (int)(776.25/2) = 388 high.
                                    LayoutParams sglp = new LinearLayout.LayoutParams(
                                            (int) ((width * 10 / 16) * 1.15f), (int) (((double) width / 1.6) * 1.15f / 2.0));
                                    sglp.gravity = Gravity.CENTER;

                                    text.setLayoutParams(sglp);

                                    Button okButton = (Button) dialog
                                            .findViewById(R.id.error_close);
                                    okButton.setTypeface(dataProvider.getCommonHandler().getDialogFont());
                                    okButton.setGravity(Gravity.CENTER);
                                    // Closing the error dismisses it and starts a new game with
                                    // true, the same call the retry button makes.
                                    okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            commonHandler.start(true);
                                        }
                                    });

                                    okButton.setLayoutParams(DialogSettings
                                            .setOneDialogParams(displayMetrics));

                                    ObbevelActivity obbevelBaseActivity = (ObbevelActivity) dataProvider.getCommonHandler();
                                    float fitTextSize = obbevelBaseActivity.getButtonTextSize(okButton);

                                    obbevelBaseActivity.animateButton(okButton);
                                    // The close button gets its fitted size divided by 1.7, the
                                    // same scaling used in the name dialog.
                                    okButton.setTextSize(fitTextSize / 1.7f);

                                    DialogsHandler.showDialogWithoutNovigation(dialog);
                                }
                            }

                        }

                    }, scoreService1);

            scoreSubmit.start();
        }
        // The board submission runs whenever totalOnly is false, alongside the total one when
        // submitTotal is also set. In that case this handler is the one that closes the progress
        // dialog.
        if (!totalOnly) {
            ScoreSubmitThread submitThread = new ScoreSubmitThread(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    progress.dismiss();

                    // Success stores the submitted score as the global best marker, which
                    // showHighScoreDialog compares with -1, and then opens that board's records.
                    if (msg.arg1 == 1) {
                        saves.setGlobalSavedScore(score);
                        commonHandler.showRecords(boardId,
                                true, showAfterSubmitDialogWithMenuBanner);
                    } else {
                        // -1 marks the best score as unsubmitted again, so the high-score dialog
                        // will offer the send button.
                        saves.setGlobalSavedScore(-1);

                        // The field is filled twice on this path. width comes from this first
                        // fill, and the DialogSettings call for the close button reads the second.
                        displayMetrics = new DisplayMetrics();
                        ((Activity) commonHandler.getContext()).getWindowManager()
                                .getDefaultDisplay()
                                .getMetrics(displayMetrics);
                        final int width = displayMetrics.widthPixels;

                        final Dialog dialog = new Dialog(commonHandler.getContext());

                        displayMetrics = new DisplayMetrics();
                        ((Activity) commonHandler.getContext()).getWindowManager()
                                .getDefaultDisplay()
                                .getMetrics(displayMetrics);

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        dialog.setContentView(R.layout.connecterror);

                        AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog
                                .findViewById(R.id.error_title);

                        title.setTextSize(200);

                        title.setTypeface(dataProvider.getCommonHandler().getDialogFont());

                        title.setLayoutParams(new LinearLayout.LayoutParams(
                                (int) ((width * 11 / 14) * 1.15f),
                                (int) (width / 8 * 1.15f)));

                        title.setPadding(width / 15, width / 50, width / 15, width / 40);
                        title.setGravity(Gravity.LEFT);

                        AutoResizeTextViewNew text = (AutoResizeTextViewNew) dialog
                                .findViewById(R.id.error_text);

                        text.setTextSize(width / 15);

                        text.setTypeface(dataProvider.getCommonHandler().getDialogFont());

                        LayoutParams tr2Lp = new LinearLayout.LayoutParams(
                                (int) ((width * 10 / 16) * 1.15f),
                                (int) (((double) width / 1.6) * 1.15f));
                        // Replaced by sglp further down, so this box only holds the text until
                        // then.
                        tr2Lp.gravity = Gravity.CENTER;

                        text.setPadding(width / 25, 0, width / 25, 0);
                        text.setLayoutParams(tr2Lp);

                        text.setGravity(Gravity.CENTER);
                        text.setShadowLayer(0, 0, 0, 0);

                        LayoutParams sflp = new LinearLayout.LayoutParams(
                                (int) ((width * 11 / 14) * 1.15f), width * 8 / 11);
                        sflp.gravity = Gravity.CENTER;

                        final LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
                        // Same banner placement as in the name dialog, with the content pushed
                        // down one banner row per banner.
                        if (commonHandler.getAdHandler().getBanners() != null && commonHandler.getAdHandler().getBanners().size() > 0) {
                            if (showAfterSubmitDialogWithMenuBanner) {
                                int heightParam = (int) (width * 8.8 / 36. * 1.15f);
                                int height = commonHandler.getAdHandler().getBanners().size()
                                        * heightParam;
                                sflp.setMargins(0, height, 0, 0);

                                linearLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });

                                dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f),
                                        LayoutParams.MATCH_PARENT);

                                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                        (int) ((width * 11 / 14) * 1.15f), heightParam);

                                for (int i = 0; i < commonHandler.getAdHandler().getBanners().size(); ++i) {
                                    if (commonHandler.getAdHandler().getBanners().get(i).getParent() != null)
                                        ((ViewGroup) commonHandler.getAdHandler().getBanners().get(i).getParent())
                                                .removeView(commonHandler.getAdHandler().getBanners().get(i));
                                    linearLayout.addView(commonHandler.getAdHandler().getBanners().get(i), p);
                                }
                            } else {
                                dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f), (int) (width * 8.8 / 9. * 1.15f));
                            }
                        } else {
                            dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f), (int) (width * 8.8 / 9. * 1.15f));
                        }
                        sflp.gravity = Gravity.CENTER;

                        dialog.getWindow().findViewById(R.id.connect_error).setLayoutParams(sflp);

                        LayoutParams trLp = new LinearLayout.LayoutParams(
                                (int) ((width * 11 / 14) * 1.07), (int) (width / 8 * 1.15f));
                        title.setLayoutParams(trLp);
                        trLp.gravity = Gravity.CENTER;
                        title.setBackgroundResource(R.drawable.bg_header_menu1x);
                        text.setTextSize(width / 20);

                        LayoutParams sglp = new LinearLayout.LayoutParams(
                                (int) ((width * 10 / 16) * 1.15f), (int) (((double) width / 1.6) * 1.15f / 2.0));
                        sglp.gravity = Gravity.CENTER;

                        text.setLayoutParams(sglp);

                        Button okButton = (Button) dialog
                                .findViewById(R.id.error_close);
                        okButton.setTypeface(dataProvider.getCommonHandler().getDialogFont());
                        okButton.setGravity(Gravity.CENTER);
                        // Dismisses and starts a new game with true, matching the total-error
                        // dialog.
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                commonHandler.start(true);
                            }
                        });
                        okButton.setLayoutParams(DialogSettings.setOneDialogParams(displayMetrics));

                        ObbevelActivity obbevelBaseActivity = (ObbevelActivity) dataProvider.getCommonHandler();
                        float fitTextSize = obbevelBaseActivity.getButtonTextSize(okButton);

                        obbevelBaseActivity.animateButton(okButton);
                        okButton.setTextSize(fitTextSize / 1.7f);

                        DialogsHandler.showDialogWithoutNovigation(dialog);
                    }
                }
            }, scoreService);

            submitThread.start();
        }
    }

    /**
     * Classic board, totals shown, no menu banners.
     */
    public void showHighScoreDialog() {
        showHighScoreDialog("classic", true, false);
    }

    /**
     * Classic board with totals; menu banners only if asked.
     */
    public void showHighScoreDialog(boolean showMenuBanner) {
        showHighScoreDialog("classic", true, showMenuBanner);
    }

    /**
     * Derives the third flag from the global markers. It is true when the best score, and also the
     * total when totals are shown, are already submitted (not -1); the four-argument form then
     * shows only a close button. Example: best marker 300, total marker -1, totals on gives false,
     * so a send button is offered.
     */
    public void showHighScoreDialog(String leaderBoardId, boolean showTotalScores, boolean showMenuBanner) {
        if (saves.getGlobalSavedScore() != -1 && (!showTotalScores || saves.getGlobalSavedTOTALScore() != -1)) {
            showHighScoreDialog(leaderBoardId, showTotalScores, true, showMenuBanner);
        } else {
            showHighScoreDialog(leaderBoardId, showTotalScores, false, showMenuBanner);
        }
    }

    /**
     * Shows the best score, both totals and, when positive, the world rank in a two-column table
     * sized from the screen width. The layout sizes differ depending on whether the rank row
     * exists. When the third flag is false and a marker is still -1, a send button reopens
     * submitToGlobal; otherwise only the close button appears. The window opens fullscreen through
     * the show overload that also takes the ad handler.
     */
    public void showHighScoreDialog(final String leaderBoardId, final boolean showTotalScores, final boolean myScoreFailed, boolean showMenuBanner) {
        DataProvider dataProvider = DataProvider.getInstance();
        ICommonHandler commonHandler = dataProvider.getCommonHandler();
        final ObbevelActivity obbevelActivity = (ObbevelActivity) dataProvider.getCommonHandler();
        final Dialog dialog = new Dialog(commonHandler.getContext());
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Resources resources = dataProvider.getCommonHandler().getContext()
                .getResources();
        // Ranked from the classic best in saves, whichever board id was passed.
        int worldPosition = GlobalPositionServiceOptimal.getWorldPosition(saves.getSavedScore());
        boolean showWorldRank = worldPosition > 0;

        displayMetrics = new DisplayMetrics();
        ((Activity) commonHandler.getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        final Button allButtons[] = new Button[2];

        final int width = displayMetrics.widthPixels;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.showhighscores);

        // Any views in adLayout are cleared; banners go into scroll_linear instead.
        RelativeLayout adLayout = (RelativeLayout) dialog.findViewById(R.id.adLayout);
        adLayout.removeAllViews();

        AutoResizeTextViewNew text = (AutoResizeTextViewNew) dialog
                .findViewById(R.id.highscores_title);
        text.setTextSize(200);

        text.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        text.setPadding(width / 15, width / 50, width / 15, width / 40);
        text.setGravity(Gravity.LEFT);

        // Labels and values are parallel lists read by the same index. Each label is formatted
        // with a blank, so its number appears only in the value column.
        ArrayList<String> priorities = new ArrayList<>();
        priorities.add(String.format(resources.getString(R.string.best_result), " "));
        priorities.add(String.format(commonHandler.getContext().getResources()
                .getString(R.string.total_score_all), " "));
        priorities.add(String.format(commonHandler.getContext().getResources()
                .getString(R.string.total_score_game), " "));

        ArrayList<String> scores = new ArrayList<>();
        scores.add(String.valueOf(saves.getSavedScore()));
        scores.add(String.valueOf(saves.getSavedTOTALScore()));
        scores.add(String.valueOf(saves.getSavedTOTALGames()));


        // Added only for a positive position, so the world_na fallback in the value is not
        // reached. Above 100 the label uses the top format with a blank, and the value is the raw
        // position.
        if (showWorldRank) {
            priorities.add(commonHandler.getContext().getResources().getString(R.string.worlds_rank) + " "
                    + (worldPosition > 100 ? String.format(commonHandler.getContext().getResources().getString(R.string.worlds_top_final), " ") : " "));
            scores.add(String.valueOf(worldPosition > 0 ? worldPosition : commonHandler.getContext().getResources().getString(R.string.world_na)));
        }

        ArrayList<TextView> allTextViews = new ArrayList<>();

        TableLayout layout = (TableLayout) dialog.findViewById(R.id.bestResult);
        // One row per label: a right-aligned label cell and a left-aligned value cell, both
        // single-line black text in the dialog font.
        for (int i = 0; i < priorities.size(); ++i) {
            TableRow tr = new TableRow(dataProvider.getCommonHandler().getContext());
            TextView priorityTextView = new TextView(dataProvider.getCommonHandler().getContext());
            priorityTextView.setTypeface(dataProvider.getCommonHandler().getDialogFont());
            priorityTextView.setSingleLine(true);
            priorityTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            priorityTextView.setShadowLayer(0, 0, 0, 0);
            priorityTextView.setTextColor(Color.BLACK);
            priorityTextView.setText(priorities.get(i));
            TextView scoreTextView = new TextView(dataProvider.getCommonHandler().getContext());
            scoreTextView.setTypeface(dataProvider.getCommonHandler().getDialogFont());
            scoreTextView.setShadowLayer(0, 0, 0, 0);
            scoreTextView.setTextColor(Color.BLACK);
            scoreTextView.setSingleLine(true);
            scoreTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            scoreTextView.setText(scores.get(i));

            allTextViews.add(priorityTextView);
            allTextViews.add(scoreTextView);

            if (showWorldRank) {
                // width/18 is integer division, 60 at width 1080. It is used only until the shared
                // fitted size below replaces it.
                float textSize = width / 18;
                priorityTextView.setTextSize(textSize);
                scoreTextView.setTextSize(textSize);

                // Cells split the usable width 2:1. At width 1080, (975-120)/3 = 285, so labels
                // get 570 and values 285, and each row is (int)(135*1.15) = 155 high. Both
                // branches size cells the same way.
                int rowWidth = (int) (((width * 11 / 14) * 1.15f) - width / 9) / 3;

                tr.addView(priorityTextView, rowWidth * 2, (int) (width / 8 * 1.15f));
                tr.addView(scoreTextView, rowWidth, (int) (width / 8 * 1.15f));
            } else {
                float textSize = width / 18;
                priorityTextView.setTextSize(textSize);
                scoreTextView.setTextSize(textSize);

                int rowWidth = (int) (((width * 11 / 14) * 1.15f) - width / 9) / 3;

                tr.addView(priorityTextView, rowWidth * 2, (int) (width / 8 * 1.15f));
                tr.addView(scoreTextView, rowWidth, (int) (width / 8 * 1.15f));
            }

            layout.addView(tr, LayoutParams.MATCH_PARENT, (int) (width / 8 * 1.15f));
        }

        int biggestStr = 0;
        int biggestText = 0;
        // The longest of all labels and values chooses the fitted size, which is then applied to
        // every cell in pixels.
        for (int i = 0; i < allTextViews.size(); ++i) {
            if (allTextViews.get(i).getText().length() > biggestStr) {
                biggestStr = allTextViews.get(i).getText().length();
                biggestText = i;
            }
        }

        float fitTextSize = obbevelActivity.getFitTextSize(allTextViews.get(biggestText));

        for (TextView tw : allTextViews) {
            tw.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextSize);
        }

        if (showWorldRank) {

            // With the rank row: content 975 by 1214 at width 1080, and a table box 855 wide and
            // (int)(635.3*1.15) = 730 high.
            int dialogWidth = (int) ((width * 11 / 14) * 1.15f);
            int dialogHeight = (int) (width * 8.8 / 9. * 1.15f);
            LayoutParams tr2Lp = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);

            LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
            if (commonHandler.getAdHandler().getBanners() != null && commonHandler.getAdHandler().getBanners().size() > 0) {
                if (showMenuBanner) {
                    int heightParam = (int) (width * 8.8 / 36. * 1.15f);
                    // Pushes the content down by one banner row per banner, for example 606 for
                    // two banners at width 1080.
                    tr2Lp.setMargins(0, commonHandler.getAdHandler().getBanners().size() * heightParam, 0, 0);

                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });

                    dialog.getWindow().setLayout(dialogWidth,
                            LayoutParams.MATCH_PARENT);

                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                            dialogWidth, heightParam);

                    for (int i = 0; i < commonHandler.getAdHandler().getBanners().size(); ++i) {
                        if (commonHandler.getAdHandler().getBanners().get(i).getParent() != null)
                            ((ViewGroup) commonHandler.getAdHandler().getBanners().get(i).getParent())
                                    .removeView(commonHandler.getAdHandler().getBanners().get(i));
                        linearLayout.addView(commonHandler.getAdHandler().getBanners().get(i), p);
                    }
                } else {
                    dialog.getWindow().setLayout(dialogWidth, dialogHeight);
                }
            } else {
                dialog.getWindow().setLayout(dialogWidth, dialogHeight);
            }

            tr2Lp.gravity = Gravity.CENTER;

            dialog.getWindow().findViewById(R.id.highscores).setLayoutParams(tr2Lp);

            LayoutParams trLp = new LinearLayout.LayoutParams(
                    dialogWidth, (int) (width / 8 * 1.15f));
            text.setLayoutParams(trLp);

            LayoutParams sglp = new LinearLayout.LayoutParams(
                    dialogWidth - width / 9, (int) ((double) width / 1.7 * 1.15f));
            sglp.gravity = Gravity.CENTER;
            sglp.setMargins(0, width / 20, 0, 0);
            layout.setLayoutParams(sglp);
        } else {
            // Without the rank row: the content box is 1080*8/9 = 960 high, the fixed window is
            // 1104, and the table is (int)(730.6/1.5) = 487 high at width 1080.
            LayoutParams tr2Lp = new LinearLayout.LayoutParams(
                    (int) ((width * 11 / 14) * 1.15f), width * 8 / 9);

            LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
            if (commonHandler.getAdHandler().getBanners() != null && commonHandler.getAdHandler().getBanners().size() > 0) {
                if (showMenuBanner) {
                    int heightParam = (int) (width * 8.8 / 36. * 1.15f);
                    tr2Lp.setMargins(0, commonHandler.getAdHandler().getBanners().size() * heightParam, 0, 0);

                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });

                    dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f),
                            LayoutParams.MATCH_PARENT);

                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                            (int) ((width * 11 / 14) * 1.15f), heightParam);

                    for (int i = 0; i < commonHandler.getAdHandler().getBanners().size(); ++i) {
                        if (commonHandler.getAdHandler().getBanners().get(i).getParent() != null)
                            ((ViewGroup) commonHandler.getAdHandler().getBanners().get(i).getParent())
                                    .removeView(commonHandler.getAdHandler().getBanners().get(i));
                        linearLayout.addView(commonHandler.getAdHandler().getBanners().get(i), p);
                    }

                } else {
                    dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f), (int) ((width * 8 / 9) * 1.15f));
                }
            } else {
                dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f), (int) ((width * 8 / 9) * 1.15f));
            }

            tr2Lp.gravity = Gravity.CENTER;

            dialog.getWindow().findViewById(R.id.highscores).setLayoutParams(tr2Lp);

            LayoutParams trLp = new LinearLayout.LayoutParams(
                    (int) ((width * 11 / 14) * 1.07), (int) (width / 8 * 1.15f));
            text.setLayoutParams(trLp);
            // Set after the params are attached; the shared object and the not-yet-laid-out dialog
            // let the gravity apply.
            trLp.gravity = Gravity.CENTER;
            text.setBackgroundResource(R.drawable.bg_header_menu1x);

            LayoutParams sflp = new LinearLayout.LayoutParams(
                    (int) ((width * 11 / 14) * 1.15f) - width / 9, (int) (width / 1.7 * 1.15f / 1.5));
            sflp.gravity = Gravity.CENTER;
            sflp.setMargins(0, width / 20, 0, 0);
            layout.setLayoutParams(sflp);
        }

        Button okButton = (Button) dialog.findViewById(R.id.highscores_ok);
        okButton.setBackgroundDrawable(commonHandler.getContext().getResources()
                .getDrawable(R.drawable.b_menu_fill2));
        okButton.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        okButton.setGravity(Gravity.CENTER);
        allButtons[0] = okButton;
        // Close only cancels the dialog and changes no marker.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Close only when the caller reports both submissions done, or when the markers already
        // show them done. A send button appears only if the flag is false and a marker is still
        // -1.
        if (!myScoreFailed) {
            if (saves.getGlobalSavedScore() != -1 && (!showTotalScores || saves.getGlobalSavedTOTALScore() != -1)) {
                okButton.setLayoutParams(DialogSettings.setOneDialogParams(displayMetrics));
                float fitTextSize2 = obbevelActivity.getButtonTextSize(okButton);
                obbevelActivity.animateButton(okButton);
                okButton.setTextSize(fitTextSize2 / 1.5f);
            } else {
                // Passes the tablet flag only while a menu ad is loaded, and false otherwise.
                if (adHandler.isObbevelMenuAdLoaded())
                    DialogSettings.setDialogParams(displayMetrics, adHandler.isTablet());
                else
                    DialogSettings.setDialogParams(displayMetrics, false);


                Button sendButton = (Button) dialog
                        .findViewById(R.id.highscores_send);
                sendButton
                        .setBackgroundDrawable(commonHandler.getContext().getResources()
                                .getDrawable(R.drawable.b_menu_fill2));
                sendButton.setTypeface(dataProvider.getCommonHandler().getDialogFont());

                allButtons[1] = sendButton;
                sendButton.setGravity(Gravity.CENTER);

                // Reopens name entry with the saved best and addon. onlyTotal is true when the
                // best is already submitted, so only the totals are sent again.
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        submitToGlobal(saves.getSavedScore(), leaderBoardId, saves
                                .getSavedAddon(), showTotalScores, saves.getGlobalSavedScore() != -1, showMenuBanner);
                    }
                });
                sendButton.setLayoutParams(DialogSettings.setOneDialogParamsMenuRight(displayMetrics));
                okButton.setLayoutParams(DialogSettings.setOneDialogParamsMenuLeft(displayMetrics));

                int biggestButtonStr = 0;
                int biggestButton = 0;
                for (int i = 0; i < 2; ++i) {
                    if (allButtons[i].getText().length() > biggestButtonStr) {
                        biggestButtonStr = allButtons[i].getText().length();
                        biggestButton = i;
                    }
                }
                // Both buttons share the size fitted to the longer label, undivided here, unlike
                // the single-button cases, which divide by 1.5.
                float buttonTextSize = obbevelActivity.getButtonTextSize(allButtons[biggestButton]);

                obbevelActivity.animateButton(okButton);
                obbevelActivity.animateButton(sendButton);
                // Top padding of width/480 for both buttons, 2 pixels at width 1080.
                int padding = width / 480;
                sendButton.setPadding(0, padding, 0, 0);
                okButton.setPadding(0, padding, 0, 0);
                okButton.setTextSize(buttonTextSize);
                sendButton.setTextSize(buttonTextSize);
            }
        } else {
            okButton.setLayoutParams(DialogSettings.setOneDialogParams(displayMetrics));
            float fitTextSize2 = obbevelActivity.getButtonTextSize(okButton);
            obbevelActivity.animateButton(okButton);
            okButton.setTextSize(fitTextSize2 / 1.5f);
        }

        // The only dialog in this class shown through the overload that also takes the ad handler.
        DialogsHandler.showDialogWithoutNavigation(dialog, adHandler);
    }

    /**
     * Starts with a blank line so the total sits apart from the text before it when finishGame
     * appends it.
     */
    private String getTotalStringAll() {
        DataProvider dataProvider = DataProvider.getInstance();
        return "\n\n" + String.format(dataProvider.getCommonHandler().getContext().getResources()
                .getString(R.string.total_score_all), saves.getSavedTOTALScore());
    }

    /**
     * Same format as the total line above, but filled with the saved game count.
     */
    private String getTotalStringGame() {
        DataProvider dataProvider = DataProvider.getInstance();
        return "\n\n" + String.format(dataProvider.getCommonHandler().getContext().getResources()
                .getString(R.string.total_score_game), saves.getSavedTOTALGames());
    }

    /**
     * Settings without menu banners.
     */
    public void showSettingsDialog(final ObbevelBaseActivity activity) {
        showSettingsDialog(activity, false);
    }

    /**
     * Builds the settings dialog. Vibration, music and sound rows always appear; statistics, video
     * offer, push and hint rows appear when the common handler supports them. Each checkbox starts
     * from saves and writes back through its listener, and music and sound also switch their
     * managers at once. Buttons open the consent form, a store page, or close. Label sizes are
     * fitted to the longest visible label through getTextSize.
     */
    public void showSettingsDialog(final ObbevelBaseActivity activity, boolean showMenuBanner) {
        final DataProvider dataProvider = DataProvider.getInstance();
        ICommonHandler commonHandler = dataProvider.getCommonHandler();
        final Dialog dialog = new Dialog(commonHandler.getContext());
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        displayMetrics = new DisplayMetrics();
        ((Activity) commonHandler.getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        final int width = displayMetrics.widthPixels;
        // Any optional row makes the content taller. At width 1080 the box is 975 by
        // (int)(1350*1.15) = 1552 instead of 975 by 960, and the area holding the buttons is 1150
        // instead of 579.
        boolean needPaddingOffset = false;

        boolean videoOfferSupported = dataProvider.getCommonHandler().isVideoOfferSupported();
        boolean pushSupported = dataProvider.getCommonHandler().isRecordPushSupported();
        boolean hintSupported = dataProvider.getCommonHandler().isHintSupported();
        boolean statsSupported = dataProvider.getCommonHandler().isPopupWithStatisticsSupported();
        if (videoOfferSupported || pushSupported || hintSupported || statsSupported)
            needPaddingOffset = true;

        // Ten label slots. The first three hold the fixed rows, and optional rows are appended
        // after them using counter. The three notice views are sized separately.
        final TextView[] textViews = new TextView[10];
        final TextView[] textviewsNotif = new TextView[3];

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.settings);

        LinearLayout.LayoutParams offsetLayout;

        if (!needPaddingOffset) {
            offsetLayout = new LinearLayout.LayoutParams(
                    (int) ((width * 11 / 14) * 1.15f), width * 8 / 9);

            dialog.findViewById(R.id.linearLayout2).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (width / 1.1 * 1.15f / 1.95)));
        } else {
            offsetLayout = new LinearLayout.LayoutParams(
                    (int) ((width * 11 / 14) * 1.15f), (int) ((width * 10 / 8) * 1.15f));
            dialog.findViewById(R.id.linearLayout2).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) ((width / 1.08) * 1.15f)));
        }

        final LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
        // Banner rows here are width*9.2/36*1.15 high, 317 at width 1080, a little taller than in
        // the score dialogs. Without banners, the window is 975 by 1552 whether or not optional
        // rows exist.
        if (adHandler.getBanners() != null && adHandler.getBanners().size() > 0 && showMenuBanner) {
            int heightParam = (int) (width * 9.2 / 36. * 1.15f);
            int height = commonHandler.getAdHandler().getBanners().size()
                    * heightParam;
            offsetLayout.setMargins(0, height, 0, 0);

            dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f),
                    LayoutParams.MATCH_PARENT);

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    (int) ((width * 11 / 14) * 1.15f), heightParam);

            for (int i = 0; i < adHandler.getBanners().size(); ++i) {
                if (adHandler.getBanners().get(i).getParent() != null)
                    ((ViewGroup) adHandler.getBanners().get(i).getParent())
                            .removeView(adHandler.getBanners().get(i));
                linearLayout.addView(adHandler.getBanners().get(i), p);
            }
        } else {
            dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f), (int) ((width * 10 / 8) * 1.15f));
        }

        offsetLayout.gravity = Gravity.CENTER;


        dialog.getWindow().findViewById(R.id.setting_layout).setLayoutParams(offsetLayout);


        AutoResizeTextViewNew titleTextView = (AutoResizeTextViewNew) dialog
                .findViewById(R.id.setting_title);
        titleTextView.setTextSize(200);

        titleTextView.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        titleTextView.setTextColor(Color.WHITE);

        LayoutParams slLp = new LinearLayout.LayoutParams(
                (int) (((width * 11 / 14)) * 1.07), (int) (width / 8 * 1.15f));
        titleTextView.setLayoutParams(slLp);
        slLp.gravity = Gravity.CENTER;
        titleTextView.setBackgroundResource(R.drawable.bg_header_menu1x);
        titleTextView.setPadding(width / 15, width / 50, width / 15, width / 40);
        titleTextView.setGravity(Gravity.LEFT);


        TextView vibroTextView = (TextView) dialog
                .findViewById(R.id.textView_vibro);
        textViews[0] = vibroTextView;
        vibroTextView.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        vibroTextView.setTextColor(Color.parseColor("#2e6fba"));
        vibroTextView.setTextSize(30);
        vibroTextView.setPadding(width / 20, 0, 0, 0);
        // Label rows start at (int)(1080/11.5) = 93 high. They grow to (int)(108*1.15) = 124 when
        // the system setting is on and the notice is hidden.
        LayoutParams vibroLlp = new LinearLayout.LayoutParams(
                (int) ((width * 8 / 13) * 1.15f), (int) (width / 11.5));

        vibroLlp.gravity = Gravity.TOP;
        vibroTextView.setLayoutParams(vibroLlp);

        TextView vibroNoticeView = (TextView) dialog
                .findViewById(R.id.textView_vibro_notice);
        vibroNoticeView.setTextColor(Color.parseColor("#f8a624"));

        vibroTextView.setGravity(Gravity.CENTER_VERTICAL);
        vibroNoticeView.setPadding(width / 20, 0, 0, 0);
        LayoutParams slnLp = new LinearLayout.LayoutParams(
                (int) ((width * 8 / 13) * 1.15f), width / 20);
        vibroNoticeView.setLayoutParams(slnLp);
        vibroNoticeView.setGravity(Gravity.CENTER_VERTICAL);
        textviewsNotif[0] = vibroNoticeView;

        CheckBox vibroCheckBox = (CheckBox) dialog
                .findViewById(R.id.checkBox_vibro);

        // Both checks set the same box, and the saves check runs last, so the box ends up showing
        // saves.canVibrate(). No listener is attached yet, so neither call writes to saves.
        if (VibroManager.getInstance().getVibroOn()) {
            vibroCheckBox.setChecked(true);
        } else {
            vibroCheckBox.setChecked(false);
        }

        if (saves.canVibrate()) {
            vibroCheckBox.setChecked(true);
        } else {
            vibroCheckBox.setChecked(false);
        }

        // The height is changed after the params were attached. The view holds the same object and
        // the dialog is not laid out yet, so the change applies, and it is also the height
        // getTextSize reads for this row.
        if (VibroManager.getInstance().getSystemVibroOn()) {
            vibroNoticeView.setVisibility(View.GONE);
            vibroLlp.height = (int) (width / 10 * 1.15f);
        } else {
            vibroNoticeView.setVisibility(View.VISIBLE);
        }

        // Vibration only changes the saved flag; no manager is called.
        vibroCheckBox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            saves.setVibrate(true);
                        } else {
                            saves.setVibrate(false);
                        }
                    }
                });

        TextView musicTextView = (TextView) dialog
                .findViewById(R.id.textView_music);

        textViews[1] = musicTextView;
        musicTextView.setGravity(Gravity.CENTER_VERTICAL);
        musicTextView.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        musicTextView.setTextColor(Color.parseColor("#2e6fba"));
        musicTextView.setTextSize(30);
        musicTextView.setPadding(width / 20, 0, 0, 0);
        LayoutParams musicLlp = new LinearLayout.LayoutParams(
                (int) ((width * 8 / 13) * 1.15f), (int) (width / 11.5));

        TextView musicNoticeView = (TextView) dialog
                .findViewById(R.id.textView_music_notice);
        LayoutParams musicNoticeLlp = new LinearLayout.LayoutParams(
                (int) ((width * 8 / 13) * 1.15f), width / 20);
        musicNoticeView.setLayoutParams(musicNoticeLlp);
        musicNoticeView.setTextColor(Color.parseColor("#f8a624"));
        musicNoticeView.setPadding(width / 20, 0, 0, 0);
        musicNoticeView.setGravity(Gravity.CENTER_VERTICAL);

        textviewsNotif[1] = musicNoticeView;

        musicLlp.gravity = Gravity.TOP;
        musicTextView.setLayoutParams(musicLlp);

        CheckBox musicCheckBox = (CheckBox) dialog
                .findViewById(R.id.checkBox_music);

        if (saves.getMusic()) {
            musicCheckBox.setChecked(true);
        } else {
            musicCheckBox.setChecked(false);
        }

        // A hidden notice gives the music row the taller height, the same rule as vibration.
        if (MusicManager.getInstance().getSystemsMusicOn()) {
            musicNoticeView.setVisibility(View.GONE);
            musicLlp.height = (int) (width / 10 * 1.15f);
        } else {
            musicNoticeView.setVisibility(View.VISIBLE);
        }

        // Music writes the saved flag and starts or stops playback at once.
        musicCheckBox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            saves.setMusic(true);
                            MusicManager.getInstance().play();
                        } else {
                            saves.setMusic(false);
                            MusicManager.getInstance().stop();
                        }
                    }
                });

        TextView soundTextView = (TextView) dialog
                .findViewById(R.id.textView_sound);
        textViews[2] = soundTextView;
        soundTextView.setGravity(Gravity.CENTER_VERTICAL);
        soundTextView.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        soundTextView.setTextColor(Color.parseColor("#2e6fba"));
        soundTextView.setTextSize(30);
        soundTextView.setPadding(width / 20, 0, 0, 0);
        LayoutParams soundLlp = new LinearLayout.LayoutParams(
                (int) ((width * 8 / 13) * 1.15f), (int) (width / 11.5));

        TextView soundNoticeView = (TextView) dialog
                .findViewById(R.id.textView_sound_notice);
        LayoutParams soundNoticeLlp = new LinearLayout.LayoutParams(
                (int) ((width * 8 / 13) * 1.15f), width / 20);
        soundNoticeView.setLayoutParams(soundNoticeLlp);
        soundNoticeView.setTextColor(Color.parseColor("#f8a624"));
        soundNoticeView.setPadding(width / 20, 0, 0, 0);
        soundNoticeView.setGravity(Gravity.CENTER_VERTICAL);
        textviewsNotif[2] = soundNoticeView;

        soundLlp.gravity = Gravity.TOP;
        soundTextView.setLayoutParams(soundLlp);

        CheckBox soundCheckBox = (CheckBox) dialog
                .findViewById(R.id.checkBox_sound);
        if (saves.getSound()) {
            soundCheckBox.setChecked(true);
        } else {
            soundCheckBox.setChecked(false);
        }

        if (SoundManager.getInstance().getSystemsSoundOn()) {
            soundNoticeView.setVisibility(View.GONE);
            soundLlp.height = (int) (width / 10 * 1.15f);
        } else {
            soundNoticeView.setVisibility(View.VISIBLE);
        }

        // Sound writes the saved flag and switches the sound manager at once.
        soundCheckBox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            saves.setSound(true);
                            SoundManager.getInstance().setSoundOnOff(true);
                        } else {
                            saves.setSound(false);
                            SoundManager.getInstance().setSoundOnOff(false);
                        }
                    }
                });


        TextView showStatsTextView = (TextView) dialog.findViewById(R.id.textView_stats);
        showStatsTextView.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        showStatsTextView.setTextColor(Color.parseColor("#2e6fba"));
        showStatsTextView.setTextSize(30);
        showStatsTextView.setPadding(width / 20, 0, 0, 0);
        // counter is the next free slot in textViews. Each supported optional row takes one in
        // this order: statistics, video offer, push, hint, so counter ends between 3 and 7.
        int counter = 3;
        if (statsSupported) {
            textViews[counter] = showStatsTextView;
            LayoutParams showStatsLlp = new LinearLayout.LayoutParams(
                    (int) ((width * 8 / 13) * 1.15f), (int) (width / 10 * 1.15f));
            showStatsLlp.gravity = Gravity.TOP;
            showStatsTextView.setLayoutParams(showStatsLlp);
            ++counter;
        } else {
            // An unsupported row hides its whole parent line, checkbox included. The checkbox
            // below is still initialised and given its listener.
            LinearLayout parent = (LinearLayout) showStatsTextView.getParent();
            parent.setVisibility(View.GONE);
        }

        CheckBox handCheckBox = (CheckBox) dialog
                .findViewById(R.id.checkBox_stats);

        if (saves.canShowPopup()) {
            handCheckBox.setChecked(true);
        } else {
            handCheckBox.setChecked(false);
        }

        handCheckBox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            // Both states are tracked as ShowAgain events, Yes or No, before the
                            // flag is saved.
                            EventTracker.getInstance().trackEvent("ShowAgain", "Yes", "", 0L);
                            saves.setShowPopup(true);
                        } else {
                            EventTracker.getInstance().trackEvent("ShowAgain", "No", "", 0L);
                            saves.setShowPopup(false);
                        }
                    }
                });


        TextView autoCheckTextView = (TextView) dialog.findViewById(R.id.textView_ads);
        autoCheckTextView.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        autoCheckTextView.setTextColor(Color.parseColor("#2e6fba"));
        autoCheckTextView.setTextSize(30);
        autoCheckTextView.setPadding(width / 20, 0, 0, 0);
        if (videoOfferSupported) {
            textViews[counter] = autoCheckTextView;
            ++counter;
            LayoutParams autoCheckLlp = new LinearLayout.LayoutParams(
                    (int) ((width * 8 / 13) * 1.15f), (int) (width / 10 * 1.15f));
            autoCheckLlp.gravity = Gravity.TOP;
            autoCheckTextView.setLayoutParams(autoCheckLlp);
        } else {
            LinearLayout parent = (LinearLayout) autoCheckTextView.getParent();
            parent.setVisibility(View.GONE);
        }

        CheckBox checkBox = (CheckBox) dialog
                .findViewById(R.id.checkBox_ads);

        if (saves.canVideoOffer()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        checkBox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            saves.setVideoOffer(true);
                        } else {
                            saves.setVideoOffer(false);
                        }
                    }
                });

        TextView pushTextView = (TextView) dialog.findViewById(R.id.textView_notif);
        pushTextView.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        pushTextView.setTextColor(Color.parseColor("#2e6fba"));
        pushTextView.setTextSize(30);
        pushTextView.setPadding(width / 20, 0, 0, 0);
        if (pushSupported) {
            textViews[counter] = pushTextView;
            ++counter;
            LayoutParams pushNotifLlp = new LinearLayout.LayoutParams(
                    (int) ((width * 8 / 13) * 1.15f), (int) (width / 10 * 1.15f));
            pushNotifLlp.gravity = Gravity.TOP;
            pushTextView.setLayoutParams(pushNotifLlp);
        } else {
            LinearLayout parent = (LinearLayout) pushTextView.getParent();
            parent.setVisibility(View.GONE);
        }

        checkBox = (CheckBox) dialog
                .findViewById(R.id.checkBox_notif);

        if (saves.canPushNotif()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        checkBox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            saves.setPushNotif(true);
                        } else {
                            saves.setPushNotif(false);
                        }
                    }
                });


        TextView smActiveTextView = (TextView) dialog.findViewById(R.id.textView_hint);
        smActiveTextView.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        smActiveTextView.setTextColor(Color.parseColor("#2e6fba"));
        smActiveTextView.setTextSize(30);
        smActiveTextView.setPadding(width / 20, 0, 0, 0);
        if (hintSupported) {
            textViews[counter] = smActiveTextView;
            ++counter;
            LayoutParams smActiveLlp = new LinearLayout.LayoutParams(
                    (int) ((width * 8 / 13) * 1.15f), (int) (width / 10 * 1.15f));
            smActiveLlp.gravity = Gravity.TOP;
            smActiveTextView.setLayoutParams(smActiveLlp);
        } else {
            LinearLayout parent = (LinearLayout) smActiveTextView.getParent();
            parent.setVisibility(View.GONE);
        }

        checkBox = (CheckBox) dialog
                .findViewById(R.id.checkBox_hint);

        if (saves.canShowHint()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        checkBox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            saves.setShowHint(true);
                        } else {
                            saves.setShowHint(false);
                        }
                    }
                });

        final Button safeButton = (Button) dialog
                .findViewById(R.id.settings_agreements);
        safeButton.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        safeButton.setPadding(width / 30, 0, width / 30, 0);
        safeButton.setGravity(Gravity.CENTER);
        // Reopens the consent flow for an existing user through the AppLovin CMP service, using
        // the game activity. The completion callback does nothing with its result.
        safeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLovinSdk.getInstance(dataProvider.getGameActivity()).getCmpService()
                        .showCmpForExistingUser(dataProvider.getGameActivity(), new AppLovinCmpService.OnCompletedListener() {
                    @Override
                    public void onCompleted(AppLovinCmpError error) {
                    }
                });
            }
        });
        // The consent button takes the centre slot, between More on the left and Close on the
        // right.
        safeButton.setLayoutParams(DialogSettings.setOneDialogParamsMenuCenter(displayMetrics));


        AppLovinSdk sdkInstance = AppLovinSdk.getInstance(dataProvider.getCommonHandler().getContext());

        // The consent button is only shown to GDPR users with the terms flow enabled
        if (!(sdkInstance.getConfiguration().getConsentFlowUserGeography() == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR
                && sdkInstance.getSettings().getTermsAndPrivacyPolicyFlowSettings().isEnabled()))
            safeButton.setVisibility(View.GONE);


        final Button moreButton = (Button) dialog
                .findViewById(R.id.settings_more);
        moreButton.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        moreButton.setPadding(width / 30, 0, width / 30, 0);
        moreButton.setGravity(Gravity.CENTER);
        // Cancels the settings, tracks the MoreGames menu event, and opens the store URI through a
        // VIEW intent started from the passed activity.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                EventTracker.getInstance().trackMenuEvent("MoreGames");
                Intent intent = new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                activity.startActivity(intent);
            }
        });
        moreButton.setLayoutParams(DialogSettings.setOneDialogParamsMenuLeft(displayMetrics));

        final Button closeButton = (Button) dialog
                .findViewById(R.id.setting_close);
        closeButton.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        closeButton.setPadding(width / 30, 0, width / 30, 0);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        closeButton.setLayoutParams(DialogSettings.setOneDialogParamsMenuRight(displayMetrics));

        ObbevelActivity obbevelActivity = (ObbevelActivity) dataProvider.getCommonHandler();
        // All three buttons use the size fitted to the More button alone.
        float fitTextSize = obbevelActivity.getButtonTextSize(moreButton);
        obbevelActivity.animateButton(closeButton);
        obbevelActivity.animateButton(moreButton);
        obbevelActivity.animateButton(safeButton);
        closeButton.setTextSize(fitTextSize);
        moreButton.setTextSize(fitTextSize);
        safeButton.setTextSize(fitTextSize);


        int biggestStr = 0;
        int biggestButton = 0;
        // Only the first counter slots are read, so hidden optional rows do not affect the size.
        // Every label, hidden or not, then gets 1.2 times the size fitted to the longest visible
        // one.
        for (int i = 0; i < counter; ++i) {
            if (textViews[i].getText().length() > biggestStr) {
                biggestStr = textViews[i].getText().length();
                biggestButton = i;
            }
            textViews[i].setShadowLayer(0, 0, 0, 0);
        }

        fitTextSize = getTextSize(textViews[biggestButton]);

        float realFitTextSize = fitTextSize * 1.2f;
        vibroTextView.setTextSize(realFitTextSize);
        soundTextView.setTextSize(realFitTextSize);
        autoCheckTextView.setTextSize(realFitTextSize);
        pushTextView.setTextSize(realFitTextSize);
        smActiveTextView.setTextSize(realFitTextSize);
        musicTextView.setTextSize(realFitTextSize);
        showStatsTextView.setTextSize(realFitTextSize);

        int biggestNotif = 0;
        int biggestNotifButton = 0;

        // All three notices take part whether or not they are visible. Their text gets 1.5 times
        // the size fitted to the longest one.
        for (int i = 0; i < textviewsNotif.length; ++i) {
            if (textviewsNotif[i].getText().length() > biggestNotif) {
                biggestNotif = textviewsNotif[i].getText().length();
                biggestNotifButton = i;
            }
            textviewsNotif[i].setShadowLayer(0, 0, 0, 0);
        }
        fitTextSize = getTextSize(textviewsNotif[biggestNotifButton]);

        realFitTextSize = fitTextSize * 1.5f;
        vibroNoticeView.setTextSize(realFitTextSize);
        soundNoticeView.setTextSize(realFitTextSize);
        musicNoticeView.setTextSize(realFitTextSize);

        // The game shows or hides its hint and video buttons as the dialog left the settings.
        dialog.setOnDismissListener(d -> obbevelActivity.updateHintsButton());
        DialogsHandler.showDialogWithoutNovigation(dialog);
    }

    /**
     * Finds the smallest whole text size whose measured bounds exceed a target box. The view needs
     * layout params already set. The target width is 80 percent of the width minus horizontal
     * padding, and the target height is a third of the height. Example: params 400 by 90 with 20
     * padding on each side give 288 by 30; sizes rise 1, 2, 3, and the first one taller than 30 or
     * wider than 288 is returned. The view is left at that size.
     */
    public static float getTextSize(TextView textView) {
        Rect bounds;

        int horizontalPaddings = textView.getPaddingLeft() + textView.getPaddingRight();
        int wantedTextWidth = (int) ((textView.getLayoutParams().width - horizontalPaddings) * 0.8);

        int wantedTextHeight = textView.getLayoutParams().height / 3;

        textView.setTextSize(0);
        int i = 0;
        // Both measurements start at 1. If the target width or height is below 1, the loop never
        // runs and 0 is returned without measuring.
        int textHeight = 1;
        int textWidth = 1;

        // Grow the text size until its bounds exceed the wanted height or width
        while (textHeight <= wantedTextHeight & textWidth <= wantedTextWidth) {
            i++;

            // setTextSize uses the scaled unit, while the bounds are measured in pixels on the
            // view's current paint.
            textView.setTextSize(i);
            TextPaint textPaint = textView.getPaint();

            bounds = new Rect();
            // The cast requires getText() to return a plain String; a styled text object would
            // throw ClassCastException here.
            textPaint.getTextBounds((String) textView.getText(), 0, textView.getText().length()
                    , bounds);

            textHeight = bounds.bottom - bounds.top;
            textWidth = bounds.right - bounds.left;
        }

        return i;
    }


    /**
     * Long-score counterpart of the five-argument submitToGlobal, with menu banners off.
     */
    public void submitToGlobalLong(final long score, final String leaderBoardId, final String addon, final boolean showTotalScores, final boolean onlyTotal) {
        submitToGlobalLong(score, leaderBoardId, addon, showTotalScores, onlyTotal, false);
    }

    /**
     * Same name-entry dialog as submitToGlobal, sized the same way, but the score is a long,
     * submission goes through submitRecordLong, and Cancel writes the long marker -1L.
     */
    public void submitToGlobalLong(final long score, final String leaderBoardId, final String addon, final boolean showTotalScores, final boolean onlyTotal, boolean showAfterSubmitMenuBanner) {
        try {
            final DataProvider dataProvider = DataProvider.getInstance();
            final ICommonHandler commonHandler = dataProvider.getCommonHandler();
            final Dialog dialog = new Dialog(commonHandler.getContext());
            displayMetrics = new DisplayMetrics();
            ((Activity) commonHandler.getContext()).getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);
            final int width = displayMetrics.widthPixels;

            final Button allButtons[] = new Button[2];

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.submit_score);

            AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog
                    .findViewById(R.id.submit_score_title);

            title.setTextSize(200);

            title.setTypeface(dataProvider.getCommonHandler().getDialogFont());

            title.setPadding(width / 15, width / 50, width / 15, width / 40);

            AutoResizeTextViewNew nameView = (AutoResizeTextViewNew) dialog
                    .findViewById(R.id.submit_score_name);
            nameView.setTextColor(Color.parseColor("#2b3945"));

            nameView.setShadowLayer(0, 0, 0, 0);

            nameView.setTypeface(dataProvider.getCommonHandler().getDialogFont());

            nameView.setPadding(width / 8, 0, width / 8, 0);

            final EditText edit = (EditText) dialog
                    .findViewById(R.id.submit_score_edit);

            edit.setText(saves.getSavedNameForScore());
            edit.setBackgroundResource(R.drawable.edittext_border);
            edit.setSingleLine(true);

            // Only the down event of the Enter key submits; other keys return false and keep
            // normal editing.
            OnKeyListener keyListener = new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean result = false;

                    if ((event.getAction() == KeyEvent.ACTION_DOWN)
                            && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        dialog.dismiss();

                        saves.setSavedNameForScore(edit.getText().toString());
                        submitRecordLong(edit.getText().toString(), score, leaderBoardId, addon, showTotalScores, onlyTotal, showAfterSubmitMenuBanner);
                        result = true;
                    }

                    return result;
                }
            };

            edit.setOnKeyListener(keyListener);

            LayoutParams tr2Lp = new LinearLayout.LayoutParams(
                    (int) ((width * 11 / 14) * 1.15f), width * 8 / 11);

            LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
            // Same banner placement and fixed sizes as the int name dialog, 975 by 1214 at width
            // 1080 without banners.
            if (commonHandler.getAdHandler().getBanners() != null && commonHandler.getAdHandler().getBanners().size() > 0) {
                if (showAfterSubmitMenuBanner) {
                    int heightParam = (int) (width * 8.8 / 36. * 1.15f);
                    tr2Lp.setMargins(0, commonHandler.getAdHandler().getBanners().size() * heightParam, 0, 0);


                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });

                    dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f),
                            LayoutParams.MATCH_PARENT);

                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                            (int) ((width * 11 / 14) * 1.15f), heightParam);

                    for (int i = 0; i < commonHandler.getAdHandler().getBanners().size(); ++i) {
                        if (commonHandler.getAdHandler().getBanners().get(i).getParent() != null)
                            ((ViewGroup) commonHandler.getAdHandler().getBanners().get(i).getParent())
                                    .removeView(commonHandler.getAdHandler().getBanners().get(i));
                        linearLayout.addView(commonHandler.getAdHandler().getBanners().get(i), p);
                    }
                } else {
                    dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f), (int) (width * 8.8 / 9. * 1.15f));
                }
            } else {
                dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f), (int) (width * 8.8 / 9. * 1.15f));
            }

            tr2Lp.gravity = Gravity.CENTER;

            dialog.getWindow().findViewById(R.id.submit_score).setLayoutParams(tr2Lp);

            LayoutParams trLp = new LinearLayout.LayoutParams(
                    (int) ((width * 11 / 14) * 1.07), (int) (width / 8 * 1.15f));
            title.setLayoutParams(trLp);
            trLp.gravity = Gravity.CENTER;
            title.setBackgroundResource(R.drawable.bg_header_menu1x);
            nameView.setTextSize(width / 20);

            LayoutParams sglp = new LinearLayout.LayoutParams(
                    (int) ((width * 11 / 15) * 1.15f), (int) (width / 6 * 1.15f / 2.0f));
            sglp.gravity = Gravity.CENTER_HORIZONTAL;

            nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            nameView.setLayoutParams(sglp);
            sglp.topMargin = width / 14;

            LayoutParams edlp = new LinearLayout.LayoutParams(
                    (int) ((width * 11 / 18) * 1.15f), (int) (width / 7 * 1.15f / 1.5));
            edlp.gravity = Gravity.CENTER;
            edit.setTextSize(width / 40);
            edit.setGravity(Gravity.BOTTOM);
            edit.setLayoutParams(edlp);

            dialog.findViewById(R.id.linearLayout2).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (width / 1.6 * 1.15f / 2.0)));

            Button ok = (Button) dialog
                    .findViewById(R.id.submit_score_ok);
            ok.setTypeface(dataProvider.getCommonHandler().getDialogFont());
            ok.setGravity(Gravity.CENTER);
            allButtons[0] = ok;
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    saves.setSavedNameForScore(edit.getText().toString());
                    submitRecordLong(edit.getText().toString(), score, leaderBoardId, addon, showTotalScores, onlyTotal, showAfterSubmitMenuBanner);
                }
            });

            Button cancel = (Button) dialog.findViewById(R.id.submit_score_cancel);
            cancel.setTypeface(dataProvider.getCommonHandler().getDialogFont());
            cancel.setGravity(Gravity.CENTER);
            allButtons[1] = cancel;
            // Marks only the long best score as unsubmitted; the long total marker is untouched.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saves.setGlobalSavedScoreLong(-1L);
                    dialog.dismiss();
                }
            });

            DialogSettings.setDialogParams(displayMetrics, false);
            ok.setLayoutParams(DialogSettings.setOneDialogParamsMenuRight(displayMetrics));
            cancel.setLayoutParams(DialogSettings.setOneDialogParamsMenuLeft(displayMetrics));

            // Shares one size, fitted to the longer label and divided by 1.7, across both buttons.
            int biggestStr = 0;
            int biggestButton = 0;
            for (int i = 0; i < 2; ++i) {
                if (allButtons[i].getText().length() > biggestStr) {
                    biggestStr = allButtons[i].getText().length();
                    biggestButton = i;
                }
                allButtons[i].setShadowLayer(3, -1, 2, Color.BLACK);
            }

            ObbevelActivity obbevelBaseActivity = (ObbevelActivity) dataProvider.getCommonHandler();
            float fitTextSize = obbevelBaseActivity.getButtonTextSize(allButtons[biggestButton]);
            fitTextSize = fitTextSize / 1.7f;

            ok.setTextSize(fitTextSize);
            obbevelBaseActivity.animateButton(ok);
            obbevelBaseActivity.animateButton(cancel);
            cancel.setTextSize(fitTextSize);
            dialog.setCancelable(false);
            DialogsHandler.showDialogWithoutNovigation(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Long-score copy of submitRecord. The board score and the saved total use the long accessors
     * and the long global markers, while the game count is still sent as text. Progress, threads
     * and error dialogs follow the same rules.
     */
    public void submitRecordLong(String name, final long score, final String boardId, String betaToken, boolean submitTotal, final boolean totalOnly, boolean showAfterSubmitDialogWithMenuBanner) {

        final DataProvider dataProvider = DataProvider.getInstance();
        final ICommonHandler commonHandler = dataProvider.getCommonHandler();

        final ProgressDialog progress = ProgressDialog
                .show(commonHandler.getContext(),
                        "",
                        commonHandler.getContext().getResources()
                                .getString(R.string.wait_for_service_reply),
                        true);

        ScoreService scoreService = new ScoreService(dataProvider.getGameName(), boardId,
                saves.getDeviceId(), name, score, betaToken);

        // Sends the long saved total, with the game count as text in the last field.
        ScoreService scoreService1 = new ScoreService(dataProvider.getGameName(), "total", saves
                .getDeviceId(), name, saves.getSavedTOTALScoreLong(), "" + saves.getSavedTOTALGames());

        if (submitTotal) {
            ScoreSubmitThread scoreSubmit = new ScoreSubmitThread(
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                            if (totalOnly) {
                                progress.dismiss();
                            }

                            // An arg1 of 1 is success. The long total becomes the global total
                            // marker, and records open only for a totals-only request.
                            if (msg.arg1 == 1) {
                                saves.setGlobalSavedTOTALScoreLong(saves.getSavedTOTALScoreLong());
                                if (totalOnly) {
                                    commonHandler.showRecords("total",
                                            true, showAfterSubmitDialogWithMenuBanner);
                                }
                            } else {
                                // Failure resets the long total marker to -1L; the error dialog
                                // appears only when totals were the whole request.
                                saves.setGlobalSavedTOTALScoreLong(-1L);
                                if (totalOnly) {
                                    final Dialog dialog = new Dialog(commonHandler.getContext());

                                    displayMetrics = new DisplayMetrics();
                                    ((Activity) commonHandler.getContext()).getWindowManager()
                                            .getDefaultDisplay()
                                            .getMetrics(displayMetrics);
                                    final int width = displayMetrics.widthPixels;

                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


                                    dialog.setContentView(R.layout.connecterror);

                                    AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog
                                            .findViewById(R.id.error_title);

                                    title.setTextSize(200);

                                    title.setTypeface(dataProvider.getCommonHandler().getDialogFont());

                                    title.setLayoutParams(new LinearLayout.LayoutParams(
                                            (int) ((width * 11 / 14) * 1.15f),
                                            (int) (width / 8 * 1.15f)));

                                    title.setPadding(width / 15, width / 50, width / 15, width / 40);
                                    title.setGravity(Gravity.LEFT);

                                    AutoResizeTextViewNew text = (AutoResizeTextViewNew) dialog
                                            .findViewById(R.id.error_text);

                                    text.setTextSize(width / 15);

                                    text.setTypeface(dataProvider.getCommonHandler().getDialogFont());

                                    LayoutParams tr2Lp = new LinearLayout.LayoutParams(
                                            (int) ((width * 10 / 13) * 1.15f),
                                            (int) (((double) width / 1.6) * 1.15f));

                                    text.setPadding(width / 25, 0, width / 25, 0);
                                    text.setLayoutParams(tr2Lp);

                                    text.setGravity(Gravity.CENTER);
                                    text.setShadowLayer(0, 0, 0, 0);

                                    LayoutParams sflp = new LinearLayout.LayoutParams(
                                            (int) ((width * 11 / 14) * 1.15f), width * 8 / 11);
                                    sflp.gravity = Gravity.CENTER;

                                    final LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
                                    // Same banner handling as the int error dialog, with one
                                    // 303-pixel row per banner at width 1080.
                                    if (commonHandler.getAdHandler().getBanners() != null && commonHandler.getAdHandler().getBanners().size() > 0) {
                                        if (showAfterSubmitDialogWithMenuBanner) {
                                            int heightParam = (int) (width * 8.8 / 36. * 1.15f);
                                            int height = commonHandler.getAdHandler().getBanners().size()
                                                    * heightParam;
                                            sflp.setMargins(0, height, 0, 0);

                                            linearLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.cancel();
                                                }
                                            });

                                            dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f),
                                                    LayoutParams.MATCH_PARENT);

                                            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                                    (int) ((width * 11 / 14) * 1.15f), heightParam);

                                            for (int i = 0; i < commonHandler.getAdHandler().getBanners().size(); ++i) {
                                                if (commonHandler.getAdHandler().getBanners().get(i).getParent() != null)
                                                    ((ViewGroup) commonHandler.getAdHandler().getBanners().get(i).getParent())
                                                            .removeView(commonHandler.getAdHandler().getBanners().get(i));
                                                linearLayout.addView(commonHandler.getAdHandler().getBanners().get(i), p);
                                            }
                                        } else {
                                            dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f), (int) (width * 8.8 / 9. * 1.15f));
                                        }
                                    } else {
                                        dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f), (int) (width * 8.8 / 9. * 1.15f));
                                    }
                                    sflp.gravity = Gravity.CENTER;

                                    dialog.getWindow().findViewById(R.id.connect_error).setLayoutParams(sflp);

                                    LayoutParams trLp = new LinearLayout.LayoutParams(
                                            (int) ((width * 11 / 14) * 1.07), (int) (width / 8 * 1.15f));
                                    title.setLayoutParams(trLp);
                                    trLp.gravity = Gravity.CENTER;
                                    title.setBackgroundResource(R.drawable.bg_header_menu1x);
                                    text.setTextSize(width / 20);

                                    LayoutParams sglp = new LinearLayout.LayoutParams(
                                            (int) ((width * 10 / 16) * 1.15f), (int) (((double) width / 1.6) * 1.15f / 2.0));
                                    sglp.gravity = Gravity.CENTER;

                                    text.setLayoutParams(sglp);

                                    Button okButton = (Button) dialog
                                            .findViewById(R.id.error_close);
                                    okButton.setTypeface(dataProvider.getCommonHandler().getDialogFont());
                                    okButton.setGravity(Gravity.CENTER);
                                    okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            commonHandler.start(true);
                                        }
                                    });

                                    okButton.setLayoutParams(DialogSettings
                                            .setOneDialogParams(displayMetrics));

                                    ObbevelActivity obbevelBaseActivity = (ObbevelActivity) dataProvider.getCommonHandler();
                                    float fitTextSize = obbevelBaseActivity.getButtonTextSize(okButton);

                                    obbevelBaseActivity.animateButton(okButton);
                                    okButton.setTextSize(fitTextSize / 1.7f);

                                    DialogsHandler.showDialogWithoutNovigation(dialog);
                                }
                            }

                        }

                    }, scoreService1);

            scoreSubmit.start();
        }
        // Runs unless totalOnly is set. This handler then owns the progress dialog.
        if (!totalOnly) {
            ScoreSubmitThread submitThread = new ScoreSubmitThread(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    progress.dismiss();

                    // Success stores the long score as the global marker and opens that board's
                    // records.
                    if (msg.arg1 == 1) {
                        saves.setGlobalSavedScoreLong(score);
                        commonHandler.showRecords(boardId,
                                true, showAfterSubmitDialogWithMenuBanner);
                    } else {
                        // -1L marks the long best as unsubmitted, and the connection-error dialog
                        // follows.
                        saves.setGlobalSavedScoreLong(-1L);

                        displayMetrics = new DisplayMetrics();
                        ((Activity) commonHandler.getContext()).getWindowManager()
                                .getDefaultDisplay()
                                .getMetrics(displayMetrics);
                        final int width = displayMetrics.widthPixels;

                        final Dialog dialog = new Dialog(commonHandler.getContext());

                        displayMetrics = new DisplayMetrics();
                        ((Activity) commonHandler.getContext()).getWindowManager()
                                .getDefaultDisplay()
                                .getMetrics(displayMetrics);

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        dialog.setContentView(R.layout.connecterror);

                        AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog
                                .findViewById(R.id.error_title);

                        title.setTextSize(200);

                        title.setTypeface(dataProvider.getCommonHandler().getDialogFont());

                        title.setLayoutParams(new LinearLayout.LayoutParams(
                                (int) ((width * 11 / 14) * 1.15f),
                                (int) (width / 8 * 1.15f)));

                        title.setPadding(width / 15, width / 50, width / 15, width / 40);
                        title.setGravity(Gravity.LEFT);

                        AutoResizeTextViewNew text = (AutoResizeTextViewNew) dialog
                                .findViewById(R.id.error_text);

                        text.setTextSize(width / 15);

                        text.setTypeface(dataProvider.getCommonHandler().getDialogFont());

                        LayoutParams tr2Lp = new LinearLayout.LayoutParams(
                                (int) ((width * 10 / 16) * 1.15f),
                                (int) (((double) width / 1.6) * 1.15f));
                        tr2Lp.gravity = Gravity.CENTER;

                        text.setPadding(width / 25, 0, width / 25, 0);
                        text.setLayoutParams(tr2Lp);

                        text.setGravity(Gravity.CENTER);
                        text.setShadowLayer(0, 0, 0, 0);

                        LayoutParams sflp = new LinearLayout.LayoutParams(
                                (int) ((width * 11 / 14) * 1.15f), width * 8 / 11);
                        sflp.gravity = Gravity.CENTER;

                        final LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
                        // Banner placement as in submitRecord's board error dialog.
                        if (commonHandler.getAdHandler().getBanners() != null && commonHandler.getAdHandler().getBanners().size() > 0) {
                            if (showAfterSubmitDialogWithMenuBanner) {
                                int heightParam = (int) (width * 8.8 / 36. * 1.15f);
                                int height = commonHandler.getAdHandler().getBanners().size()
                                        * heightParam;
                                sflp.setMargins(0, height, 0, 0);

                                linearLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });

                                dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f),
                                        LayoutParams.MATCH_PARENT);

                                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                        (int) ((width * 11 / 14) * 1.15f), heightParam);

                                for (int i = 0; i < commonHandler.getAdHandler().getBanners().size(); ++i) {
                                    if (commonHandler.getAdHandler().getBanners().get(i).getParent() != null)
                                        ((ViewGroup) commonHandler.getAdHandler().getBanners().get(i).getParent())
                                                .removeView(commonHandler.getAdHandler().getBanners().get(i));
                                    linearLayout.addView(commonHandler.getAdHandler().getBanners().get(i), p);
                                }
                            } else {
                                dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f), (int) (width * 8.8 / 9. * 1.15f));
                            }
                        } else {
                            dialog.getWindow().setLayout((int) ((width * 11 / 14) * 1.15f), (int) (width * 8.8 / 9. * 1.15f));
                        }
                        sflp.gravity = Gravity.CENTER;

                        dialog.getWindow().findViewById(R.id.connect_error).setLayoutParams(sflp);

                        LayoutParams trLp = new LinearLayout.LayoutParams(
                                (int) ((width * 11 / 14) * 1.07), (int) (width / 8 * 1.15f));
                        title.setLayoutParams(trLp);
                        trLp.gravity = Gravity.CENTER;
                        title.setBackgroundResource(R.drawable.bg_header_menu1x);
                        text.setTextSize(width / 20);

                        LayoutParams sglp = new LinearLayout.LayoutParams(
                                (int) ((width * 10 / 16) * 1.15f), (int) (((double) width / 1.6) * 1.15f / 2.0));
                        sglp.gravity = Gravity.CENTER;

                        text.setLayoutParams(sglp);

                        Button okButton = (Button) dialog
                                .findViewById(R.id.error_close);
                        okButton.setTypeface(dataProvider.getCommonHandler().getDialogFont());
                        okButton.setGravity(Gravity.CENTER);
                        // Dismisses and starts a new game with true.
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                commonHandler.start(true);
                            }
                        });
                        okButton.setLayoutParams(DialogSettings.setOneDialogParams(displayMetrics));

                        ObbevelActivity obbevelBaseActivity = (ObbevelActivity) dataProvider.getCommonHandler();
                        float fitTextSize = obbevelBaseActivity.getButtonTextSize(okButton);

                        obbevelBaseActivity.animateButton(okButton);
                        okButton.setTextSize(fitTextSize / 1.7f);

                        DialogsHandler.showDialogWithoutNovigation(dialog);
                    }
                }
            }, scoreService);

            submitThread.start();
        }
    }
}
