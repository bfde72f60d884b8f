/*
 * Two starts of the game, run in name order. The first runs on empty storage, checks the opening
 * state and saves the storage as "start". The second loads that storage into a fresh process and
 * checks that the start count rises and that the castle and the coins come back. The second test
 * has nothing to load unless the first has run.
 */
package ru.lorvitor.fairytale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.lorvitor.fairytale.gameinterface.GameUIPreloader;
import ru.lorvitor.fairytale.gameinterface.GameUIStoryWindow;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;

/** A first start on an empty phone, then a second start on what it saved. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameStartTest extends GameTest {

	@Test
	public void a_firstStartLoadsToTheHudWithTheCastle() throws Exception {
		Game.start();
		// The delta of 0 demands that the bar be exactly full, not nearly full.
		assertEquals("the loading bar is full", GameUIPreloader.MAX_PROGRESS, GameUIPreloader.PROGRESS, 0);
		assertFalse("the preloader has faded", Game.isShown(R.id.preloader_progress));
		assertEquals("500", Game.text(Game.main().getCoinsBar()));
		assertEquals("5", Game.text(Game.main().getRubiesBar()));
		assertEquals("1", Game.text(Game.shown(R.id.experience_bar)));
		GameObjectConstruction castle = Game.constructionAt(3, 3);
		assertNotNull("the starting castle stands on the map", castle);
		assertEquals(107, castle.getInfo().getID());
		// The population bar reads the population, a slash, then the maximum.
		assertEquals(GamePlayer.getInstance().getParameters().getPopulation() + "/" + GamePlayer.getInstance().getParameters().getMaxPopulation(), Game.text(Game.main().getPopulationBar()));
		assertTrue("the first act's window is open", GameUIStoryWindow.getInstance().ismOpened());
		// The startnum property counts starts: 1 now, and 2 after the restart.
		assertEquals("1", DatabaseAPI.getProperty("startnum"));
		// The game is stopped before saving, so what it writes on leaving is in the saved storage.
		Game.stop();
		Game.saveStorage("start");
	}

	@Test
	public void b_secondStartLoadsWhatTheFirstSaved() throws Exception {
		Game.loadStorage("start");
		Game.start();
		assertEquals("2", DatabaseAPI.getProperty("startnum"));
		assertTrue(DatabaseAPI.isPlayerCreated());
		assertEquals("500", Game.text(Game.main().getCoinsBar()));
		assertEquals(107, Game.constructionAt(3, 3).getInfo().getID());
	}
}
