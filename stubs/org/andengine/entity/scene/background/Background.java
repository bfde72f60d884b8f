// Stand-in for AndEngine's Background (no drawing): a plain colour behind the scene.
package org.andengine.entity.scene.background;

public class Background implements IBackground {
	/**
	 * The colour is not kept, unlike AndEngine, which clears the screen with it.
	 */
	public Background(final float pRed, final float pGreen, final float pBlue) {
	}
}
