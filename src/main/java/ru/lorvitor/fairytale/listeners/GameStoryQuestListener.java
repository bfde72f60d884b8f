/*
 * Callback interface for a story quest: activate, complete and notify events, each given the
 * quest.
 */
package ru.lorvitor.fairytale.listeners;

import ru.lorvitor.fairytale.story.GameStoryQuest;

public interface GameStoryQuestListener {

	void onActivate(GameStoryQuest pQuest);
	void onComplete(GameStoryQuest pQuest);
	void onNotify(GameStoryQuest pQuest);
	
}
