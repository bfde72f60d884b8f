/*
 * Common contract of Frame and Sprite for a named rectangle: position, size, atlas index and a
 * link to its NodeOfPlacement.
 */
package ru.lorvitor.spritesmetadata;

import ru.lorvitor.placementer.NodeOfPlacement;

public interface MetaBit {
	
	public String getName();
	public int getX();
	public int getY();
	public int getWidth();
	public int getHeight();
	public int getIndexOfAtlas();
	public NodeOfPlacement getTexture();
	public void setName(String pName);
	public void setX(int pX);
	public void setY(int pY);
	public void setWidth(int pWidth);
	public void setHeight(int pHeight);
	public void setIndexOfAtlas(int pIndexOfAtlas);
	public void setTexture(NodeOfPlacement texture);
}
