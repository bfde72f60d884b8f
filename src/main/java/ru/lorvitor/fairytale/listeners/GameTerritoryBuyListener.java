/*
 * A single callback for a territory buy click; it takes a boolean flag and returns a boolean.
 */
package ru.lorvitor.fairytale.listeners;

public interface GameTerritoryBuyListener {

	boolean onBuyClick(boolean pQuestion);	
}
