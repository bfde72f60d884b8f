// Stand-in for AndEngine's TextureManager (no GL): loadTexture queues a texture from any thread; the engine's
// next update tick "uploads" it (Engine calls updateTextures).
package org.andengine.opengl.texture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.util.Log;

public class TextureManager {
	private final Set<ITexture> mTexturesManaged = new HashSet<ITexture>();
	private final List<ITexture> mTexturesToBeLoaded = new ArrayList<ITexture>();

	/** Returns false when the texture is already managed (queued or loaded). */
	public synchronized boolean loadTexture(final ITexture pTexture) {
		// A null texture is accepted here and fails later in updateTextures; AndEngine's
		// loadTexture throws IllegalArgumentException at once.
		if (!mTexturesManaged.add(pTexture)) return false;
		mTexturesToBeLoaded.add(pTexture);
		return true;
	}

	public synchronized boolean unloadTexture(final ITexture pTexture) {
		if (!mTexturesManaged.remove(pTexture)) return false;
		mTexturesToBeLoaded.remove(pTexture);
		pTexture.unloadFromHardware();
		return true;
	}

	/** Loads the queued textures; an IOException is logged and the texture stays unloaded, as in the engine. */
	public void updateTextures() {
		final ITexture[] textures;
		synchronized (this) {
			textures = mTexturesToBeLoaded.toArray(new ITexture[0]);
			mTexturesToBeLoaded.clear();
		}
		for (ITexture texture : textures) {
			try {
				texture.loadToHardware();
			} catch (IOException e) {
				Log.e("AndEngine", "Texture upload failed", e);
			}
		}
	}
}
