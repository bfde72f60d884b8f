// Stand-in for AndEngine's IEntity (no drawing): the members of a scene-graph node that the game calls.
package org.andengine.entity;

public interface IEntity {
	float getX();
	float getY();
	void setPosition(float pX, float pY);
	int getZIndex();
	void setZIndex(int pZIndex);
	boolean isVisible();
	void setVisible(boolean pVisible);
	void setAlpha(float pAlpha);
	IEntity getParent();
	void attachChild(IEntity pEntity);
	boolean detachChild(IEntity pEntity);
	void detachChildren();
	IEntity getChild(int pIndex);
	int getChildCount();
	void sortChildren();
	void sortChildren(boolean pImmediate);
	void onUpdate(float pSecondsElapsed);
	void dispose();
	boolean isDisposed();
}
