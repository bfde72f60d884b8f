// Stand-in for AndEngine's ScreenCapture (no GL): an entity that, on the update tick after capture(), draws
// the activity window into a bitmap of the asked size, writes it as a PNG to the given path and reports it.
package org.andengine.entity.util;

import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.andengine.entity.Entity;

public class ScreenCapture extends Entity {
	/** The view standing for the render surface, set by BaseGameActivity; its window is what gets captured. */
	public static View sSurfaceView;

	private int mWidth;
	private int mHeight;
	private String mFilePath;
	private IScreenCaptureCallback mCallback;

	public void capture(final int pWidth, final int pHeight, final String pFilePath, final IScreenCaptureCallback pCallback) {
		mWidth = pWidth;
		mHeight = pHeight;
		mFilePath = pFilePath;
		mCallback = pCallback;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		if (mCallback != null) {
			final IScreenCaptureCallback callback = mCallback;
			mCallback = null;
			Exception failure = null;
			try {
				final Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
				// A null sSurfaceView throws here and is caught below, so the callback gets
				// onScreenCaptureFailed instead of the tick failing.
				sSurfaceView.getRootView().draw(new Canvas(bitmap));
				final FileOutputStream out = new FileOutputStream(mFilePath);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}
				bitmap.recycle();
			} catch (Exception e) {
				failure = e;
			}
			if (failure == null) callback.onScreenCaptured(mFilePath);
			else callback.onScreenCaptureFailed(mFilePath, failure);
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	public interface IScreenCaptureCallback {
		void onScreenCaptured(String pFilePath);

		void onScreenCaptureFailed(String pFilePath, Exception pException);
	}
}
