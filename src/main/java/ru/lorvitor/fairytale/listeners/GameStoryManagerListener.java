/*
 * Callbacks for story progress: story start (given an act, returns a boolean), a new act started,
 * and all acts done.
 */
package ru.lorvitor.fairytale.listeners;

import ru.lorvitor.fairytale.story.GameStoryAct;

public interface GameStoryManagerListener {

	boolean onStartStory(GameStoryAct pAct);
	void onStartNewAct(GameStoryAct pAct);
	void onAllActsDone();
}
