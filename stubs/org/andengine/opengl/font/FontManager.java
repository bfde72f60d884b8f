// Stand-in for AndEngine's FontManager (no GL): fonts render their glyphs on demand, so nothing is loaded here.
package org.andengine.opengl.font;

public class FontManager {
	public void loadFont(final Font pFont) {
	}
}
