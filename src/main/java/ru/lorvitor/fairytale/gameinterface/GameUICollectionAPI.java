/*
 * Shows a full-screen window for one crafting collection at a time, with five element slots, two
 * ingredient slots and a result icon, filled from the database list and the player's item counts.
 * One shared instance is built through initialization, which inflates the layout, loads the
 * collections once and wires the buttons to handlers. openWindowFrame then takes a collection ID,
 * and showCollection turns it into mCurrentIndex, which every click handler reads. Charging checks
 * the player's counts, takes the required items away, closes the window, creates GameObjectDrop
 * objects at the camera centre and tells the static listener. Ingredients can be bought for five
 * rubies each after an optional listener check and a confirm dialog.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.util.concurrent.Callable;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.gameobjects.GameObjectDrop;
import ru.lorvitor.fairytale.listeners.GameCollectionListeners;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.info.GameCollectionInfo;
import ru.lorvitor.fairytale.sql.info.GameCollectionItemInfo;
import ru.lorvitor.fairytale.sql.info.GameItemInfo;
import ru.lorvitor.tools.HudLog;
import ru.lorvitor.tools.services.GameLocalization;

public class GameUICollectionAPI extends GameUIWindowFrame {
	private View mCollectionView;
	private View mvElement1;
	private View mvElement2;
	private View mvElement3;
	private View mvElement4;
	private View mvElement5;
	private View mvChargeIcon;
	/**
	 * Every collection from the database, loaded once in initialization; mCurrentIndex indexes
	 * into this array and marks the collection the click handlers act on.
	 */
	private GameCollectionInfo[] mCollections;
	private int mCurrentIndex=0;
	/**
	 * Item data of the shown collection's first ingredient, or null when it has none;
	 * showCollection sets it, and the buy and charge handlers read it, as they do mRightIngrid for
	 * the second ingredient.
	 */
	private GameItemInfo mLeftIngrid;
	private GameItemInfo mRightIngrid;
	private View mvIngridient1;
	private TextView mvIngridientCount1;
	private View mvIngridient2;
	private TextView mvIngridientCount2;
	private TextView mvElementCount1;
	private TextView mvElementCount2;
	private TextView mvElementCount3;
	private TextView mvElementCount4;
	private TextView mvElementCount5;
	
	/**
	 * Created on the first getInstance call and shared from then on.
	 */
	private static GameUICollectionAPI mInstance=null;
	/**
	 * Static, so one listener serves the window; while it is null no notifications are sent and
	 * ingredient purchases go ahead without asking.
	 */
	private static GameCollectionListeners.GameCollectionListener mCollectionListener;
	private TextView mvCollectionName;
	/**
	 * Runs at the next close, and is cleared only after a call that does not throw, so a throwing
	 * callback stays set and runs again at the following close.
	 */
	private Callable<Void> mOnceRunOnClose;
	public static GameUICollectionAPI getInstance()
	{
		if(mInstance==null)
		{
			mInstance = new GameUICollectionAPI();
		}
		return mInstance;
	}
	public static void setCollectionListener(GameCollectionListeners.GameCollectionListener pListener)
	{
		mCollectionListener = pListener;
	}
	
	public void setOnceRunOnClose(Callable<Void> pRunner)
	{
		mOnceRunOnClose=pRunner;
	}
	
	/**
	 * The layout is added to the activity once and kept hidden; opening and closing the window
	 * afterwards only toggle its visibility.
	 */
	@Override
	protected void initialization() {
		mCollectionView = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.collection_layout, null);
		if(mCollectionView==null)
		{
			HudLog.e("Меню коллекции отсутствует");
		}
		mCollections=DatabaseAPI.getGameCollections();
		mCollectionView.setVisibility(View.INVISIBLE);
		View v = mCollectionView.findViewById(R.id.collections_header_gradient);
		// Alpha runs from 0 to 255, so 0x3F (63) leaves the header gradient at about a quarter
		// opacity.
		v.getBackground().setAlpha(0x3F);
		mvIngridient1=mCollectionView.findViewById(R.id.collections_ingridient_left_icon);
		mvIngridient2=mCollectionView.findViewById(R.id.collections_ingridient_right_icon);
		mvIngridientCount1=(TextView)mCollectionView.findViewById(R.id.collections_ingridient_left_count);
		mvIngridientCount2=(TextView)mCollectionView.findViewById(R.id.collections_ingridient_right_count);
		mvElement1=mCollectionView.findViewById(R.id.collections_element_1_icon);
		mvElementCount1=(TextView)mCollectionView.findViewById(R.id.collections_element_1_count);
		mvElement2=mCollectionView.findViewById(R.id.collections_element_2_icon);
		mvElementCount2=(TextView)mCollectionView.findViewById(R.id.collections_element_2_count);
		mvElement3=mCollectionView.findViewById(R.id.collections_element_3_icon);
		mvElementCount3=(TextView)mCollectionView.findViewById(R.id.collections_element_3_count);
		mvElement4=mCollectionView.findViewById(R.id.collections_element_4_icon);
		mvElementCount4=(TextView)mCollectionView.findViewById(R.id.collections_element_4_count);
		mvElement5=mCollectionView.findViewById(R.id.collections_element_5_icon);
		mvElementCount5=(TextView)mCollectionView.findViewById(R.id.collections_element_5_count);
		mvChargeIcon=mCollectionView.findViewById(R.id.collections_charge_icon);
		mvCollectionName=(TextView)mCollectionView.findViewById(R.id.collections_collection_name);
		// swallow clicks so they don't reach views underneath
		mCollectionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		v = mCollectionView.findViewById(R.id.collections_close_button);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_cancel();
				closeWindow();
			}
		});
		
		v = mCollectionView.findViewById(R.id.collections_ingridient_left_icon);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClickLeftIngridient();
			}
		});
		
		v = mCollectionView.findViewById(R.id.collections_ingridient_right_icon);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClickRightIngridient();
			}
		});
		
		v = mCollectionView.findViewById(R.id.collections_charge_button);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClickCharge();
			}
		});
		
		v = mCollectionView.findViewById(R.id.collections_next_collection_button);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClickNextCollection();
			}
		});
		
		v = mCollectionView.findViewById(R.id.collections_prev_collection_button);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClickPrevCollection();
			}
		});
		
		// Tapping the result icon does the same as the charge button.
		v = mCollectionView.findViewById(R.id.collections_charge_icon);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClickCharge();
			}
		});
		
		// FILL_PARENT on both axes makes the window cover the whole activity content.
		GameActivity.getInstance().addContentView(mCollectionView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Delegates to the frame's openWindow; openWindowFrame expects the collection ID as its first
	 * argument.
	 */
	public void showCollectionMenu(int pCollectionID)
	{
		openWindow(pCollectionID);
	}
	
	/**
	 * Linear search by ID, returning the array position or -1 when no collection matches; with IDs
	 * [7, 3, 9], ID 9 gives 2.
	 */
	public int getCollectionIndex(int pCollectionID)
	{
		for(int i=0;i<mCollections.length;i++)
		{
			if(mCollections[i].getID()==pCollectionID)
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Each call starts a fresh thread, so onCollectionCanCollected runs off the caller's thread,
	 * once for each collection that can be charged right now, in array order.
	 */
	public void updateCollections()
	{
		Thread t = new Thread(){
			@Override
			public void run() {
				for(int i=0;i<mCollections.length;i++)
				{
					if(checkCanChargeCollection(mCollections[i]))
					{
						if(mCollectionListener!=null)
							mCollectionListener.onCollectionCanCollected(mCollections[i]);
					}
				}
			}
		};
		t.start();
	}
	
	/**
	 * ANDs one test per present slot: the player must own at least the required count of each of
	 * the first two ingredients and of each of the first five elements. Missing slots add no
	 * requirement, so a collection with neither ingredients nor elements returns true. Ingredients
	 * are counted by their item data ID, elements by getItem(); an element needing 3 when the
	 * player holds 2 gives 2 >= 3, false, and canCharge stays false from then on.
	 */
	private boolean checkCanChargeCollection(GameCollectionInfo pCollection)
	{
		boolean canCharge=true;
		// определяем ингридиенты
		GameCollectionItemInfo[] elements = pCollection.getCollectionIngridients();
		if(elements.length>0)
		{
			int mustLeft = elements[0].getCount();
			canCharge &=  GamePlayer.getInstance().getCountCollectionItem(elements[0].getItemData().getID()) >= mustLeft;
		}
		if(elements.length>1)
		{
			int mustRight = elements[1].getCount();
			canCharge &=  GamePlayer.getInstance().getCountCollectionItem(elements[1].getItemData().getID()) >= mustRight;
		}
		// определяем элементы
		elements = pCollection.getCollectionElements();
		if(elements.length>0)
		{
			// значение элементов
			int mustE1 = elements[0].getCount();
			canCharge &= GamePlayer.getInstance().getCountCollectionItem(elements[0].getItem()) >=  mustE1;
		}
		if(elements.length>1)
		{
			int mustE2 = elements[1].getCount();
			canCharge &= GamePlayer.getInstance().getCountCollectionItem(elements[1].getItem()) >= mustE2;
		}
		
		if(elements.length>2)
		{
			int mustE3 = elements[2].getCount();
			canCharge &= GamePlayer.getInstance().getCountCollectionItem(elements[2].getItem()) >= mustE3;
		}
		
		if(elements.length>3)
		{
			int mustE4 = elements[3].getCount();
			canCharge &= GamePlayer.getInstance().getCountCollectionItem(elements[3].getItem()) >= mustE4;
		}
		
		if(elements.length>4)
		{
			int mustE5 = elements[4].getCount();
			canCharge &= GamePlayer.getInstance().getCountCollectionItem(elements[4].getItem()) >= mustE5;
		}
		return canCharge;
	}
	
	
	/**
	 * Indices 0 to 4 show an element with the player's count. Index 5 shows the first result item
	 * with a count of -1, if there is one.
	 */
	private void clickElement(int pIndexElement)
	{
		// Acts on the collection last shown through mCurrentIndex.
		GameCollectionInfo gci = mCollections[mCurrentIndex];
		
		if(pIndexElement!=5)
		{
			GameCollectionItemInfo[] elements = gci.getCollectionElements();
			GameUIShopInfoWindow.getInstance().showInformation(elements[pIndexElement].getItemData(), GamePlayer.getInstance().getCountCollectionItem(elements[pIndexElement].getItem()));
		}else
		{
			GameCollectionItemInfo[] elements = gci.getCollectionResult();
			// A collection with no result shows the error icon, and nothing to tell of
			if(elements!=null&&elements.length>0)
				GameUIShopInfoWindow.getInstance().showInformation(elements[0].getItemData(),-1);
		}
	}

	/**
	 * Returns false and leaves the view unchanged for an unknown ID. Otherwise it sets
	 * mCurrentIndex first, so updateNavButtons and later clicks see the new collection. Each slot
	 * loads "gfx/items/<texture>.png" and closes its stream in a finally block; an empty slot gets
	 * the error image and the text "xINFINITY".
	 */
	private boolean showCollection(int pCollectionID)
	{
		int indx = getCollectionIndex(pCollectionID);
		if(indx!=-1)
		{
			mCurrentIndex = indx;
			updateNavButtons();
			GameCollectionInfo gci = mCollections[indx];
			mvCollectionName.setText(GameLocalization.getAlias(gci.getName()));
			// определяем элементы
			GameCollectionItemInfo[] elements = gci.getCollectionElements();
			InputStream is=null;
			try
			{
				try
				{
					// The label shows the player's current count, such as "x2", not the count the
					// collection requires.
					if(elements.length>0)
					{
						is = ContentManager.getFileAsStreamOrError("gfx/items/"+elements[0].getItemData().getTexture()+".png");
						mvElement1.setBackgroundDrawable(Drawable.createFromStream(is, null));
						mvElementCount1.setText("x"+GamePlayer.getInstance().getCountCollectionItem(elements[0].getItem()));
					}else
					{
						is = ContentManager.getErrorFile();
						mvElement1.setBackgroundDrawable(Drawable.createFromStream(is, null));
						mvElementCount1.setText("xINFINITY");
					}
				}finally{
					is.close();
				}
				is=null;
				try
				{
					if(elements.length>1)
					{
						is = ContentManager.getFileAsStreamOrError("gfx/items/"+elements[1].getItemData().getTexture()+".png");
						mvElement2.setBackgroundDrawable(Drawable.createFromStream(is, null));
						mvElementCount2.setText("x"+GamePlayer.getInstance().getCountCollectionItem(elements[1].getItem()));
					}else
					{
						is = ContentManager.getErrorFile();
						mvElement2.setBackgroundDrawable(Drawable.createFromStream(is, null));
						mvElementCount2.setText("xINFINITY");
					}
				}finally{
					is.close();
				}
				is=null;
				try
				{
					if(elements.length>2)
					{
						is = ContentManager.getFileAsStreamOrError("gfx/items/"+elements[2].getItemData().getTexture()+".png");
						mvElement3.setBackgroundDrawable(Drawable.createFromStream(is, null));
						mvElementCount3.setText("x"+GamePlayer.getInstance().getCountCollectionItem(elements[2].getItem()));
					}else
					{
						is = ContentManager.getErrorFile();
						mvElement3.setBackgroundDrawable(Drawable.createFromStream(is, null));
						mvElementCount3.setText("xINFINITY");
					}
				}finally{
					is.close();
				}
				is=null;
				try
				{
					if(elements.length>3)
					{
						is = ContentManager.getFileAsStreamOrError("gfx/items/"+elements[3].getItemData().getTexture()+".png");
						mvElement4.setBackgroundDrawable(Drawable.createFromStream(is, null));
						mvElementCount4.setText("x"+GamePlayer.getInstance().getCountCollectionItem(elements[3].getItem()));
					}else
					{
						is = ContentManager.getErrorFile();
						mvElement4.setBackgroundDrawable(Drawable.createFromStream(is, null));
						mvElementCount4.setText("xINFINITY");
					}
				}finally{
					is.close();
				}
				is=null;
				try
				{
					if(elements.length>4)
					{
						is = ContentManager.getFileAsStreamOrError("gfx/items/"+elements[4].getItemData().getTexture()+".png");
						mvElement5.setBackgroundDrawable(Drawable.createFromStream(is, null));
						mvElementCount5.setText("x"+GamePlayer.getInstance().getCountCollectionItem(elements[4].getItem()));
					}else
					{
						is = ContentManager.getErrorFile();
						mvElement5.setBackgroundDrawable(Drawable.createFromStream(is, null));
						mvElementCount5.setText("xINFINITY");
					}
				}finally{
					is.close();
				}
				is=null;
				
				// Besides drawing them, the ingredient slots store their item data in mLeftIngrid
				// and mRightIngrid for the buy and charge handlers.
				elements  = gci.getCollectionIngridients();
				
				try
				{
					if(elements.length>0)
					{
						mLeftIngrid = elements[0].getItemData();
						is = ContentManager.getFileAsStreamOrError("gfx/items/"+mLeftIngrid.getTexture()+".png");
						mvIngridient1.setBackgroundDrawable(Drawable.createFromStream(is, null));
						mvIngridientCount1.setText("x"+GamePlayer.getInstance().getCountCollectionItem(elements[0].getItem()));
					}else
					{
						// No left ingredient here: the one of a collection shown before is not bought
						mLeftIngrid = null;
						is = ContentManager.getErrorFile();
						mvIngridient1.setBackgroundDrawable(Drawable.createFromStream(is, null));
						mvIngridientCount1.setText("xINFINITY");
					}
				}finally
				{
					is.close();
				}
				is=null;
				
				try
				{
					if(elements.length>1)
					{
						mRightIngrid = elements[1].getItemData();
						is = ContentManager.getFileAsStreamOrError("gfx/items/"+mRightIngrid.getTexture()+".png");
						mvIngridient2.setBackgroundDrawable(Drawable.createFromStream(is, null));
						mvIngridientCount2.setText("x"+GamePlayer.getInstance().getCountCollectionItem(elements[1].getItem()));
					}else
					{
						mRightIngrid = null;
						is = ContentManager.getErrorFile();
						mvIngridient2.setBackgroundDrawable(Drawable.createFromStream(is, null));
						mvIngridientCount2.setText("xINFINITY");
					}
				}finally{
					is.close();
				}
				is=null;
				
				// The result array may be null; only its first item is drawn on the charge icon.
				elements = gci.getCollectionResult();
				try
				{
					if(elements!=null&&elements.length>0)
					{
						is = ContentManager.getFileAsStreamOrError("gfx/items/"+elements[0].getItemData().getTexture()+".png");
						mvChargeIcon.setBackgroundDrawable(Drawable.createFromStream(is, null));
					}else
					{
						is = ContentManager.getErrorFile();
						mvChargeIcon.setBackgroundDrawable(Drawable.createFromStream(is, null));
					}
				}finally{is.close();}
			}
			catch(Exception e){GameLogger.e("",e);}
			mvChargeIcon.refreshDrawableState();
			return true;
		}
		return false;
	}
	
	
	/**
	 * Wraps an out-of-range index (past the end becomes 0, below 0 becomes the last), then shows
	 * Next only when the index is not last and Prev only when it is not first. With zero or one
	 * collection both are hidden; with three collections at index 2, Next is hidden and Prev is
	 * shown.
	 */
	private void updateNavButtons()
	{
		if(mCurrentIndex>=mCollections.length)
		{
			mCurrentIndex = 0;
		}
		if(mCurrentIndex<0)
		{
			mCurrentIndex = mCollections.length-1;
		}
		int nextVisibility,prevVisibility;
		if(mCollections.length<=1)
		{
			nextVisibility=View.INVISIBLE;
			prevVisibility=View.INVISIBLE;
		}else
		{
			nextVisibility=mCurrentIndex<mCollections.length-1?View.VISIBLE:View.INVISIBLE;
			prevVisibility=mCurrentIndex>0?View.VISIBLE:View.INVISIBLE;
		}
		mCollectionView.findViewById(R.id.collections_next_collection_button).setVisibility(nextVisibility);
		mCollectionView.findViewById(R.id.collections_prev_collection_button).setVisibility(prevVisibility);
	}

	/**
	 * Clamps at the last collection rather than wrapping: with 3 collections at index 2 the step
	 * gives 3, which is clamped back to 2 and reshows the same collection.
	 */
	private void doClickNextCollection()
	{
		if(mCollections.length==0)
		{
			return;
		}
		SoundManager.getInstance().play_button_click();
		mCurrentIndex++;
		if(mCollections.length<=mCurrentIndex)
		{
			mCurrentIndex=mCollections.length-1;
		}
		showCollection(mCollections[mCurrentIndex].getID());
	}
	/**
	 * Clamps at the first collection, mirroring doClickNextCollection.
	 */
	private void doClickPrevCollection()
	{
		if(mCollections.length==0)
		{
			return;
		}
		SoundManager.getInstance().play_button_click();
		mCurrentIndex--;
		if(mCurrentIndex<0)
		{
			mCurrentIndex=0;
		}
		showCollection(mCollections[mCurrentIndex].getID());
	}
	/**
	 * When the check fails, it shows information on the result item instead. Deduction happens
	 * only when the collection has at least two ingredients and five elements; with fewer, a
	 * passing check leads to nothing. Items are taken by passing negative counts to
	 * collectCollectionItem, and the ingredients use mLeftIngrid and mRightIngrid as set by
	 * showCollection.
	 */
	private void doClickCharge()
	{
		SoundManager.getInstance().play_button_click();
		GameCollectionInfo gci = mCollections[mCurrentIndex];
		
		if(checkCanChargeCollection(gci))
		{
			// определяем ингридиенты
			GameCollectionItemInfo[] elements = gci.getCollectionIngridients();
			if(elements.length>=2)
			{
				int mustLeft = elements[0].getCount();
				int mustRight = elements[1].getCount();
				// определяем элементы
				elements = gci.getCollectionElements();
				if(elements.length>=5)
				{
					// значение элементов
					int mustE1 = elements[0].getCount();
					int mustE2 = elements[1].getCount();
					int mustE3 = elements[2].getCount();
					int mustE4 = elements[3].getCount();
					int mustE5 = elements[4].getCount();
					// списываем 
					GamePlayer.getInstance().collectCollectionItem(mLeftIngrid, -mustLeft);
					GamePlayer.getInstance().collectCollectionItem(mRightIngrid, -mustRight);
					GamePlayer.getInstance().collectCollectionItem(elements[0].getItemData(), -mustE1);
					GamePlayer.getInstance().collectCollectionItem(elements[1].getItemData(), -mustE2);
					GamePlayer.getInstance().collectCollectionItem(elements[2].getItemData(), -mustE3);
					GamePlayer.getInstance().collectCollectionItem(elements[3].getItemData(), -mustE4);
					GamePlayer.getInstance().collectCollectionItem(elements[4].getItemData(), -mustE5);
					// Closing comes before the drops, so any once-on-close callback runs first.
					closeWindow();//Закрываем окно
					//Добавляем на поле эффект
					if(gci.getItemsData().length>0)
					{
						for(int i=0;i<gci.getItemsData().length;i++)
							new GameObjectDrop(GameInputController.getInstance().getCameraCenter(), 1, gci.getItemsData()[i]);
						
					}else new GameObjectDrop(GameInputController.getInstance().getCameraCenter(), 1, DatabaseAPI.getGameItem(4));
					// The collection is recorded for the player before the listener hears of it.
					GamePlayer.getInstance().collectCollection(gci.getID());
					if(mCollectionListener!=null)
						mCollectionListener.onCollectedCollection(gci);
				}
			}
		}else
		{
			clickElement(5);
		}
	}
	private void doClickInfoCharge()
	{
		
	}
	/**
	 * Returns silently when the shown collection has no left ingredient. A listener may stop the
	 * purchase by returning false; with no listener the confirm dialog always opens. elements[0]
	 * is the entry mLeftIngrid was taken from.
	 */
	private void doClickLeftIngridient()
	{
		if(mLeftIngrid==null)
		{
			return;
		}
		SoundManager.getInstance().play_button_click();
		GameCollectionItemInfo[] elements  = mCollections[mCurrentIndex].getCollectionIngridients();
		if(mCollectionListener==null||mCollectionListener.onPurchaseIngridient(elements[0]))
		{
			doBuyIngridient(mLeftIngrid);
		}
	}
	/**
	 * Same as doClickLeftIngridient for the second ingredient, elements[1].
	 */
	private void doClickRightIngridient()
	{
		if(mRightIngrid==null)
		{
			return;
		}
		SoundManager.getInstance().play_button_click();
		GameCollectionItemInfo[] elements  = mCollections[mCurrentIndex].getCollectionIngridients();
		if(mCollectionListener==null||mCollectionListener.onPurchaseIngridient(elements[1]))
		{
			doBuyIngridient(mRightIngrid);
		}
	}
	
	/**
	 * Opens a confirm window priced at 5 rubies. Its callable checks the balance again: with at
	 * least 5 it takes 5, refreshes the main UI and adds one of the item; otherwise it opens the
	 * bank window.
	 */
	private void doBuyIngridient(final GameItemInfo pItem)
	{
		GameUIConfirmResourceAPI.getInstance().showConfirmWindow(
				GameLocalization.getAlias("ingr_header_lbl"),
				GameLocalization.getAliasText("#ingr_body_lbl"," ","#"+pItem.getName(),"?")
				, 5, GameUIConfirmResourceAPI.RESOURCE_RUBIES, new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						if(GamePlayer.getInstance().getParameters().getRubies()>=5L)
						{
							GamePlayer.getInstance().getParameters().addRubies(-5L);
							GameUIMainAPI.getInstance().updateData();
							// Counted before the write, which the database writer makes later
							int count = GamePlayer.getInstance().getCountCollectionItem(pItem.getID()) + 1;
							GamePlayer.getInstance().collectCollectionItem(pItem, 1);
							// The label is chosen by identity with mLeftIngrid; any other item,
							// the right ingredient included, updates the right label.
							TextView countView = pItem==mLeftIngrid?mvIngridientCount1:mvIngridientCount2;
							countView.setText("x"+count);
							// Checks all collections again, so the listener learns whether this
							// purchase made one chargeable.
							updateCollections();
						}else
						{
							GameUIBankWindow.showBankRubin();
						}
						return null;
					}
				}, null);
	}
	/**
	 * The once-on-close callback runs before the view is hidden, and a failure in it is logged
	 * without stopping the close.
	 */
	@Override
	protected void closeWindowFrame(Object... pArgs) {
		if(mOnceRunOnClose!=null)
		{
			try {
				mOnceRunOnClose.call();
				mOnceRunOnClose=null;
			} catch (Exception e) {
				GameLogger.e("", e);
			}
			
		}
		mCollectionView.setVisibility(View.INVISIBLE);
	}
	/**
	 * pArgs[0] must be an Integer collection ID. An unknown ID leaves the previous contents but
	 * still shows the window, and bringToFront raises it above its sibling views.
	 */
	@Override
	protected void openWindowFrame(Object... pArgs) {
		showCollection((Integer)(pArgs[0]));
		mCollectionView.setVisibility(View.VISIBLE);
		mCollectionView.bringToFront();
	}
	/**
	 * Refreshes the two fixed captions, the charge button and ingredient labels, from the
	 * localization aliases.
	 */
	@Override
	protected void doApplyLocalization()
	{
		((TextView)mCollectionView.findViewById(R.id.collections_charge_lbl)).setText(GameLocalization.getAlias("col_charge_btn"));
		((TextView)mCollectionView.findViewById(R.id.collections_ingidient_lbl)).setText(GameLocalization.getAlias("col_ingr_caption"));
	}
}
