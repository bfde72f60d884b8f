/*
 * Keeps the shop's product cards for six tabs in one shared instance and works out, for each card,
 * whether it can be bought and what blocks it. A caller asks refreshEnabled for a tab index, and
 * the first call since that tab's flag was cleared starts a background thread that runs
 * refreshArray over the tab's list. refreshArray reads the player's level and a modifier, the
 * record's own SQL query and the saved buildings, then sets enabled, canBuy, requireText and
 * typeRequire. Each record's card is then redrawn on the UI thread by updatePlashka, which shows
 * prices, income, time, the shade and the ruby unlock button from those fields. Unlocking a card
 * with rubies sets buyEnabled and clears the refresh flags of its tab and of tab 5, so the next
 * refreshEnabled call recomputes both.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.modificators.GameModificatorManager;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;
import ru.lorvitor.fairytale.sql.info.GameConstructionInfo;
import ru.lorvitor.fairytale.sql.info.GameItemInfo;
import ru.lorvitor.fairytale.sql.info.GameRequireInfo;
import ru.lorvitor.fairytale.story.GameStoryQuest;
import ru.lorvitor.tools.CodeExecuteCalculator;
import ru.lorvitor.tools.DebugPanel;
import ru.lorvitor.tools.GameCalculator;
import ru.lorvitor.tools.services.GameLocalization;

public class ShopStorageData 
{
	/**
	 * Created on the first getInstance call; every tab list and refresh flag lives on this one
	 * object.
	 */
	private static ShopStorageData instance;
	/**
	 * One flag per tab index 0–5 as mapped by getArrayByID; true means a refresh was already
	 * started, so refreshEnabled does nothing until clearRefreshEnabled or needRefreshEnabled
	 * resets it.
	 */
	boolean []mTabRefreshed = new boolean[6];
	
	/**
	 * Outcome of refreshArray for a record, which the card's click handler maps to an info-window
	 * call; COINS and RUBIES leave the record enabled and only mark which currency is short.
	 */
	public enum RequireType
	{
		NONE,
		COINS,
		RUBIES,
		FABULOUSNESS,
		POPULATION,
		LEVEL,
		HILEVEL,
		BUILDING,
		ITEM,
		QUEST,
		MAXCOUNT,
		COLLECTION
	}
	
	/**
	 * getArrayByID maps indexes 0–4 to castle, farm, buildings, decoration and creatures, and 5 to
	 * these new items; refreshArray reads these lists and may remove from them on a background
	 * thread.
	 */
	public ArrayList<ProductRecord> newItemsArray = new ArrayList<ShopStorageData.ProductRecord>();
	public ArrayList<ProductRecord> castleItemsArray = new ArrayList<ShopStorageData.ProductRecord>();
	public ArrayList<ProductRecord> farmItemsArray = new ArrayList<ShopStorageData.ProductRecord>();
	public ArrayList<ProductRecord> buildingsItemsArray = new ArrayList<ShopStorageData.ProductRecord>();
	public ArrayList<ProductRecord> decorationItemsArray = new ArrayList<ProductRecord>();
	public ArrayList<ProductRecord> creaturesItemsArray = new ArrayList<ProductRecord>();
	
	public static ShopStorageData getInstance()
	{
		if(instance == null)
		{
			instance = new ShopStorageData();
			return instance;
		}
		else
		{
			return instance;
		}
	}
	
	private ShopStorageData()
	{
		
	}
	
	/**
	 * Any index outside 0–5, negatives included, falls back to the castle list.
	 */
	public ArrayList<ProductRecord> getArrayByID(int pID)
	{
		switch(pID)
    	{
    	case 0:
    		return castleItemsArray;
    	case 1:
    		return farmItemsArray;
    	case 2:
    		return buildingsItemsArray;
    	case 3:
    		return decorationItemsArray;
    	case 4:
    		return creaturesItemsArray;
    	case 5:
    		return newItemsArray;
    	default:
    		return castleItemsArray;
    	}
	}
	
	private void refreshArray(ArrayList<ProductRecord> pArray, boolean pAndReqConstruction)
	{
    	for(int i=0; i<pArray.size(); i++)
    	{
    		// Every record starts from a clean state (no requirement, enabled, no ruby unlock),
    		// and later steps only overwrite these fields.
    		pArray.get(i).typeRequire = RequireType.NONE;
    		pArray.get(i).requireText = "";
    		
    		pArray.get(i).enabled = true;
    		pArray.get(i).canBuy = false;
    		
    		// Records with idBuild 107 are dropped from the list itself; i steps back so the
    		// record that slid into this slot is still checked, and this path is outside the try,
    		// so no card update is posted for it.
    		if(pArray.get(i).idBuild == 107)
    		{
    			pArray.remove(i);
    			i--;
    			continue;
    		}
    		
    		try
    		{
    			// The LEVEL_UP modifier is added directly as levels: a player at level 9 with a
    			// modifier of 1 gets 10 and passes a record that needs level 10.
    			float aLevel = GamePlayer.getInstance().getParameters().getLevel() + GameModificatorManager.getInstance().getPercent(GameModificatorManager.Modificators.LEVEL_UP);
    			// buyEnabled, set by a ruby unlock, skips the level gate completely.
    			if(aLevel>=pArray.get(i).require.getLevel() || pArray.get(i).buyEnabled)
    			{
    				
    				// trim().intern() turns the == against the literal into a content check; a
    				// blank query leaves the record enabled with NONE, and the continue still runs
    				// the finally that posts the card update.
    				if(pArray.get(i).mQuery.trim().intern()=="")
    				{
    					continue;
    				}
    				// Each row of the record's query has Type, ID and Value columns, read below;
    				// the finally closes the cursor on every path.
    				Cursor cursor = DatabaseOpenHelper.getInstance().getReadableDatabase().rawQuery(pArray.get(i).mQuery, null);
    				try
    				{
    					pArray.get(i).canBuy = false;
    					pArray.get(i).enabled = true;
    					boolean enable = true; //если после цикла останется true, остальные требования не проверяются
    					
    					CodeExecuteCalculator.StartMark("checkPlaska");
    					CodeExecuteCalculator.addMarkReportLine("checkPlaska", "ID: "+Integer.toString(pArray.get(i).idBuild));
    					
    					
    					//создаем массив из всех требуемых построек, чтобы потом
    					//убрать отсюда все, которые уже не требуются
    					int []aRequired = new int[pArray.get(i).require.getConstruction().length];
    					// Entries are marked -1 in this copy only, because require may be the same
    					// object in records made with the copy constructor.
    					System.arraycopy(pArray.get(i).require.getConstruction(), 0, aRequired, 0, aRequired.length);
    					
    					// A row with Value 1 either strikes a building from aRequired or, for any
    					// other type, clears enable so the building, population, fabulousness and
    					// price checks below run. A count, quest, items or collection row with any
    					// other Value blocks the record and stops reading rows.
    					while(cursor.moveToNext())
    					{
    						String type = DatabaseOpenHelper.getInstance().getString(cursor, "Type");
    						int id = DatabaseOpenHelper.getInstance().getInt(cursor, "ID");
    						int value = DatabaseOpenHelper.getInstance().getInt(cursor, "Value");
    						
    						CodeExecuteCalculator.addMarkReportLine("checkPlaska","EXPR: "+type+" -> "+id+" : "+value);
    						
    						if(value==1)
    						{
    							if(type.equalsIgnoreCase("building"))
    							{
    								//ищем эту постройку в массиве требуемых
    								for(int j=0; j<aRequired.length; j++)
    								{
    									if(aRequired[j]==id)
    									{
    										aRequired[j] = -1; //значит нашли
    										break;
    									}
    								}
    							}
    							else
    							{
    								enable = false;
    							}
    						}
    						else if(type.equalsIgnoreCase("count"))
    						{
    							// Putting enable back to true after a block skips the building,
    							// population, fabulousness and price checks, so the first blocking
    							// row wins even if an earlier row with value 1 had cleared enable.
    							CodeExecuteCalculator.addMarkReportLine("checkPlaska","!COUNT");
    							pArray.get(i).enabled = false;
    							pArray.get(i).canBuy = false;
    							pArray.get(i).requireText = GameLocalization.getAlias("req_max_count");
    							pArray.get(i).typeRequire = RequireType.MAXCOUNT;
    							enable = true;
    							break;
    						}
    						else if(type.equalsIgnoreCase("quest"))
    						{
    							CodeExecuteCalculator.addMarkReportLine("checkPlaska","!QUEST");
    							pArray.get(i).requireText = GameLocalization.getAliasText("#req_quest", "\n","#" + GameStoryQuest.getQuestName(pArray.get(i).require.getQuestID()));
    							pArray.get(i).typeRequire = RequireType.QUEST;
    							pArray.get(i).enabled = false;
    							enable = true;
    							break;
    						}
    						else if(type.equalsIgnoreCase("items"))
    						{
    							CodeExecuteCalculator.addMarkReportLine("checkPlaska","!ITEM");
    							GameItemInfo itemInfo = DatabaseAPI.getGameItem(id);
    							// An item id that the database lookup does not find still blocks
    							// the record, with fixed text in place of the name.
    							pArray.get(i).requireText = GameLocalization.getAliasText("#req_req", "\n",(itemInfo!=null?"#"+itemInfo.getName():"нет в БД")," ");
    							pArray.get(i).typeRequire = RequireType.ITEM;
    							pArray.get(i).enabled = false;
    							enable = true;
    							break;
    						}
    						else if (type.equalsIgnoreCase("collection")){
    							
    							CodeExecuteCalculator.addMarkReportLine("checkPlaska","!COLLECTION");
    							
    							pArray.get(i).requireText = GameLocalization.getAliasText("#req_collection", "\n","#"+DatabaseAPI.getGameCollection(pArray.get(i).require.getCollectionID()).getName());
    							pArray.get(i).typeRequire = RequireType.COLLECTION;
    							// The collection id is also written into the shared info window,
    							// so the last record refreshed with such a row sets it.
    							GameUIShopInfoWindow.getInstance().setIdCollection(pArray.get(i).require.getCollectionID());
    							
    							pArray.get(i).enabled = false;
    							enable = true;
    							break;
    							
    						}
    					}
    					DebugPanel.sendCommand("report", CodeExecuteCalculator.StopMark("checkPlaska"));
    					// Reached only when a value-1 row of a non-building type cleared enable
    					// and no blocking row came after it.
    					if(!enable)
    					{
    						String nameBld = GameLocalization.getAlias("req_req") + "\n";
    	    				// firstAnyReq puts the "#and" or "#or" word only before the second and
    	    				// later building names.
    	    				boolean firstAnyReq = false;
    	    				enable = false;
    	    				//проверяем массив требуемых построек
    	    				for(int j=0; j<aRequired.length; j++)
    	    				{
    	    					// An entry counts as met when a row struck it or the castle
    	    					// already has it saved. For OR records, any met entry clears
    	    					// enable and stops the loop: with {5, -1} and 5 not saved, j=0
    	    					// sets enable, then j=1 clears it. For AND records, any unmet
    	    					// entry keeps the record blocked.
    	    					if(aRequired[j]>-1 && !DatabaseAPI.getCastleSaved(aRequired[j]))
    	    					{	
    	    						GameConstructionInfo ci = DatabaseAPI.getGameObjectConstruction(aRequired[j]);
    	    						nameBld += GameLocalization.getAliasText(((firstAnyReq)?(pArray.get(i).mAndRequire?"#and":"#or"):""),
    	    								" ",
    	    								(ci!=null?"#"+ci.getName():"нет "+" в БД"), " ");
    	    						enable = true;
    	    						firstAnyReq = true;
    	    					}
    	    					else
    	    						if(!pArray.get(i).mAndRequire)
    	    						{
    	    							enable = false;
    	    							break;
    	    						}
    	    				}
    	    				
    	    				// Only the first failing check, in this order, sets the state:
    	    				// buildings, population, fabulousness, rubies, coins.
    	    				if(enable)
    	    				{
    	    					pArray.get(i).requireText = nameBld;
    	    					pArray.get(i).typeRequire = RequireType.BUILDING;
    	    					pArray.get(i).enabled = false;
    	    				}
    	    				else if(pArray.get(i).require.getPopulation()>0 && pArray.get(i).require.getPopulation() > (GamePlayer.getInstance().getParameters().getMaxPopulation()-GamePlayer.getInstance().getParameters().getPopulation()))
    						{
    							// Population is compared with free room: with a maximum of 50 and
    							// 45 used, 5 is free, so a record needing 6 is blocked and one
    							// needing 5 passes; 0 never blocks.
    							pArray.get(i).enabled = false;
    							pArray.get(i).requireText = GameLocalization.getAlias("req_popul");
    							pArray.get(i).typeRequire = RequireType.POPULATION;
    						}
    	    				else if(pArray.get(i).require.getFabulousness()>0 && pArray.get(i).require.getFabulousness() > GamePlayer.getInstance().getParameters().getFabulousness())
    	    				{
    	    					pArray.get(i).enabled = false;
    							pArray.get(i).requireText = GameLocalization.getAliasText("#req_fabul", "\n","#req_req", String.valueOf(pArray.get(i).require.getFabulousness()));
	    						pArray.get(i).typeRequire = RequireType.FABULOUSNESS;
	    					}
	    					else if(pArray.get(i).priceRubies>0 && pArray.get(i).priceRubies > GamePlayer.getInstance().getParameters().getRubies())
	    					{
	    						// A price the player cannot pay keeps the card enabled with no
	    						// text; only typeRequire records the missing currency, and rubies
	    						// are checked before coins.
	    						pArray.get(i).enabled = true;
	    						pArray.get(i).requireText = "";
	    						pArray.get(i).typeRequire = RequireType.RUBIES;
	    					}
	    					else if(pArray.get(i).priceCoins>0 && pArray.get(i).priceCoins > GamePlayer.getInstance().getParameters().getCoins())
	    					{
	    						pArray.get(i).enabled = true;
	    						pArray.get(i).requireText = "";
	    						pArray.get(i).typeRequire = RequireType.COINS;
	    					}
	    					else
	    					{
	    						pArray.get(i).enabled = true;
	    						pArray.get(i).requireText = "";
	    						pArray.get(i).typeRequire = RequireType.NONE;
	    					}
    					}
		    		}
	    			catch(NoSuchFieldException nsfe)
	    			{
	    				// Thrown by the column getters; the rest of this record's checks stop and
	    				// it keeps whatever state it had reached, while the cursor still closes
	    				// and the card update is still posted.
	    				GameLogger.e("", nsfe);
	    			}
	    			finally
		    		{
		    			cursor.close();
		    		}
    			}
    			else
    			{
    				// The level is too low and the record has not been unlocked with rubies.
    				pArray.get(i).enabled = false;
    				// canBuy uses the level without the modifier. With level 12 required and the
    				// player at 10, canBuy is true, the type is LEVEL and the ruby button shows.
    				// If the required level is not above the raw level, which happens only when
    				// the modifier lowers aLevel, the type is HILEVEL and no button shows.
    				pArray.get(i).canBuy = (pArray.get(i).require.getLevel()>GamePlayer.getInstance().getParameters().getLevel());
    				pArray.get(i).requireText = GameLocalization.getAliasText("#req_req", "\n",Integer.toString(pArray.get(i).require.getLevel()), " ","#req_level");
    				if(pArray.get(i).canBuy)
    				{
    					pArray.get(i).typeRequire = RequireType.LEVEL;
    				}
    				else
    				{
    					pArray.get(i).typeRequire = RequireType.HILEVEL;
    				}
    			}
    		}
    		finally
    		{
				// ii fixes the index for the runnable. updatePlashka touches views, so it is
				// posted to the UI thread and runs later with whatever fields the record holds
				// then.
				final int ii = i;
	    		GameActivity.getInstance().runOnUiThread
	    		(
	    				new Runnable()
	    				{
	    					@Override
	    					public void run()
	    					{
	    						CodeExecuteCalculator.StartMark("ru.lorvitor.fairytale.gameinterface.ShopStorageData.refreshArray(ArrayList<ProductRecord>, boolean)");
	    						pArray.get(ii).updatePlashka();
	    						CodeExecuteCalculator.sendToLocalServer("ru.lorvitor.fairytale.gameinterface.ShopStorageData.refreshArray(ArrayList<ProductRecord>, boolean)");
	    					}
	    				}
	    		);
    		}
    	}
	}
	
	/**
	 * Returns true only when it starts a refresh for the tab; pIndex must be 0–5 or the flag array
	 * throws.
	 */
	public boolean refreshEnabled(final int pIndex)
	{
		if(!mTabRefreshed[pIndex])
		{
			final boolean andreq = (pIndex!=0);
			Thread aRefresher = new Thread()
			{
				@Override
				public void run()
				{
					refreshArray(getArrayByID(pIndex), andreq);
				}
			};
			aRefresher.start();
			// The flag is set as soon as the thread starts, not when it finishes, so a repeat call
			// while a refresh is running returns false.
			mTabRefreshed[pIndex] = true;
			return true;
		}
		return false;
	}
	
	/**
	 * Marks all six tabs stale so each one is recomputed on its next refreshEnabled call.
	 */
	public void clearRefreshEnabled()
	{
		for(int i=0; i<mTabRefreshed.length; i++)
		{
			mTabRefreshed[i] = false;
		}
	}
	
	/**
	 * Marks one tab stale; pIndex must be 0–5.
	 */
	public void needRefreshEnabled(int pIndex)
	{
		mTabRefreshed[pIndex] = false;
	}
	
	/**
	 * внутренний класс для данных по "плашкам", которые отображаются в магазине 
	 */
	public static class ProductRecord
	{
		/**
		 * The tab this card belongs to; a ruby unlock marks it for refresh. The copy constructor
		 * does not copy it.
		 */
		public int tabIndex;
		
		/**
		 * SQL whose rows (Type, ID, Value) drive the checks in refreshArray.
		 */
		public String mQuery;
		/**
		 * True means every required building must exist, false means any one is enough; false
		 * records with a price also show 0 once the building is in the "castle" property.
		 */
		public boolean mAndRequire;
		public int priceCoins;
		public int priceRubies;
		public int incomeCoins;
		public int incomeRubies;
		public String textPrice;
		public String textInbox;
		public int textTime;
		public int idBuild;
		public String texture;
		public String description;
		public boolean enabled = false;
		public int maxCount = 0;
		/**
		 * Shows the ruby unlock button on a disabled card; only the level branch of refreshArray
		 * sets it true.
		 */
		public boolean canBuy = false;
		public String requires;
		public GameRequireInfo require;
		/**
		 * Set after a ruby unlock, so refreshArray then ignores the level requirement.
		 */
		public boolean buyEnabled = false;
		
		public String requireText;
		public RequireType typeRequire = RequireType.NONE;
		
		public ProductRecord(){}
		
		/**
		 * Copies the data fields and shares the same require object, but not tabIndex or the view
		 * fields, so the copy inflates its own card when first shown.
		 */
		public ProductRecord(ProductRecord pSRC)
		{
			this.mQuery = pSRC.mQuery;
			this.mAndRequire = pSRC.mAndRequire;
			this.priceCoins = pSRC.priceCoins;
			this.priceRubies = pSRC.priceRubies;
			this.incomeCoins = pSRC.incomeCoins;
			this.incomeRubies = pSRC.incomeRubies;
			this.textPrice = pSRC.textPrice;
			this.textInbox = pSRC.textInbox;
			this.textTime = pSRC.textTime;
			this.idBuild = pSRC.idBuild;
			this.texture = pSRC.texture;
			this.description = pSRC.description;
			this.enabled = pSRC.enabled;
			this.maxCount = pSRC.maxCount;
			this.canBuy = pSRC.canBuy;
			this.requires = pSRC.requires;
			this.require = pSRC.require;
			this.buyEnabled = pSRC.buyEnabled;
			
			this.requireText = pSRC.requireText;
			this.typeRequire = pSRC.typeRequire;
		}
		
		private View mPlashka;
		
		/**
		 * Builds the card on first use; later calls return the cached view without redrawing it.
		 */
		public View getPlashka()
		{
			if(mPlashka == null)
			{
				updatePlashka();
			}
			return mPlashka; 
		}
		
		private FrameLayout iconCanv; 
		private TextView priceTextView;
		private TextView inboxTextView;
		private TextView timeTextView;
		private TextView idBuildTextView;
		private TextView requireTextView;
		private FrameLayout shadowFrame;
		private FrameLayout rubiesFrame;
		private FrameLayout priceIcon;
		private FrameLayout incomeIcon;
		
		/**
		 * Touches views, so callers run it on the UI thread. The first call builds the card and
		 * wires its clicks, and every call redraws it from the current fields.
		 */
		public void updatePlashka()
		{
			if(mPlashka==null)
			{
				// Inflated with no parent. The child views are cached in fields so later calls
				// only update their contents.
				mPlashka = LayoutInflater.from(GameActivity.getInstance()).inflate(R.layout.shop_piece, null);
				
				priceTextView = (TextView) mPlashka.findViewById(R.id.shop_price_text);
				inboxTextView = (TextView) mPlashka.findViewById(R.id.shop_inbox_text);
				timeTextView = (TextView) mPlashka.findViewById(R.id.shop_time_text);
				idBuildTextView = (TextView) mPlashka.findViewById(R.id.shop_idbuild_text);
				requireTextView = (TextView) mPlashka.findViewById(R.id.shop_require_text);
				
		    	iconCanv = (FrameLayout) mPlashka.findViewById(R.id.shop_icon_frame);
				shadowFrame = (FrameLayout) mPlashka.findViewById(R.id.piece_shadow);
				rubiesFrame = (FrameLayout) mPlashka.findViewById(R.id.piece_rubies);
				priceIcon = (FrameLayout) mPlashka.findViewById(R.id.shop_price_icon);
				incomeIcon = (FrameLayout) mPlashka.findViewById(R.id.shop_income_icon);
				
				rubiesFrame.setOnClickListener(
			           new View.OnClickListener() 
			           {
			            @Override
			            public void onClick(View v) 
			            {
			            	SoundManager.getInstance().play_button_click();
			            	// The unlock price rises by 4 rubies per 10 levels of the requirement:
			            	// level 23 costs 13, and level 50 or higher costs 25.
			            	int aPriceRubies = 0;
			            	if(require.getLevel() < 10)
				    		{
			            		aPriceRubies = 5;
				    		}
				    		else if(require.getLevel() < 20)
				    		{
				    			aPriceRubies = 9;
				    		}
				    		else if(require.getLevel() < 30)
				    		{
				    			aPriceRubies = 13;
				    		}
				    		else if(require.getLevel() < 40)
				    		{
				    			aPriceRubies = 17;
				    		}
				    		else if(require.getLevel() < 50)
				    		{
				    			aPriceRubies = 21;
				    		}
				    		else 
				    		{
				    			aPriceRubies = 25;
				    		}
			            	
				    		String aSureString = GameLocalization.getAlias("sure_open");
							String aSureStringHeader = GameLocalization.getAlias("sure_open_header");
							
							// The confirm callable works out the same price again when it runs and
							// checks the balance only at that point.
							GameUIConfirmResourceAPI.confirm(aSureStringHeader, aSureString, aPriceRubies, GameUIConfirmResourceAPI.RESOURCE_RUBIES, 
							new Callable<Void>()
							{
								@Override
								public Void call() throws Exception
								{
									int aPriceRubies = 0;
					            	if(require.getLevel() < 10)
						    		{
					            		aPriceRubies = 5;
						    		}
						    		else if(require.getLevel() < 20)
						    		{
						    			aPriceRubies = 9;
						    		}
						    		else if(require.getLevel() < 30)
						    		{
						    			aPriceRubies = 13;
						    		}
						    		else if(require.getLevel() < 40)
						    		{
						    			aPriceRubies = 17;
						    		}
						    		else if(require.getLevel() < 50)
						    		{
						    			aPriceRubies = 21;
						    		}
						    		else 
						    		{
						    			aPriceRubies = 25;
						    		}
									
									long aRubies = GamePlayer.getInstance().getParameters().getRubies();
									// If the player has too few rubies, the bank opens, nothing is
									// taken and the card stays locked.
									if(aRubies < aPriceRubies)
									{
										GameUIBankWindow.showBankRubin();
									}
									else
									{
										//списываем рубины и открываем постройку для покупки
										GamePlayer.getInstance().getParameters().addRubies(aPriceRubies*(-1));
										GameUIMainAPI.getInstance().updateData();
										
										// After the rubies are taken, buyEnabled lifts the level
										// gate, and this tab plus tab 5 are marked stale before
										// the shop updates.
										buyEnabled = true;
							    		ShopStorageData.getInstance().needRefreshEnabled(tabIndex);
							    		ShopStorageData.getInstance().needRefreshEnabled(5);
							    		GameUIShopAPI.getInstance().update();
	
									}
									return null;
								}
							}, 
							new Callable<Void>()
							{
								// Cancel leaves everything unchanged.
								@Override
								public Void call() throws Exception 
								{
									return null;
								}
							}
							);
			            }
			        });
				
				mPlashka.setOnClickListener(new View.OnClickListener() 
				{
		            @Override
		            public void onClick(View v) 
		            {
		            	SoundManager.getInstance().play_button_click();
		            	
		            	// NONE, COINS and RUBIES open the window with true and 0, 1 or 2, and
		            	// COLLECTION with true and 3. All other types pass false and 0, with
		            	// BUILDING and ITEM sending Required.NONE.
		            	switch (typeRequire)
		            	{
		            	
		            	//готовы обработать эти случае для покупки
		            	case NONE: GameUIShopInfoWindow.getInstance().showInformation(idBuild, true, 0, GameUIShopInfoWindow.Required.NONE);break;
		            	case COINS: GameUIShopInfoWindow.getInstance().showInformation(idBuild, true, 1, GameUIShopInfoWindow.Required.NONE);break;
		            	case RUBIES: GameUIShopInfoWindow.getInstance().showInformation(idBuild, true, 2, GameUIShopInfoWindow.Required.NONE);break;
		            	
		            	case FABULOUSNESS: GameUIShopInfoWindow.getInstance().showInformation(idBuild, false, 0, GameUIShopInfoWindow.Required.FABULOUSNESS);break;
		            	case POPULATION: GameUIShopInfoWindow.getInstance().showInformation(idBuild, false, 0, GameUIShopInfoWindow.Required.POPULATION);break;
		            	case LEVEL: GameUIShopInfoWindow.getInstance().showInformation(idBuild, false, 0, GameUIShopInfoWindow.Required.LEVEL);break;
		            	case HILEVEL: GameUIShopInfoWindow.getInstance().showInformation(idBuild, false, 0, GameUIShopInfoWindow.Required.LEVEL);break;
		            	case BUILDING: GameUIShopInfoWindow.getInstance().showInformation(idBuild, false, 0, GameUIShopInfoWindow.Required.NONE);break;
		            	case ITEM: GameUIShopInfoWindow.getInstance().showInformation(idBuild, false, 0, GameUIShopInfoWindow.Required.NONE);break;
		            	case QUEST: GameUIShopInfoWindow.getInstance().showInformation(idBuild, false, 0, GameUIShopInfoWindow.Required.QUEST);break;
		            	case MAXCOUNT: GameUIShopInfoWindow.getInstance().showInformation(idBuild, false, 0, GameUIShopInfoWindow.Required.MAXCOUNT);break;
		            	case COLLECTION: GameUIShopInfoWindow.getInstance().showInformation(idBuild, true, 3, GameUIShopInfoWindow.Required.COLLECTION);break;

		            	
		            	}
		            }
		        });
				
			}
			
			//если спорная постройка уже была куплена, цена автоматом
			//становится 0
			if(!mAndRequire && (priceCoins>0 || priceRubies>0))
			{
				// If the "castle" property is missing, it is stored as an empty string. A match
				// zeroes this record's price fields themselves, so later redraws also show 0.
				String strCastle = DatabaseAPI.getProperty("castle");
				if(strCastle==null)
				{
					strCastle = "";
					DatabaseAPI.doUpdateProperty("castle", strCastle);
				}
				
				// If the id list holds this record's idBuild, for example [3, 17] when idBuild is
				// 17, both prices become 0.
				int []castlearray = GameCalculator.convertStringIDsToArray(strCastle);
				for(int j=0; j<castlearray.length; j++)
				{
					//если нашли здание, то цена уже равна 0
					if(castlearray[j]==idBuild)
					{
						priceCoins = 0;
						priceRubies = 0;
						break;
					}
				}
			}
			
			// A coin price wins over a ruby price: 100 coins with 5 rubies shows 100 with the coin
			// icon. No price shows 0 with the coin icon.
			if(priceCoins>0)
			{
				priceIcon.setBackgroundResource(R.drawable.icon_moneydn);
				priceTextView.setText(Integer.toString(priceCoins));
			}
			else
			{
				if(priceRubies>0)
				{
					priceIcon.setBackgroundResource(R.drawable.icon_rubindn);
					priceTextView.setText(Integer.toString(priceRubies));
				}
				else
				{
					priceIcon.setBackgroundResource(R.drawable.icon_moneydn);
					priceTextView.setText(Integer.toString(0));
				}
			}
			
			//доход постройки: монеты, рубины или 0
			if(incomeCoins>0)
			{
				incomeIcon.setBackgroundResource(R.drawable.icon_moneyup);
				inboxTextView.setText(Integer.toString(incomeCoins));
			}
			else
			{
				if(incomeRubies>0)
				{
					incomeIcon.setBackgroundResource(R.drawable.icon_rubinup);
					inboxTextView.setText(Integer.toString(incomeRubies));
				}
				else
				{
					incomeIcon.setBackgroundResource(R.drawable.icon_moneyup);
					inboxTextView.setText("0");
				}
			}
			
			// textTime is a number of seconds, formatted with the localized zero-time text.
			timeTextView.setText(GameCalculator.convertSecondsToTime(textTime, GameLocalization.getAlias("time_short_zero")));
			
			idBuildTextView.setText(Integer.toString(idBuild));
			requireTextView.setText(requireText);
			
			// An enabled card has neither shade nor ruby button. A disabled card is shaded, and
			// the ruby button shows only when canBuy is true.
			if(enabled)
			{
				shadowFrame.setVisibility(View.INVISIBLE);
				rubiesFrame.setVisibility(View.INVISIBLE);
			}
			else
			{
				shadowFrame.setVisibility(View.VISIBLE);
				if(canBuy)
				{
					rubiesFrame.setVisibility(View.VISIBLE);
				}
				else
				{
					rubiesFrame.setVisibility(View.INVISIBLE);
				}
			}
			// The icon comes from the texture name under gfx/buildings/icons; the stream closes in
			// the finally, and a failure to close is only logged.
			InputStream is = ContentManager.getFileAsStreamOrError("gfx/buildings/icons/"+texture+".png");
			try
			{
				Drawable d = Drawable.createFromStream(is, null);
				iconCanv.setBackgroundDrawable(d);
			}
			finally
			{
				try
				{
					is.close();
				}
				catch(Exception e)
				{
					GameLogger.e("", e);
				}			
			}				
		}
	}
}
