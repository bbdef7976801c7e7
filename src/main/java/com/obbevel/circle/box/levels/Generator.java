/*
 * Builds puzzle levels. The first three come from fixed layouts; later ones are made by drawing
 * random figures with distinct types and packing them onto a square grid of overlap counts. That
 * grid is then turned into a trimmed grid of cell types. generateField removes each figure it
 * places from the list it is given, so an empty list afterwards means every figure fit. The caller
 * keeps a clone of the full list for the Level. Placement positions are recorded as Hints, which
 * convertField transposes and shifts to match the trimmed grid.
 */
package com.obbevel.circle.box.levels;

import com.obbevel.circle.box.figures.Figure;
import com.obbevel.circle.box.figures.RandomFigure;
import com.obbevel.circle.box.util.GameData;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

public class Generator {
	
	/**
	 * Pool of types handed to figures. genFigures draws from it without repeats, so its size also
	 * caps how many figures one list can hold.
	 */
	public static Set<Type> typesSupported;
	static{
		typesSupported = new HashSet<Type>();
		typesSupported.add(Type.BALL_1);
		typesSupported.add(Type.BALL_2);
		typesSupported.add(Type.BALL_3);
		typesSupported.add(Type.BALL_4);
		typesSupported.add(Type.BALL_5);
		typesSupported.add(Type.BONUS_1);
		typesSupported.add(Type.BONUS_2);
	}
	
	/**
	 * Grid coordinate pair. convertField swaps x and y, so which axis each field means depends on
	 * the stage.
	 */
	public static class Pos{

		public int x, y;
		
		public Pos(int x, int y){
			this.x = x;
			this.y = y;
		}
		
		void setX(int x){
			this.x = x;
			
		}
		
		void setY(int y){
			this.y = y;			
		}
		
		@Override
		public String toString(){
			return "X="+x+",Y="+y;
		}
		
		public String toSaveString(){
			return x+"."+y;
		}
		
		/**
		 * Parses the "x.y" form written by toSaveString, splitting at the first dot; "3.4" gives
		 * x=3, y=4.
		 */
		public static Pos fromSaveString(String str){
			String xval = str.substring(0, str.indexOf("."));
			String yval = str.substring(str.indexOf(".")+1);
			return new Pos(Integer.parseInt(xval), Integer.parseInt(yval));
		}
		
	}

	public static Level generateNewLevel(){
		try{
			// Stored level numbers 0 to 2 use fixed layouts. Any exception during building or
			// generation restarts the whole call.
			if(GameData.getInstance().getLevelNumber() == 0){
				return LevelsBuilder.initLevel1();
			}else
			if(GameData.getInstance().getLevelNumber() == 1){
				return LevelsBuilder.initLevel2();
			}else
			if(GameData.getInstance().getLevelNumber() == 2){
				return LevelsBuilder.initLevel3();
			}
			return genLevelByData();
		}catch(Exception ex){
			return generateNewLevel();
		}
	}

	/**
	 * Tries 100 times at the chosen size, then 10 times on a 7x7 field with fewer figures, then
	 * once more with fewer still and keeps the figures that it placed.
	 */
	private static Level genLevelByData(){
		//1. get number of figures
		int figuresNum = DifficultyProcessor.getFiguresNum();
		//2. get max field size
		int fieldSize = getMaxFieldSize(figuresNum);

		ArrayList<Figure> figures = new ArrayList<Figure>();
		ArrayList<Hint> hints = new ArrayList<Hint>();
		HashMap<Figure, Integer> xPos;				

		//3. generates figures, generate field
		int iterations = 0;
		do{			
			figures = genFigures(figuresNum);	
			// The clone is taken before generateField removes placed figures, so the Level
			// receives the full set.
			ArrayList<Figure> _temp = (ArrayList<Figure>) figures.clone();
			int[][] field = new int[fieldSize][fieldSize];
			hints = new ArrayList<Hint>();
			xPos = generateField(field, figures, false, hints);

			
			//4. Count and return levels
			if(figures.size() == 0){
				return new Level(convertField(field, xPos, hints), _temp, hints);
			}
			iterations++;
		}while(figures.size() > 0 && iterations < 100);
		
		//try leniency
		if(figuresNum > 7){
			figuresNum = figuresNum-3;
		}else{
			figuresNum--;
		}
		
		iterations = 0;
		do{
			figures = genFigures(figuresNum);
			ArrayList<Figure> _temp = (ArrayList<Figure>) figures.clone();
			int fieldSize1 = 7;
			int[][] field = new int[fieldSize1][fieldSize1];
			hints = new ArrayList<Hint>();
			xPos = generateField(field, figures, false, hints);

			//4. Count and return levels			
			if(figures.size() == 0){
				return new Level(convertField(field, xPos, hints), _temp, hints);
			}
			iterations++;
		}while(figures.size() > 0 && iterations < 10);
		
		//still failed: reduce figures once more and keep only the figures placed on the grid
		if(figures.size() > 0){
			if(figuresNum > 6){
				figuresNum = figuresNum-2;
			}else{
				figuresNum--;
			}
			
			figures = genFigures(figuresNum);
			ArrayList<Figure> _temp = (ArrayList<Figure>) figures.clone();
			int fieldSize1 = 7;
			int[][] field = new int[fieldSize1][fieldSize1];
			hints = new ArrayList<Hint>();
			xPos = generateField(field, figures, false, hints);
			// Removing the figures that are still unplaced leaves in the Level exactly the ones
			// drawn on the grid.
			_temp.removeAll(figures);
			return new Level(convertField(field, xPos, hints), _temp, hints);
		}else{
			throw new IllegalStateException("Can't gen level");
		}

	}

	private static HashMap<Figure, Integer> generateField(int[][] field, ArrayList<Figure> figures, boolean canAlter, ArrayList<Hint> hints) {

		HashMap<Figure, Integer> xPos = new HashMap<Figure, Integer>();
		// The first figure is centred. If it is larger than the field, the start is negative and
		// nothing is placed, so the whole list comes back and the caller treats it as a failure.
		Pos pos = getInitPos(field, figures.get(0));
		if(pos.x < 0 || pos.y < 0){
			return xPos;
		}
    	addFigure(field, figures.get(0), pos);    	    	    	    	
    	hints.add(new Hint(figures.get(0), pos));
    	xPos.put(figures.get(0), pos.x);
		figures.remove(0);

		// The remaining figures go in from the end of the list, so remove(i) does not shift
		// indexes still to be visited. The first figure that finds no spot stops placement and
		// stays in the list, along with those before it.
		for(int i = figures.size() - 1; i > -1; i--){
			Pos next = getBestPos(field, figures.get(i), canAlter);
                		
			if(next != null && next.x >= 0 && next.y >= 0){
				addFigure(field, figures.get(i), next);
				hints.add(new Hint(figures.get(i), next)); 
				xPos.put(figures.get(i), next.x);
				figures.remove(i);
			}else{
				return xPos;
			}
		}
		

		return xPos;
	}
	
	/**
	 * Scores every anchor cell and picks at random among those with the highest positive score. A
	 * score of 0 means no existing cell is touched, so such anchors are never chosen, and a figure
	 * that cannot touch the shape yields null.
	 */
	private static Pos getBestPos(int[][] field, Figure figure, boolean canAlter){
		Vector<Pos> bestPoses = new Vector<Pos>();
		int bestScore = -1;		
		for(int i = 0; i < field.length; i++){
			for(int j = 0; j < field[i].length; j++){
				int isThere = isCanFit(field, i, j, figure, canAlter);
				if(isThere > 0 && (isThere > bestScore || bestScore == -1)){
					//found new best
					bestPoses.removeAllElements();
					bestPoses.add(new Pos(i, j));
					bestScore = isThere;
				}else
				if(isThere != -1 && isThere == bestScore){
					bestPoses.add(new Pos(i, j));
				}
			}
		}
		
		if(bestPoses.size() == 0){
			return null;
		}		
		return bestPoses.get((int)(bestPoses.size()*Math.random()));
		
	}
	
	/**
	 * Returns -1 if any point leaves the square field or lands on a blocked cell: any nonzero cell
	 * when canAlter is false, or a count above 4 otherwise. Else it returns the number of occupied
	 * neighbours summed over the figure's points.
	 */
	private static int isCanFit(int[][] field, int x, int y, Figure figure, boolean canAlter){

		int maxX = field.length;
		int score = 0;

		for(Point point : figure.getPoints()){
			if(point.getCol() + x >= maxX ){
				return -1;
			}			
			if(point.getRow() + y >= maxX){
				return -1;
			}
			
			if (canAlter && field[point.getCol() + x][point.getRow() + y] > 4){
				return -1;
			}
			if (!canAlter && field[point.getCol() + x][point.getRow() + y] > 0){
				return -1;
			}
			score = score + getScoreFor(field, point.getCol() + x, point.getRow() + y);

		}
		return score;
	}
	
	/**
	 * Counts occupied orthogonal neighbours, 0 to 4. field.length bounds both axes because fields
	 * are square. A cell with its left and upper neighbours filled scores 2.
	 */
	private static int getScoreFor(int[][] field, int x, int y){
		int score = 0;
		if(x-1 >= 0){
			score = score + (field[x-1][y] > 0 ? 1 : 0);
		}
		if(y-1 >= 0){
			score = score + (field[x][y-1] > 0 ? 1 : 0);			
		}
		if(x+1 < field.length){
			score = score + (field[x+1][y] > 0 ? 1 : 0);
		}
		if(y+1 < field.length){
			score = score + (field[x][y+1] > 0 ? 1 : 0);
		}
		return score;

	}
	
	/**
	 * Cells hold counts; convertField maps counts 1 to 5 onto LEVEL_0 to LEVEL_4.
	 */
	private static void addFigure(int[][] field, Figure figure, Pos pos){
		for(Point point: figure.getPoints()){
			field[pos.x + point.getCol()][pos.y + point.getRow()]++;
		}		
	}

	/**
	 * Centres the figure by its largest column and row offsets. On a size-5 field, a figure
	 * reaching column 2 starts at x=(5-2)/2=1.
	 */
	private static Pos getInitPos(int[][] field, Figure figure) {
		Pos figSize = getFigureMaxX(figure);
		int x = (field.length-figSize.x)/2;
		int y = (field[0].length-figSize.y)/2;

		return new Pos(x, y);
	}

	private static Pos getFigureMaxX(Figure figure) {

		int maxX = 0, maxY = 0; 
		for(Point point : figure.getPoints()){
			if(point.getCol() > maxX){
				maxX = point.getCol();
			}
			if(point.getRow() > maxY){
				maxY = point.getRow();
			}
		}
		return new Pos(maxX, maxY);
	}

	/**
	 * Reads oldField[j][i], so each output row collects one y across all x, turning the
	 * column-major grid into rows. Rows with no occupied cell are dropped, but only those before
	 * the first occupied row are counted in emptyLinesSkip.
	 */
	private static ArrayList<ArrayList<Type>> convertField( int[][] oldField, 
			HashMap<Figure, Integer> xPos, ArrayList<Hint> hints) {
		ArrayList<ArrayList<Type>> field = new ArrayList<ArrayList<Type>>();
		int emptyLinesSkip = 0;
		int rowsSkip = 0;
		int i = 0;
		boolean emptyLinesProceed = true;
		//rows conv
		for(i = 0; i < oldField.length; i++){
			ArrayList<Type> col = new ArrayList<Type>();
			boolean emptyColsProceed = true;
			for(int j = 0; j < oldField[i].length; j++){
				if(oldField[j][i] == 1){
					col.add(Type.LEVEL_0);
				}else
				if(oldField[j][i] == 2){
					col.add(Type.LEVEL_1);
				}else
				if(oldField[j][i] == 3){
					col.add(Type.LEVEL_2);
				}else
				if(oldField[j][i] == 4){
					col.add(Type.LEVEL_3);
				}else
				if(oldField[j][i] == 5){
					col.add(Type.LEVEL_4);
				}else{
					col.add(Type.SHADOW);
				}

				if(oldField[j][i] > 0){
					emptyColsProceed = false;
					emptyLinesProceed = false;
				}
			}
			//keep non-empty lines, count empty lines before the first non-empty one
			if(!emptyColsProceed){
				field.add(col);
			}else{
				if(emptyLinesProceed){
					emptyLinesSkip++;
				}
			}
		}

		//convert cols
		int colSkip = 0;
		// colSkip counts the leading all-SHADOW columns and sets the parity used for the
		// alternative flag below.
		for(i = 0; i < field.get(0).size(); i++){
			boolean all = true;
			for(int j = 0; j < field.size(); j++){
				if(field.get(j).get(i) != Type.SHADOW){
					all = false;
					break;
				}
			}
			if(all){
				colSkip++;
			}else{
				break;
			}
		}
		
		//process pos'
		for(Figure figure : xPos.keySet()){
			// A figure whose start column, counted from the first kept column, is odd gets the
			// alternative flag. For x=3 and colSkip=0, (3-0+1)%2 is 0. LevelThread.addToBoardAt
			// uses the same column parity to choose point sets.
			if((xPos.get(figure) - colSkip + 1) % 2 == 0){
				for(Hint hint : hints){
					if(hint.getFig().equals(figure)){
						hint.getFig().setAlterNative();
					}
				}
				figure.setAlterNative();
			}
		}

    	//remove spare rows and cols
		if(field.size() > 0){
			rowsSkip = 0;
			boolean trailingCols = true;
			// Scans right to left and removes every all-SHADOW column. rowsSkip counts only those
			// left of the rightmost occupied column, which are the ones that shift hint positions.
			for(i = field.get(0).size()-1; i > -1; i--){
				boolean all = true;
				for(int j = 0; j < field.size(); j++){
					if(field.get(j).get(i) != Type.SHADOW){
						trailingCols = false;
						all = false;
						break;
					}
				}
				if(all){
					//remove ALL COL
					for(int p = 0; p < field.size(); p++){
						field.get(p).remove(i);
					}
					if(!trailingCols){
						rowsSkip++;
					}				
				}
			}
		}
		
		//translate to zero, vertical/horizontal, skip # of rows and cols
		for(Hint hint : hints){
    		// The swap makes pos.x the row and pos.y the column, matching the output grid, before
    		// both are reduced by the skipped leading rows and columns.
    		int y = hint.getPos().x;
    		hint.getPos().setX(hint.getPos().y);
    		hint.getPos().setY(y);
    	}
		
    	for(Hint hint : hints){
    		hint.getPos().setX(hint.getPos().x - emptyLinesSkip);
    		hint.getPos().setY(hint.getPos().y - rowsSkip);
    	}

		return field;
	}

	private static ArrayList<Figure> genFigures(int figNum) {
		Vector<Type> typesSupp = new Vector<Type>();
		typesSupp.addAll(Generator.typesSupported);
		ArrayList<Figure> figures = new ArrayList<Figure>(figNum);
		Random r = new Random();
		for(int i = 0; i < figNum; i++){

			
			RandomFigure newFig = new RandomFigure();
			newFig.setPoints(Figure.genRandomFigure().getPoints());
			// Each type is removed from the copy once used, so every figure in a list has a
			// different type. Asking for more figures than there are types makes nextInt(0) throw,
			// which generateNewLevel catches.
			newFig.setSpecType(typesSupp.remove(r.nextInt(typesSupp.size())));
			figures.add(newFig);			
		}
		return figures;
	}

	private static int getMaxFieldSize(int figuresNum){
		// Four or fewer figures get a 5x5 field, five get 5 or 6 at random, six get 7, and more
		// get 8.
		boolean one = (int)(Math.random()*2) == 1;
    	if(figuresNum <= 3){
    		return 5;
    	}else
    	if(figuresNum == 4){
    		return 5;
    	}else
    	if(figuresNum == 5){
    		return one ? 6 : 5;
    	}else
    	if(figuresNum == 6){
    		return 7;
    	}else{
    		return 8;
    	    }
		
	}
	
	
}
