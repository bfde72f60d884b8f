/*
 * Background thread that keeps two persisted millisecond clocks, time and gametime, moving while
 * the game runs. The constructor loads both from DatabaseAPI properties, credits the elapsed
 * seconds to time only and writes both back. run then adds 5000 ms to each every five seconds and
 * saves them; when the UI is not loading it also advances the story by 5.0 and saves the player
 * every 40000 ms.
 */
package ru.lorvitor.tools;

import android.util.Log;

import ru.lorvitor.fairytale.gameinterface.GameUIPreloader;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.story.GameStoryManager;

public class AGTimer extends Thread {
	private long mTime = 0;
	private long mGameTime = 0;
	private long mElapsedTime;
	private long mSavePlayerTime;
	
	public AGTimer(long pElapsedTime) {
		String time = DatabaseAPI.getProperty("time");
		String gameTime = DatabaseAPI.getProperty("gametime");
		if (time != null) mTime = Long.valueOf(time);
		if (gameTime != null) mGameTime = Long.valueOf(gameTime);
		// pElapsedTime is in seconds: 30 adds 30000 ms to mTime, while mGameTime is left as
		// loaded.
		mTime = mTime + pElapsedTime * 1000;
		mElapsedTime = pElapsedTime * 1000;
		DatabaseAPI.doUpdateProperty("time", String.valueOf(mTime));
		DatabaseAPI.doUpdateProperty("gametime", String.valueOf(mGameTime));
		Log.d("Timer","Time: "+mTime+", Elapsed: "+mElapsedTime);
		mSavePlayerTime = 0;
	}
	
	public void run () {
		while (!isInterrupted()) {
			mTime += 5000;
			mGameTime += 5000;
			// Counts during loading too, so once loading ends the save fires on the first tick at
			// or past 40000; without loading that is every eighth tick.
			mSavePlayerTime += 5000;
			Log.d("Tick",String.valueOf(mTime));
			DatabaseAPI.doUpdateProperty("time", String.valueOf(mTime));
			DatabaseAPI.doUpdateProperty("gametime", String.valueOf(mGameTime));
			if (!GameUIPreloader.getInstance().isLoading()) {
				GameStoryManager.getInstance().doEventWait(5.0F);
				if (mSavePlayerTime >= 40000) {
					mSavePlayerTime = 0;
					GamePlayer.getInstance().getParameters().SavePlayerData();
				}
			}
			try {
				sleep(5000);
			} catch (InterruptedException e) {
				// Interrupted while asleep: the game has ended
				return;
			}
		}
	}
	
	public long getTime() {
		return mTime;
	}
	
	public long getElapsedTime() {
		return mElapsedTime;
	}
	
	public long getGameTime() {
		return mGameTime;
	}
}
