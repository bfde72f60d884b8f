/*
 * A singleton HUD entity that stacks short colored text lines upward from its origin. info, err
 * and debug add a HudLogItem only while enabled, and each item attaches itself to the singleton.
 * Each item fades out over its last seconds. It then disposes, detaches and removes itself on the
 * update thread, and updatePositions restacks the remaining items.
 */
package ru.lorvitor.tools;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.text.Text;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameG;
import ru.lorvitor.fairytale.GameLogger;

public class HudLog extends Entity{

	private static final float TIMESHOW = 10f;
	private static HudLog mInstance;
	
	private List<HudLogItem> mItems;
	
	private boolean mEnabled;
	
	public HudLog(){
		mItems = new ArrayList<HudLog.HudLogItem>();
		// Logging starts disabled, so nothing is shown until setEnabled(true) is called.
		mEnabled = false;
	}
	
	public static HudLog getInstance(){
		if (mInstance==null)
			mInstance = new HudLog();
		return mInstance;
	}
	
	public void info(String pText){
		if (mEnabled){
			HudLogItem logItem = new HudLogItem(pText, new Color(0.52f, 0.66f, 1));
			mItems.add(logItem);
			updatePositions();
		}
	}

	public void err(String pText){
		if (mEnabled){
			HudLogItem logItem = new HudLogItem(pText, new Color(1f, 0.27f, 0.17f));
			mItems.add(logItem);
			updatePositions();
		}
	}
	
	public void debug(String pText){
		if (mEnabled){
			HudLogItem logItem = new HudLogItem(pText, new Color(0.4f, 1f, 0.48f));
			mItems.add(logItem);
			updatePositions();
		}
	}
	
	private void updatePositions(){
		for (int i = 0; i < mItems.size(); i++){
			if (mItems.get(i)!=null && !mItems.get(i).isDisposed()){
				// Item i of n sits at y = -height*(n-i). With 3 items, index 0 is at -3h and the
				// newest is at -h, just above the origin.
				mItems.get(i).setPosition(0, -mItems.get(i).getHeight()*(mItems.size()-i));
			}
		}
	}
	
	private void removeElement(HudLogItem pElement){
		mItems.remove(pElement);
		updatePositions();
	}
	
	public void setEnabled(boolean pEnabled){
		this.mEnabled = pEnabled;
	}
	
	public boolean getEnabled(){
		return this.mEnabled;
	}
	
	public static void i(String pText){
		getInstance().info(pText);
	}
	
	public static void e(String pText){
		getInstance().err(pText);
	}
	
	public static void d(String pText){
		// The message reaches GameLogger even while the HUD log is disabled.
		GameLogger.d(pText);
		getInstance().debug(pText);
	}
	
	public class HudLogItem extends Entity{
		private float mTime = TIMESHOW;
		
		@SuppressWarnings("unused")
		public HudLogItem(String pText, Color pColor){
			Text txt = new Text(0, 0, ContentManager.getFont(), pText, GameActivity.getInstance().getVertexBufferObjectManager());
			Text shadow = new Text(0, 0,  ContentManager.getFont(), pText, GameActivity.getInstance().getVertexBufferObjectManager());
			attachChild(shadow);
			attachChild(txt);
			
			txt.setColor(pColor);
			shadow.setColor(GameG.GFlyText.FLY_SHADOW_COLOR);
			
			txt.setPosition(0, 0);
			shadow.setPosition(2, 2);

			txt.setHorizontalAlign(HorizontalAlign.LEFT);
			shadow.setHorizontalAlign(HorizontalAlign.LEFT);
			
			// The item attaches to getInstance(), not to whichever HudLog object called the
			// constructor.
			HudLog.getInstance().attachChild(this);
		}
		
		public float getHeight(){
			// Child 0 is the shadow, which holds the same text and font, so its height matches the
			// visible text.
			return ((Text)getChild(0)).getHeight();
		}
		
		@Override
		protected void onManagedUpdate(final float pSecondsElapsed) {
			if (!this.isDisposed()){
				if (mTime<=0){
					final HudLogItem item = this;
					// onManagedUpdate can post this again on later frames before disposal happens,
					// so run checks isDisposed and acts only once.
					GameActivity.getInstance().runOnUpdateThread(new Runnable() {
						
						@Override
						public void run() {
							if (!item.isDisposed()){
								item.dispose();
								HudLog.getInstance().detachChild(item);
								HudLog.getInstance().removeElement(item);
							}
						}
					});
				} else {
					mTime-=pSecondsElapsed;
					float dist = mTime/TIMESHOW;
					if (dist<0.01f) dist = 0.01f;
					// Alpha stays at 1 until the last 20% of TIMESHOW, then falls linearly. With
					// mTime=1, dist is 0.1, so alpha is 0.5, or 0.49 after the next line.
					float alpha = (dist>0.2f) ? 1 : dist/0.2f;
					alpha-=0.01f;
					this.getChild(0).setAlpha(alpha);
					this.getChild(1).setAlpha(alpha);
				}
			}
		}
	}
	
}
