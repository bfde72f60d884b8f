// Stand-in for AndEngine's AssetBitmapTexture (no GL): the size comes from the image bounds of the asset; the
// upload calls onGetBitmap(ARGB_8888) and recycles the bitmap.
package org.andengine.opengl.texture.bitmap;

import java.io.IOException;
import java.io.InputStream;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;

public class AssetBitmapTexture extends Texture {
	private final AssetManager mAssetManager;
	private final String mAssetPath;

	/** A missing asset throws IOException. */
	public AssetBitmapTexture(final TextureManager pTextureManager, final AssetManager pAssetManager, final String pAssetPath) throws IOException {
		super(pTextureManager);
		mAssetManager = pAssetManager;
		mAssetPath = pAssetPath;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		final InputStream in = pAssetManager.open(pAssetPath);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		mWidth = options.outWidth;
		mHeight = options.outHeight;
	}

	protected Bitmap onGetBitmap(final Bitmap.Config pBitmapConfig) throws IOException {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = pBitmapConfig;
		final InputStream in = mAssetManager.open(mAssetPath);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** A null bitmap throws, as the engine's NullBitmapException did. */
	@Override
	public void loadToHardware() throws IOException {
		final Bitmap bitmap = onGetBitmap(Bitmap.Config.ARGB_8888);
		if (bitmap == null) throw new IllegalArgumentException(getClass().getName() + " returned a null Bitmap.");
		// The bitmap is only checked and recycled; AndEngine uploads its pixels to the GL texture
		// before recycling it.
		bitmap.recycle();
		super.loadToHardware();
	}
}
