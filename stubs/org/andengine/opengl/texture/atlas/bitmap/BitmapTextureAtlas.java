// Stand-in for AndEngine's BitmapTextureAtlas (no GL): an empty texture of the given size (the font's atlas).
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;

public class BitmapTextureAtlas extends Texture {
	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight) {
		super(pTextureManager);
		mWidth = pWidth;
		mHeight = pHeight;
	}
}
