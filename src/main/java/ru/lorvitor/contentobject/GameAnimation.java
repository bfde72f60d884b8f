/*
 * Turns frame metadata into a timed sequence of texture regions cut from one named atlas, and
 * steps through them by elapsed time. The constructor fetches the atlas texture from
 * ContentManager and wraps each Frame as a GameAnimationFrame with its duration and name. doUpdate
 * moves mCurrentFrame, and getCurrentFrame returns the region at that index, leaving the sprite's
 * own region untouched. A compass direction is kept alongside and can be set by enum or by
 * ordinal.
 */
package ru.lorvitor.contentobject;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.region.TextureRegion;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.spritesmetadata.Frame;

/**
 * An animation made of timed regions cut from one atlas. The sprite itself is created over the
 * whole atlas region.
 */
public class GameAnimation extends Sprite {

    public static enum Directions {
        Nord, // 0
        NordEast, // 1
        East, // 2
        SouthEast, // 3
        South, // 4
        SouthWest, // 5
        West, // 6
        NordWest // 7
    }
    private String mName = "";
    private String mAtlaceName = "";
    private float mCurrentTime = 0;
    private int mCurrentFrame = 0;
    private Directions mDirection = Directions.Nord;
    /**
     * Frames in play order; getFrameList hands out this live list, so changes made through it
     * affect playback.
     */
    private List<GameAnimationFrame> mFrames = new ArrayList<GameAnimationFrame>();

    /**
     * Обновление анимации
     *
     * @param pTimeUpdate время обновления
     */
    public void doUpdate(float pTimeUpdate) {
        if (mFrames.size() == 0) {
            return;
        }
        // Leftover time carries over, so one large step may skip several frames. With 0.1 s
        // frames, 0.05 stored plus 0.17 passed advances two frames and keeps 0.02. Past the last
        // frame the index wraps to 0.
        mCurrentTime += pTimeUpdate;
        float t = mFrames.get(mCurrentFrame).getTime();
        while (t<=mCurrentTime) {
            mCurrentTime-=t;
            mCurrentFrame++;
            if (mCurrentFrame>=mFrames.size()) {
                mCurrentFrame = 0;
            }
            t = mFrames.get(mCurrentFrame).getTime();
        }        
    }

    public TextureRegion getCurrentFrame() {
        // Null when the animation has no frames.
        return mFrames.size() == 0 ? null : mFrames.get(mCurrentFrame);
    }

    public int getCountFrames() {
        return mFrames.size();
    }

    public int getCurrentIndexFrame() {
        return mCurrentFrame;
    }

    public String getName() {
        return mName;
    }

    public String getAtlasName() {
        return mAtlaceName;
    }

    public Directions getDirection() {
        return mDirection;
    }

    public int getDirectionAsIndex() {
        return mDirection.ordinal();
    }

    public void setCurrentIndexFrame(int pValue) {
        // Out-of-range indices are ignored, and the current frame stays as it was.
        if ((pValue < 0) || (pValue >= mFrames.size())) {
            return;
        }
        mCurrentFrame = pValue;
    }

    public void setName(String pValue) {
        mName = pValue;
    }

    public void setAtlaceName(String pValue) {
        mAtlaceName = pValue;
    }

    public void setDirection(Directions pValue) {
        mDirection = pValue;
    }

    public void setDirection(int pValue) {
        // The index follows enum order, 0 Nord through 7 NordWest; a value outside 0..7 throws
        // ArrayIndexOutOfBoundsException.
        mDirection = Directions.values()[pValue];
    }

    public List<GameAnimationFrame> getFrameList() {
        return mFrames;
    }

    /**
     * Создание анимации
     *
     * @param pAtlaceName название текстурного атласа
     * @param pName название анимации
     * @param pFrames данные о фреймах
     */
    public GameAnimation(String pAtlaceName, String pName, List<Frame> pFrames) {
        super(0, 0, ContentManager.getTextureRegion(pAtlaceName), GameActivity.getInstance().getVertexBufferObjectManager());
        mName = pName;
        mAtlaceName = pAtlaceName;

        for (Frame frame : pFrames) {
            // текстурная область на основе параметров и атлас
            final Texture atlas = ContentManager.getTexture(pAtlaceName);
            GameAnimationFrame tr = new GameAnimationFrame(atlas,
                    frame.getX(), frame.getY(),
                    frame.getWidth(), frame.getHeight());
            // setTime treats the value as milliseconds and stores seconds, which doUpdate compares
            // against.
            tr.setTime(frame.getTimeOnScreen());
            tr.setName(frame.getName());

            mFrames.add(tr);
        }
    }
}
