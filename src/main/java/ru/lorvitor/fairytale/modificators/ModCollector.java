/*
 * Type 3 modifier, 36000 seconds by default, that adds 0.25 to the DROP_COLLECTIONS percent.
 */
package ru.lorvitor.fairytale.modificators;

public class ModCollector extends GameModificator {	
	
	public ModCollector() {		
		super();				
	}
	
	public ModCollector(float pTime) {
		super(pTime);
	}

	@Override
	public int getIDModificatorType() { return 3; }

	@Override
	protected void initializate() {//ID=3
		mRemainingTime = 36000.00f;
		mPercent = 0.25f;		
	}	
}
