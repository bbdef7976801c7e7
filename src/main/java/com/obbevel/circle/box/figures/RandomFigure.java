/*
 * Builds random shapes by growing from cell (0,0). Each step picks from the free neighbours of the
 * cells so far, inside a bounding box that widens as cells are added but stays within five rows
 * and five columns. generate then shifts the cells so the smallest row and column are 0.
 */
package com.obbevel.circle.box.figures;

import com.obbevel.common.util.Point;

import java.util.Random;
import java.util.Vector;

public class RandomFigure extends Figure {
	/**
	 * Caps the candidate box; because the bounds start at 0, rows and columns stay within 0..4.
	 */
	private static final int MAXFigureSquareSize = 5;

	@Override
	protected void init() {
		points=new Vector<Point>();
	}

	/**
	 * Replaces the contents in place; the Point objects are shared with newPoints.
	 */
	public void setPoints(Vector<Point> newPoints) {
		this.points.clear();
		this.points.addAll(newPoints);
	}
	/**
	 * A size of 1 or less returns just (0,0).
	 */
	public static Figure generate(int size, boolean onlyStraight){
		
		Vector<Point> points=new Vector<Point>();
		
		
		Point p=new Point(0,0);
		Random r=new Random();
		//generate
		points.add(p);
		for(int i=1;i<size;i++){
			Vector<Point> list=getPossiblePoints(points, onlyStraight);
			int k=r.nextInt(list.size());
			Point t=list.get(k);
			points.add(t);
		}
		//normalize
		Vector<Point> result= new Vector<Point>();
		int lx=0;int ly=0;
		for(Point pp:points){
			if(pp.getCol()<lx)lx=pp.getCol();
			if(pp.getRow()<ly)ly=pp.getRow();
		}
		for(Point pp:points){
			int x2=pp.getRow()+(ly*-1);
			int y2=pp.getCol()+(lx*-1);
			Point t=new Point(x2,y2);
			result.add(t);			
		}
		RandomFigure f=new RandomFigure();
		f.setPoints(result);
		return f;
		
	}

	/**
	 * After each cell, the bounds grow by one while minX+maxX+1 is below 5. E.g. a lone (0,0)
	 * allows only (0,1) and (1,0), plus (1,1) with diagonals. A free cell next to several cells
	 * stays listed once per neighbour, so generate favours it.
	 */
	private static Vector<Point> getPossiblePoints(Vector<Point> points, boolean onlyStraight) {
		int minX=0;int maxX=0;int minY=0;int maxY=0;
		for(Point p:points){
			if(p.getRow()<minX)minX=p.getRow();
			if(p.getRow()>maxX)maxX=p.getRow();
			if(p.getCol()<minY)minY=p.getCol();
			if(p.getCol()>maxY)maxY=p.getCol();
			if(minX+maxX+1<MAXFigureSquareSize)
				maxX++;
			if(minY+maxY+1<MAXFigureSquareSize)
				maxY++;			
		}
		Vector<Point> l= new Vector<Point>();
		for(Point p:points){
			if(p.getCol()-1>=minY)//left
				l.add(new Point(p.getRow(), p.getCol()-1));
			if(p.getRow()-1>=minX)//up
				l.add(new Point(p.getRow()-1, p.getCol()));
			if(p.getCol()+1<=maxY)//right
				l.add(new Point(p.getRow(), p.getCol()+1));
			if(p.getRow()+1<=maxX)//down
				l.add(new Point(p.getRow()+1, p.getCol()));
			if(!onlyStraight){
				if(p.getCol()-1>=minY && p.getRow()-1>=minX)//ul
					l.add(new Point(p.getRow()-1, p.getCol()-1));
				if(p.getRow()-1>=minX && p.getCol()+1<=maxY)//ur
					l.add(new Point(p.getRow()-1, p.getCol()+1));
				if(p.getCol()+1<=maxY && p.getRow()+1<=maxX)//dr
					l.add(new Point(p.getRow()+1, p.getCol()+1));
				if(p.getRow()+1<=maxX && p.getCol()-1>=minY)//dl
					l.add(new Point(p.getRow()+1, p.getCol()-1));
			}
		}
		Vector removes=new Vector();
		for(Point po:l){
			for(Point t:points){
				if(po.getCol()==t.getCol() && po.getRow()==t.getRow()){
					removes.add(po);
					continue;
				}
			}
			
		}
		l.removeAll(removes);
		return l;
	}

}
