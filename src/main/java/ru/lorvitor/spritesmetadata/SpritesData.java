/*
 * Root serializable container for sprite metadata: a sprite list, an animation list and an atlas
 * name, read and installed by Controller.OpenFromFile. Lookups scan the lists in order and return
 * the first entry whose name or tag matches, or null.
 */
package ru.lorvitor.spritesmetadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class SpritesData implements Serializable {
	
	/**
	 * The constructor fills both lists with empty ArrayLists; passing null to a setter makes later
	 * add and lookup calls throw NullPointerException.
	 */
	private ArrayList<Sprite> mSpritesList = null;
	private ArrayList<Animation> mAnimationsList = null;
	private String mAtlaceName = "";
	
	public SpritesData() {
		mSpritesList = new ArrayList<Sprite>();
		mAnimationsList = new ArrayList<Animation>();
	}

	public ArrayList<Sprite> getSpritedList() {
		return mSpritesList;
	}
	
	public ArrayList<Animation> getAnimationList() {
		return mAnimationsList;
	}
	
	public void setSpritesList(ArrayList<Sprite> pSpritesList) {
		mSpritesList = pSpritesList;
	}

	public void setAnimationsList(ArrayList<Animation> pAnimationsList) {
		mAnimationsList = pAnimationsList;
	}
	
	public boolean addSprite(Sprite pSprite) {
		return mSpritesList.add(pSprite);
	}
	
	public boolean addAnimation(Animation pAnimation) {
		return mAnimationsList.add(pAnimation);
	}

	public String getName() {
		return mAtlaceName;
	}
	
	public void setName(String pValue) {
		mAtlaceName = pValue;
	}
	
	/**
	 * Calls equals on each stored name, so a sprite with a null name reached before a match throws
	 * NullPointerException.
	 */
	public Sprite getSpriteByName(String pSpriteName) {
		Iterator<Sprite> SpritesIter = mSpritesList.iterator();
		while (SpritesIter.hasNext()) {
			Sprite cur = SpritesIter.next();
			if (cur.getName().equals(pSpriteName)) {
				return cur;
			}
		}
		return null;
	}
	
	/**
	 * Matches on getTag(); an animation with a null tag reached before a match throws
	 * NullPointerException.
	 */
	public Animation getAnimationByName(String pAnimationName) {
		Iterator<Animation> AnimationsIter = mAnimationsList.iterator();
		while (AnimationsIter.hasNext()) {
			Animation cur = AnimationsIter.next();
			if (cur.getTag().equals(pAnimationName)) {
				return cur;
			}
		}
		return null;
	}
}
