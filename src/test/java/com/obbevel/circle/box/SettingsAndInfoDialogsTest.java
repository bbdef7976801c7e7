/*
 * Opens CircleBox before each test, with the shadow media player giving every source a one-second
 * duration, and checks dialogs through their views and the effects they have. Buttons are found by
 * their visible text through a recursive search of the decor view, then clicked, and the main
 * looper is idled so that queued dialog work runs. Checkbox effects are checked against
 * SavesHandler flags and, through reflection, against the player and the sound pool held by the
 * MusicManager and SoundManager singletons. Finish dialogs are opened by calling
 * recordHandler.finishGame directly, after setting the saved best and total scores.
 */
package com.obbevel.circle.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obbevel.common.R;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.record.RecordHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.sound.MusicManager;
import com.obbevel.common.sound.SoundManager;
import com.obbevel.common.sound.SoundType;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.CellElem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings, about, info and game-over dialogs, opened from CircleBox's buttons or by
 * the library calls that open them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAndInfoDialogsTest {

    /**
     * The order matches the booleans passed to assertStates: vibrate, music, sound, ads,
     * notifications, hint.
     */
    private static final int[] BOXES = {R.id.checkBox_vibro, R.id.checkBox_music, R.id.checkBox_sound,
            R.id.checkBox_ads, R.id.checkBox_notif, R.id.checkBox_hint};

    private CircleBox game;
    private SavesHandler saves;

    @Before
    public void start() {
        // The host's media player knows the music track (one looping second).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        game = Robolectric.buildActivity(CircleBox.class).setup().get();
        saves = new SavesHandler(game, "circlebox");
    }

    /** Settings show each saved state, save and apply each switch, hide statistics, open "more", close. */
    @Test
    public void settingsDialog() {
        // These values are set before the dialog opens. Music and ads are not set here, so the
        // expected states are false, true, false, true, false, true.
        saves.setVibrate(false);
        saves.setSound(false);
        saves.setPushNotif(false);
        saves.setShowHint(true);
        assertNotNull(player());
        clickButton(game.getString(R.string.settings));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertStates(dialog, false, true, false, true, false, true);
        // Each row's visibility is read from the parent of its label.
        assertEquals(View.GONE, ((View) dialog.findViewById(R.id.textView_stats).getParent()).getVisibility());
        for (int id : new int[]{R.id.textView_ads, R.id.textView_notif, R.id.textView_hint}) {
            assertEquals(View.VISIBLE, ((View) dialog.findViewById(id).getParent()).getVisibility());
        }

        // One click on each box inverts every flag: vibrate on, music off with its player released
        // to null, sound on, video offers off, push on, hints off.
        for (int id : BOXES) dialog.findViewById(id).performClick();
        assertTrue(saves.canVibrate());
        assertFalse(saves.getMusic());
        assertNull(player());
        assertTrue(saves.getSound());
        assertFalse(saves.canVideoOffer());
        assertTrue(saves.canPushNotif());
        assertFalse(saves.canShowHint());
        // The private soundPool is read by reflection so that playback can be checked through its
        // shadow.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool"));
        SoundManager.getInstance().playSound(SoundType.SOUND_WIN.ordinal());
        assertTrue(sounds.wasResourcePlayed(game.resourceHandler.getSoundResource(SoundType.SOUND_WIN)));

        dialog.findViewById(R.id.setting_close).performClick();
        assertFalse(dialog.isShowing());

        clickButton(game.getString(R.string.settings));
        dialog = ShadowDialog.getLatestDialog();
        // The reopened dialog shows the inverted states, so it reads the saves each time it opens.
        assertStates(dialog, true, false, true, false, true, false);
        dialog.findViewById(R.id.checkBox_music).performClick();
        assertTrue(saves.getMusic());
        // Turning music back on creates a new player that is already playing.
        assertTrue(player().isPlaying());
        dialog.findViewById(R.id.checkBox_sound).performClick();
        // Clearing the played list first means only the next call is checked; with sound now off,
        // nothing is played.
        sounds.clearPlayed();
        SoundManager.getInstance().playSound(SoundType.SOUND_WIN.ordinal());
        assertFalse(sounds.wasResourcePlayed(game.resourceHandler.getSoundResource(SoundType.SOUND_WIN)));

        // The more button dismisses the dialog and starts an ACTION_VIEW intent for the
        // developer's store page.
        dialog.findViewById(R.id.settings_more).performClick();
        assertFalse(dialog.isShowing());
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
    }

    /** About (its button), no hints (hint button of a new user), the info dialogs and the update dialog. */
    @Test
    public void aboutAndInfoDialogs() {
        clickButton(game.getString(R.string.about));
        // A null text skips the body check, because the credits are checked piece by piece below.
        Dialog about = assertInfo(R.string.about, null, game.getString(R.string.dialog_close));
        String credits = ((TextView) about.findViewById(R.id.error_text)).getText().toString();
        for (int id : new int[]{R.string.app_name, R.string.about_developed_by, R.string.about_vadim,
                R.string.about_sasha, R.string.about_obbevel}) {
            assertTrue(credits, credits.contains(game.getString(id)));
        }
        about.findViewById(R.id.error_close).performClick();
        assertFalse(about.isShowing());

        // A new user has no hints, so the hint button opens the no-hints dialog.
        game.hintButton.performClick();
        assertInfo(R.string.hint, game.getString(R.string.no_hints), game.getString(R.string.dialog_ok));
        // These static calls open dialogs without any button press; the 50 is the argument
        // formatted into the duel text.
        DialogsHandler.showNoInternetDialog();
        assertInfo(R.string.no_connection_title, game.getString(R.string.no_connection_text), game.getString(R.string.dialog_ok));
        DialogsHandler.showDuelInfoDialog();
        assertInfo(R.string.duel_dialog_info_title, game.getString(R.string.duel_dialog_text, 50), game.getString(R.string.dialog_ok));

        DialogsHandler.showUpdateDialog(game, R.string.app_name, R.string.new_game, R.string.get);
        Dialog update = assertInfo(R.string.app_name, game.getString(R.string.new_game), game.getString(R.string.get));
        // The update dialog's button opens this package's store page and leaves the dialog
        // showing.
        update.findViewById(R.id.error_close).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + game.getPackageName(),
                shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(update.isShowing());
    }

    /** finishGame shows score and best with "try again" (restarts the level), or the new best and totals with "new game" and "submit". */
    @Test
    public void finishGameDialogs() {
        // The best is 50 and the total is 30; a level score of 1 is below the best, so the dialog
        // shows "1, 50" with try again and no submit button.
        saves.setSavedScore(50);
        saves.setSavedTOTALScore(30);
        // As after a finished level worth one point.
        game.gameScore = 1;
        CellElem marked = markACell();
        game.recordHandler.finishGame(0, RecordHandler.GAME_MODE_CLASSIC, game, "", false, "classic");
        Dialog over = assertFinish(game.getString(R.string.your_scores, 1, 50), R.string.dialog_try_again);
        assertEquals(View.GONE, visibleOrGone(over.findViewById(R.id.finishgame_send)));
        // Try again restarts the level: the marks are cleared and the marked cell is no longer
        // among the board's cells.
        over.findViewById(R.id.finishgame_ok).performClick();
        assertFalse(over.isShowing());
        assertTrue(game.marked.isEmpty());
        assertFalse(game.board.getCells().contains(marked));

        // With a best of 0, the score of 1 becomes the new best and is saved. The button reads new
        // game and the submit button shows.
        saves.setSavedScore(0);
        markACell();
        game.recordHandler.finishGame(0, RecordHandler.GAME_MODE_CLASSIC, game, "", false, "classic");
        Dialog best = assertFinish(game.getString(R.string.new_highscore, 1), R.string.new_game);
        assertEquals(1, saves.getSavedScore());
        assertEquals(game.getString(R.string.submit_high_score), ((TextView) best.findViewById(R.id.finishgame_send)).getText());
        assertEquals(View.VISIBLE, visibleOrGone(best.findViewById(R.id.finishgame_send)));
        best.findViewById(R.id.finishgame_ok).performClick();
        assertFalse(best.isShowing());
        assertTrue(game.marked.isEmpty());

        // Totals without a new best grow by the level's score.
        saves.setSavedScore(500);
        // The four-argument overload is used here; with a best of 500 the dialog shows "1, 500".
        // The totals read 31 across games (the saved 30 plus 1) and 1 for this game.
        game.recordHandler.finishGame(0, RecordHandler.GAME_MODE_CLASSIC, game, "");
        Dialog totals = assertFinish(game.getString(R.string.your_scores, 1, 500), R.string.new_game);
        String text = ((TextView) totals.findViewById(R.id.finishgame_best)).getText().toString();
        assertTrue(text, text.endsWith(game.getString(R.string.total_score_all, 31)
                + "\n\n" + game.getString(R.string.total_score_game, 1)));
        assertEquals(View.VISIBLE, visibleOrGone(totals.findViewById(R.id.finishgame_send)));
    }

    /** The hint and video buttons show while "Show hints" and "Offer bonus videos" are on, from the dialog's close. */
    @Test
    public void hintAndVideoButtonsFollowTheSettings() {
        // Round 0 starts with the hint button hidden and the video button shown; each round flips
        // both boxes, so round 1 sees the opposite and the loop ends back at the first state.
        for (int round = 0; round < 2; round++) {
            assertEquals(round == 0 ? View.GONE : View.VISIBLE, game.hintButton.getVisibility());
            assertEquals(round == 0 ? View.VISIBLE : View.GONE, game.videoButton.getVisibility());
            clickButton(game.getString(R.string.settings));
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.checkBox_hint).performClick();
            dialog.findViewById(R.id.checkBox_ads).performClick();
            dialog.findViewById(R.id.setting_close).performClick();
            // Idling lets work queued by the close run before the visibilities are read.
            idle();
        }
        assertEquals(View.GONE, game.hintButton.getVisibility());
        assertEquals(View.VISIBLE, game.videoButton.getVisibility());
    }

    /**
     * MusicManager's private player field is null while music is off.
     */
    private MediaPlayer player() {
        return ReflectionHelpers.getField(MusicManager.getInstance(), "player");
    }

    /**
     * states follows the BOXES order, and each failure message names the box index.
     */
    private void assertStates(Dialog dialog, boolean... states) {
        for (int i = 0; i < BOXES.length; i++) {
            assertEquals("box " + i, states[i], ((CheckBox) dialog.findViewById(BOXES[i])).isChecked());
        }
    }

    private Dialog assertInfo(int title, String text, String button) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(game.getString(title), ((TextView) dialog.findViewById(R.id.error_title)).getText().toString());
        if (text != null) assertEquals(text, ((TextView) dialog.findViewById(R.id.error_text)).getText().toString());
        assertEquals(button, ((TextView) dialog.findViewById(R.id.error_close)).getText().toString());
        return dialog;
    }

    /**
     * Only the start of the text is compared, because score totals may follow it.
     */
    private Dialog assertFinish(String textStart, int button) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(game.getString(R.string.game_over_moves), ((TextView) dialog.findViewById(R.id.finishgame_title)).getText().toString());
        String text = ((TextView) dialog.findViewById(R.id.finishgame_best)).getText().toString();
        assertTrue(text, text.startsWith(textStart));
        assertEquals(game.getString(button), ((TextView) dialog.findViewById(R.id.finishgame_ok)).getText().toString());
        return dialog;
    }

    /** A button of zero size is as good as hidden. */
    private static int visibleOrGone(View view) {
        // VISIBLE alone is not enough: a VISIBLE button whose laid-out width is 0 returns GONE.
        return view.getVisibility() == View.VISIBLE && view.getWidth() > 0 && view.getHeight() > 0 ? View.VISIBLE : View.GONE;
    }

    /**
     * Clicks the first CellElem, a playable cell, and expects exactly one marked cell afterwards.
     */
    private CellElem markACell() {
        for (Cell cell : game.board.getCells()) {
            if (cell instanceof CellElem) {
                cell.performClick();
                assertEquals(1, game.marked.size());
                return (CellElem) cell;
            }
        }
        throw new AssertionError("no free cell");
    }

    private void clickButton(String text) {
        // A null result means no view shows the text, and the assertion then reports that text.
        View button = find(game.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        idle();
    }

    private static View find(View view, String text) {
        // The search is depth-first, and the first match in child order wins; contentEquals
        // compares against any CharSequence, including styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
