/*
 * Serializable frame of an animation direction, implementing MetaBit with a name, position, size
 * and atlas index, plus its position in the animation and its time on screen.
 */
package ru.lorvitor.spritesmetadata;

import java.io.Serializable;

import ru.lorvitor.placementer.NodeOfPlacement;

public class Frame implements Serializable, MetaBit {
	
	static final long serialVersionUID = 1429519656666308466L;
	private String mName;
	/**
	 * Index 0 holds x and index 1 holds y; mSizes below keeps width then height the same way.
	 */
	private int[] mPosition = new int[2];
	private int[] mSizes = new int[2];
	/**
	 * Transient, so serialization does not write it and it is null on a frame read back from a
	 * stream.
	 */
	private transient NodeOfPlacement mTexture;
	private int mIndexOfAtlas;
	private int mPositionInAnimation;
	private int mTimeOnScreen;

	public int getPositionInAnimation() {
		return mPositionInAnimation;
	}

	public int getTimeOnScreen() {
		return mTimeOnScreen;
	}

	public String getName() {
		return mName;
	}

	public int getX() {
		return mPosition[0];
	}

	public int getY() {
		return mPosition[1];
	}

	public int getWidth() {
		return mSizes[0];
	}

	public int getHeight() {
		return mSizes[1];
	}

	public int getIndexOfAtlas() {
		return mIndexOfAtlas;
	}

	public void setName(String pName) {
		mName = pName;
	}

	public void setX(int pX) {
		mPosition[0] = pX;
	}

	public void setY(int pY) {
		mPosition[1] = pY;
	}

	public void setWidth(int pWidth) {
		mSizes[0] = pWidth;
	}

	public void setHeight(int pHeight) {
		mSizes[1] = pHeight;
	}

	public void setIndexOfAtlas(int pIndexOfAtlas) {
		mIndexOfAtlas = pIndexOfAtlas;
	}

	public void setPositionInAnimation(int pPositionInAnimation) {
		mPositionInAnimation = pPositionInAnimation;
	}

	/**
	 * Sets the value that getTimeOnScreen returns.
	 */
	public void setTimeToScreen(int pTimeOnScreen) {
		mTimeOnScreen = pTimeOnScreen;
	}

	@Override
	public NodeOfPlacement getTexture() {
		return null;
	}

	@Override
	public void setTexture(NodeOfPlacement pTexture) {
		this.mTexture = pTexture;
	}
}
