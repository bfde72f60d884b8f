/*
 * Runs the core loop on the map through touch events and shop clicks. Panning and zooming stay
 * inside a 4160 by 2880 world, and the shop tabs list their ids, prices and locks. A bought
 * building is dragged to free tiles and approved, then built, harvested and saved. The tests run
 * in name order because the building test saves its storage as "mapshop" and the restart test
 * loads it and moves the clock on. Database checks read the user and user_buildings tables through
 * saved and row, always after Game.written.
 */
package ru.lorvitor.fairytale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.andengine.engine.camera.ZoomCamera;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.lorvitor.fairytale.gameinterface.GameUIBankWindow;
import ru.lorvitor.fairytale.gameinterface.GameUITutorialFrame;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;

/** The core loop: the map, the shop, buying, placing and building, the income, and a restart. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapShopBuildTest extends GameTest {

	@Test
	public void a_oneFingerPansAndTwoZoomTheMapInsideTheWorld() {
		Game.start();
		ZoomCamera camera = GameActivity.getCamera();
		float x = camera.getCenterX(), y = camera.getCenterY();
		// Dragging right and down moves the camera's centre left and up, so the map stays under
		// the finger.
		swipe(400, 240, 600, 340);
		assertTrue("the map follows the finger", camera.getCenterX() < x && camera.getCenterY() < y);
		// Eight long drags toward the bottom right push the camera into the world's top left
		// corner. There the centre stops at half of the 800 by 480 view: 400, 240.
		for (int i = 0; i < 8; i++) swipe(100, 100, 700, 400);
		assertEquals("the world's left edge", 400, camera.getCenterX(), 0.01);
		assertEquals("the world's top edge", 240, camera.getCenterY(), 0.01);
		// Fingers spreading from 100 to 400 apart zoom in.
		pinch(100, 400);
		assertEquals(1.18, camera.getZoomFactor(), 0.001);
		// Spreading from 50 to 750 asks for more than 1.5, so the zoom is clamped there.
		pinch(50, 750);
		assertEquals("the closest zoom", 1.5, camera.getZoomFactor(), 0.001);
		// Five pinches in shrink the zoom until 800 pixels cover all 4160 of the world's width:
		// 800 / 4160 ≈ 0.192.
		for (int i = 0; i < 5; i++) pinch(750, 50);
		assertEquals("the farthest zoom shows the world's width", 800 / 4160f, camera.getZoomFactor(), 0.001);
		// At any zoom, the camera's bounds stay inside the world.
		assertTrue(camera.getXMin() >= 0 && camera.getXMax() <= 4160 && camera.getYMin() >= 0 && camera.getYMax() <= 2880);
	}

	@Test
	public void b_shopShowsEachTabWithPricesAndWhatIsStillRequired() {
		startAfterTheTutorial();
		Game.click(R.id.shopbutton);
		// Each tab must list these building ids, in this order and with no others.
		assertTab(R.id.shop_castlebutton, R.id.castlehorisontallistview, "5", "14");
		assertTab(R.id.shop_farmbutton, R.id.farmhorisontallistview, "0", "6");
		assertTab(R.id.shop_buildingsbutton, R.id.buildingshorisontallistview, "1", "2", "12", "8");
		assertTab(R.id.shop_creaturesbutton, R.id.creatureshorisontallistview, "3", "9");
		assertTab(R.id.shop_newbutton, R.id.newhorisontallistview, "6", "7");
		assertTab(R.id.shop_decorbutton, R.id.decorationhorisontallistview, "4", "7", "10", "11", "86", "13");
		// The second farm, id 6, shows 8 in its inbox text, the same 8 coins a pumpkin harvest
		// adds in the income test.
		assertEquals("8", Game.text(tile(R.id.farmhorisontallistview, 1).findViewById(R.id.shop_inbox_text)));
		View fountain = tile(R.id.decorationhorisontallistview, 0);
		assertEquals("30", Game.text(fountain.findViewById(R.id.shop_price_text)));
		assertEquals("3s", Game.text(fountain.findViewById(R.id.shop_time_text)).trim());
		assertEquals("", Game.text(fountain.findViewById(R.id.shop_require_text)));
		assertRequires(R.id.decorationhorisontallistview, 2, "First harvest");
		assertRequires(R.id.decorationhorisontallistview, 3, "Magic key");
		assertRequires(R.id.decorationhorisontallistview, 5, "2 Level");
		assertTrue("a tile locked by level offers its ruby badge", tile(R.id.decorationhorisontallistview, 5).findViewById(R.id.piece_rubies).isShown());
		assertRequires(R.id.buildingshorisontallistview, 1, "House");
		assertRequires(R.id.buildingshorisontallistview, 2, "Garden collection");
		assertRequires(R.id.buildingshorisontallistview, 3, "3 Level");
		// The bakery needs a house: its info window has no Buy
		Game.shopTile(R.id.shop_buildingsbutton, 2);
		// The price of 150 coins is shown even though Buy is withheld.
		assertEquals("150", Game.text(Game.shown(R.id.shop_info_price_text)));
		assertFalse(Game.isShown(R.id.shop_info_buy_button));
		Game.click(R.id.shop_info_close_button);
		// Four houses (Yes places one and offers the next), then the bakery costs more than is left
		Game.buy(R.id.shop_buildingsbutton, 1);
		for (int i = 0; i < 4; i++) Game.approve(true);
		Game.approve(false);
		Game.written();
		// buy returns null when nothing was bought, and the shortfall sends the player to the bank
		// instead.
		assertNull(Game.buy(R.id.shop_buildingsbutton, 2));
		assertTrue("the bank opens on its coins tab", GameUIBankWindow.getInstance().ismOpened());
		assertFalse(Game.shown(R.id.bank_coins_tab).findViewById(R.id.bank_tab_shadow).isShown());
		// There is one row for each house placed.
		assertEquals("4", saved("SELECT count(*) FROM user_buildings WHERE building = 1"));
	}

	@Test
	public void c_boughtBuildingIsPlacedOnFreeTilesAndBuilt() throws Exception {
		startAfterTheTutorial();
		// The fountain, id 4, costs 30 coins and builds in 3s.
		GameObjectConstruction fountain = Game.buy(R.id.shop_decorbutton, 4);
		// The waiting fountain covers one tile, and that tile is green.
		assertEquals("the fountain waits on a free tile", 1, tiles(100));
		// Tile 2, 2 lies on the ground of the castle at 3, 3, so the one tile turns red.
		Game.drag(fountain, 2, 2);
		assertEquals("red under it on the castle", 1, tiles(101));
		long coins = GamePlayer.getInstance().getParameters().getCoins();
		Game.approve(true);
		// A red placement refuses Yes: nothing joins the map and no coins are taken.
		assertFalse("Yes is refused", fountain.isJoined());
		assertEquals(coins, GamePlayer.getInstance().getParameters().getCoins());
		Game.drag(fountain, 6, 6);
		assertEquals("green under it", 1, tiles(100));
		assertEquals(0, tiles(101));
		coins = GamePlayer.getInstance().getParameters().getCoins();
		// Yes places the fountain and offers another, which No declines.
		Game.approve(true);
		Game.approve(false);
		assertTrue(fountain.isJoined());
		assertEquals(fountain, Game.constructionAt(6, 6));
		// The 30 coins are taken only when the fountain is placed.
		assertEquals(Long.toString(coins - 30), Game.text(Game.main().getCoinsBar()));
		Game.written();
		// The columns are building, builded, lastcollect and count: fountain 4, not yet built.
		assertEquals("4,0,0,0", row(6, 6));
		// Passing 4 outlasts the 3s build, and the builded column turns to 1 once the drops are
		// collected.
		Game.pass(4);
		assertTrue(fountain.isBuilt());
		Game.collectDrops();
		// Building the fountain gives 5 fabulousness.
		assertEquals("its rewards flew to their bars", "5", Game.text(Game.main().getFabulousnessBar()));
		assertEquals("4,1,0,0", row(6, 6));
		// A pumpkin left growing for the next start
		GameObjectConstruction pumpkin = Game.buy(R.id.shop_farmbutton, 6);
		Game.drag(pumpkin, 6, 4);
		Game.approve(true);
		Game.approve(false);
		coins = GamePlayer.getInstance().getParameters().getCoins();
		// Stopping writes the coins on leaving, and the storage is saved after that, so the
		// restart finds the pumpkin still growing.
		Game.stop();
		assertEquals("the coins are kept on leaving", Long.toString(coins), saved("SELECT coins FROM user"));
		Game.saveStorage("mapshop");
	}

	@Test
	public void d_restartRestoresBuildingsWithTheirTimersLessTheTimeAway() throws Exception {
		Game.loadStorage("mapshop");
		// The clock is moved on before the start, so the saved timers are measured against the
		// time the game was closed.
		Game.away(10);
		Game.start();
		assertEquals(4, Game.constructionAt(6, 6).getInfo().getID());
		GameObjectConstruction pumpkin = Game.constructionAt(6, 4);
		// The time away covers the pumpkin's build but not its growth, which the next ten then
		// complete.
		assertTrue("built while away", pumpkin.isBuilt());
		assertFalse(pumpkin.isRegenerated());
		Game.pass(10);
		assertTrue(pumpkin.isRegenerated());
	}

	@Test
	public void e_tapOnReadyIncomeCollectsItUntilTheFarmDies() throws Exception {
		startAfterTheTutorial();
		GameObjectConstruction pumpkin = Game.buy(R.id.shop_farmbutton, 6);
		// Yes then No places the pumpkin where it waits and declines a second one.
		Game.approve(true);
		Game.approve(false);
		// 6 builds the pumpkin, and collectDrops takes its build rewards, so the next collection
		// is the harvest alone.
		Game.pass(6);
		Game.collectDrops();
		Game.pass(15);
		assertTrue(pumpkin.isRegenerated());
		// A ready harvest adds a plate child over the pumpkin, and a tap removes it.
		assertEquals("its plate over it", 2, pumpkin.getChildCount());
		long coins = GamePlayer.getInstance().getParameters().getCoins();
		long experience = GamePlayer.getInstance().getParameters().getExperience();
		Game.tapObject(pumpkin);
		assertEquals(1, pumpkin.getChildCount());
		Game.collectDrops();
		// A harvest pays 8 coins and 3 experience.
		assertEquals(Long.toString(coins + 8), Game.text(Game.main().getCoinsBar()));
		assertEquals(experience + 3, GamePlayer.getInstance().getParameters().getExperience());
		Game.written();
		// After the first harvest the row holds building 6, built, with lastcollect 15 and count
		// 2.
		assertEquals("6,1,15,2", row(pumpkin.getTileX(), pumpkin.getTileY()));
		// Two more harvests, 16 apart, leave the farm dead.
		for (int i = 0; i < 2; i++) {
			Game.pass(16);
			Game.tapObject(pumpkin);
			Game.collectDrops();
		}
		assertTrue(pumpkin.isDead());
		Game.tapObject(pumpkin);
		// A tap on a dead farm removes it, and its row leaves the database.
		assertTrue("a tap clears the dead farm", pumpkin.isDisposed());
		Game.written();
		assertEquals("0", saved("SELECT count(*) FROM user_buildings WHERE building = 6"));
	}

	/** A player past the tutorial (the bank opens only then). */
	static void startAfterTheTutorial() {
		Game.start();
		// The tutorial is marked done before anything reads the step.
		GameUITutorialFrame.setupSTEP(GameUITutorialFrame.TUTOR_STEP_DONE);
		// The act's window then starts the tutorial from the step written
		Game.written();
		Game.click(R.id.story_info_quest_ok_btn);
		Game.click(R.id.season_thanks_btn);
	}

	private static void swipe(float pX0, float pY0, float pX1, float pY1) {
		Game.touchSurface(MotionEvent.ACTION_DOWN, pX0, pY0);
		// The finger moves in four quarter steps: from 400,240 to 600,340 it stops at 450,265,
		// 500,290, 550,315 and 600,340.
		for (int i = 1; i <= 4; i++) Game.touchSurface(MotionEvent.ACTION_MOVE, pX0 + (pX1 - pX0) * i / 4, pY0 + (pY1 - pY0) * i / 4);
		Game.touchSurface(MotionEvent.ACTION_UP, pX1, pY1);
		Game.settle();
	}

	/** Two fingers on the middle of the surface move from one distance apart to another. */
	private static void pinch(float pFrom, float pTo) {
		float x = Game.surface().getWidth() / 2f, y = Game.surface().getHeight() / 2f;
		// The first finger goes down alone, on the left of the pair.
		Game.touchSurface(MotionEvent.ACTION_DOWN, x - pFrom / 2, y);
		// The second pointer's index, 1, is shifted into the action, so the event reads as pointer
		// 1 going down.
		fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, pFrom);
		for (int i = 1; i <= 4; i++) fingers(MotionEvent.ACTION_MOVE, x, y, pFrom + (pTo - pFrom) * i / 4);
		fingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, pTo);
		// The first finger lifts last, where the pair now stands pTo apart.
		Game.touchSurface(MotionEvent.ACTION_UP, x - pTo / 2, y);
		Game.settle();
	}

	/**
	 * Sends one two-pointer event, with the fingers pApart apart and centred on pX on a single
	 * row.
	 */
	private static void fingers(int pAction, float pX, float pY, float pApart) {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		// The pointer ids are 0 and 1, and the first keeps the default id of 0.
		properties[1].id = 1;
		coords[0].x = pX - pApart / 2;
		coords[1].x = pX + pApart / 2;
		coords[0].y = coords[1].y = pY;
		long now = android.os.SystemClock.uptimeMillis();
		// The trailing arguments set the meta state, the button state, an x and y precision of 1,
		// the device id, the edge flags, the source and the flags.
		MotionEvent event = MotionEvent.obtain(now, now, pAction, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		Game.surface().dispatchTouchEvent(event);
		// recycle returns the event to MotionEvent's pool once it has been dispatched.
		event.recycle();
	}

	private static void assertTab(int pTab, int pList, String... pIds) {
		Game.click(pTab);
		ViewGroup list = (ViewGroup) Game.shown(pList);
		StringBuilder ids = new StringBuilder();
		// Each id is followed by a space, so the expected join also gets a trailing space.
		for (int i = 0; i < list.getChildCount(); i++) ids.append(Game.text(list.getChildAt(i).findViewById(R.id.shop_idbuild_text))).append(" ");
		assertEquals(String.join(" ", pIds) + " ", ids.toString());
	}

	private static View tile(int pList, int pIndex) {
		// Found through the activity rather than Game.shown, since the farm list is read while the
		// decoration tab is open.
		return ((ViewGroup) Game.activity().findViewById(pList)).getChildAt(pIndex);
	}

	private static void assertRequires(int pList, int pIndex, String pWhat) {
		View tile = tile(pList, pIndex);
		// The message is the text found, so a failure shows what the tile requires instead.
		assertTrue(Game.text(tile.findViewById(R.id.shop_require_text)), Game.text(tile.findViewById(R.id.shop_require_text)).contains(pWhat));
		assertTrue("shaded", tile.findViewById(R.id.piece_shadow).getVisibility() == View.VISIBLE);
	}

	/** The red (z 101) or green (z 100) tiles shown under a building being placed. */
	private static int tiles(int pZ) {
		IEntity layer = GameScene.getInstance().getChild(GameScene.SceneLayers.TERRAIN.ordinal());
		int count = 0;
		for (int i = 0; i < layer.getChildCount(); i++) {
			// Only sprite batches at that z count, each adding one for every entry it holds.
			if (layer.getChild(i) instanceof SpriteBatch && layer.getChild(i).getZIndex() == pZ) count += ((SpriteBatch) layer.getChild(i)).getContent().size();
		}
		return count;
	}

	/** The first row of a query on the game's database, its columns joined by commas. */
	static String saved(String pSql) {
		Cursor c = DatabaseOpenHelper.getInstance().getReadableDatabase().rawQuery(pSql, null);
		try {
			// No row gives null.
			if (!c.moveToFirst()) return null;
			// The columns are read as strings and joined, as in "4,0,0,0".
			StringBuilder row = new StringBuilder(c.getString(0));
			for (int i = 1; i < c.getColumnCount(); i++) row.append(",").append(c.getString(i));
			return row.toString();
		} finally {
			// Closed in finally, so a failing read still frees the cursor.
			c.close();
		}
	}

	private static String row(int pX, int pY) {
		// The coordinates are ints, so the concatenated query takes them as numbers.
		return saved("SELECT building, builded, lastcollect, count FROM user_buildings WHERE x = " + pX + " AND y = " + pY);
	}
}
