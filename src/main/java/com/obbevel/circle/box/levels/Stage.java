/*
 * Lists the game stages in play order, each with a Roman-numeral label and an index equal to its
 * declaration position. getStageByNum indexes values(), so it relies on num matching that order
 * and throws for an index outside 0 to 17.
 */
package com.obbevel.circle.box.levels;

public enum Stage {
	STAGE_QUADRIS("I", 0),
	STAGE_QUADRIS_QUAZZLE("II", 1),
	STAGE_PENTAS("III", 2),
	STAGE_PENTAS_QUAZZLE("IV", 3),
	STAGE_QUADRIX("V", 4),
	STAGE_QUADRIX_QUAZZLE("VI", 5),
	STAGE_GRAVY_QUADRIS("VII", 6),
	STAGE_GRAVY_QUADRIS_QUAZZLE("VIII", 7),
	STAGE_GRAVY_PENTAS("IX", 8),
	STAGE_GRAVY_PENTAS_QUAZZLE("X", 9),
	STAGE_GRAVY_QUADRIX("XI", 10),
	STAGE_GRAVY_QUADRIX_QUAZZLE("XII", 11),
	STAGE_QUADRIS_QUESTION("XIII", 12),
	STAGE_PENTAS_QUESTION("XIV", 13),
	STAGE_QUADRIX_QUESTION("XV", 14),
	STAGE_QUADRIS_QUAZZLE_QUESTION("XVI", 15),
	STAGE_PENTAS_QUAZZLE_QUESTION("XVII", 16),
	STAGE_QUADRIX_QUESTION_QUESTION("XVIII", 17)
	;
	
	public static int STAGES_AVAILABLE_NUMBER = 17; //last stage index currently available for user
	public static int UNLIM_STAGES_AVAILABLE_NUMBER = 6; 
	
	int num;
	String name;
	Stage(String _name, int _num) {
		name = _name;
		num = _num;
	}
	
	/**
	 * Returns the numeral label, not the constant name that name() gives.
	 */
	public String getName() {
		return name;
	}
	
	public int getNum() {
		return num;
	}
	
	public static Stage getStageByNum(int num) {
		return Stage.values()[num];
	}
	
}
