/*
 * Warehouse entry for a building that adds queries on the user_warehouse table to the
 * GameWarehouseElement base. Each method builds a SELECT by string concatenation, runs it through
 * DatabaseOpenHelper, reads only the first row, and closes the cursor in a finally block.
 * getElementID finds a row id by building; getBuilded and getLevel take a row id and each read one
 * column of that row.
 */
package ru.lorvitor.fairytale.sql.info;

import android.database.Cursor;

import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;

public class GameWarehouseBuildingElement extends GameWarehouseElement 
{
	
	public GameWarehouseBuildingElement(final int pID, 
										final int pCount) {
		super(pID, pCount);
	}
	
	@Override
	public byte getType() {
		// A fixed type code from the base class, the same for every instance.
		return GameWarehouseElement.TYPE_BUILDING;
	}

	/**
	 * Получить идентификатор пользовательской записи поставки
	 */
	@Override
	public final int getElementID() {
		final StringBuilder aQuery = new StringBuilder();
		aQuery.append("SELECT");
		aQuery.append(" id");
		aQuery.append(" FROM `");
		aQuery.append("");
		aQuery.append("user_warehouse");
		aQuery.append("");
		aQuery.append("` WHERE building = ");
		// Matches rows whose building column equals this element's getID value.
		aQuery.append(getID());
		
		Cursor aElementCursor = DatabaseOpenHelper.getInstance().getWritableDatabase().rawQuery(aQuery.toString(), null);
		try {
			// With several matching rows only the first is read; with none, the method returns -1.
			if (aElementCursor.moveToFirst()) {
				try {
					return DatabaseOpenHelper.getInstance().getInt(aElementCursor, "id");
				} catch (Exception e) {
					// A read failure is logged and falls through to the -1 return.
					GameLogger.e("", e);
				}	
			}
			
			return -1;
		}
		finally
		{
			// Runs after either return, so the cursor is closed on every path that got past
			// rawQuery.
			if (aElementCursor != null && !aElementCursor.isClosed()) {
				aElementCursor.close();
			}
		}	
	}
	
	/**
	 * Проверка, построено ли строение
	 * @param pID
	 */
	public final boolean getBuilded(final int pID) {
		final StringBuilder aQuery = new StringBuilder();
		aQuery.append("SELECT");
		aQuery.append(" builded");
		aQuery.append(" FROM `");
		aQuery.append("");
		aQuery.append("user_warehouse");
		aQuery.append("");
		aQuery.append("` WHERE id = ");
		// pID is matched against the id column, the same column getElementID returns.
		aQuery.append(pID);
		
		Cursor aElementCursor = DatabaseOpenHelper.getInstance().getWritableDatabase().rawQuery(aQuery.toString(), null);
		try {
			if (aElementCursor.moveToFirst()) {
				try {
					// Only a stored 1 counts as built; 0, any other value, a missing row or a read
					// failure gives false.
					return DatabaseOpenHelper.getInstance().getInt(aElementCursor, "builded") == 1;
				} catch (Exception e) {
					GameLogger.e("", e);
				}	
			}
			
			return false;
		}
		finally
		{
			if (aElementCursor != null && !aElementCursor.isClosed()) {
				aElementCursor.close();
			}
		}	
	}
	
	/**
	 * Получить уровень поставки
	 * @param pID
	 */
	public final int getLevel(final int pID) {
		final StringBuilder aQuery = new StringBuilder();
		aQuery.append("SELECT");
		aQuery.append(" level");
		aQuery.append(" FROM `");
		aQuery.append("");
		aQuery.append("user_warehouse");
		aQuery.append("");
		aQuery.append("` WHERE id = ");
		aQuery.append(pID);
		
		Cursor aElementCursor = DatabaseOpenHelper.getInstance().getWritableDatabase().rawQuery(aQuery.toString(), null);
		try {
			if (aElementCursor.moveToFirst()) {
				try {
					return DatabaseOpenHelper.getInstance().getInt(aElementCursor, "level");
				} catch (Exception e) {
					GameLogger.e("", e);
				}	
			}
			
			// A missing row or a read failure gives level 0, which callers cannot tell apart from
			// a stored 0.
			return 0;
		}
		finally
		{
			if (aElementCursor != null && !aElementCursor.isClosed()) {
				aElementCursor.close();
			}
		}	
	}	
	
}
