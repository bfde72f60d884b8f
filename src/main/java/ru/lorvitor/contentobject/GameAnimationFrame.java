/*
 * Texture region that also carries a name and a display duration in seconds, 0.1 s until setTime
 * is called.
 */
package ru.lorvitor.contentobject;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.region.TextureRegion;

public class GameAnimationFrame extends TextureRegion {
    private float mTime = 0.1f;
    private String mName = "";

    public GameAnimationFrame(ITexture pTexture, float pTextureX, float pTextureY, float pTextureWidth, float pTextureHeight) {
        super(pTexture, pTextureX, pTextureY, pTextureWidth, pTextureHeight);        
    }

    public float getTime() {
        return mTime;
    }

    public String getName() {
        return mName;
    }

    public void setTime(int pValue) {
        // Milliseconds to seconds, so 250 becomes 0.25.
        mTime = pValue/1000.0f;
    }

    public void setName(String pValue) {
        mName = pValue;
    }

}
