/*
 * Base for timed modifiers. Subclasses set the remaining seconds and a percent in initializate.
 * The manager calls doTick on each update, which counts time down, calls onDone once it runs out,
 * and runs tick. After remove sets the flag, ticking stops. Persistence writes or deletes a
 * user_modificators row keyed by the type id.
 */
package ru.lorvitor.fairytale.modificators;

import ru.lorvitor.tools.DatabaseWriter;

public abstract class GameModificator {					
	
	protected float mRemainingTime;
	protected float mPercent;	
	protected boolean mToRemove=false;	
	
	public GameModificator(){
		mToRemove=false;
		initializate();		
	}	
	
	/**
	 * this() applies the defaults from initializate first, then pTime overwrites the remaining
	 * time. A ModRabbit restored with 5000 keeps 5000, not 28800.
	 */
	public GameModificator(float pTime){		
		this();
		mRemainingTime=pTime;
	}
		
	/**
	 * While time remains, it is only reduced. onDone fires on a later call, once time is 0 or
	 * below: 0.5 left with a tick of 1.0 leaves -0.5, and onDone comes on the next call. If onDone
	 * does not set the removal flag, it runs again on every call.
	 */
	public final void doTick(final float pElapsedTime) {
		if (!mToRemove) {
			if (mRemainingTime > 0) {
				mRemainingTime -= pElapsedTime;
			} else {
				onDone();
			}
			tick(pElapsedTime);
		}
	}
	
	protected abstract void initializate();	
	
	protected void onStart(){}
	protected void onDone() { remove(); }	
	protected void tick(final float pElapsedTime) {}
	
	public void remove() { mToRemove=true; }	
	
	public abstract int getIDModificatorType();
	
	/**
	 * Writes the type id and remaining seconds as a row; removeFromDB deletes rows by the same id.
	 */
	protected void insertToDB() {		
        StringBuilder builder = new StringBuilder();						
		builder.append("INSERT OR REPLACE INTO `").append("");
			builder.append("user_modificators").append("");
			builder.append("` VALUES(").append(getIDModificatorType()).append(",");
				builder.append(this.mRemainingTime).append(");");				
		DatabaseWriter.executeSQL(builder.toString(), null);
	}
	
	protected void removeFromDB() {
        StringBuilder builder = new StringBuilder();				    
		builder.append("DELETE FROM `").append("");
			builder.append("user_modificators").append("");
			builder.append("` ");		
			builder.append(" WHERE id=").append(getIDModificatorType()).append(";");				
		DatabaseWriter.executeSQL(builder.toString(), null);
	}
}
