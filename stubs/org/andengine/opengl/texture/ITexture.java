// Stand-in for AndEngine's ITexture (no GL): a texture's size and its (pretended) upload to the GPU.
package org.andengine.opengl.texture;

import java.io.IOException;

public interface ITexture {
	int getWidth();
	int getHeight();
	boolean isLoadedToHardware();
	/** Called by TextureManager on the engine's update tick, where the engine uploaded textures. */
	void loadToHardware() throws IOException;
	void unloadFromHardware();
}
