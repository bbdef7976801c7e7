/*
 * Wraps a PreferenceUtil so that each game reads and writes its settings, counters and scores as
 * single typed preference entries, each under a key built from a fixed prefix, usually the
 * handler's game name, and a suffix. Construction can first merge scores from SavesHandlerEnc into
 * the plain keys, then checks the ad-removal conditions and, if any holds, sets the static
 * ObbevelActivity.NO_AD_NO_LINKS flag. Getters pass a default for absent keys, a few clamp stored
 * values, and the long score getters fall back to the matching int key. The generic param methods
 * take caller ids, some prefixed with the game name and some used as raw keys.
 */
package com.obbevel.common.saves;

import android.content.Context;

import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.util.LongConverter;
import com.obbevel.common.util.PreferenceUtil;

import java.util.Set;
import java.util.UUID;

/**
 * Persists per-game state in plain preferences. Most keys are "obbevel.<gameName>.<suffix>", so two
 * handlers with different game names keep separate values; keys built without gameName (score
 * name, tab, sound, music, vibrate, popup, owned check, remove-ad bonus) are shared by every game
 * using the same preferences.
 */
public class SavesHandler {

    /**
     * Click threshold used by isAdRemoved and getRemainingAdClicks: once the per-game adclicks
     * counter reaches 100000, ads count as removed.
     */
    public static final int AD_REMOVE_CLICKS_COUNT = 100000;

    Context context;
    /**
     * Middle segment of every per-game key, so it has to be set before any getter or setter runs,
     * including the ones fixScores calls from the constructor.
     */
    protected String gameName;
    protected PreferenceUtil util;

    public SavesHandler(Context c, String gameName){
        this(c, gameName, true );
    }

    /**
     * When fix is true, old scores are merged in before the ad check. This constructor only ever
     * sets NO_AD_NO_LINKS to true and never resets it, so the flag stays set for the rest of the
     * process once any handler finds ads removed.
     */
    public SavesHandler(Context c, String gameName, boolean fix) {
        context = c;
        util = new PreferenceUtil(c);
        this.gameName = gameName;

        // util and gameName are assigned above because fixScores writes through setSavedScore and
        // setSavedTOTALScore, which build keys from both.
        if (fix){
            fixScores(c, gameName);
        }
        if (isAdRemoved()){
            ObbevelActivity.NO_AD_NO_LINKS = true;
        }
    }

    /**
     * Lazily creates a random UUID on first call and stores it under a key with no game name, so
     * every handler sharing these preferences returns the same id afterwards.
     */
    public String getDeviceId(){
        String id = util.getStringPreference("obbevel.device.id", null);
        if (id == null){
            id = UUID.randomUUID().toString();
            util.updatePreference("obbevel.device.id", id );
        }
        return id;
    }

    // Merges scores from the old encrypted storage into the plain preferences
    private void fixScores(Context c, String gameName) {
        // The old store is opened with false as its third argument, and its two score getters are
        // read once each. A negative value from them means nothing is merged.
        SavesHandlerEnc enc = new SavesHandlerEnc(c, gameName, false);
        int oldSavedScore = enc.getSavedScore();
        int oldSavedTOTALScore = enc.getSavedTOTALScore();

        // -1 is used as the default here, not the 0 that getSavedScore uses, so a missing key can
        // be told apart from a stored 0 before the merge.
        int newSavedScore = util.getIntPreference("obbevel." + gameName + ".savedScore", -1);
        // Adds the old score to the current one, treating a missing value as 0. Example: old 40
        // with no plain key gives 40; old 40 with plain 15 gives 55. The key removed afterwards,
        // "obbevel.<gameName>.saveds", is not the key that was just written.
        if (oldSavedScore >= 0 ){
            newSavedScore = (newSavedScore < 0) ? 0 : newSavedScore;
            setSavedScore(newSavedScore + oldSavedScore);
            util.removePreference("obbevel." + gameName + ".saveds" );
        }

        int newSavedTotalScore = util.getIntPreference("obbevel." + gameName + ".total.savedScore", -1);
        // Same merge for the total score. Example: old 200 with plain 30 stores 230, then
        // "obbevel.<gameName>.total.savedts" is removed.
        if (oldSavedTOTALScore >= 0 ){
            newSavedTotalScore = (newSavedTotalScore < 0) ? 0 : newSavedTotalScore;
            setSavedTOTALScore(newSavedTotalScore + oldSavedTOTALScore);
            util.removePreference("obbevel." + gameName + ".total.savedts" );
        }
    }

    public int getSavedScore() {
        return util.getIntPreference("obbevel." + gameName + ".savedScore", 0);
    }

    public void setSavedScore(int savedScore) {
        util.updatePreference("obbevel." + gameName + ".savedScore", savedScore);
    }

    public void setNumberOfHints(int numberOfHints) {
        util.updatePreference("obbevel." + gameName + ".hints", numberOfHints);
    }

    /**
     * A stored negative count reads as 0. Any other value, including the 0 default for a missing
     * key, is returned as stored. The key is read twice.
     */
    public int getNumberOfHints() {
        if (util.getIntPreference("obbevel." + gameName + ".hints", 0) < 0 ){
            return 0;
        }
        return util.getIntPreference("obbevel." + gameName + ".hints", 0);
    }

    public void setNumberOfRewardedDays(int numberOfRewardedDays) {
        util.updatePreference("obbevel." + gameName + ".rewarded.days", numberOfRewardedDays);
    }

    /**
     * Values above 7 read as 1, and a missing key also gives 1. Example: stored 8 returns 1 and
     * stored 7 returns 7. Stored values of 0 or below are returned unchanged.
     */
    public int getNumberOfRewardedDays() {
        if (util.getIntPreference("obbevel." + gameName + ".rewarded.days", 1) > 7 ){
            return 1;
        }
        return util.getIntPreference("obbevel." + gameName + ".rewarded.days", 1);
    }


    public void setNumberOfSkips(int numberOfSkips) {
        util.updatePreference("obbevel." + gameName + ".skips", numberOfSkips);
    }

    /**
     * Same rule as getNumberOfHints: a stored negative reads as 0.
     */
    public int getNumberOfSkips() {
        if (util.getIntPreference("obbevel." + gameName + ".skips", 0) < 0 ){
            return 0;
        }
        return util.getIntPreference("obbevel." + gameName + ".skips", 0);
    }

    /**
     * Unlike the no-argument getGlobalSavedScore, this reads another game's plain ".savedScore"
     * key, not a ".globalSavedScore" key. It matches getSavedScore on a handler built for that
     * game name.
     */
    public int getGlobalSavedScore(String gameName) {
        return util.getIntPreference("obbevel." + gameName + ".savedScore", 0);
    }

    /**
     * Writes the plain ".savedScore" key of the named game, the same key setSavedScore writes on a
     * handler built for that name.
     */
    public void setGlobalSavedScore(int savedScore, String gameName) {
        util.updatePreference("obbevel." + gameName + ".savedScore", savedScore);
    }

    public String getSavedAddon() {
        return util.getStringPreference("obbevel." + gameName + ".savedAddon", null);
    }

    public void setSavedAddon(String addon) {
        util.updatePreference("obbevel." + gameName + ".savedAddon", addon);
    }

    /**
     * Reads ".globalSavedScore" for this handler's own game, a different key from
     * getGlobalSavedScore(String).
     */
    public int getGlobalSavedScore() {
        return util.getIntPreference("obbevel." + gameName + ".globalSavedScore", 0);
    }

    public void setGlobalSavedScore(int savedScore) {
        util.updatePreference("obbevel." + gameName + ".globalSavedScore", savedScore);
    }

    public int getSavedTOTALScore() {
        return util.getIntPreference("obbevel." + gameName + ".total.savedScore", 0);
    }

    public void setSavedTOTALScore(int savedScore) {
        util.updatePreference("obbevel." + gameName + ".total.savedScore", savedScore);
    }

    public int getGlobalSavedTOTALScore() {
        return util.getIntPreference("obbevel." + gameName + ".total.globalSavedScore", 0);
    }

    public void setGlobalSavedTOTALScore(int savedScore) {
        util.updatePreference("obbevel." + gameName + ".total.globalSavedScore", savedScore);
    }

    /**
     * A long value of 0 counts as not set, so the int ".total.savedScore" key is read and passed
     * through LongConverter.convertToLong. Storing 0 with setSavedTOTALScoreLong therefore still
     * returns the converted int value.
     */
    public long getSavedTOTALScoreLong() {
        long res = util.getLongPreference("obbevel." + gameName + ".total.savedScoreLong", 0L);
        if (res == 0){
            res = LongConverter.convertToLong(util.getIntPreference("obbevel." + gameName + ".total.savedScore", 0));
        }
        return res;
    }

    /**
     * Same fallback as getSavedTOTALScoreLong, using the ".total.globalSavedScore" int key when
     * the long key holds 0 or is missing.
     */
    public long getGlobalSavedTOTALScoreLong() {
        long res = util.getLongPreference("obbevel." + gameName + ".total.globalSavedScoreLong", 0L);
        if (res == 0){
            res = LongConverter.convertToLong(util.getIntPreference("obbevel." + gameName + ".total.globalSavedScore", 0));
        }
        return res;
    }

    /**
     * Same fallback, using the ".globalSavedScore" int key when the long key holds 0 or is
     * missing.
     */
    public long getGlobalSavedScoreLong() {
        long res = util.getLongPreference("obbevel." + gameName + ".globalSavedScoreLong", 0L);
        if (res == 0){
            res = LongConverter.convertToLong(util.getIntPreference("obbevel." + gameName + ".globalSavedScore", 0));
        }
        return res;
    }

    public void setSavedTOTALScoreLong(long savedScore) {
        util.updatePreference("obbevel." + gameName + ".total.savedScoreLong", savedScore);
    }

    public void setGlobalSavedTOTALScoreLong(long savedScore) {
        util.updatePreference("obbevel." + gameName + ".total.globalSavedScoreLong", savedScore);
    }

    public void setGlobalSavedScoreLong(long savedScore) {
        util.updatePreference("obbevel." + gameName + ".globalSavedScoreLong", savedScore);
    }

    public int getSavedTOTALGames() {
        return util.getIntPreference("obbevel." + gameName + ".total.savedGames", 0);
    }

    /**
     * Read-modify-write through getSavedTOTALGames, so a missing key becomes 1.
     */
    public void increaseSavedTOTALGames() {
        util.updatePreference("obbevel." + gameName + ".total.savedGames", getSavedTOTALGames() + 1);
    }

    public void setSavedTOTALGames(int games) {
        util.updatePreference("obbevel." + gameName + ".total.savedGames", games);
    }

    public int getSavedScoreTimed() {
        return util.getIntPreference("obbevel." + gameName + ".savedScoreTimed", 0);
    }

    public void setSavedScoreTimed(int savedScore) {
        util.updatePreference("obbevel." + gameName + ".savedScoreTimed", savedScore);
    }

    public int getSavedScoreTimed7x7() {
        return util.getIntPreference("obbevel." + gameName + ".savedScoreTimed7x7", 0);
    }

    public void setSavedScoreTimed7x7(int savedScore) {
        util.updatePreference("obbevel." + gameName + ".savedScoreTimed7x7", savedScore);
    }

    public int getSavedScoreTimed8x8() {
        return util.getIntPreference("obbevel." + gameName + ".savedScoreTimed8x8", 0);
    }

    public void setSavedScoreTimed8x8(int savedScore) {
        util.updatePreference("obbevel." + gameName + ".savedScoreTimed8x8", savedScore);
    }

    /**
     * Both timed-board flags default to false until set.
     */
    public boolean getTimed7x7Opened() {
        return util.getBooleanPreference("obbevel." + gameName + ".timed7x7Opened", false);
    }

    public void setTimed7x7Opened(boolean show) {
        util.updatePreference("obbevel." + gameName + ".timed7x7Opened", show);
    }

    public boolean getTimed8x8Opened() {
        return util.getBooleanPreference("obbevel." + gameName + ".timed8x8Opened", false);
    }

    public void setTimed8x8Opened(boolean show) {
        util.updatePreference("obbevel." + gameName + ".timed8x8Opened", show);
    }

    public String getSavedNameForScore() {
        return util.getStringPreference("obbevel.score.name", "");
    }

    public boolean isBonusOpen0() {
        return util.getBooleanPreference("obbevel." + gameName + ".bonusOpen0", false);
    }

    public void setBonusOpen0(boolean open) {
        util.updatePreference("obbevel." + gameName + ".bonusOpen0", open);
    }
    public boolean isBonusOpen1() {
        return util.getBooleanPreference("obbevel." + gameName + ".bonusOpen1", false);
    }

    public void setBonusOpen1(boolean open) {
        util.updatePreference("obbevel." + gameName + ".bonusOpen1", open);
    }
    public boolean isBonusOpen2() {
        return util.getBooleanPreference("obbevel." + gameName + ".bonusOpen2", false);
    }

    public void setBonusOpen2(boolean open) {
        util.updatePreference("obbevel." + gameName + ".bonusOpen2", open);
    }
    public boolean isBonusOpen3() {
        return util.getBooleanPreference("obbevel." + gameName + ".bonusOpen3", false);
    }

    public void setBonusOpen3(boolean open) {
        util.updatePreference("obbevel." + gameName + ".bonusOpen3", open);
    }

    public boolean isBonusOpen4() {
        return util.getBooleanPreference("obbevel." + gameName + ".bonusOpen4", false);
    }
    public void setBonusOpen4(boolean open) {
        util.updatePreference("obbevel." + gameName + ".bonusOpen4", open);
    }

    public boolean isBonusOpen5() {
        // This key contains a fixed middle segment instead of gameName, so handlers for every game
        // read and write the same flag.
        return util.getBooleanPreference("obbevel.tap2match.bonusOpen5", false);
    }

    public void setBonusOpen5(boolean open) {
        util.updatePreference("obbevel.tap2match.bonusOpen5", open);
    }

    public void setSavedNameForScore(String name) {
        util.updatePreference("obbevel.score.name", name);
    }

    public void setScoreTab(String tab) {
        util.updatePreference("obbevel.score.tab", tab);
    }

    public String getScoreTab() {
        // Returns "classic" when no tab has been stored.
        return util.getStringPreference("obbevel.score.tab", "classic");
    }

    public boolean canVibrate() {
        return util.getBooleanPreference("obbevel.game.canVibrate", true);
    }

    public void setVibrate(boolean vibrate) {
        util.updatePreference("obbevel.game.canVibrate", vibrate);
    }

    public boolean canShowPopup() {
        return util.getBooleanPreference("obbevel.game.canShowPopup", true);
    }

    public void setShowPopup(boolean v) {
        util.updatePreference("obbevel.game.canShowPopup", v);
    }

    public boolean canVideoOffer() {
        return util.getBooleanPreference("obbevel.game.videoOffer", true);
    }

    public void setVideoOffer(boolean v) {
        util.updatePreference("obbevel.game.videoOffer", v);
    }

    public boolean canPushNotif() {
        return util.getBooleanPreference("obbevel.game.pushNotif", true);
    }

    public void setPushNotif(boolean v) {
        util.updatePreference("obbevel.game.pushNotif", v);
    }

    /**
     * Defaults to false, unlike the other "can" switches above, which default to true.
     */
    public boolean canShowHint() {
        return util.getBooleanPreference("obbevel.game.showHint", false);
    }

    public void setShowHint(boolean v) {
        util.updatePreference("obbevel.game.showHint", v);
    }

    /**
     * Increments the per-game counter that isAdRemoved compares against AD_REMOVE_CLICKS_COUNT.
     */
    public void addAdClick() {
        int r = getAdClicks();
        util.updatePreference("obbevel." + gameName + ".adclicks", r + 1);
    }

    public int getAdClicks() {
        return util.getIntPreference("obbevel." + gameName + ".adclicks", 0);
    }

    /**
     * True if any of three sources holds: the static NO_BANNER flag, the shared bonus flag written
     * by setAdRemoved, or this game's click count reaching 100000. Only the click count is per
     * game.
     */
    public boolean isAdRemoved() {
        return ObbevelActivity.NO_BANNER || isBonusAdRemoved() || (getAdClicks() >= AD_REMOVE_CLICKS_COUNT);
    }

    /**
     * Can go negative once clicks pass the threshold. Example: 100005 clicks returns -5.
     */
    public int getRemainingAdClicks() {
        return AD_REMOVE_CLICKS_COUNT - getAdClicks();
    }

    /**
     * Builds the key from both numbers. Example: type 2 and id 15 give
     * "obbevel.<gameName>.2.15.score".
     */
    public int getLevelScore(int type, int id) {
        return util.getIntPreference("obbevel." + gameName + "." + type + "." + id + ".score", 0);
    }

    public void setLevelScore(int type, int id, int value) {
        util.updatePreference("obbevel." + gameName + "." + type + "." + id + ".score", value);
    }

    /**
     * The id is appended with no dot. Example: id 3 gives "obbevel.<gameName>.showInfo3".
     */
    public boolean isInfoShown(int id) {
        return util.getBooleanPreference("obbevel." + gameName + ".showInfo" + id, false);
    }

    /**
     * Only ever writes true. Clearing the flag takes removeParams with the full key.
     */
    public void setInfoShown(int id) {
        util.updatePreference("obbevel." + gameName + ".showInfo" + id, true);
    }

    /**
     * The name is used as the whole key, with no prefix, so removing a per-game value needs the
     * full "obbevel.<gameName>...." form.
     */
    public void removeParams(String paramName) {
        util.removePreference(paramName);
    }

    /**
     * The int and boolean params use the id as the raw key, while the long, string and set params
     * below add the game prefix.
     */
    public int getIntParam(String id, int defaultValue) {
        return util.getIntPreference(id, defaultValue);
    }

    public void setIntParam(String id, int value) {
        util.updatePreference(id, value);
    }
    public boolean getBooleanParam(String id, boolean defaultValue) {
        return util.getBooleanPreference(id, defaultValue);
    }

    public void setBooleanParam(String id, boolean value) {
        util.updatePreference(id, value);
    }

    /**
     * The "_LONG" suffix keeps this key apart from a string param with the same id.
     */
    public void setLongParam(String id, Long value){
        util.updatePreference("obbevel." + gameName + "." + id + "_LONG", value);
    }

    public Long getLongParam(String id, Long defaultValue){
        return util.getLongPreference("obbevel." + gameName + "." + id + "_LONG", defaultValue);
    }

    /**
     * String and string-set params use the same "obbevel.<gameName>.<id>" key, so one id should not
     * be used for both kinds.
     */
    public String getStringParam(String id, String defaultValue){
        return util.getStringPreference("obbevel." + gameName + "." + id, defaultValue);
    }
    public void setStringParam(String id, String value){
        util.updatePreference("obbevel." + gameName + "." + id, value);
    }

    public void setStringSetParams(String id, Set<String> value){
        util.updatePreference("obbevel." + gameName + "." + id, value);
    }
    public Set<String> getStringSetParams(String id, Set<String> defaultValue){
        return util.getSetPreference("obbevel." + gameName + "." + id, defaultValue);
    }

    /**
     * Each increase method reads its counter with a default of 0 and writes it back plus one, so
     * the first call stores 1.
     */
    public void increaseGamesNum() {
        int res = util.getIntPreference("obbevel." + gameName + ".gamesnum", 0);
        util.updatePreference("obbevel." + gameName + ".gamesnum", res+1);
    }

    public void setGamesNum(int num) {
        util.updatePreference("obbevel." + gameName + ".gamesnum", num);
    }

    public int getGamesNum() {
        return util.getIntPreference("obbevel." + gameName + ".gamesnum", 0);
    }

    public void increaseRateGamesNum() {
        int res = util.getIntPreference("obbevel." + gameName + ".rategamesnum", 0);
        util.updatePreference("obbevel." + gameName + ".rategamesnum", res+1);
    }

    public void setRateGamesNum(int num) {
        util.updatePreference("obbevel." + gameName + ".rategamesnum", num);
    }

    public int getRateGamesNum() {
        return util.getIntPreference("obbevel." + gameName + ".rategamesnum", 0);
    }

    public void increaseSessionsCount() {
        int res = util.getIntPreference("obbevel." + gameName + ".sessionscount", 0);
        util.updatePreference("obbevel." + gameName + ".sessionscount", res+1);
    }

    public void setSessionsCount(int value) {
        util.updatePreference("obbevel." + gameName + ".sessionscount", value);
    }

    public int getSessionsCount() {
        return util.getIntPreference("obbevel." + gameName + ".sessionscount", 0);
    }

    /**
     * Stored under a key with no game name, so setting it makes isAdRemoved true for every game
     * sharing these preferences.
     */
    public void setAdRemoved(boolean value){
        util.updatePreference("obbevel.bonus.removead", value );
    }

    private boolean isBonusAdRemoved(){
        return util.getBooleanPreference("obbevel.bonus.removead", false );
    }

    public void increaseGameStarts() {
        int res = util.getIntPreference("obbevel." + gameName + ".gamestarts", 0);
        util.updatePreference("obbevel." + gameName + ".gamestarts", res+1);
    }

    public int getGameStarts() {
        return util.getIntPreference("obbevel." + gameName + ".gamestarts", 0);
    }

    public void increaseStartAdShows() {
        int res = util.getIntPreference("obbevel." + gameName + ".startadshow", 0);
        util.updatePreference("obbevel." + gameName + ".startadshow", res+1);
    }
    public int getStartAdShows() {
        return util.getIntPreference("obbevel." + gameName + ".startadshow", 0);
    }


    public void increaseAdmobFullScreenAdRequests(){
        int res = util.getIntPreference("obbevel." + gameName + ".interstitial", 0);
        util.updatePreference("obbevel." + gameName + ".interstitial", res+1);
    }

    public int getAdmobFullScreenAdRequests(){
        return util.getIntPreference("obbevel." + gameName + ".interstitial", 0);
    }

    /**
     * Custom scores live under "obbevel.<gameName>.<name>.saveds". Example: name "daily" gives
     * "obbevel.<gameName>.daily.saveds".
     */
    public int getSavedCustomScore(String name) {
        return util.getIntPreference("obbevel." + gameName + "." + name + ".saveds", 0);
    }

    public void setSavedCustomScore(int value, String name) {
        util.updatePreference("obbevel." + gameName + "." + name + ".saveds", value);
    }

    public int getSavedPosition() {
        return util.getIntPreference("obbevel." + gameName + ".savedPosition", 0);
    }

    public void setSavedPosition(int value){
        util.updatePreference("obbevel." + gameName + ".savedPosition", value);
    }

    public String getGameName(){
        return gameName;
    }

    /**
     * Shared across games. Set by either overload below, and the no-argument one always writes
     * true.
     */
    public boolean getOwnedCheckDone() {
        return util.getBooleanPreference("obbevel.owned.check", false);
    }

    public void setOwnedCheckDone() {
        util.updatePreference("obbevel.owned.check", true);
    }

    public void setOwnedCheckDone(boolean v) {
        util.updatePreference("obbevel.owned.check", v);
    }

    public void setSound(boolean v){
        util.updatePreference("obbevel.game.canSound", v);
    }

    /**
     * Sound and music both default to on when no value has been stored.
     */
    public boolean getSound(){
        return util.getBooleanPreference("obbevel.game.canSound", true);
    }

    public void setMusic(boolean v){
        util.updatePreference("obbevel.game.canPlayMusic", v);
    }
    public boolean getMusic(){
        return util.getBooleanPreference("obbevel.game.canPlayMusic", true);
    }


    /**
     * One counter per offer name under this game. Example: offer "x" gives
     * "obbevel.<gameName>.gameOfferImpressionsNumber.x".
     */
    public void setGameOfferImpressionsNumber(String offerName, int num){
        util.updatePreference("obbevel." + gameName + ".gameOfferImpressionsNumber." + offerName, num);
    }
    public int getGameOfferImpressionsNumber(String offerName){
        return util.getIntPreference("obbevel." + gameName + ".gameOfferImpressionsNumber." + offerName, 0);
    }
}
