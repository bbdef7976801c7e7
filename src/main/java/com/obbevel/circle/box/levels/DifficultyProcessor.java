/*
 * Chooses how many figures the next generated level gets. It starts from a random base that grows
 * with the number of completed levels, then moves it by one up or up to two down, depending on
 * error counts from the last five levels kept in the saves. setLastLevelErrors writes the newest
 * count under proc.0, and each getFiguresNum call pushes that history one slot older.
 */
package com.obbevel.circle.box.levels;

import com.obbevel.circle.box.util.GameData;
import com.obbevel.common.saves.SavesHandler;

import java.util.Random;

public class DifficultyProcessor {

    private static final Random rand = new Random();
    private static final int MIN_FIGURES = 3;
    private static final int MAX_FIGURES = 7;

    public static int getFiguresNum(){

        int result = getDefaultFiguresNum();
        SavesHandler prefs = GameData.getInstance().getSaves();
        // Missing entries default to 2 errors, so with no history the penalty is 10+8+6+4+2 = 30
        // and the count drops by two.
        int lastErrors = prefs.getIntParam("proc.0", 2);
        int minus1 = prefs.getIntParam("proc.-1", 2);
        int minus2 = prefs.getIntParam("proc.-2", 2);
        int minus3 = prefs.getIntParam("proc.-3", 2);
        int minus4 = prefs.getIntParam("proc.-4", 2);
        int delta = 0;

        // Newer levels weigh more: two or more errors cost 10, 8, 6, 4 and 2 from newest to
        // oldest, and a single error costs half that.
        int penalty = 0;
        //count last level:
        if(lastErrors > 1){
            penalty+=10;
        }else if(lastErrors > 0){
            penalty+=5;
        }
        if(minus1 > 1){
            penalty+=8;
        }else if(minus1 > 0){
            penalty+=4;
        }
        if(minus2 > 1){
            penalty+=6;
        }else if(minus2 > 0){
            penalty+=3;
        }
        if(minus3 > 1){
            penalty+=4;
        }else if(minus3 > 0){
            penalty+=2;
        }
        if(minus4 > 1){
            penalty+=2;
        }else if(minus4 > 0){
            penalty+=1;
        }

        // A penalty below 8 adds a figure, 14 to 21 removes one, and 23 or more removes two; any
        // other value keeps the base. Example: 2 errors last level and 1 the level before give
        // 10+4 = 14, so delta is -1.
        if(penalty < 8){
            delta = 1;
        }
        if(penalty >= 14 && penalty < 22){
            delta = -1;
        }
        if(penalty >= 23){
            delta = -2;
        }

        // The history shifts even when the early return below is taken. The oldest value is
        // dropped, and proc.0 keeps its value until setLastLevelErrors overwrites it.
        prefs.setIntParam("proc.-1", lastErrors);
        prefs.setIntParam("proc.-2", minus1);
        prefs.setIntParam("proc.-3", minus2);
        prefs.setIntParam("proc.-4", minus3);

        // Below stored level 6 the random base is returned without the delta or the clamp.
        if(GameData.getInstance().getLevelNumber() < 6){
            return result;
        }

        result = result + delta;
        if(result < MIN_FIGURES){
            result = MIN_FIGURES;
        }
        if(result > MAX_FIGURES){
            result = MAX_FIGURES;
        }

        return result;

    }

    private static int getDefaultFiguresNum(){
        // The base is 3 for the first five completed levels, then random in a range that widens
        // with progress: 3–4, 3–5, 3–6, 4–6, then 4–7.
        if(GameData.getInstance().getLevelsCompleted() < 5){
            return 3;
        }else if(GameData.getInstance().getLevelsCompleted() < 40) {
            return 3 + rand.nextInt(2);
        }else if(GameData.getInstance().getLevelsCompleted() < 100){
            return 3 + rand.nextInt(3);
        }else if(GameData.getInstance().getLevelsCompleted() < 250){
            return 3 + rand.nextInt(4);
        }else if(GameData.getInstance().getLevelsCompleted() < 500){
            return 4 + rand.nextInt(3);
        }else if(GameData.getInstance().getLevelsCompleted() < 1000){
            return 4 + rand.nextInt(4);
        }else{
            return 4 + rand.nextInt(4);
        }

    }

    public static void setLastLevelErrors(int errors){
        // Any failure while saving is swallowed, so reporting errors never interrupts the caller.
        try {
            GameData.getInstance().getSaves().setIntParam("proc.0", errors);
        } catch (Exception ignored) {
        }
    }

}
