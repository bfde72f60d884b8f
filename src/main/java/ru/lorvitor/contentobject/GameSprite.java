/*
 * Shows one of several scaled Sprites as its only child, switching every 0.3 s during the engine's
 * managed update. addFrame builds the frame sprites. Alpha and horizontal flip are pushed to all
 * of them, and the size is read from the first.
 */
package ru.lorvitor.contentobject;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;

import ru.lorvitor.fairytale.GameActivity;

public class GameSprite extends Entity {

    private float mCurrentTime = 0;
    private int mCurrentFrame = 0;
    private List<Sprite> mFrames = new ArrayList<Sprite> ();

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (mFrames.size() == 0) {
            return;
        }
        if (mFrames.size() == 1) {
            if (getChildCount() == 0) {
              // A single frame is attached once and never swapped.
              attachChild(mFrames.get(0));
            }
            return;
        }
        mCurrentTime += pSecondsElapsed;
        float t = 0.3f;
        // If no child is attached yet, the current frame is attached on this update even when no
        // time step passes.
        boolean changeFrame = getChildCount() == 0;
        // Fixed 0.3 s per frame with carry-over, so 0.7 s elapsed advances two frames and keeps
        // 0.1 s.
        while (t<=mCurrentTime) {
            mCurrentTime-=t;
            mCurrentFrame++;
            if (mCurrentFrame>=mFrames.size()) {
                mCurrentFrame = 0;
            }
            t = 0.3f;
            changeFrame = true;
        }
        if (changeFrame) {
            // Detaches every child, including any the caller attached, before attaching the
            // current frame.
            detachChildren();
            attachChild(mFrames.get(mCurrentFrame));
        }
    }

    public void doUpdate(float pSecondsElapsed) {

    }

    public float getWidth() {
        return mFrames.size()==0 ? 0 : mFrames.get(0).getWidth();
    }

    public float getHeight() {
        return mFrames.size()==0 ? 0 : mFrames.get(0).getHeight();
    }

    public void setAlpha(float pAlpha) {
        for (int i=0; i<mFrames.size(); i++) {
            mFrames.get(i).setAlpha(pAlpha);
        }
        super.setAlpha(pAlpha);
    }

    public void setFlipHorizontal(boolean pValue) {
        for (int i=0; i<mFrames.size(); i++) {
            mFrames.get(i).setFlippedHorizontal(pValue);
        }
    }

    public void addFrame(TextureRegion pTextureRegion, float pSizeCoef) {
        Sprite s = new Sprite(0,0, pTextureRegion, GameActivity.getInstance().getVertexBufferObjectManager());
        s.setWidth(s.getWidth()*pSizeCoef);
        s.setHeight(s.getHeight()*pSizeCoef);
        mFrames.add(s);
    }
}
