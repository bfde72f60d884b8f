/*
 * Buys spells through Menu → Spells and checks the rubies paid, the change to a building's timer,
 * and the row each spell leaves in user_modificators. The tests run in name order, because a_
 * saves storage "spells" after a long idle and b_ loads it. From the figures checked, Rabbit costs
 * 15 rubies and cuts the timer to 80% for 28800 s. Gnome power costs 20 and cuts it to 70% for
 * 14400 s. Golden tree dust costs 10 and Collector 5.
 */
package ru.lorvitor.fairytale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.ViewGroup;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowAlarmManager;

import ru.lorvitor.fairytale.gameinterface.GameHUD;
import ru.lorvitor.fairytale.gameinterface.GameUITutorialFrame;
import ru.lorvitor.fairytale.gameobjects.GameObject;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.modificators.GameModificatorManager;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;
import ru.lorvitor.fairytale.sql.info.GameItemInfo;
import ru.lorvitor.tools.GameCalculator;

/** Spells bought from Menu → Spells, their effect on a building's timer, and a restart after hours away. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpellTest extends GameTest {

	/**
	 * These are positions in the spell list passed to buy, not the ids stored in
	 * user_modificators: Rabbit's row has id 1, Gnome power's has id 4.
	 */
	private static final int RABBIT = 2, GOLDEN_TREE_DUST = 3, COLLECTOR = 4, GNOME_POWER = 5;

	@Test
	public void a_buySpellsThenLeaveForHours() throws Exception {
		// The alarm that counts the time away fires as the clock moves
		ShadowAlarmManager.setAutoSchedule(true);
		Game.start();
		// a finished tutorial lets the bank open
		GameUITutorialFrame.setupSTEP(GameUITutorialFrame.TUTOR_STEP_DONE);
		GameHUD.startBuildConstruction(1, true);
		Game.click(R.id.approvebuild_button);
		GameObjectConstruction house = building(1);

		openSpells();
		buy(RABBIT);
		// With the 5 rubies asserted below, the 15-ruby Rabbit is refused: the bank opens and no
		// row is stored (-1).
		assertTrue("too few rubies open the bank", Game.isShown(R.id.bank_close_btn));
		assertEquals(5, rubies());
		assertEquals(-1, stored(1), 0);
		Game.click(R.id.bank_close_btn);

		// 5 + 45 = 50; the Rabbit then leaves 35.
		GamePlayer.getInstance().getParameters().addRubies(45);
		float time = house.getTimeBuildings();
		buy(RABBIT);
		// For example, a 10 s timer must drop to about 8 s, within half a second.
		assertEquals(time * 0.8f, house.getTimeBuildings(), 0.5f);
		assertEquals(35, rubies());
		// A successful buy closes the list, so it is opened again before the next buy.
		assertFalse(Game.isShown(R.id.spell_list));
		assertEquals(28800, stored(1), 1);

		openSpells();
		// While a Rabbit is active, buying it again takes no rubies and leaves the list open.
		buy(RABBIT);
		assertEquals("a second spell of an active type is refused", 35, rubies());
		assertTrue(Game.isShown(R.id.spell_list));
		time = house.getTimeBuildings();
		buy(GNOME_POWER);
		assertEquals(time * 0.7f, house.getTimeBuildings(), 0.5f);
		assertEquals(15, rubies());
		assertEquals(14400, stored(4), 1);

		// The game is stopped before the clock moves, so the time away is counted at the next
		// start.
		Game.stop();
		// Away for 20000 s: the gnome's power (14400 s) runs out, the rabbit's clock (28800 s) does not
		Game.idle(20005 * 1000L);
		Game.saveStorage("spells");
	}

	@Test
	public void b_restartKeepsTheSpellLessTheTimeAway() throws Exception {
		Game.loadStorage("spells");
		Game.start();
		// 28800 - 20005 = 8795, inside the 100 s tolerance around 8800.
		assertEquals(8800, stored(1), 100);
		assertEquals("the gnome's power ended while away", -1, stored(4), 0);
		GameHUD.startBuildConstruction(1, true);
		Game.click(R.id.approvebuild_button);
		// The Rabbit is still stored, yet a house placed after the restart keeps its full 10 s.
		assertEquals("a new house builds in its full time", 10, building(1).getTimeBuildings(), 1);

		// 35 rubies cover the 20-ruby Gnome power; the refused Rabbit must take nothing.
		GamePlayer.getInstance().getParameters().addRubies(35);
		long rubies = rubies();
		openSpells();
		buy(RABBIT);
		assertEquals("the rabbit is still active", rubies, rubies());
		buy(GNOME_POWER);
		assertEquals(rubies - 20, rubies());
		assertEquals(14400, stored(4), 1);
	}

	@Test
	public void c_goldenTreeDustRaisesTheCoinsABuildPays() throws Exception {
		Game.start();
		GameUITutorialFrame.setupSTEP(GameUITutorialFrame.TUTOR_STEP_DONE);
		GamePlayer.getInstance().getParameters().addRubies(10);
		openSpells();
		buy(GOLDEN_TREE_DUST);
		assertEquals(0, rubies());
		GameHUD.startBuildConstruction(1, true);
		Game.click(R.id.approvebuild_button);
		long coins = GamePlayer.getInstance().getParameters().getCoins();
		Game.pass(10);
		assertTrue(building(1).isBuilt());
		Game.collectDrops();
		// 10 coins raised by 20% give 12.
		assertEquals("the house's 10 coins and 20% more", coins + 12, GamePlayer.getInstance().getParameters().getCoins());
	}

	@Test
	public void d_collectorMakesItemsDropMoreOften() throws Exception {
		Game.start();
		GameUITutorialFrame.setupSTEP(GameUITutorialFrame.TUTOR_STEP_DONE);
		GamePlayer.getInstance().getParameters().addRubies(5);
		openSpells();
		buy(COLLECTOR);
		assertEquals(0, rubies());
		GameItemInfo shell = DatabaseAPI.getGameItem(8);
		int drops = 0;
		for (int i = 0; i < 20000; i++) if (GameCalculator.getChanceDropItem(shell)) drops++;
		// Over 20000 tries, drops / 200 is a percentage: the shell's 20% raised by a quarter is
		// 25, checked within 2 points.
		assertEquals("the shell's 20% and a quarter more", 25, drops / 200f, 2);
	}

	@Test
	public void e_spellsGiveBackTheTimeTheyCutWhenTheyEnd() throws Exception {
		Game.start();
		GameUITutorialFrame.setupSTEP(GameUITutorialFrame.TUTOR_STEP_DONE);
		GameHUD.startBuildConstruction(1, true);
		Game.click(R.id.approvebuild_button);
		GamePlayer.getInstance().getParameters().addRubies(30);
		openSpells();
		buy(RABBIT);
		openSpells();
		buy(GNOME_POWER);
		float time = building(1).getTimeBuildings();
		// Both spells' clocks run out; the house's own clock is held still meanwhile
		GameModificatorManager.getInstance().doTick(28800);
		GameModificatorManager.getInstance().doTick(0);
		// Ending both spells divides the timer by both factors, for example 5.6 s left becomes 5.6
		// / 0.8 / 0.7 = 10 s.
		assertEquals(time / 0.8f / 0.7f, building(1).getTimeBuildings(), 0.1f);
	}

	private static void openSpells() {
		Game.click(R.id.menu_button);
		Game.click(R.id.menu_spells_btn);
	}

	/** Clicks the buy button of the spell at this place in the list. */
	private static void buy(int pIndex) {
		ViewGroup list = (ViewGroup) Game.shown(R.id.spell_list);
		assertTrue(list.getChildAt(pIndex).findViewById(R.id.spell_element_buy_btn).performClick());
		// performClick must report a handled click, or the test fails here rather than later.
		Game.settle();
	}

	private static long rubies() {
		return GamePlayer.getInstance().getParameters().getRubies();
	}

	/** The newest construction of this kind on the map. */
	private static GameObjectConstruction building(int pID) {
		GameObjectConstruction found = null;
		for (GameObject o : GameObjectManager.getInstance().getObjectList()) {
			// Later matches overwrite earlier ones, so the last in the object list wins; with no
			// match the result is null.
			if (o instanceof GameObjectConstruction && ((GameObjectConstruction) o).getInfo().getID() == pID) found = (GameObjectConstruction) o;
		}
		return found;
	}

	/** The time left stored in user_modificators for a spell type, or -1 without a row. */
	private static float stored(int pType) {
		Game.written();
		Cursor c = DatabaseOpenHelper.getInstance().getWritableDatabase().rawQuery("SELECT time FROM user_modificators WHERE id = ?", new String[] { String.valueOf(pType) });
		try {
			// moveToFirst is false when there is no row, giving -1, and the finally block closes
			// the cursor even if the read throws.
			return c.moveToFirst() ? c.getFloat(0) : -1;
		} finally {
			c.close();
		}
	}
}
