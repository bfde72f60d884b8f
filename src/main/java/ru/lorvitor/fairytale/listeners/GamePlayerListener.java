package ru.lorvitor.fairytale.listeners;

import ru.lorvitor.fairytale.player.GamePlayerLevel;

/**
 * Callback for a change in the player's overall level.
 */
public interface GamePlayerListener {
	/**
	 *вызывается в момент, когда игрок повышает свой общий уровень
	 *
	 *@param pLevel - новый уровень игрока
	 */
	void onLevelUp(GamePlayerLevel pLevel);
}
