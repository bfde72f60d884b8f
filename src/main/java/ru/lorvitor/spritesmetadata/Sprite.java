/*
 * Serializable standalone sprite implementing MetaBit with a name, position, size and atlas index,
 * kept in the sprite list of SpritesData and found there by name.
 */
package ru.lorvitor.spritesmetadata;

import java.io.Serializable;

import ru.lorvitor.placementer.NodeOfPlacement;

/**
 * With no declared serialVersionUID, Java derives one from the class structure, so changing its
 * members can make previously saved streams unreadable.
 */
public class Sprite implements Serializable, MetaBit {

	private String mName;
	/**
	 * Index 0 is x and index 1 is y; mSizes stores width then height.
	 */
	private int[] mPosition = new int[2];
	private int[] mSizes = new int[2];
	/**
	 * Transient: not saved, and null after deserialization.
	 */
	private transient NodeOfPlacement mTexture;
	private int mIndexOfAtlas;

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
	
	public NodeOfPlacement getTexture() {
		return null;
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

	@Override
	public void setTexture(NodeOfPlacement texture) {
		mTexture = texture;
	}
}
