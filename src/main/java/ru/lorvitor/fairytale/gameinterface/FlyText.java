/*
 * Shows a centred text label with a drop shadow that rises from a starting point, fades out and
 * then removes itself from the scene. The constructor builds both Text children, sizes the climb
 * from the camera's top-left y and attaches the entity to a scene layer itself, so callers only
 * construct it. Each frame, onManagedUpdate derives position, alpha and scale from a countdown
 * that starts at mDuration.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.graphics.Point;

import org.andengine.entity.Entity;
import org.andengine.entity.text.Text;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameG;
import ru.lorvitor.fairytale.GameScene;

public class FlyText extends Entity {

	private float mTime;
	private final float mDuration = 3.5f; // время поллета
	private final float mNotChageKoef = 5.0f / 7.0f; // коэфициент времени, в
														// х лёт текст не
														// прозрачен
	private final float mFlyDistance;

	private Point mFromPosition;

	public FlyText(final Point pFrom, final CharSequence pText, final Color pColor) {
		super(pFrom.x, pFrom.y);

		mTime = mDuration;
		Text txt = new Text(0, 0, ContentManager.getFont(), pText, GameActivity.getInstance()
				.getVertexBufferObjectManager());
		// The climb is three quarters of the vertical gap between the start point and the camera's
		// top-left y; for example, start y 400 with the camera top at 0 gives a climb of 300.
		mFlyDistance = Math.abs(pFrom.y - GameInputController.getInstance().getLTPositionCamera().y) * 0.75f;

		Text shadow = new Text(0, 0, ContentManager.getFont(), pText, GameActivity.getInstance()
				.getVertexBufferObjectManager());

		// The shadow is attached first, so it is child 0 and is drawn under the text;
		// onManagedUpdate relies on this order when it sets alpha by index.
		attachChild(shadow);
		attachChild(txt);
		txt.setColor(pColor);
		shadow.setColor(GameG.GFlyText.FLY_SHADOW_COLOR);
		mFromPosition = pFrom;
		txt.setPosition(-txt.getWidth() / 2, -txt.getHeight() / 2);
		shadow.setPosition(-shadow.getWidth() / 2 + 2, -shadow.getHeight() / 2 + 2);

		txt.setHorizontalAlign(HorizontalAlign.CENTER);
		shadow.setHorizontalAlign(HorizontalAlign.CENTER);
		setPosition(mFromPosition.x, mFromPosition.y);
		GameScene.getInstance().getChild(GameScene.SceneLayers.COUNT.ordinal()).attachChild(this);

	}

	private boolean toDestroy = false;

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		if (!toDestroy) {
			super.onManagedUpdate(pSecondsElapsed);

			mTime -= pSecondsElapsed;
			if (mTime <= 0) {
				final FlyText text = this;
				// Detaching is posted to the update thread rather than done inside this update,
				// and toDestroy stops all further updates until the detach runs.
				GameActivity.getInstance().runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						GameScene.getInstance().getChild(GameScene.SceneLayers.COUNT.ordinal()).detachChild(text);
						text.dispose();
					}
				});
				toDestroy = true;
			} else {
				float dist = mTime / mDuration;
				if (dist < 0.01f)
					dist = 0.01f;

				// With mTime 1.75, dist is 0.5 and alpha is 0.5 / (5/7) - 0.01 = 0.69; the label
				// stays opaque for the first 1 s, while dist is above 5/7.
				float alpha = dist > mNotChageKoef ? 1.0f : dist / mNotChageKoef;
				alpha -= 0.01f;
				getChild(0).setAlpha(alpha);
				getChild(1).setAlpha(alpha);

				dist = 1.0f - dist;
				// The label moves up linearly: halfway through the countdown it sits half of
				// mFlyDistance above the start.
				setPosition(mFromPosition.x, mFromPosition.y - mFlyDistance * dist);

				setScale(GameInputController.getInstance().getInvertedZoom());
			}
		}
	}

}
