/*
 * Nests one callback interface for collection events: buying an ingredient (returns a boolean), an
 * ingredient bought, a collection collected, and a collection ready to collect.
 */
package ru.lorvitor.fairytale.listeners;

import ru.lorvitor.fairytale.sql.info.GameCollectionInfo;
import ru.lorvitor.fairytale.sql.info.GameCollectionItemInfo;

public class GameCollectionListeners  {

	public interface GameCollectionListener
	{
		boolean onPurchaseIngridient(GameCollectionItemInfo pCollection);
		void onPurchasedIngridient(GameCollectionItemInfo pCollection);
		void onCollectedCollection(GameCollectionInfo pCollection);
		void onCollectionCanCollected(GameCollectionInfo pCollection);
	}
}
