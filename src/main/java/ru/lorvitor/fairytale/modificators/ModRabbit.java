/*
 * Type 1 modifier, 28800 seconds by default. On start it cuts each listed construction's
 * regeneration time, or its build time if unbuilt, by 20%, and on done it divides them by 0.80.
 * Its id falls in no getPercent sum.
 */
package ru.lorvitor.fairytale.modificators;

import java.util.List;

import ru.lorvitor.fairytale.gameobjects.GameObject;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;

public class ModRabbit extends GameModificator {	
	
	public ModRabbit() {		
		super();				
	}
	
	public ModRabbit(float pTime) {
		super(pTime);
	}

	@Override
	public int getIDModificatorType() { return 1; }

	@Override
	protected void initializate() {//ID=1
		mRemainingTime = 28800.00f;
		mPercent = 0.20f;		
	}
	
	/**
	 * Only constructions listed at start get the cut. Each one's built state at that moment picks
	 * which timer is cut, so 100 s becomes 80.
	 */
	@Override
	protected void onStart() {
		List<GameObject> list = GameObjectManager.getInstance().getObjectList();
		for (int i=0;i<list.size();i++) {
			if (list.get(i) instanceof GameObjectConstruction) {
				GameObjectConstruction construction = (GameObjectConstruction)list.get(i);
				if (construction.getBuilt()) {								
					construction.setTimeRegeneration(construction.getTimeRegeneration()-(construction.getTimeRegeneration()*mPercent));
				}else {								
					construction.setTimeBuilding(construction.getTimeBuildings()-(construction.getTimeBuildings()*mPercent));
				}						
			}
		}
	}
	
	/**
	 * Gives back the cut onStart made, so 80 becomes 100 again. super.onDone is needed to flag
	 * removal.
	 */
	@Override
	protected void onDone() {
		// Built state is checked again here, so the timer divided is whichever one the
		// construction's state selects at the end.
		List<GameObject> list = GameObjectManager.getInstance().getObjectList();
		for (int i=0;i<list.size();i++) {
			if (list.get(i) instanceof GameObjectConstruction) {
				GameObjectConstruction construction = (GameObjectConstruction)list.get(i);
				if (construction.getBuilt()) {								
					construction.setTimeRegeneration(construction.getTimeRegeneration()/(1-mPercent));
				}else {								
					construction.setTimeBuilding(construction.getTimeBuildings()/(1-mPercent));
				}						
			}
		}
		super.onDone();
	}
}
