// Stand-in for AndEngine's Texture (no GL): a size and a loaded-to-hardware flag; load()/unload() go through
// its TextureManager.
package org.andengine.opengl.texture;

import java.io.IOException;

public abstract class Texture implements ITexture {
	protected final TextureManager mTextureManager;
	protected int mWidth;
	protected int mHeight;
	private boolean mLoadedToHardware;

	public Texture(final TextureManager pTextureManager) {
		mTextureManager = pTextureManager;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public boolean isLoadedToHardware() {
		return mLoadedToHardware;
	}

	public void loadToHardware() throws IOException {
		mLoadedToHardware = true;
	}

	public void unloadFromHardware() {
		mLoadedToHardware = false;
	}

	public void load() {
		mTextureManager.loadTexture(this);
	}

	public void unload() {
		mTextureManager.unloadTexture(this);
	}
}
