/*
 * Queues SQL statements and runs them one at a time on a background thread that this singleton
 * starts on first use. executeSQL adds to a shared list under its lock, the thread keeps taking
 * the head through threadIteration and runs it with an optional callback afterwards, and
 * stopWriter interrupts the loop, after which the thread drains what is left.
 */
package ru.lorvitor.tools;

import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;

public class DatabaseWriter {
	private List<DatabaseWriterSQLElement> mSQLList;
	private Thread mWriterThread;
	private static DatabaseWriter mInstance;
	private SQLiteDatabase mDatabase;
	
	public static DatabaseWriter getInstance() {
		if (mInstance == null) {
			// The constructor stores itself in mInstance, so the result of new is not needed.
			new DatabaseWriter();
		}
		return mInstance;
	}
	
	private SQLiteDatabase getDatabase() {
		if (mDatabase == null) mDatabase = DatabaseOpenHelper.getInstance().getWritableDatabase();
		return mDatabase;
	}

	private DatabaseWriter() {
		mInstance = this;
		mWriterThread = new Thread() {
			public void run() {
				boolean wasBusy = false;
				long start = System.currentTimeMillis();
				long end;
				int count = 0;
				while (!this.isInterrupted()) {
					// wasBusy records whether the last pass found work. A change from busy to
					// idle logs the duration and the number of queries executed, then the count
					// resets.
					if (wasBusy != DatabaseWriter.getInstance().threadIteration()) {
						if (wasBusy) {
							end = System.currentTimeMillis();
							GameLogger.e("Finish writing SQL (time " + new SimpleDateFormat("mm::ss::SSSS").format(new Date(end - start)) + " and executed "+count+" queries)");
						} else {
							start = System.currentTimeMillis();
						}
						count = 0;
						wasBusy = !wasBusy;
						continue;
					}
					count++;
				}
				// Drain the remaining queue after interruption
				while (DatabaseWriter.getInstance().threadIteration());
			};
		};
		// The thread starts before mSQLList is assigned, which is why threadIteration checks for
		// null and reports idle until the list exists.
		mWriterThread.start();
		mSQLList = new ArrayList<DatabaseWriterSQLElement>();
	}
	
	/**
	 * Statements queued after the drain ends stay in the list, since the thread has finished.
	 */
	public static void stopWriter() {
		DatabaseWriter.getInstance().mWriterThread.interrupt();
	}
	
	private boolean threadIteration() {
		DatabaseWriterSQLElement cur;
		// Only the writer thread removes entries, so a non-empty size seen here still holds inside
		// the lock.
		if ((mSQLList != null) && (mSQLList.size() > 0)) {
			synchronized (mSQLList) {
				cur = mSQLList.get(0);
				try {
					mSQLList.remove(0);
				} catch (Exception e) {
					mSQLList.clear();
					return true;
				}
			} 

			if (cur == null) return true;
			// The entry is taken under the lock but run outside it, so executeSQL can keep queuing
			// during a slow statement.
			String queryText = cur.mSQL;
			
			// Blank text is dropped without running its callback; the callback runs only after
			// execSQL succeeds, and any failure is logged and the entry discarded, not retried.
			if ((queryText != null) && (queryText.trim().intern() != "")) {
				try {
					getDatabase().execSQL(queryText);
					if (cur.mAction != null) cur.mAction.call();
				} catch (Exception e) {
					GameLogger.e("exec " + queryText);
					GameLogger.e("", e);
				}
			} 
			return true;
		} else {
			return false;
		}
	}
	
	public static void executeSQL(String pSQLText, boolean pForce, Callable<Void> pAction) {
		// A forced query goes to index 1, right behind the head, which is taken next. On an empty
		// queue it is simply appended. The writer thread takes from the same list.
		synchronized (getInstance().mSQLList) {
			if (pForce && (getInstance().mSQLList.size() > 0)) {
				getInstance().mSQLList.add(1, new DatabaseWriterSQLElement(pSQLText, pAction));
			} else {
				getInstance().mSQLList.add(new DatabaseWriterSQLElement(pSQLText, pAction));
			}
		}
	}
	
	/**
	 * Always appends at the tail of the queue.
	 */
	public static void executeSQL(String pSQLText, Callable<Void> pAction) {
		executeSQL(pSQLText, false, pAction);
	}
	
	private static class DatabaseWriterSQLElement {
		private final String mSQL;
		private final Callable<Void> mAction;
		
		private DatabaseWriterSQLElement(String pSQL, Callable<Void> pAction) {
			mSQL = pSQL;
			mAction = pAction;
		}
		
	}
}
