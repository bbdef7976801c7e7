/*
 * Hands out levels while preparing the next one on a background thread. getLevel returns a
 * prepared level when one is ready, otherwise it generates one on the caller's thread; either way
 * it then starts another background generation. Each background level is checked by a backtracking
 * solver that tries to cover every single-layer cell with the level's figures. Levels that fail
 * are tracked as an event and regenerated.
 */
package com.obbevel.circle.box.levels;

import com.obbevel.circle.box.figures.Figure;
import com.obbevel.circle.box.util.GameData;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;

import java.util.ArrayList;
import java.util.Vector;

public class LevelThread {

    /**
     * Written by worker threads and read and cleared by getLevel; volatile makes the written
     * reference visible across threads.
     */
    private static volatile Level generatedLevel;

    public static Level getLevel(){
        // The prepared level is used only from stored level 4 on, and only once; either path starts
        // generating the next one after returning.
        if(generatedLevel != null && (GameData.getInstance().getLevelNumber() >= 4)){
            synchronized (generatedLevel){
                try{
                    // The finally block runs after the return value is taken, so the field is
                    // cleared and a new generation starts only once this level has been handed
                    // out.
                    return generatedLevel;
                } finally {
                    generatedLevel = null;
                    startGeneration();
                }
            }
        }
        try{
            return Generator.generateNewLevel();
        } finally {
            startGeneration();
        }
    }

    public static void startGeneration(){
        LevelThread.startThread();
    }

    public static void startThread(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Level level = Generator.generateNewLevel();
                if(verifyLevel(level)){
                    generatedLevel = level;
                }else{
                    // A level that fails verification is logged with its display name and a new
                    // thread is started, so retries continue until one passes.
                    EventTracker.getInstance().trackEvent("LevelGen", "Failed", "" + level.getUIName(), 0L);
                    startGeneration();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Marks LEVEL_0 cells as 1 and every other type as 0, then asks solveBoard whether the figures
     * can clear exactly those cells.
     */
    protected static boolean verifyLevel(Level level) {
        ArrayList<Figure> figures = level.getFigures();

        ArrayList<ArrayList<Type>> types = level.getTypes();
        Integer[][] field = new Integer[level.getRows()][level.getCols()];
        for(int i = 0; i < level.getRows(); i++){
            ArrayList<Type> xt = types.get(i);
            for(int j = 0; j < level.getCols(); j++){
                field[i][j] = xt.get(j) == Type.LEVEL_0 ? 1 : 0;
            }
        }
        Vector<Figure> vFig = new Vector<Figure>();
        vFig.addAll(figures);
        return solveBoard(vFig, field);
    }

    /**
     * Tries the last figure at every anchor on a fresh copy of the board and recurses on the
     * remaining figures. Success needs both no figures left and no cells still set to 1.
     */
    private static boolean solveBoard(Vector<Figure> figures, Integer[][] field) {
        boolean cleared = isEmptyBoard(field);
        if (figures.size() == 0 && cleared) {
            //cleared
            return true;
        }

        if (figures.size() == 0) {
            //dead end
            return false;
        }

        Figure figure = figures.lastElement();
        //try each position on the field
        for(int i = 0; i < field.length; i++){
            for(int j = 0; j < field[0].length; j++){
                Integer[][] merged = addToBoardAt(figure, field, i, j);
                //if merged - nope remove figure, continue
                if(merged != null){
                    Vector<Figure> figs = new Vector<Figure>();
                    figs.addAll(figures);
                    figs.remove(figure);
                    if(solveBoard(figs, merged)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static Integer[][] addToBoardAt(Figure figure, Integer[][] field, int row, int col) {
        Integer[][] merged = new Integer[field.length][field[0].length];
        for(int i = 0; i < merged.length; i++){
            for(int j = 0; j < merged[0].length; j++){
                merged[i][j] = field[i][j];
            }
        }
        // Uses the alternative draw points when the column is odd for a normal figure or even for
        // an alternative one. Example: col=3 on a non-alternative figure gives (3+1)%2 == 0, so
        // getAlterDrawPoints is used.
        Vector<Point> points = (((col + 1)%2 == 0 && figure.isAlterNative() == false)
                || ((col + 0)%2 == 0 && figure.isAlterNative()))
                ? figure.getAlterDrawPoints() : figure.getPoints();

        // Every point must land inside the board on a cell still set to 1, which is then cleared.
        // Any miss returns null, and the caller skips this anchor.
        for(Point point : points){
            if(point.getRow() + row >= 0 && point.getCol() + col >= 0
                    && point.getRow() + row < merged.length && point.getCol() + col < merged[0].length
                    && merged[point.getRow() + row][point.getCol() + col] == 1){
                merged[point.getRow() + row][point.getCol() + col] = 0;
            }else{
                return null;
            }
        }
        return merged;
    }


    private static boolean isEmptyBoard(Integer[][] field) {
        for(int i = 0; i < field.length; i++){
            for(int j = 0; j < field[i].length; j++){
                if(field[i][j] == 1){
                    return false;
                }
            }
        }
        return true;
    }

}
