/*
 * Type 2 modifier, 21600 seconds by default, that adds 0.20 to the RENT_COINS percent used for
 * coin rewards.
 */
package ru.lorvitor.fairytale.modificators;

public class ModGoldTree extends GameModificator {	
	
	public ModGoldTree() {		
		super();				
	}
	
	public ModGoldTree(float pTime) {
		super(pTime);
	}

	@Override
	public int getIDModificatorType() { return 2; }

	@Override
	protected void initializate() {//ID=2
		mRemainingTime = 21600.00f;
		mPercent = 0.20f;		
	}	
}
