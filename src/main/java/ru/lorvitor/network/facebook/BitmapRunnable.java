/*
 * Callback type whose run method takes a single Bitmap argument.
 */
package ru.lorvitor.network.facebook;

import android.graphics.Bitmap;

public interface BitmapRunnable
{
	void run(Bitmap pBitmap);
}
