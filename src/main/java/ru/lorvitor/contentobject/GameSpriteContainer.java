/*
 * Holds frame descriptions as an atlas name plus a pixel rectangle, and turns them into a
 * GameSprite on demand.
 */
package ru.lorvitor.contentobject;

import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.region.TextureRegion;

import ru.lorvitor.contentmanaget.ContentManager;

public class GameSpriteContainer {

    public static class SpriteRegion {
        public final String AtlasName;
        public final int X;
        public final int Y;
        public final int W;
        public final int H;

        public SpriteRegion(String pPath, int pX, int pY, int pW, int pH) {
            AtlasName = pPath;
            X = pX;
            Y = pY;
            W = pW;
            H = pH;
        }
    }

    private List<SpriteRegion> mFrames = new ArrayList<SpriteRegion>();

    public void addFrame(SpriteRegion pRegion) {
        mFrames.add(pRegion);
    }

    /**
     * Each call builds a fresh GameSprite with new TextureRegions, looking up each atlas through
     * ContentManager, so the returned sprites are independent. Frames keep the order they were
     * added in and are scaled by pSizeCoef.
     */
    public GameSprite getSprite(final float pSizeCoef) {
        GameSprite gs = new GameSprite();
        for (int i=0; i<mFrames.size(); i++) {
            Texture atlas = ContentManager.getTexture(mFrames.get(i).AtlasName);
            gs.addFrame(new TextureRegion(atlas, mFrames.get(i).X, mFrames.get(i).Y, mFrames.get(i).W, mFrames.get(i).H), pSizeCoef);
        }
        return gs;
    }
}
