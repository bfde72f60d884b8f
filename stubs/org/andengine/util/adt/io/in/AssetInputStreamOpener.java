// Stand-in for AndEngine's AssetInputStreamOpener: opens an asset when asked.
package org.andengine.util.adt.io.in;

import java.io.IOException;
import java.io.InputStream;

import android.content.res.AssetManager;

public class AssetInputStreamOpener {
	private final AssetManager mAssetManager;
	private final String mAssetPath;

	public AssetInputStreamOpener(final AssetManager pAssetManager, final String pAssetPath) {
		mAssetManager = pAssetManager;
		mAssetPath = pAssetPath;
	}

	public InputStream open() throws IOException {
		return mAssetManager.open(mAssetPath);
	}
}
