/*
 * Pairs a figure with the grid position where the generator placed it, and converts the pair to
 * and from a "figure:position" string. fromSaveString splits at the first colon, so the figure's
 * own save form must not contain one.
 */
package com.obbevel.circle.box.levels;

import com.obbevel.circle.box.figures.Figure;

public class Hint {
	
	Figure fig;
	Generator.Pos pos;
	
	public Hint(Figure fig, Generator.Pos pos){
		this.fig = fig;
		this.pos = pos;
	}
	
	public void setPos(Generator.Pos pos){
		this.pos = pos;		
	}
	
	public Figure getFig() {
		return fig;
	}

	public Generator.Pos getPos() {
		return pos;
	}
	
	public String toSaveString(){		
		return fig.toSaveString() + ":" +pos.toSaveString();
	}
	
	public static Hint fromSaveString(String str){
		String figStr = str.substring(0, str.indexOf(":"));
		String posStr = str.substring(str.indexOf(":")+1);
		return new Hint(Figure.fromSaveString(figStr), Generator.Pos.fromSaveString(posStr));
	}
	
	
	
	

}
