/*
 * Serializable direction of an animation, holding its short index, a frame count and its Frame
 * list; Animation.getDirection finds it by that index.
 */
package ru.lorvitor.spritesmetadata;

import java.io.Serializable;
import java.util.ArrayList;

public class Direction implements Serializable {
	
	static final long serialVersionUID = 2152719785247842056L;
	private short mIndexOfDirection;
	private int mFrameCount;
	private ArrayList<Frame> mFramesInDirection = new ArrayList<Frame>();
	
	public ArrayList<Frame> getFramesInDirection() {
		return mFramesInDirection;
	}
	
	public short getIndexOfDirection() {
		return mIndexOfDirection;
	}
	
	/**
	 * Stored separately and not derived from the frame list, so it can differ from
	 * getFramesInDirection().size().
	 */
	public int getFrameCount() {
		return mFrameCount;
	}
	
	/**
	 * Positional access into the list; an index outside 0..size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public Frame GetFrame(int pIndex) {
		return mFramesInDirection.get(pIndex);
	}
	
	public void setIndexOfDirection(short pIndexOfDirection) {
		mIndexOfDirection = pIndexOfDirection;
	}
	
	public void setFrameCount(int pFrameCount) {
		mFrameCount = pFrameCount;
	}

	public boolean addFramesInDirection(Frame pFrame) {
		return mFramesInDirection.add(pFrame);
	}
}
