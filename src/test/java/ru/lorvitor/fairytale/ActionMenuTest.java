/*
 * Drives the running game through the Game helper to check a placed building's action menu and the
 * warehouse, reading results both from the HUD and straight from the database. The tests run in
 * name order: a_ builds, speeds up, moves, rotates and stores, then saves storage as "actions",
 * which b_ loads to check that all of it survives a restart and that the warehouse puts the
 * fountain back. c_ places buildings directly and checks the rules for selling, storing, moving
 * and speeding up. startPastTutorial is shared with the other tests.
 */
package ru.lorvitor.fairytale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.lorvitor.contentobject.GameSprite;
import ru.lorvitor.fairytale.gameinterface.GameFriendsToVisitsTools;
import ru.lorvitor.fairytale.gameinterface.GameUITutorialFrame;
import ru.lorvitor.fairytale.gameobjects.GameFriendsObjectManager;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;
import ru.lorvitor.fairytale.sql.info.PlayerBuildingsInfo;

/** The action menu of a placed building (move, rotate, sell, speed up, store) and the warehouse. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActionMenuTest extends GameTest {

	@Test
	public void a_speedUpMoveRotateAndStoreAreKeptForTheNextStart() throws Exception {
		startPastTutorial();
		// Item 1 on the buildings tab is the house, building id 1, as the row checks below show.
		GameObjectConstruction house = Game.buy(R.id.shop_buildingsbutton, 1);
		Game.drag(house, 6, 6);
		Game.approve(true);
		Game.approve(false);
		// Shown as a friend's map, the house being built stands under scaffolding
		GameFriendsObjectManager.getInstance().showFriendObject(GameFriendsToVisitsTools.getInstance().CreateOutputArray());
		IEntity buildings = GameScene.getInstance().getChild(GameScene.SceneLayers.BUILDINGS.ordinal());
		String widths = "";
		for (int i = 0; i < buildings.getChildCount(); i++) {
			if (buildings.getChild(i) instanceof GameSprite) widths += ((GameSprite) buildings.getChild(i)).getWidth() + " ";
		}
		// Any building sprite 114 wide passes; all the widths are joined into the message, so a
		// failure shows what was drawn.
		assertTrue(widths, widths.contains("114.0"));
		// Hidden again before the player's own house is tapped.
		GameFriendsObjectManager.getInstance().hideFriendsObject();

		Game.tapObject(house);
		assertTrue("a house being built offers a speed-up", Game.isShown(R.id.actionmenu_icon_fast));
		// On a building that is still being built, the store button asks for a speed-up instead.
		Game.click(R.id.actionmenu_store);
		assertEquals("1", Game.text(Game.shown(R.id.resourceconfirm_rubintext)));
		Game.click(R.id.resourceconfirm_yes_button);
		Game.pass(1);
		// The starting 5 rubies minus the 1-ruby speed-up leaves 4.
		assertEquals("4", Game.text(Game.main().getRubiesBar()));
		assertTrue(house.isBuilt());
		// Its rewards fall around it at random and would take the next taps
		Game.collectDrops();

		Game.tapObject(house);
		Game.click(R.id.actionmenu_move);
		Game.drag(house, 6, 3);
		Game.approve(true);
		Game.pass(1);
		// The saved row moves with the building: nothing at the old tile, building 1 at the new
		// one.
		assertNull(row(6, 6));
		assertEquals(1, row(6, 3).getBuilding());
		assertEquals("the house gives housing", "0/10", Game.text(Game.main().getPopulationBar()));

		Game.tapObject(house);
		Game.click(R.id.actionmenu_rotate);
		// Rotating sets the flipped flag.
		assertTrue(house.getFlipped());

		// Decor item 4 is the fountain, id 4, as b_ confirms by name.
		GameObjectConstruction fountain = Game.buy(R.id.shop_decorbutton, 4);
		Game.drag(fountain, 1, 6);
		Game.approve(true);
		Game.approve(false);
		// Lets it finish building, so the store button below stores it instead of offering a
		// speed-up.
		Game.pass(4);
		Game.collectDrops();
		Game.tapObject(fountain);
		Game.click(R.id.actionmenu_store);
		Game.pass(1);
		assertNull(Game.constructionAt(1, 6));
		assertNull(row(1, 6));
		// One row: building 4, builded 1, level 1.
		assertEquals("4 1 1", warehouse());
		Game.waitFor("the save after the store to keep the rotation", new Callable<Boolean>() {
			// Without this wait, stop and saveStorage could run before the save that holds the
			// rotation, and b_ would load the house unrotated.
			public Boolean call() {
				return row(6, 3).getRotate();
			}
		});
		Game.stop();
		// The state b_ loads, so b_ passes only after a_ has run.
		Game.saveStorage("actions");
	}

	@Test
	public void b_restartShowsThemAndTheWarehousePutsTheBuildingBack() throws Exception {
		Game.loadStorage("actions");
		Game.start();
		// Closes the quest popup only if the restart shows it.
		if (Game.isShown(R.id.story_info_quest_ok_btn)) Game.click(R.id.story_info_quest_ok_btn);
		GameObjectConstruction house = Game.constructionAt(6, 3);
		assertTrue("the house comes back rotated", house.getFlipped());
		// The flip is also checked on the drawn sprite, not only on the flag.
		assertTrue("and shows so", ((Sprite) ((GameSprite) house.getSprite().getChild(0)).getChild(0)).isFlippedHorizontal());
		assertNull(Game.constructionAt(6, 6));

		Game.click(R.id.menu_button);
		Game.click(R.id.menu_warehouse_btn);
		ViewGroup list = (ViewGroup) Game.shown(R.id.warehouse_elements_list);
		// One warehouse entry, holding one fountain.
		assertEquals(1, list.getChildCount());
		assertEquals("1", Game.text(list.getChildAt(0).findViewById(R.id.warehouse_element_count)));
		list.getChildAt(0).performClick();
		Game.settle();
		assertEquals("Fountain", Game.text(Game.shown(R.id.warehouse_selected_name_lbl)));
		Game.click(R.id.warehouse_use_btn);
		// Taken before approving: the preview's tile is where the fountain lands.
		GameObjectConstruction preview = GameObjectManager.getInstance().getSelectedBuild();
		Game.approve(true);
		Game.pass(1);
		GameObjectConstruction fountain = Game.constructionAt(preview.getTileX(), preview.getTileY());
		assertEquals(4, fountain.getInfo().getID());
		assertTrue("it keeps its build state", fountain.isBuilt());
		assertEquals(1, fountain.getCurrentLevel());
		assertNotNull(row(fountain.getTileX(), fountain.getTileY()));
		// Using the stored fountain empties the warehouse.
		assertEquals("", warehouse());
		assertEquals("5", Game.text(Game.main().getFabulousnessBar()));
	}

	@Test
	public void c_sellAndSpeedUpFollowTheirRules() throws Exception {
		startPastTutorial();
		// Arguments are building id, tile x, tile y, built, build time; fountain at (6,1), house
		// at (6,6), farm at (1,6), two unfinished fountains at (7,3) and (3,7).
		GameObjectConstruction fountain = load(4, 6, 1, true, 0);
		GameObjectConstruction house = load(1, 6, 6, true, 0);
		GameObjectConstruction strawberry = load(0, 1, 6, true, 0);
		GameObjectConstruction longBuild = load(4, 7, 3, false, 7300);
		GameObjectConstruction longBuild2 = load(4, 3, 7, false, 7300);
		// Three fairies live in the houses: 6 of the 10 places
		load(9, 7, 0, true, 0);
		load(9, 0, 4, true, 0);
		load(9, 0, 7, true, 0);
		// Buildings loaded this way skip buying, so the used resources are recalculated before the
		// population bar is read.
		GamePlayer.getInstance().getParameters().recalcUsedResources();
		Game.settle();
		assertEquals("6/10", Game.text(Game.main().getPopulationBar()));

		Game.tapObject(fountain);
		Game.click(R.id.actionmenu_sell);
		assertEquals("30% of its price", "9", Game.text(Game.shown(R.id.resourceconfirm_rubintext)));
		Game.click(R.id.resourceconfirm_yes_button);
		Game.pass(1);
		// The starting 500 coins plus the 9 from the sale.
		assertEquals("509", Game.text(Game.main().getCoinsBar()));
		assertNull(Game.constructionAt(6, 1));
		assertNull(row(6, 1));

		Game.tapObject(house);
		Game.click(R.id.actionmenu_sell);
		// With fairies living in it, the house gets no sale confirmation.
		assertFalse("the fairies still need the house", Game.isShown(R.id.resourceconfirm_yes_button));
		Game.click(R.id.actionmenu_store);
		Game.click(R.id.actionmenu_close);
		// The castle stands at (3,3).
		Game.tapObject(Game.constructionAt(3, 3));
		Game.click(R.id.actionmenu_sell);
		Game.click(R.id.actionmenu_store);
		assertFalse("a castle is never sold", Game.isShown(R.id.resourceconfirm_yes_button));
		Game.click(R.id.actionmenu_close);
		Game.tapObject(strawberry);
		Game.click(R.id.actionmenu_store);
		Game.click(R.id.actionmenu_close);
		Game.tapObject(longBuild2);
		Game.click(R.id.actionmenu_sell);
		assertFalse("nothing is sold while being built", Game.isShown(R.id.resourceconfirm_yes_button));
		Game.click(R.id.actionmenu_close);
		Game.pass(1);
		assertEquals("neither a farm nor a needed house is stored", "", warehouse());
		assertNotNull(Game.constructionAt(6, 6));
		assertNotNull(Game.constructionAt(3, 3));

		Game.tapObject(house);
		Game.click(R.id.actionmenu_move);
		Game.drag(house, 7, 7);
		// Declining the move leaves the house and its saved row at (6,6).
		Game.approve(false);
		assertEquals(6, house.getTileX());
		assertEquals(6, house.getTileY());
		assertNotNull(row(6, 6));

		Game.tapObject(longBuild);
		Game.click(R.id.actionmenu_store);
		// A build time of 7300 s is 2 h 1 min 40 s, so three hours have begun and the speed-up
		// costs 3 rubies.
		assertEquals("a ruby for each hour begun", "3", Game.text(Game.shown(R.id.resourceconfirm_rubintext)));
		Game.click(R.id.resourceconfirm_yes_button);
		Game.pass(1);
		assertTrue(longBuild.isBuilt());
		// 5 rubies minus 3 leaves 2.
		assertEquals("2", Game.text(Game.main().getRubiesBar()));
		Game.tapObject(longBuild2);
		Game.click(R.id.actionmenu_store);
		// The second speed-up also needs 3 rubies; with 2, the bank opens and nothing is spent.
		assertTrue("too few rubies open the bank", Game.isShown(R.id.bank_close_btn));
		assertEquals("2", Game.text(Game.main().getRubiesBar()));
		assertFalse(longBuild2.isBuilt());
	}

	static void startPastTutorial() {
		Game.start();
		Game.click(R.id.story_info_quest_ok_btn);
		// Marks the tutorial as done directly, so the test starts with the tutorial skipped.
		GameUITutorialFrame.setupSTEP(GameUITutorialFrame.TUTOR_STEP_DONE);
		Game.settle();
	}

	/** Puts a saved building on the map as the game's loading does. */
	private static GameObjectConstruction load(int pId, int pX, int pY, boolean pBuilt, int pBuildTime) {
		// Only the id, the tile, the built flag and the build time vary; the other constructor
		// values are fixed for every building in these tests.
		return GameObjectConstruction.loadConstruction(new PlayerBuildingsInfo(1, pId, pX, pY, false, pBuilt, 1000, pBuildTime, 3, 1), false);
	}

	private static PlayerBuildingsInfo row(int pX, int pY) {
		// Game.written() comes before each database read in these tests.
		Game.written();
		for (PlayerBuildingsInfo row : DatabaseAPI.getAllPlayerBuildingsItem()) {
			// First saved row at the tile, or null when there is none.
			if (row.getX() == pX && row.getY() == pY) return row;
		}
		return null;
	}

	/** user_warehouse as "building builded level" rows. */
	private static String warehouse() {
		Game.written();
		String rows = "";
		Cursor c = DatabaseOpenHelper.getInstance().getReadableDatabase().rawQuery("SELECT building, builded, level FROM user_warehouse", null);
		while (c.moveToNext()) rows += (rows.isEmpty() ? "" : ", ") + c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2);
		c.close();
		return rows;
	}
}
