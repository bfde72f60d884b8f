// Stand-in for AndEngine's ZoomCamera (no drawing): a camera whose visible bounds shrink around its centre by
// the zoom factor.
package org.andengine.engine.camera;

public class ZoomCamera extends Camera {
	private float mZoomFactor = 1;

	public ZoomCamera(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	public float getZoomFactor() {
		return mZoomFactor;
	}

	public void setZoomFactor(final float pZoomFactor) {
		mZoomFactor = pZoomFactor;
	}

	@Override
	public float getXMin() {
		return getCenterX() - (getCenterX() - super.getXMin()) / mZoomFactor;
	}

	@Override
	public float getXMax() {
		return getCenterX() + (super.getXMax() - getCenterX()) / mZoomFactor;
	}

	@Override
	public float getYMin() {
		return getCenterY() - (getCenterY() - super.getYMin()) / mZoomFactor;
	}

	@Override
	public float getYMax() {
		return getCenterY() + (super.getYMax() - getCenterY()) / mZoomFactor;
	}

	@Override
	public float getWidth() {
		return super.getWidth() / mZoomFactor;
	}

	@Override
	public float getHeight() {
		return super.getHeight() / mZoomFactor;
	}

	public float getWidthRaw() {
		return super.getWidth();
	}

	public float getHeightRaw() {
		return super.getHeight();
	}

	/** Scales around the centre by the zoom factor, then offsets by the unzoomed top-left corner. */
	@Override
	protected void applySceneToCameraSceneOffset(final float[] pSceneCoordinates) {
		pSceneCoordinates[0] = getCenterX() + (pSceneCoordinates[0] - getCenterX()) * mZoomFactor;
		pSceneCoordinates[1] = getCenterY() + (pSceneCoordinates[1] - getCenterY()) * mZoomFactor;
		super.applySceneToCameraSceneOffset(pSceneCoordinates);
	}
}
