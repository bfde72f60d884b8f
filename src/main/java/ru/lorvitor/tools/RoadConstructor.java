package ru.lorvitor.tools;

import android.database.Cursor;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.gameinterface.GameInputController;
import ru.lorvitor.fairytale.gameinterface.GameUIMainAPI;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;
import ru.lorvitor.fairytale.sql.info.GameConstructionInfo;
import ru.lorvitor.fairytale.terrain.Terrain;

public class RoadConstructor {
	private Point mRoadStart;
	private Point mRoadEnd;
	private Point[] mRoadTiles;
	private static RoadConstructor mInstance;
	private boolean mVisible=false;
	/**
	 * Grid is fixed at 48x48, matching initializate and the y*48+x tile key.
	 */
	Table<Cell> cellList = new Table<Cell>(48,48);
	LinkedList<Cell> openList = new LinkedList<Cell>();
	LinkedList<Cell> closedList = new LinkedList<Cell>();
	LinkedList<Cell> tmpList = new LinkedList<Cell>();
	private GameConstructionInfo roadInfo;
	
	/** Последние точки для расчета для предовращения переасчета даже****/
	Point lastStart = new Point(-1,-1);
	Point lastEnd = new Point(-1,-1);
	boolean lastResultCalculate = true;
	
	private RoadConstructor(){
		mInstance = this;
		mRoadStart = new Point(0,0);
		roadInfo = DatabaseAPI.getGameObjectConstruction(86);
	}
	

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean pVisible) {
		this.mVisible = pVisible;
	}

	public static RoadConstructor getInstance(){
		// The constructor assigns mInstance itself.
		if (mInstance==null)
			new RoadConstructor();
		return mInstance;
	}
	
	public Point getRoadStart() {
		return mRoadStart;
	}

	public Point getRoadEnd() {
		return mRoadEnd;
	}

	public Point[] getRoadTiles(){
		// Returns an empty array, never null, while hidden or before any calculation.
		return (mVisible && mRoadTiles!=null) ? mRoadTiles : new Point[0];  
	}
	
	/**
	 * Основной алгоритм для рассчета оптимального пути 
	 * @param pStart - стартовая точка
	 * @param pEnd - конечная точка
	 * @return - существует ли путь
	 */
	public synchronized boolean calculate(final Point pStart, final Point pEnd){
		boolean noroute = false;
		// The grid is hidden on every call, including the cached and invalid-input paths.
		Terrain.getInstance().doHideTilesGrid();
		/** Проверка на правильность попали данных ***/
		if (pStart==null || pEnd==null){
			lastResultCalculate = false;
			return lastResultCalculate;
		}
		
		// новая точка для П, нужно пересчитать контур
		/** Такие точки?***/
		if ((pStart.x==lastStart.x && pStart.y==lastStart.y) && 
				(pEnd.x==lastEnd.x && pEnd.y==lastEnd.y))
			return lastResultCalculate;
	
		lastStart = pStart;
		mRoadStart = pStart;
		
		mRoadEnd = pEnd;
		lastEnd= pEnd;
		// Проверим точки на свободность
		if (cellList.get(pStart.x, pStart.y).blocked || cellList.get(pEnd.x, pEnd.y).blocked){
			lastResultCalculate = false;
			return lastResultCalculate;
		}
			
		// clear openList 
		openList.removeAll(openList);
		// clear closedList
		closedList.removeAll(closedList);
		// clear helplist
		tmpList = new LinkedList<Cell>();
		// set start & finish
		cellList.get(pStart.x, pStart.y).setAsStart();
		cellList.get(pEnd.x, pEnd.y).setAsFinish();
		Cell start = cellList.get(pStart.x, pStart.y);
		Cell finish = cellList.get(pEnd.x, pEnd.y);
	
		boolean found = false;
		noroute = false;
		openList.add(start);
	
		// loop
		while (!found && !noroute) {
	
			// get first (min F)
			Cell min = openList.getFirst();
			for (Cell i : openList) {
				if(i.F < min.F) min = i;
			}
			
			// add min to closedlist
			closedList.add(min);
			// remove min from openlist
			openList.remove(min); 
	
			// clear HelpList
			tmpList.clear();           
					
			// mark 4 neighbours 
			tmpList.add(cellList.get(min.x, min.y-1)); // top
			tmpList.add(cellList.get(min.x+1, min.y)); // right
			tmpList.add(cellList.get(min.x, min.y+1)); // bottom
			tmpList.add(cellList.get(min.x-1, min.y)); // left
	
			// loop thru helpList
			for (Cell j : tmpList) {
				// if is not (blocked or in closedlist)
				if(!j.blocked && !closedList.contains(j)){
					// if not in openlist
					if (!openList.contains(j)) {
						// add to openlist
						openList.add(j);
						// mark parent
						j.parent = min;
						// count H (mandistance to finish)
						j.H = j.mandist(finish);
						// count G
						j.G = min.G + j.price(min);
						// count F
						j.F = j.H + j.G;
	
					} else {
						
						// if is in openList
						if(min.G + j.price(min) < j.G){
							
							// mark parent
							j.parent = min;
							// count H (mandistance to finish)
							j.H = j.mandist(finish);
							// count G
							j.G = min.G + j.price(min);
							// count F
							j.F = j.H + j.G;
	
						} // end if < G
	
					} // end in openlist
	
				} // end if not blocked
					
			} //end for j
	
			// Search ends once finish enters the open list, without waiting for it to be expanded.
			if(openList.contains(finish)) found = true;
			if(openList.isEmpty()) noroute = true;
			
		} // end loop
	
		List<Point> path = new ArrayList<Point>();
		path.add(new Point(finish.x, finish.y));
		if (!noroute){
			Cell currentRoad = finish.parent;	
			// read the parents till start
			while (true) {
	
				// Cell.equals compares coordinates. The walk stops at start, or at a null parent.
				if (currentRoad.equals(start)) break;
				
				currentRoad.road = true;
				// only tiles without a road yet are added
				if (Terrain.getInstance().getTile(currentRoad.x, currentRoad.y).byteValue() == Terrain.TILE_FREE)
					path.add(new Point(currentRoad.x, currentRoad.y));
				currentRoad = currentRoad.parent;
				if (currentRoad==null)
					break;
			}
			lastResultCalculate = true;
		} else {
			System.out.println("NO ROUTE");
			// With no route found, the result is still true when start and end are the same free
			// tile.
			lastResultCalculate = ((pStart.x==pEnd.x && pStart.y==pEnd.y) && !cellList.get(pStart.x, pStart.y).blocked);
		}
		path.add(new Point(start.x, start.y));
		
		// Flags are reset so the next calculation starts clean.
		cellList.get(pStart.x, pStart.y).uncheckAsStart();
		cellList.get(pEnd.x, pEnd.y).uncheckAsFinish();
		mRoadTiles = new Point[path.size()];
		for (int i=0; i<mRoadTiles.length; i++){
			mRoadTiles[i] = path.get(i);
		}
		
		// Проверка на достаточно ли денег?
		if (mRoadTiles.length*roadInfo.getCoins()>GamePlayer.getInstance().getParameters().getCoins()){
			lastResultCalculate = false;
		}
		 
        return lastResultCalculate;
	}
	
	/**
	 * Очистить перед заполнением
	 */
	public synchronized void clear(){
		mRoadTiles = new Point[0];
		setVisible(false);
		Terrain.getInstance().doHideTilesGrid();
		Terrain.getInstance().doRefreshRoadMap();
	}
	
	/**
	 * Применить изменения и занести цену в сохранения
	 * @return true-успешно
	 */
	public boolean apply(){
		boolean applied = false;
		// Проверка на достаточно ли денег?
		if (GamePlayer.getInstance().getParameters().getCoins()>=mRoadTiles.length*roadInfo.getCoins()){
			for (int i=0; i<mRoadTiles.length; i++){
				// Value 1 marks a road tile; loadFromDB restores the same value.
				Terrain.getInstance().setTileValue(mRoadTiles[i].x, mRoadTiles[i].y, Terrain.TILE_ROAD);
			}
			
			GamePlayer.getInstance().getParameters().addCoins(-mRoadTiles.length*roadInfo.getCoins());
			GameUIMainAPI.getInstance().updateData();
			mVisible = false;
			Terrain.getInstance().doRefreshRoadMap();
			Terrain.getInstance().doHideTilesGrid();
			GameInputController.setUserAction(GameInputController.UserAction.NONE);
			
			saveToDB(mRoadTiles);
			
			applied = true;
		}
		return applied;
	}
	
	/**
	 * Нажали на создание дороги!
	 */
	public void startDraw() {
		mVisible = true;
		lastResultCalculate = true;
		// A new drawing works on a new snapshot, so the last points must not answer from the cache
		lastStart = new Point(-1,-1);
		lastEnd = new Point(-1,-1);
		GameInputController.setUserAction(GameInputController.UserAction.CREATE_ROAD_START_POINT);
		initializate();
	}
	
	/**
	 * Помещаем данный из terrain в нужный формат
	 */
	private void initializate() {
		// Takes a snapshot of terrain; later terrain changes are not seen until the next
		// startDraw.
		cellList = new Table<Cell>(48,48);
		for (int i=0; i<48; i++){
			for (int j=0; j<48; j++){
				// Tile values 2 and 12 are treated as impassable.
				boolean blocked = (Terrain.getInstance().getTile(i, j).byteValue()==Terrain.TILE_BLOCKED ||
						Terrain.getInstance().getTile(i, j).byteValue()==Terrain.TILE_ROAD_BLOCKED);
				cellList.add(new Cell(i, j, blocked));
			}
		}
	}
	
	public void loadFromDB(){
		StringBuilder sql = new StringBuilder("SELECT * FROM `");
		sql.append("user_map");
        sql.append("`");
        Cursor resultSet = DatabaseOpenHelper.getInstance().getReadableDatabase().rawQuery(sql.toString(), null);
    	try {
    		while (resultSet.moveToNext()) {
    			int key = DatabaseOpenHelper.getInstance().getInt(resultSet, "id");
    			// Key encodes y*48+x, so key 100 gives x=4, y=2.
    			int x = key % 48;
    			int y = key / 48;
    			Terrain.getInstance().setTileValue(x, y, Terrain.TILE_ROAD);
    		}
    		Terrain.getInstance().doRefreshRoadMap();
	    } catch (Exception e) {
	    	// Errors are logged and swallowed. Tiles read before the failure stay set.
	    	GameLogger.e("", e);
	    } finally {
	    	// The cursor is closed on both success and failure.
	    	if (resultSet!=null && !resultSet.isClosed())
	    		resultSet.close();
	    }
	}
	
	public void saveToDB(Point[] pTiles){
		for (int i=0; i<pTiles.length; i++){
			String sql = "INSERT OR REPLACE INTO `user_map` VALUES (" +
					(pTiles[i].y*48+pTiles[i].x)+ ");";
			// INSERT OR REPLACE keeps one row per tile when it is saved again.
			DatabaseWriter.executeSQL(sql, null);
		}
	}
	
	/**
	 * Таблица для хранения информации для расчета пути
	 */
	class Table <T extends Cell>{
        
        private Cell[][] table = null;
        public int width;
        public int height;
        
        public Table(int width, int height){
                this.width = width;
                this.height = height;
                
                // Placeholder cells carry (0,0). initializate replaces every one with real
                // coordinates.
                table = new Cell[width][height];
                for (int i = 0; i < width; i++){
                		for (int j = 0; j < height; j++)
                			table[i][j] = new Cell(0,0,false);
                }
        }
        
        public void add(Cell cell){
                table[cell.x][cell.y] = cell;
        }
        
        @SuppressWarnings("unchecked")
		public T get(int x, int y){
        		if (x>=width || x<0 ||
        				y>=height || y<0){
        			// A fresh blocked cell is returned for out-of-range requests and is not stored
        			// in the table.
        			return (T)new Cell(0,0,true);
        		}
                return (T) table[x][y];
        }
}
	
	/**
	 * Клетка по которой закладывается путь
	 */
	class Cell {
        public int x = -1;
        public int y = -1;
        /**
         * Parent defaults to the cell itself.
         */
        public Cell parent = this;
        public boolean blocked = false;
        public boolean start = false;
        public boolean finish = false;
        public boolean road = false;
        public int F = 0;
        public int G = 0;
        public int H = 0;
        
        public Cell(int x, int y, boolean blocked) {
                this.x = x;
                this.y = y;
                this.blocked = blocked;
        }
        
        public int mandist(Cell finish){
                // Manhattan distance times 10, matching the 10 charged per straight step. (0,0) to
                // (3,4) gives 70.
                return (Math.abs(x-finish.x) + Math.abs(y-finish.y))*10;
        }

        public int price(Cell finish){
                // Cells differing in both coordinates cost 14, others 10.
                return (x != finish.x && y != finish.y) ? 14 : 10;
        }

        public void setAsStart() {
                start = true;
        }
        
        public void uncheckAsStart() {
            start = false;
        }
        
        public void setAsFinish() {
                finish = true;
        }
        
        public void uncheckAsFinish() {
            finish = false;
    }

        public boolean equals(Cell second){
                return x == second.x && y == second.y ;
        }

        public String toString(){
                return road ? " * " : ((start || finish) ? " + " : (blocked ? " # " : " . ")); 
        }
	
}
}
