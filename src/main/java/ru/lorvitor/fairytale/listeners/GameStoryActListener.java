/*
 * Callback interface for a story act: activate, complete and notify events, each given the act.
 */
package ru.lorvitor.fairytale.listeners;

import ru.lorvitor.fairytale.story.GameStoryAct;

public interface GameStoryActListener {

	void onActivate(GameStoryAct pAct);
	void onComplete(GameStoryAct pAct);
	void onNotify(GameStoryAct pAct);
}
