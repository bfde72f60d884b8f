// Stand-in for AndEngine's SpriteBatch (no drawing): keeps the draw calls it is given; submit() makes them its
// content. Like the engine, it refuses more draws than its capacity and regions of another texture.
package org.andengine.entity.sprite.batch;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class SpriteBatch extends Entity {
	private final ITexture mTexture;
	private final int mCapacity;
	private List<float[]> mPending = new ArrayList<float[]>();
	private List<float[]> mContent = new ArrayList<float[]>();

	public SpriteBatch(final ITexture pTexture, final int pCapacity, final VertexBufferObjectManager pVertexBufferObjectManager) {
		mTexture = pTexture;
		mCapacity = pCapacity;
	}

	public void draw(final ITextureRegion pTextureRegion, final float pX, final float pY, final float pWidth, final float pHeight,
			final float pRotation, final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		if (mPending.size() == mCapacity) throw new IllegalStateException("This SpriteBatch has already reached its capacity (" + mCapacity + ") !");
		if (pTextureRegion.getTexture() != mTexture) throw new IllegalArgumentException("The supplied Texture does match the Texture of this SpriteBatch!");
		// Rotation and colour are dropped and only position and size are kept, whereas AndEngine
		// writes them all into the batch's vertex buffer.
		mPending.add(new float[] { pX, pY, pWidth, pHeight });
	}

	public void submit() {
		mContent = mPending;
		mPending = new ArrayList<float[]>();
	}

	/** What the last submit() made the batch show: {x, y, width, height} per draw call. */
	public List<float[]> getContent() {
		return mContent;
	}
}
