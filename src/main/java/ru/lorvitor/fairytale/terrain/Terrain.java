/*
 * Keeps a 48 by 48 byte grid of tile states for an isometric field and converts between tile and
 * pixel coordinates. setTileValue and remTileValue move a cell between free, road, blocked and the
 * combined road-on-blocked state by fixed rules, and the getters read those states back. The
 * drawing methods build SpriteBatches of road, green and red tile images placed through
 * getCoordinateInPixels and attach them to scene layers. Each batch is kept in a field so that the
 * next call can detach and dispose it. One shared instance comes from getInstance, and GameScene's
 * layers must exist before that first call because the constructor reads them.
 */
package ru.lorvitor.fairytale.terrain;

import android.graphics.Point;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.opengl.texture.region.ITextureRegion;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.GameScene;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.tools.RoadConstructor;

public class Terrain extends Entity{

	/**
	 * TILE_ALL_GREEN and TILE_ALL_RED are never written to the grid; doShowTiles takes them as
	 * pKindObject to force one colour. TILE_ROAD_BLOCKED also stands for every cell outside the
	 * field in getTileV and doShowTiles.
	 */
	public final static byte
	TILE_ALL_GREEN   	= -2,
	TILE_ALL_RED   		= -1,
	TILE_FREE 			=  0, //Свободная клетка поля
	TILE_ROAD 			=  1, //Дорога    
	TILE_BLOCKED	  	=  2, //Занятая клетка
	TILE_ROAD_BLOCKED 	=  12; //Дорога на занятой клетке
	
	//-----------------------------------------------------------
	private byte[][] mGrid = new byte[48][48];
	/** Слой на который пойдет подсветка */
	private SpriteBatch mGridGreenBatch, mGridRedBatch, mGridUsedBatch, mGridRoadBatch;
	/**
	 * This is read when the instance is built; showUsedTiles and doShowTiles fetch it again if it
	 * is null.
	 */
	private IEntity mLayer = GameScene.getInstance().getChild(GameScene.SceneLayers.TERRAIN.ordinal());
	
	private static Terrain mInstance;
	
	/**
	 * The instance is created lazily on the first call, with no synchronization, and that call
	 * also attaches the background images.
	 */
	public static Terrain getInstance(){
		if(mInstance==null) mInstance=new Terrain();
		return mInstance;
	}
	
	@Deprecated()
	public Terrain() {
		super();
		for (int a = 0; a < mGrid.length; a++) {
			for (int b = 0; b < mGrid[a].length; b++) {
				mGrid[a][b] = TILE_FREE;
			}
		}
		InitializeBackground();
	}
	
	/**
	 * Lays out 5 columns of 3 rows from gfx/background/a_b.jpg. Within a column y grows by each
	 * image's height, and after row 2 x grows by the width of that last image. For example, column
	 * 1 starts at x equal to the width of 0_2.jpg, with y at 0.
	 */
	private void InitializeBackground(){
		StringBuilder filename = new StringBuilder();		
		
		IEntity backgroundLayer = GameScene.getInstance().getChild(GameScene.SceneLayers.BACKGROUND.ordinal());
		
		Sprite body;
		int x = 0, y = 0;

		// Фон собран из сетки 5 на 3 картинок
		for (int a = 0; a < 5; a++) {
			for (int b = 0; b < 3; b++) {
				filename.setLength(0);
				filename.append("gfx/background/");
				filename.append(Integer.toString(a));
				filename.append("_");
				filename.append(Integer.toString(b));

				filename.append(".jpg");
				body = ContentManager.getSprite(filename.toString(), x, y);
				y += body.getHeight();
				if (b == 2) {
					x += body.getWidth();
				}
				backgroundLayer.attachChild(body);
			}
			y = 0;
		}
	}
	
	/**
	 * Maps tiles to an isometric view with tile (0,0) at pixel (2068,850): one step in tile x
	 * moves +38 and +19 px, and one step in tile y moves -38 and +19 px. For example, (2,0) gives
	 * x=2068+76=2144 and y=1.0*38+850=888, while (1,0) gives y=0.5*38+850=869.
	 */
	public Point getCoordinateInPixels(int pTileX, int pTileY){
		int x = 2068 + (pTileX-pTileY)*38, 
			y = (int)(((pTileX/2.0) + (pTileY/2.0))*38) + 850;
		
		return new Point(x, y);
	}
	
	/**
	 * Inverts getCoordinateInPixels with integer division. For example, (2144,888) gives dx=76 and
	 * dy=38, so the tile is ((76+76)/76, (76-76)/76) = (2,0). Division truncates toward zero, so
	 * small negative offsets map to 0 rather than -1.
	 */
	public Point getCoordinateInTiles(int pX, int pY){
		pX -= 2068;
		pY -= 850;
		return new Point((pY*2 + pX)/76,(pY*2 - pX)/76);
	}
	
	/**
	 * Returns null for any coordinate outside 0..47.
	 */
	public Byte getTile(int pX, int pY){
		return (pX > -1 && pX < 48 && pY > -1 && pY < 48)?mGrid[pX][pY]:null;
	}
	
	/**
	 * A cell off the field reads as TILE_ROAD_BLOCKED, so callers see it as occupied.
	 */
	public Byte getTileV(int pX, int pY){
		return (pX > -1 && pX < 48 && pY > -1 && pY < 48)?mGrid[pX][pY]:TILE_ROAD_BLOCKED;
	}
	
	public Byte getTile(Point pTileCoord){
		return getTile(pTileCoord.x, pTileCoord.y);
	}
	
	/**
	 * Gives the tile under a pixel position, or null when that pixel maps off the field.
	 */
	public Byte getTileFromCoordinates(int pX, int pY){
		return getTile(getCoordinateInTiles(pX, pY));
	}
	
	/**
	 * Функция устанавливает значение в заданую таблицу
	 * @param pX - первая координата
	 * @param pY - вторая координата
	 * @param pValue - устанавливаемое значение
	 * @return если false то проверку не прошло: либо значение не находится на поле либо
	 * пытаемся установить дорогу на место которае уже задействовано (true если 
	 * установили всё хорошо)
	 */
	public boolean setTileValue(int pX, int pY, byte pValue){
		if(pX<0 || pX >= 48 || pY <=-1 || pY >= 48)
			return false;
		else{
			byte curVal = mGrid[pX][pY];
			// For example, a road cell (1) given TILE_BLOCKED (2) becomes 12 and returns true. A
			// blocked cell given TILE_ROAD returns false and keeps 2. TILE_FREE is accepted over
			// any other value and clears the cell.
			if(	curVal != pValue && //Если надо блокировать то лучше из свободной сделать блок., если же дорога то из дороги не блок.
			! (curVal == TILE_BLOCKED && pValue == TILE_ROAD) && 
			!(curVal == TILE_ROAD_BLOCKED && (pValue == TILE_BLOCKED || pValue == TILE_ROAD))
		   ){			
				if(curVal == TILE_ROAD && pValue == TILE_BLOCKED){ //Если дорога то надо задать комбинированную
					mGrid[pX][pY] = TILE_ROAD_BLOCKED;
				} else {
					mGrid[pX][pY] = pValue;
				}
				return true;
			} else return false;
		}
	}
	
	/**Убирает устанавливаемое значение ИЗ заданой таблицы
	 * @param pX - первая координата
	 * @param pY - вторая координата
	 * @param pValue - убираемое значение
	 * @return если false то проверку не прошло либо мы пытаемся убрать значение с не 
	 * используемой клетки, либо пытаемся убрать результат работы 1 клетки на другой
	 * */
	public boolean remTileValue(int pX, int pY, byte pValue){
		if(pX<0 || pX >= 48 || pY <=-1 || pY >= 48)
			return false;
		else{
			byte curVal = mGrid[pX][pY];
			// A call is refused on a free cell, when removing TILE_FREE, or when removing the
			// other single kind from a road-only or blocked-only cell.
			if(	curVal != TILE_FREE && pValue != TILE_FREE && //Проверка на то, являются ли условия убирания не валидными
				!(curVal == TILE_BLOCKED && pValue == TILE_ROAD) &&
			    !(curVal == TILE_ROAD && pValue == TILE_BLOCKED)
			  ){  
					// For example, removing TILE_ROAD from 12 leaves 2 and removing TILE_BLOCKED
					// leaves 1. Every other accepted pair, such as 2 with 2, or 12 with 12, frees
					// the cell.
					if(curVal == TILE_ROAD_BLOCKED && pValue == TILE_ROAD)
						mGrid[pX][pY] = TILE_BLOCKED;
					else if (curVal == TILE_ROAD_BLOCKED && pValue == TILE_BLOCKED)
						mGrid[pX][pY] = TILE_ROAD;
					else //Если просто хотим удалить то просто делаем все спокойно
						mGrid[pX][pY] = TILE_FREE;
					return true; 
			} else return false;
		}
	}
	
	/**
	 * Обновить всю карту дорог
	 */
	public void doRefreshRoadMap(){		
		// Builds a new batch on every call. Its capacity of 2304 equals 48*48 cells.
		java.lang.StringBuilder filename = new java.lang.StringBuilder();
		filename.append("gfx/terrain/");
		filename.append("tile_road.jpg");

		ITextureRegion regionRoad = ContentManager.getTextureRegion(filename.toString());
		//Размер пачки - по числу клеток поля
		SpriteBatch batchRoadTiles = new SpriteBatch(ContentManager.getTexture(filename.toString()), 
				2304, GameActivity.getInstance().getVertexBufferObjectManager());
		//Отображаем дороги(если таковые имеются)
		Point[] vDrawPointRoads = RoadConstructor.getInstance().getRoadTiles();
		for(int a=0; a<vDrawPointRoads.length; a++){
			// Null entries and entries with -1 in x or y are skipped.
			if(vDrawPointRoads[a]!=null && vDrawPointRoads[a].x!=-1 && vDrawPointRoads[a].y!=-1){
				Point nInPixels = getCoordinateInPixels(vDrawPointRoads[a].x, vDrawPointRoads[a].y);
				// Moves the draw position up and left by half a tile step (38 by 19 px) from the
				// tile point.
				nInPixels.x-=38;
				nInPixels.y-=19;
				batchRoadTiles.draw(regionRoad, nInPixels.x, nInPixels.y, regionRoad.getWidth(), regionRoad.getHeight(), 0, 1,1,1,1);
			}
		}
		
		//Обновляем дороги на поле, которая хоть как-то задействована
		for(int a=0; a<48; a++){
			for(int b=0; b<48; b++){
				// Cells that are roads in the grid are drawn as well, even when RoadConstructor
				// also listed them.
				if(getTile(a, b)==Terrain.TILE_ROAD || 
						getTile(a, b)==Terrain.TILE_ROAD_BLOCKED){
					Point nInPixels = getCoordinateInPixels(a, b);
					nInPixels.x-=38;
					nInPixels.y-=19;
					batchRoadTiles.draw(regionRoad, nInPixels.x, nInPixels.y, regionRoad.getWidth(), regionRoad.getHeight(), 0, 1,1,1,1);
				}
			}
		}
		Entity roadLayer = (Entity) GameScene.getInstance().getChild(GameScene.SceneLayers.ROAD.ordinal());
		// The previous batch is detached and disposed first, so only one road batch stays on the
		// layer.
		if(mGridRoadBatch!=null){
			roadLayer.detachChild(mGridRoadBatch);//if there is something then delete
			mGridRoadBatch.dispose();
		}

		// submit comes after all draw calls so that they are all shown; the batch is then stored
		// for the next refresh to replace.
		batchRoadTiles.submit();				
		batchRoadTiles.setZIndex(100);
		batchRoadTiles.setVisible(true);
		mGridRoadBatch = batchRoadTiles;
		roadLayer.attachChild(mGridRoadBatch);
	}
	
	/**
	 * Removes only the green and red highlight batches and nulls their fields, so repeat calls do
	 * nothing. The used-tiles batch stays.
	 */
	public void doHideTilesGrid(){
		if(mGridGreenBatch!=null){
			mLayer.detachChild(mGridGreenBatch);//if there is something then delete
			mGridGreenBatch.dispose();
			mGridGreenBatch = null;
		}
		if(mGridRedBatch!=null){
			mLayer.detachChild(mGridRedBatch);
			mGridRedBatch.dispose();
			mGridRedBatch = null;
		}
	}
	
	public void showUsedTiles(){
		// This drops any batch left from an earlier call before a new one is built.
		hideUsedTiles();
		
		// The array is sized from getUsedCountSprite. The tile arrays of joined constructions are
		// packed into it back to back, and unfilled slots stay null and are skipped when drawing.
		Point[] vUsedTiles = new Point[GameObjectManager.getInstance().getUsedCountSprite()];
		
		int vCountAccItems = 0;
		for(int a=0; a<GameObjectManager.getInstance().getObjectList().size(); a++){
			if(GameObjectManager.getInstance().getObjectList().get(a) instanceof GameObjectConstruction){
				GameObjectConstruction vGameObject = (GameObjectConstruction)GameObjectManager.getInstance().getObjectList().get(a);
				if(vGameObject.isJoined()){
					Point[] vTiles = vGameObject.getTiles();
					System.arraycopy(vTiles, 0, vUsedTiles, vCountAccItems, vTiles.length);
					vCountAccItems+=vTiles.length;
				}
			}
		}
		
		java.lang.StringBuilder filename = new java.lang.StringBuilder();
		filename.append("gfx/terrain/");
		filename.append("tile_green.png");

		ITextureRegion regionUsed = ContentManager.getTextureRegion(filename.toString());
		SpriteBatch batchUsedTiles = new SpriteBatch(ContentManager.getTexture(filename.toString()), 
				vUsedTiles.length, GameActivity.getInstance().getVertexBufferObjectManager());
		for (int a = 0; a < vUsedTiles.length; a++) {
			if (vUsedTiles[a] != null) {
				Point c = vUsedTiles[a];
				// Tiles off the field are not drawn.
				if (c.x >= 0 && c.x < 48 && 
						c.y >= 0 && c.y < 48) {
					
					Point nInPixels = getCoordinateInPixels(c.x, c.y);
					nInPixels.x -= 38;
					nInPixels.y -= 19;

					batchUsedTiles.draw(regionUsed, nInPixels.x, nInPixels.y, regionUsed.getWidth(), regionUsed.getHeight(), 0, 1, 1, 1, 1);
				}
			}
		}
		batchUsedTiles.submit();
		// Z index 50 puts these tiles below the highlight batches at 100 and 101 once sortChildren
		// runs.
		batchUsedTiles.setZIndex(50);
		batchUsedTiles.setVisible(true);
		if(mLayer==null) mLayer = GameScene.getInstance().getChild(GameScene.SceneLayers.TERRAIN.ordinal());
		mGridUsedBatch = batchUsedTiles;
		// Errors from attaching or sorting are logged and not rethrown, so mGridUsedBatch is
		// already set even if attaching failed.
		try{
			mLayer.attachChild(batchUsedTiles);
			mLayer.sortChildren();
		}catch(Exception e){
			GameLogger.e("", e);
		}
	}
	
	public void hideUsedTiles(){
		if(mGridUsedBatch!=null){
			mLayer.detachChild(mGridUsedBatch);//if there is something then delete
			mGridUsedBatch.dispose();
			mGridUsedBatch = null;
		}
	}
	
	/**Отобразить сетку поля 
	 * @param pKindObject 
	 * */
	public void doShowTiles(Point[] pTiles, int pKindObject){	
		/*Зеленым отмечаются свободные клетки, красным занятые*/                       
		
		//Занятое место
		java.lang.StringBuilder filename = new java.lang.StringBuilder();
		filename.append("gfx/terrain/");
		filename.append("tile_red.png");
		ITextureRegion regionRed = ContentManager.getTextureRegion(filename.toString());
		// Both batches are sized to pTiles.length because either one may receive every tile.
		SpriteBatch batchBlockedTiles = new SpriteBatch(ContentManager.getTexture(filename.toString()), 
				pTiles.length, GameActivity.getInstance().getVertexBufferObjectManager());
		
		//Свободное место
		filename = new java.lang.StringBuilder();
		filename.append("gfx/terrain/");
		filename.append("tile_green.png");
		ITextureRegion regionGreen = ContentManager.getTextureRegion(filename.toString());
		SpriteBatch batchFreeTiles = new SpriteBatch(ContentManager.getTexture(filename.toString()), 
				pTiles.length, GameActivity.getInstance().getVertexBufferObjectManager());		
		
		for(int a=0; a<pTiles.length; a++){
			Point c = pTiles[a];
			byte nVal;
			if (c.x >= 0 && c.x < 48 && c.y >= 0 && c.y < 48) {				
				nVal = getTile(c.x, c.y);
			} else nVal = TILE_ROAD_BLOCKED;
			
			// Tiles off the field are still drawn, at the position the formula extrapolates for
			// them.
			Point nInPixels = getCoordinateInPixels(c.x, c.y);
			nInPixels.x -= 38;
			nInPixels.y -= 19;
			if(pKindObject==TILE_ALL_GREEN)
				batchFreeTiles.draw(regionGreen, nInPixels.x, nInPixels.y, regionGreen.getWidth(), regionGreen.getHeight(), 0, 1, 1, 1, 1);			
			else if(pKindObject==TILE_ALL_RED)
				batchBlockedTiles.draw(regionRed, nInPixels.x, nInPixels.y, regionRed.getWidth(), regionRed.getHeight(), 0, 1, 1, 1, 1);
			else if(nVal==TILE_FREE || (nVal==TILE_ROAD && 
					(pKindObject==GameObjectConstruction.KIND_CHARACTER || pKindObject==GameObjectConstruction.KIND_SEASON_CHARACTER))){
				batchFreeTiles.draw(regionGreen, nInPixels.x, nInPixels.y, regionGreen.getWidth(), regionGreen.getHeight(), 0, 1, 1, 1, 1);				
			} else {
				batchBlockedTiles.draw(regionRed, nInPixels.x, nInPixels.y, regionRed.getWidth(), regionRed.getHeight(), 0, 1, 1, 1, 1);
			}
		}
		batchFreeTiles.submit();				
		batchFreeTiles.setZIndex(100);
		batchFreeTiles.setVisible(true);
		
		batchBlockedTiles.submit();
		// The red batch sits one step above the green one.
		batchBlockedTiles.setZIndex(101);
		batchBlockedTiles.setVisible(true);
		
		if(mLayer==null) mLayer = GameScene.getInstance().getChild(GameScene.SceneLayers.TERRAIN.ordinal());
		// The old highlight batches are disposed before the fields take the new ones.
		doHideTilesGrid();
		
		mGridGreenBatch = batchFreeTiles;
		mGridRedBatch = batchBlockedTiles;
		
		mLayer.attachChild(batchFreeTiles);
		mLayer.attachChild(batchBlockedTiles);
		try{
			mLayer.sortChildren();
		}catch(Exception e){
			GameLogger.e("", e);
		}		
	}
	
	/**Отобразить заданные клетки зеленым
	 * */
	public void showGreenTiles(Point[] pTiles){	
		java.lang.StringBuilder filename = new java.lang.StringBuilder();
		
		//Свободное место
		filename = new java.lang.StringBuilder();
		filename.append("gfx/terrain/");
		filename.append("tile_green.png");
		SpriteBatch batchFreeTiles = new SpriteBatch(ContentManager.getTexture(filename.toString()), 
				pTiles.length, GameActivity.getInstance().getVertexBufferObjectManager());
		ITextureRegion regionGreen = ContentManager.getTextureRegion(filename.toString());
		
		for(int a=0; a<pTiles.length; a++){
			Point c = pTiles[a];
			Point nInPixels = getCoordinateInPixels(c.x, c.y);
			nInPixels.x -= 38;
			nInPixels.y -= 19;
			batchFreeTiles.draw(regionGreen, nInPixels.x, nInPixels.y, regionGreen.getWidth(), regionGreen.getHeight(), 0, 1, 1, 1, 1);
		}
		batchFreeTiles.submit();
		batchFreeTiles.setZIndex(100);
		// It replaces the tile grid, so doHideTilesGrid later removes and disposes it.
		doHideTilesGrid();
		// doHideTilesGrid has already nulled mGridRedBatch, so only this green batch remains as
		// the highlight.
		mGridGreenBatch = batchFreeTiles;
		mLayer.attachChild(batchFreeTiles);
		mLayer.sortChildren();
	}
	
}
