// Stand-in for AndEngine's Text (no drawing, no glyphs): its size is estimated at once from the font's line
// height and the longest line.
package org.andengine.entity.text;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class Text extends Shape {
	private final CharSequence mText;

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, 0, 0);
		mText = pText;
		final String[] lines = pText.toString().split("\n", -1);
		int longest = 0;
		for (String line : lines) longest = Math.max(longest, line.length());
		// Each character counts as half a line height, so 10 characters at size 20 give width 100,
		// not glyph widths.
		setWidth(longest * pFont.getLineHeight() / 2);
		setHeight(lines.length * pFont.getLineHeight());
	}

	public CharSequence getText() {
		return mText;
	}

	/** Glyph layout only: no effect here. */
	public void setHorizontalAlign(final HorizontalAlign pHorizontalAlign) {
	}
}
