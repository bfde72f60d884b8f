// Stand-in for AndEngine's Entity (GLES2 branch, early 2012; no drawing): a node with position, scale,
// z-index, visibility, alpha and colour, whose children are kept in attach order and updated every frame.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.util.GLState;
import org.andengine.util.color.Color;

public class Entity implements IEntity {
	private static final Comparator<Entity> Z_INDEX = new Comparator<Entity>() {
		public int compare(Entity pA, Entity pB) {
			return pA.mZIndex - pB.mZIndex;
		}
	};

	protected boolean mDisposed;
	private float mX;
	private float mY;
	private float mScaleX = 1;
	private float mScaleY = 1;
	private int mZIndex;
	private boolean mVisible = true;
	private float mAlpha = 1;
	private Color mColor = Color.WHITE;
	private Entity mParent;
	private final List<Entity> mChildren = new ArrayList<Entity>();

	public Entity() {
	}

	public Entity(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	public int getZIndex() {
		return mZIndex;
	}

	public void setZIndex(final int pZIndex) {
		mZIndex = pZIndex;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(final boolean pVisible) {
		mVisible = pVisible;
	}

	public float getAlpha() {
		return mAlpha;
	}

	public void setAlpha(final float pAlpha) {
		mAlpha = pAlpha;
	}

	public Color getColor() {
		return mColor;
	}

	public void setColor(final Color pColor) {
		mColor = pColor;
	}

	/** Scales around the entity's origin (the default scale centre 0,0). */
	public void setScale(final float pScale) {
		mScaleX = pScale;
		mScaleY = pScale;
	}

	public float getScaleX() {
		return mScaleX;
	}

	public float getScaleY() {
		return mScaleY;
	}

	/** Nothing in the game rotates an entity, so the rotation stays 0. */
	public boolean isRotated() {
		return false;
	}

	public IEntity getParent() {
		return mParent;
	}

	public void attachChild(final IEntity pEntity) {
		final Entity entity = (Entity) pEntity;
		if (entity.mParent != null) throw new IllegalStateException("pEntity already has a parent!");
		mChildren.add(entity);
		entity.mParent = this;
	}

	public boolean detachChild(final IEntity pEntity) {
		if (!mChildren.remove(pEntity)) return false;
		((Entity) pEntity).mParent = null;
		return true;
	}

	public void detachChildren() {
		for (Entity child : mChildren) child.mParent = null;
		mChildren.clear();
	}

	public IEntity getChild(final int pIndex) {
		return mChildren.get(pIndex);
	}

	public int getChildCount() {
		return mChildren.size();
	}

	/** Moves a child to another index; does nothing and returns false for an entity that is not a child. */
	public boolean setChildIndex(final IEntity pEntity, final int pIndex) {
		if (pEntity.getParent() != this) return false;
		mChildren.remove(pEntity);
		mChildren.add(pIndex, (Entity) pEntity);
		return true;
	}

	/** Stable sort of the children by z-index, at once. */
	public void sortChildren() {
		Collections.sort(mChildren, Z_INDEX);
	}

	public void sortChildren(final boolean pImmediate) {
		// Sorts at once even when pImmediate is false, unlike AndEngine, which then only marks the
		// children to be sorted before the next draw.
		sortChildren();
	}

	/** Converts a point in scene coordinates into this entity's own coordinates, through its parents. */
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		final float[] point = mParent == null ? new float[] { pX, pY } : mParent.convertSceneToLocalCoordinates(pX, pY);
		point[0] = (point[0] - mX) / mScaleX;
		point[1] = (point[1] - mY) / mScaleY;
		return point;
	}

	public final void onUpdate(final float pSecondsElapsed) {
		onManagedUpdate(pSecondsElapsed);
	}

	/** Updates every child, visible or not. */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		// Only the children are updated here; AndEngine first runs the entity's own modifiers and
		// update handlers, which this class does not have.
		for (int i = 0; i < mChildren.size(); i++) {
			mChildren.get(i).onUpdate(pSecondsElapsed);
		}
	}

	/** Never called: nothing is drawn. */
	protected void onManagedDraw(final GLState pGLState, final Camera pCamera) {
	}

	public void dispose() {
		if (mDisposed) throw new IllegalStateException("Already disposed");
		mDisposed = true;
	}

	public boolean isDisposed() {
		return mDisposed;
	}
}
