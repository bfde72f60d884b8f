/*
 * A single shared scene that builds one empty layer entity per SceneLayers value below COUNT, with
 * the z-index of each layer equal to its ordinal so that child index and enum position match. Game
 * objects are attached to the BUILDINGS layer and also tracked in a list. LoadResources sets a
 * grey background and attaches the shared Terrain. Each touch-area registration re-sorts all touch
 * areas by z-index, except while the UI preloader is loading.
 */
package ru.lorvitor.fairytale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;

import ru.lorvitor.fairytale.gameinterface.GameUIPreloader;
import ru.lorvitor.fairytale.gameobjects.GameObject;
import ru.lorvitor.fairytale.terrain.Terrain;

public class GameScene extends Scene {
	
	private static GameScene Instance;

	public static GameScene getInstance(){
		if (Instance == null) Instance = new GameScene();
		return Instance;
	}
	
	public enum SceneLayers {
		BACKGROUND,
		SKY,
		ROAD,
		BUILDINGS,
		TERRAIN,
		COUNT
	}
	
	private List<GameObject> mGameObjects = new ArrayList<GameObject>();
	
	public GameScene(){              
		// COUNT is ordinal 5, so layers 0 to 4 are created. They are attached in ordinal order,
		// which lets getChild(ordinal) find each layer later.
		for (int i = 0; i < SceneLayers.COUNT.ordinal(); i++){
			Entity layer = new Entity();
			layer.setZIndex(i);
			layer.setVisible(true);
			this.attachChild(layer);
		}
		try {
		// Sorting by z-index keeps each layer at the child index that equals its ordinal.
		// addGameObject depends on this.
		this.sortChildren();
		} catch (Exception e){
			GameLogger.e("", e);
		}           
    }

				
	public void LoadResources(){
		this.setBackground(new Background(0.5f, 0.5f, 0.5f));	
		
		try {
		this.setChildIndex(Terrain.getInstance(), SceneLayers.TERRAIN.ordinal());
		this.attachChild(Terrain.getInstance());
		} catch (Exception e){
			GameLogger.e("", e);
		}
	}
	
	public void ReleaseResources(){
		
	}
		
	public void addGameObject(GameObject pObject){
		// Index 3 is the BUILDINGS layer only while the five layers remain the first children in
		// ordinal order.
		Entity buildingsLayer = (Entity)this.getChild(SceneLayers.BUILDINGS.ordinal());
		mGameObjects.add(pObject);
		buildingsLayer.attachChild(pObject);
		// Passing true sorts the layer at once, so a newly added object is drawn in z-index order
		// among its siblings.
		buildingsLayer.sortChildren(true);
	}

	public List<GameObject> getGameObjectList(){
		return mGameObjects;
	}
	
	@Override
	public void registerTouchArea(ITouchArea pTouchArea) {
		super.registerTouchArea(pTouchArea);
		sortTouchArea();
	}

	public void sortTouchArea(){
		// During preloading, areas keep their registration order. The next registration made after
		// loading re-sorts the whole list.
		if  (!GameUIPreloader.getInstance().isLoading()){
			try {
				Comparator<ITouchArea> comparator = new Comparator<ITouchArea>() {
				    public int compare(ITouchArea o1, ITouchArea o2) {
				        Entity p1 = (Entity)o1; 
				        Entity p2 = (Entity)o2;
				        // For z-indices 1 and 3 this returns -1, so the lower z comes first.
				        // Collections.sort is stable, so areas with equal z keep their
				        // registration order. A non-Entity area throws ClassCastException, which
				        // the catch below logs.
				        return p1.getZIndex() < p2.getZIndex() ? -1 : p1.getZIndex() == p2.getZIndex() ? 0 : 1; // Ascending
				    }

				};
	
			    Collections.sort(mTouchAreas, comparator);
		   } catch (Exception e){
		     GameLogger.e("", e);
		   }
	 	}
	}
}
