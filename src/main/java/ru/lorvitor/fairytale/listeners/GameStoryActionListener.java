/*
 * Callback interface for a story action: activate, complete and notify events, each given the
 * action.
 */
package ru.lorvitor.fairytale.listeners;

import ru.lorvitor.fairytale.story.GameStoryAction;

public interface GameStoryActionListener {

	void onActivate(GameStoryAction pAction);
	void onComplete(GameStoryAction pAction);
	void onNotify(GameStoryAction pAction);
	
}
