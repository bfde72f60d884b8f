/*
 * Drives the player's level up through experience earned by building, through direct addExperience
 * calls, and past the top level. It checks the coins and rubies each level pays, the level-up
 * window, and the saved user row. It also checks the ruby price of unlocking a shop tile that a
 * level still locks, and that too few rubies open the bank. Each test starts from a player who is
 * past the tutorial.
 */
package ru.lorvitor.fairytale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.fairytale.gameinterface.GameUIBankWindow;
import ru.lorvitor.fairytale.gameinterface.ShopStorageData;
import ru.lorvitor.fairytale.gameobjects.GameFriendsObjectManager;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.player.GamePlayerParameters;
import ru.lorvitor.fairytale.sql.info.GameRequireInfo;

/** Experience raises the level, which pays its award and opens constructions; rubies unlock a tile early. */
public class LevelUpTest extends GameTest {

	@Test
	public void passingTheLevelsExperiencePaysItsAwardAndShowsWhatItOpens() {
		MapShopBuildTest.startAfterTheTutorial();
		// Six fountains (Yes places one and offers the next) give 2 experience each when built
		Game.buy(R.id.shop_decorbutton, 4);
		for (int i = 0; i < 6; i++) Game.approve(true);
		// The final No declines the seventh fountain offered, which leaves six.
		Game.approve(false);
		// Passing 4 outlasts the 3s build time the shop shows for a fountain, so all six are built
		// before the snapshot.
		Game.pass(4);
		GamePlayerParameters player = GamePlayer.getInstance().getParameters();
		long coins = player.getCoins(), rubies = player.getRubies(), experience = player.getExperience();
		assertEquals(1, player.getLevel());
		// Collecting the drops adds the 12 experience, which crosses level 1's requirement of 10.
		Game.collectDrops();
		assertEquals(2, player.getLevel());
		// Level 1's 10 is spent and the remainder carries on: from 0, 0 + 12 - 10 = 2.
		assertEquals(experience + 12 - 10, player.getExperience());
		assertEquals("2", Game.text(Game.shown(R.id.experience_bar)));
		// Level 2 pays 20 coins and 1 ruby.
		assertEquals(Long.toString(coins + 20), Game.text(Game.main().getCoinsBar()));
		assertEquals(Long.toString(rubies + 1), Game.text(Game.main().getRubiesBar()));
		// The bar width is the experience over level 2's 25, divided by 0.021277. With 2
		// experience, 2 / 25 / 0.021277 ≈ 3.76, which the cast cuts to 3.
		assertEquals("the bar starts again", (int) (player.getExperience() / 25f / 0.021277f), Game.main().getExperienceBar().getLayoutParams().width);
		assertTrue(ContentManager.getSound("sfx/level.ogg").isPlaying());
		assertEquals("2", Game.text(Game.shown(R.id.levelup_level)));
		assertEquals("+20", Game.text(Game.shown(R.id.levelup_coins)));
		assertEquals("+1", Game.text(Game.shown(R.id.levelup_rubies)));
		assertEquals("the palace and the garden", 2, ((ViewGroup) Game.shown(R.id.levelup_list)).getChildCount());
		Game.click(R.id.levelup_thanks_btn);
		assertFalse(Game.isShown(R.id.levelup_thanks_btn));
		Game.written();
		// Read after Game.written, the user row holds level 2 and the raised coins.
		assertEquals("2," + (coins + 20), MapShopBuildTest.saved("SELECT level, coins FROM user"));

		// Held back while on a friend's map, the next level shows once on the way back
		GameObjectManager.getInstance().setEnabled(false);
		// This sets the experience to 26, one past level 2's 25, so level 3 is due.
		player.addExperience(26 - player.getExperience());
		Game.settle();
		assertFalse(Game.isShown(R.id.levelup_thanks_btn));
		GameFriendsObjectManager.getInstance().closeFriends();
		Game.settle();
		assertEquals("3", Game.text(Game.shown(R.id.levelup_level)));
		Game.click(R.id.levelup_thanks_btn);
		// A second return from the friends' map must not show the same level again.
		GameFriendsObjectManager.getInstance().closeFriends();
		Game.settle();
		assertFalse("not again", Game.isShown(R.id.levelup_thanks_btn));
	}

	@Test
	public void experienceCanPassMoreThanOneLevelAtOnceUpToTheTopLevel() {
		MapShopBuildTest.startAfterTheTutorial();
		GamePlayerParameters player = GamePlayer.getInstance().getParameters();
		long coins = player.getCoins(), rubies = player.getRubies();
		// 10 leaves level 1, 25 level 2
		player.addExperience(36 - player.getExperience());
		Game.settle();
		assertEquals(3, player.getLevel());
		assertEquals(1, player.getExperience());
		// Both levels pay: 20 coins for reaching 2 and 30 for reaching 3, with a ruby each.
		assertEquals(coins + 20 + 30, player.getCoins());
		assertEquals(rubies + 2, player.getRubies());
		assertEquals("3", Game.text(Game.shown(R.id.levelup_level)));
		// 5000 experience reaches the top level, 10, which caps the climb. The awards of every
		// level up to 10 add up to 650 coins and 20 rubies.
		player.addExperience(5000);
		Game.settle();
		assertEquals("the top level", 10, player.getLevel());
		assertEquals("10", Game.text(Game.shown(R.id.levelup_level)));
		assertEquals(coins + 650, player.getCoins());
		assertEquals(rubies + 20, player.getRubies());
		// No settle is needed, because the cap on experience holds as soon as addExperience
		// returns.
		player.addExperience(1000);
		assertEquals(10, player.getLevel());
		assertEquals("experience stops at the top", player.getLevelExperience(), player.getExperience());
	}

	@Test
	public void rubiesUnlockATileLockedByLevelOrOpenTheBank() {
		MapShopBuildTest.startAfterTheTutorial();
		Game.click(R.id.shopbutton);
		Game.click(R.id.shop_buildingsbutton);
		// Index 3 of the buildings list is the windmill, which is locked until level 3.
		View windmill = tile(R.id.buildingshorisontallistview, 3);
		assertEquals("Requires:\n3 Level", Game.text(windmill.findViewById(R.id.shop_require_text)));
		click(windmill.findViewById(R.id.piece_rubies));
		assertEquals("5", Game.text(Game.shown(R.id.resourceconfirm_rubintext)));
		assertTrue(Game.isShown(R.id.resourceconfirm_rubin_icon));
		// The player has exactly the 5 rubies the unlock costs, so the bar drops to 0.
		Game.click(R.id.resourceconfirm_yes_button);
		assertEquals("0", Game.text(Game.main().getRubiesBar()));
		assertFalse("unlocked", windmill.findViewById(R.id.piece_shadow).isShown() || windmill.findViewById(R.id.piece_rubies).isShown());
		assertEquals("", Game.text(windmill.findViewById(R.id.shop_require_text)));
		// 8 is the windmill's building id, and its info window now offers Buy.
		Game.shopTile(R.id.shop_buildingsbutton, 8);
		assertTrue("it can be bought", Game.isShown(R.id.shop_info_buy_button));
		Game.click(R.id.shop_info_close_button);
		// Too few rubies for the garden
		Game.click(R.id.shop_decorbutton);
		// The garden, at decoration index 5, needs level 2, and with 0 rubies its unlock cannot be
		// paid.
		click(tile(R.id.decorationhorisontallistview, 5).findViewById(R.id.piece_rubies));
		Game.click(R.id.resourceconfirm_yes_button);
		assertTrue("the bank opens on its rubies tab", GameUIBankWindow.getInstance().ismOpened());
		// A hidden shadow marks the tab the bank opened on.
		assertFalse(Game.shown(R.id.bank_rubies_tab).findViewById(R.id.bank_tab_shadow).isShown());
		assertEquals(0, GamePlayer.getInstance().getParameters().getRubies());
	}

	@Test
	public void theUnlockPriceGrowsWithTheRequiredLevel() {
		MapShopBuildTest.startAfterTheTutorial();
		// A copy of the windmill's record, whose requirement each band replaces.
		ShopStorageData.ProductRecord tile = new ShopStorageData.ProductRecord(ShopStorageData.getInstance().buildingsItemsArray.get(3));
		// Each pair is a required level and the ruby price the confirm window must show. Levels 9
		// and 10, and 49 and 50, sit on both sides of a change in price.
		int[][] bands = { { 9, 5 }, { 10, 9 }, { 20, 13 }, { 30, 17 }, { 49, 21 }, { 50, 25 } };
		for (int[] band : bands) {
			// Only band[0] is passed in; the other parts of the requirement are zero, empty or -1.
			tile.require = new GameRequireInfo(0, band[0], 0, 0, new int[0], new int[0], -1, -1);
			click(tile.getPlashka().findViewById(R.id.piece_rubies));
			assertEquals("level " + band[0], Integer.toString(band[1]), Game.text(Game.shown(R.id.resourceconfirm_rubintext)));
			// No closes the confirm window without paying, ready for the next band.
			Game.click(R.id.resourceconfirm_no_button);
		}
	}

	/**
	 * Reads the child at that index of a list that is shown.
	 */
	private static View tile(int pList, int pIndex) {
		return ((ViewGroup) Game.shown(pList)).getChildAt(pIndex);
	}

	/**
	 * performClick returns true only when a click listener ran, so the assertion proves the view
	 * reacts; the game then settles.
	 */
	private static void click(View pView) {
		assertTrue(pView.performClick());
		Game.settle();
	}
}
