/*
 * Serializable animation record: a tag, a speed and its list of Direction objects; SpritesData
 * finds it by tag. The fixed serialVersionUID keeps saved streams readable while the field layout
 * stays compatible.
 */
package ru.lorvitor.spritesmetadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class Animation implements Serializable {
	
	private static final long serialVersionUID = 7103528616437307269L;
	private String mTag;
	private int mSpeed;
	private ArrayList<Direction> mDirectionsInAnimation = new ArrayList<Direction>();
	
	public ArrayList<Direction> getDirectionsInAnimation() {
		return mDirectionsInAnimation;
	}
	
	public String getTag() {
		return mTag;
	}
	
	public int getSpeed() {
		return mSpeed;
	}
	
	public void setDirectionsInAnimation(ArrayList<Direction> pDirectionsInAnimation) {
		mDirectionsInAnimation = pDirectionsInAnimation;
	}
	
	public void setTag(String pTag) {
		mTag = pTag;
	}
	
	public void setSpeed(int pSpeed) {
		mSpeed = pSpeed;
	}
	
	/**
	 * Linear scan returning the first Direction whose index equals pIndex, or null if none
	 * matches; the stored index is a short compared against an int argument.
	 */
	public Direction getDirection(int pIndex) {
		Iterator<Direction> DirectionIter = mDirectionsInAnimation.iterator();
		while (DirectionIter.hasNext()) {
			Direction cur = DirectionIter.next();
			if (cur.getIndexOfDirection() == pIndex) {
				return cur;
			}
		}
		return null;
	}
	
	public boolean addDirectionsInAnimation(Direction pDirection) {
		return mDirectionsInAnimation.add(pDirection);
	}
}
