/*
 * Holds the active modifiers, at most one per type id. On first creation it restores them from the
 * user_modificators table. It answers bonus queries by summing the percents of matching types.
 * doTick advances each modifier and drops those flagged for removal, deleting their rows.
 * addModificator and saveModificators write rows.
 */
package ru.lorvitor.fairytale.modificators;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;

public class GameModificatorManager {

	private static GameModificatorManager mInstance;
		
	/**
	 * The constructor stores itself in mInstance, so the first call creates and registers the
	 * instance and later calls return it.
	 */
	public static GameModificatorManager getInstance() { return mInstance==null?new GameModificatorManager():mInstance; }
	private GameModificatorManager() {
		
		mInstance = this;
		
		StringBuilder builder = new StringBuilder();				    
		builder.append("SELECT * FROM `").append("");
				builder.append("user_modificators").append("");
				builder.append("`");							
		Cursor result = DatabaseOpenHelper.getInstance().getWritableDatabase().rawQuery(builder.toString(), null);
		try {
			// The timer counts milliseconds; the stored times are seconds.
			float elapsedTimeSec = GameActivity.getInstance().getTimer().getElapsedTime() / 1000.0f;
			try {
				while (result.moveToNext()) {				
					final int id = DatabaseOpenHelper.getInstance().getInt(result,"id");
					// Stored time minus the timer's elapsed seconds gives what is left: 3600
					// stored with 600 s elapsed gives 3000. A negative result makes the modifier
					// end on its first doTick.
					float time = DatabaseOpenHelper.getInstance().getInt(result,"time") - elapsedTimeSec;  
					// Ids 1 to 4 map to the four timed modifiers; any other id, including 0, is
					// skipped. Restoring goes through addModificator, so onStart and insertToDB
					// run again for each one.
					switch (id) {				
						case 1:this.addModificator(new ModRabbit(time)); break;
						case 2:this.addModificator(new ModGoldTree(time)); break;
						case 3:this.addModificator(new ModCollector(time)); break;
						case 4:this.addModificator(new ModGnomePower(time)); break;
						default: break;
					}
				}
			}catch(Exception e){
				GameLogger.e("",e);
			}
		}finally{
			if (result!=null && !result.isClosed()){
				result.close();
			}
		}		
		
	}
		
	public static enum Modificators {
		LEVEL_UP,
		FORCE_BUILDING,
		RENT_COINS,
		DROP_COLLECTIONS,		
	}
	
	private List<GameModificator> mModificators = new ArrayList<GameModificator>();
	
	/**
	 * Sums mPercent over active modifiers of the matching ids. FORCE_BUILDING takes ids 0 and 4,
	 * so ModSandsOfTime plus ModGnomePower gives 1.00+0.30=1.30. RENT_COINS takes id 2, and
	 * DROP_COLLECTIONS id 3. LEVEL_UP returns 1.0 from inside the loop, so it is 1.0 while any
	 * modifier is active and 0 when none is.
	 */
	public float getPercent(Modificators pModificator) {
		float result=0;
		for (int i=0;i<mModificators.size();i++) {
			switch (pModificator) {
				case LEVEL_UP:  return 1.0f;						
				case FORCE_BUILDING: {
					if (mModificators.get(i).getIDModificatorType() == 0 ||
						mModificators.get(i).getIDModificatorType() == 4
					    ){
						result+=mModificators.get(i).mPercent;
					}
				}break;				
				
				case RENT_COINS: {
					if (mModificators.get(i).getIDModificatorType() == 2){
						result+=mModificators.get(i).mPercent;
					}
				}break;		
				
				case DROP_COLLECTIONS: {
					if (mModificators.get(i).getIDModificatorType() == 3){
						result+=mModificators.get(i).mPercent;
					}
				}break;
			} 
		}
		return result;
	}
	
	/**
	 * Flagged modifiers are deleted from storage and from the list; i-- keeps the next one from
	 * being skipped. A modifier flagged during its own doTick is dropped on the following call.
	 */
	public void doTick(final float pElapsedTime) {		
		for (int i=0;i<mModificators.size();i++) {						
			if (mModificators.get(i).mToRemove){
				mModificators.get(i).removeFromDB();
				mModificators.remove(i);
				i--;
			}else {				
				mModificators.get(i).doTick(pElapsedTime);
				
			}
		}		
	}
	
	/**
	 * Returns false and changes nothing when a modifier of the same type id is active. Otherwise
	 * it adds the modifier, runs onStart, then writes its row.
	 */
	public boolean addModificator(GameModificator pModificator) {
		boolean result=true;//возвращаемое значение, в случае неудачи возврат будет false
		for (int i=0;i<mModificators.size();i++) {
			if (mModificators.get(i).getIDModificatorType() == pModificator.getIDModificatorType()) {//уже находится
				result = false;
				return result;
			} 			
		}
		mModificators.add(pModificator);
		pModificator.onStart();//оповещаем об начале работы модификатора
		pModificator.insertToDB();
		return result;
	}

	/**
	 * Rewrites each active modifier's row with its current remaining time, which the constructor
	 * later reads back.
	 */
	public void saveModificators() {		
		for (int i=0;i<mModificators.size();i++) {
			mModificators.get(i).insertToDB();
		}
	}
}
