// Stand-in for AndEngine's IFont (no glyphs).
package org.andengine.opengl.font;

public interface IFont {
	float getLineHeight();
}
