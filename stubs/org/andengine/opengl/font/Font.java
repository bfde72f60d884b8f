// Stand-in for AndEngine's Font (no glyph rendering): only its size matters, as the line height.
package org.andengine.opengl.font;

import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;
import org.andengine.util.color.Color;

public class Font implements IFont {
	private final float mSize;

	public Font(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final Color pColor) {
		mSize = pSize;
	}

	public float getLineHeight() {
		// Returns the size itself, where AndEngine derives it from font metrics.
		return mSize;
	}
}
