/*
 * Checks castle swaps, laying roads and buying territory blocks in the running game, reading the
 * HUD, the terrain, the territory and the database. The tests run in name order: a_ buys
 * everything and saves storage as "castle-road-territory", which b_ loads to check that it
 * survives a restart. c_ and d_ start fresh to check that nothing is bought without money and what
 * a road route costs. count returns the number of rows in a table.
 */
package ru.lorvitor.fairytale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.lorvitor.fairytale.gameobjects.GameObject;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.player.GamePlayerParameters;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;
import ru.lorvitor.fairytale.terrain.GameTerritory;
import ru.lorvitor.fairytale.terrain.Terrain;

/** A second castle, roads and the purchase of territory blocks. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CastleRoadTerritoryTest extends GameTest {

	@Test
	public void a_castleRoadAndBlocksAreBoughtAndKeptForTheNextStart() throws Exception {
		ActionMenuTest.startPastTutorial();
		GamePlayerParameters player = GamePlayer.getInstance().getParameters();
		// A player who has reached level 4, where the palace and the citadel are sold
		player.addExperience(81);
		Game.settle();
		Game.closePopups();
		// Recorded after the level-up, so the costs below are measured from here.
		long coins = player.getCoins();

		Game.shopTile(R.id.shop_castlebutton, 5);
		Game.click(R.id.shop_info_buy_button);
		// Castle 5 costs 300 coins; the confirmation shows the price in its rubintext field.
		assertEquals("300", Game.text(Game.shown(R.id.resourceconfirm_rubintext)));
		Game.click(R.id.resourceconfirm_yes_button);
		assertEquals(5, Game.constructionAt(3, 3).getInfo().getID());
		for (GameObject object : GameObjectManager.getInstance().getObjectList()) {
			// The old castle, id 107, is either disposed of or no longer in the list.
			assertTrue("the old castle is gone", object.isDisposed() || ((GameObjectConstruction) object).getInfo().getID() != 107);
		}
		assertEquals(String.valueOf(coins - 300), Game.text(Game.main().getCoinsBar()));
		// The "castle" property holds the id of the current castle.
		assertEquals("5", DatabaseAPI.getProperty("castle"));
		long rubies = player.getRubies();
		Game.shopTile(R.id.shop_castlebutton, 14);
		Game.click(R.id.shop_info_buy_button);
		// Castle 14 costs 5 rubies.
		assertEquals("5", Game.text(Game.shown(R.id.resourceconfirm_rubintext)));
		Game.click(R.id.resourceconfirm_yes_button);
		assertEquals(14, Game.constructionAt(3, 3).getInfo().getID());
		assertEquals(String.valueOf(rubies - 5), Game.text(Game.main().getRubiesBar()));
		Game.shopTile(R.id.shop_castlebutton, 5);
		Game.click(R.id.shop_info_buy_button);
		// Taking back castle 5 shows no confirmation and leaves the coins at coins - 300.
		assertFalse("a castle bought before is taken again for free", Game.isShown(R.id.resourceconfirm_yes_button));
		assertEquals(5, Game.constructionAt(3, 3).getInfo().getID());
		assertEquals(String.valueOf(coins - 300), Game.text(Game.main().getCoinsBar()));
		// Its rewards fall around it at random and would take the taps of the road
		Game.pass(6);
		Game.collectDrops();

		// Decor item 86 is the road: the two tapped tiles are its ends.
		Game.buy(R.id.shop_decorbutton, 86);
		Game.tapTile(6, 1);
		Game.tapTile(6, 4);
		Game.approve(true);
		// The road from (6,1) to (6,4) covers 4 tiles at 5 coins each, 20 coins, which added to
		// the castle's 300 makes 320.
		assertEquals("4 tiles at 5 coins", String.valueOf(coins - 320), Game.text(Game.main().getCoinsBar()));
		// A terrain byte of 1 marks a road tile.
		for (int y = 1; y <= 4; y++) assertEquals(1, Terrain.getInstance().getTile(6, y).byteValue());
		Game.buy(R.id.shop_decorbutton, 86);
		Game.tapTile(0, 5);
		Game.tapTile(0, 7);
		// Declining leaves no road, so (0,6) stays 0.
		Game.approve(false);
		assertEquals(0, Terrain.getInstance().getTile(0, 6).byteValue());
		// One user_map row per road tile, all from the first road.
		assertEquals(4, count("user_map"));

		// A player who has saved 5000 coins and 15 rubies
		player.addCoins(5000 - player.getCoins());
		player.addRubies(15 - player.getRubies());
		Game.tapTile(12, 3);
		// Tile (12,3) lies in block (1,0); with one block owned, the price is index 1 of
		// BLOCKS_PRICES, 5000 coins or 10 rubies.
		assertEquals("5000", Game.text(Game.shown(R.id.terr_gold_count)));
		assertEquals("10", Game.text(Game.shown(R.id.terr_rubies_count)));
		Game.click(R.id.terr_gold_btn);
		Game.tapTile(3, 12);
		// With two blocks owned, index 2 costs 7500 coins or 15 rubies.
		assertEquals("the second costs more", "7500", Game.text(Game.shown(R.id.terr_gold_count)));
		assertEquals("15", Game.text(Game.shown(R.id.terr_rubies_count)));
		Game.click(R.id.terr_rubies_btn);
		Game.pass(1);
		// 5000 - 5000 coins and 15 - 15 rubies both leave 0.
		assertEquals("0", Game.text(Game.main().getCoinsBar()));
		assertEquals("0", Game.text(Game.main().getRubiesBar()));
		// The starting block plus the two bought here.
		assertEquals(3, count("user_territory"));
		Game.stop();
		Game.saveStorage("castle-road-territory");
	}

	@Test
	public void b_nextStartHasThem() throws Exception {
		Game.loadStorage("castle-road-territory");
		Game.start();
		assertEquals(5, Game.constructionAt(3, 3).getInfo().getID());
		for (int y = 1; y <= 4; y++) assertEquals(1, Terrain.getInstance().getTile(6, y).byteValue());
		assertEquals("the bought blocks are free land", 0, Terrain.getInstance().getTile(12, 3).byteValue());
		assertEquals(0, Terrain.getInstance().getTile(3, 12).byteValue());
		// Blocks next to the owned land, (2,0) and (1,1), go on sale; (2,2) touches none of it and
		// stays closed.
		assertEquals(GameTerritory.BLOCK_CAN_OPEN, GameTerritory.getBlockValue(2, 0));
		assertEquals(GameTerritory.BLOCK_CAN_OPEN, GameTerritory.getBlockValue(1, 1));
		assertEquals(GameTerritory.BLOCK_CLOSED, GameTerritory.getBlockValue(2, 2));
	}

	@Test
	public void c_withoutMoneyNothingIsBought() throws Exception {
		ActionMenuTest.startPastTutorial();
		// A player who has spent all but 12 coins: a road of 2 tiles is within reach, not one of 4
		GamePlayerParameters player = GamePlayer.getInstance().getParameters();
		player.addCoins(12 - player.getCoins());
		Game.buy(R.id.shop_decorbutton, 86);
		Game.tapTile(6, 1);
		Game.tapTile(6, 4);
		Game.approve(true);
		// The 4-tile road needs 20 coins against 12, so approving does not place it and the road
		// tool stays open.
		assertTrue("the road waits for another end", Game.isShown(R.id.approvebuild_button));
		Game.approve(false);
		Game.pass(1);
		assertEquals(12, player.getCoins());
		assertEquals(0, Terrain.getInstance().getTile(6, 2).byteValue());
		assertEquals(0, count("user_map"));

		// Tile (44,44) lies in block (5,5), far from the owned land.
		Game.tapTile(44, 44);
		assertFalse("a block away from the owned land is not for sale", Game.isShown(R.id.terr_gold_btn));
		Game.tapTile(12, 3);
		Game.click(R.id.terr_gold_btn);
		assertTrue(Game.isShown(R.id.bank_close_btn));
		Game.click(R.id.bank_close_btn);
		Game.click(R.id.terr_rubies_btn);
		assertTrue(Game.isShown(R.id.bank_close_btn));
		// After both refusals the block is still for sale, its tiles still 2, and only the
		// starting territory row exists.
		assertEquals(GameTerritory.BLOCK_CAN_OPEN, GameTerritory.getBlockValue(1, 0));
		assertEquals(2, Terrain.getInstance().getTile(12, 3).byteValue());
		assertEquals(1, count("user_territory"));
	}

	@Test
	public void d_aRoadGoesTheShortWayRoundTheCastle() throws Exception {
		ActionMenuTest.startPastTutorial();
		GamePlayerParameters player = GamePlayer.getInstance().getParameters();
		long coins = player.getCoins();
		Game.buy(R.id.shop_decorbutton, 86);
		Game.tapTile(0, 5);
		Game.tapTile(7, 1);
		Game.approve(true);
		// From (0,5) to (7,1) is 7 + 4 = 11 steps, so a route with no detour covers 12 tiles, and
		// 12 at 5 coins is 60.
		assertEquals("12 tiles at 5 coins", coins - 60, player.getCoins());
	}

	private static int count(String pTable) {
		Game.written();
		// The table name is put straight into the SQL; the callers pass fixed names.
		Cursor c = DatabaseOpenHelper.getInstance().getReadableDatabase().rawQuery("SELECT count(*) FROM " + pTable, null);
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}
}
