/*
 * Type 0 modifier that adds 1.00 to FORCE_BUILDING and stores no row. Its -1 time and empty onDone
 * keep it active until remove is called.
 */
package ru.lorvitor.fairytale.modificators;

public final class ModSandsOfTime extends GameModificator {	

	@Override
	public int getIDModificatorType() { return 0; }

	@Override
	protected void initializate() {//ID=0
		mRemainingTime = -1.00f;
		mPercent = 1.00f;		
	}
	
	@Override
	protected void insertToDB() {}
	
	@Override
	protected void removeFromDB() {}	
	
	@Override
	protected void onDone() {}

}
