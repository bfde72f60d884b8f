/*
 * The collections window is driven with items given straight to GamePlayer, and the results are
 * read back from the player's counts and from the user_collections table. Methods run in name
 * order: aCollection... and viewBuy... each start a new game, while a_a..., b_ and c_ form a chain
 * through the kept storages "garden-left" and "story-done". Because of that, a_a must run before
 * b_ and b_ before c_; the helpers give items and wait for the database writer each time.
 */
package ru.lorvitor.fairytale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.lorvitor.fairytale.gameinterface.GameUITutorialFrame;
import ru.lorvitor.fairytale.gameobjects.GameObjectDrop;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;
import ru.lorvitor.fairytale.sql.info.GameItemInfo;
import ru.lorvitor.fairytale.story.GameStoryAct.ActState;
import ru.lorvitor.fairytale.story.GameStoryManager;
import ru.lorvitor.tools.GameCalculator;
import ru.lorvitor.tools.services.GameLocalization;

/** The collections window: the counts, next and previous, buying an ingredient, charging twice, empty slots, and the story's last charge. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CollectionTest extends GameTest {

	/**
	 * Item ids as the assertions use them: 0 to 5 are the garden's elements and water, 6 its sun
	 * ingredient and 7 the charm that charging the garden makes.
	 */
	private static final int SUN = 6, CHARM = 7;

	@Test
	public void viewBuyAndChargeTwice() throws Exception {
		Game.start();
		// a finished tutorial lets the bank open
		GameUITutorialFrame.setupSTEP(GameUITutorialFrame.TUTOR_STEP_DONE);
		// Two of each element and of the water, no sun, as drops would give them
		for (int item = 0; item < SUN; item++) give(item, 2);
		// The garden is the first collection shown, so Previous is hidden there; the sky is the
		// last, so Next is hidden there.
		Game.click(R.id.collections_button);
		assertEquals(GameLocalization.getAlias("coll_garden"), Game.text(Game.shown(R.id.collections_collection_name)));
		assertEquals("x2", Game.text(Game.shown(R.id.collections_element_1_count)));
		assertEquals("x0", Game.text(Game.shown(R.id.collections_ingridient_right_count)));
		assertFalse(Game.isShown(R.id.collections_prev_collection_button));
		Game.click(R.id.collections_next_collection_button);
		assertEquals(GameLocalization.getAlias("coll_sky"), Game.text(Game.shown(R.id.collections_collection_name)));
		assertFalse(Game.isShown(R.id.collections_next_collection_button));
		Game.click(R.id.collections_prev_collection_button);

		// The sun for 5 rubies, then once more with none left
		Game.click(R.id.collections_ingridient_right_icon);
		// A new game has exactly 5 rubies, so the first purchase leaves 0 on the bar and the
		// second finds too few.
		Game.click(R.id.resourceconfirm_yes_button);
		assertEquals("0", Game.text(Game.main().getRubiesBar()));
		assertEquals("x1", Game.text(Game.shown(R.id.collections_ingridient_right_count)));
		Game.click(R.id.collections_ingridient_right_icon);
		Game.click(R.id.resourceconfirm_yes_button);
		assertTrue("too few rubies open the bank", Game.isShown(R.id.bank_close_btn));
		Game.click(R.id.bank_close_btn);
		// The count stays 1, since the refused purchase takes nothing.
		Game.written();
		assertEquals(1, GamePlayer.getInstance().getCountCollectionItem(SUN));

		// Complete: the counts are taken, the window closes, the charm drops and flies to the player
		Game.click(R.id.collections_charge_button);
		assertFalse(Game.isShown(R.id.collections_charge_button));
		// Twelve seconds let the charm drop fall and fly to the player with no tap. Trace: item 0
		// goes from 2 to 1, the sun from 1 to 0, the charm from 0 to 1, and the garden's charge
		// count becomes 1.
		Game.pass(12);
		Game.written();
		assertEquals(1, GamePlayer.getInstance().getCountCollectionItem(CHARM));
		assertEquals(1, GamePlayer.getInstance().getCountCollectionItem(0));
		assertEquals(0, GamePlayer.getInstance().getCountCollectionItem(SUN));
		assertEquals(1, charged());

		// Without the sun it cannot be charged: the charm's information shows and nothing is taken
		Game.click(R.id.collections_button);
		Game.click(R.id.collections_charge_button);
		assertTrue(Game.isShown(R.id.shop_info_close_button));
		Game.click(R.id.shop_info_close_button);
		Game.written();
		assertEquals(1, GamePlayer.getInstance().getCountCollectionItem(0));
		assertEquals(1, charged());

		// With the sun, a second charge counts 2
		give(SUN, 1);
		// This charge takes item 0 from 1 to 0 and raises the count in user_collections from 1 to
		// 2.
		Game.click(R.id.collections_charge_button);
		Game.written();
		assertEquals(0, GamePlayer.getInstance().getCountCollectionItem(0));
		assertEquals(2, charged());

		// A collection drop made from its item's picture is collected as that item
		new GameObjectDrop("gfx/items/item_acorn", Game.tileMiddle(5, 5), GameObjectDrop.DropType.COLLECTION, 1);
		Game.pass(1);
		Game.collectDrops();
		Game.written();
		assertEquals(1, GamePlayer.getInstance().getCountCollectionItem(0));
	}

	@Test
	public void a_aPlayerHasTheGardenLeftOfTheStory() throws Exception {
		// A first start and stop create the database and its tables, so the rows below have
		// somewhere to go.
		Game.start();
		Game.stop();
		// Act 1 done; of act 2 the town and the land done, and of the collector the acorns found
		DatabaseOpenHelper.getInstance().getWritableDatabase().execSQL("INSERT OR REPLACE INTO user_acts VALUES (1, 2), (2, 1)");
		DatabaseOpenHelper.getInstance().getWritableDatabase().execSQL("INSERT OR REPLACE INTO user_quests VALUES (4, 2), (5, 1), (6, 2)");
		DatabaseOpenHelper.getInstance().getWritableDatabase().execSQL("INSERT OR REPLACE INTO user_actions VALUES (8, 2, 3)");
		Game.saveStorage("garden-left");
	}

	@Test
	public void b_chargingTheGardenEndsTheStoryAndItemsStillDrop() throws Exception {
		Game.loadStorage("garden-left");
		Game.start();
		GameUITutorialFrame.setupSTEP(GameUITutorialFrame.TUTOR_STEP_DONE);
		// One of each item from 0 to 7, the sun included, is enough to charge the garden once, and
		// that charge completes the act at index 1.
		for (int item = 0; item <= SUN; item++) give(item, 1);
		Game.click(R.id.collections_button);
		Game.click(R.id.collections_charge_button);
		assertEquals(ActState.COMPLETED, GameStoryManager.getInstance().getActs().get(1).getState());
		GameItemInfo shell = DatabaseAPI.getGameItem(8);
		int drops = 0;
		// 20000 draws of the shell's drop chance; drops / 200 turns the count into percent, so
		// 4000 drops give 20, and the delta of 2 accepts 3600 to 4400.
		for (int i = 0; i < 20000; i++) if (GameCalculator.getChanceDropItem(shell)) drops++;
		assertEquals("the shell's 20%", 20, drops / 200f, 2);
		Game.stop();
		Game.saveStorage("story-done");
	}

	@Test
	public void c_theGameStartsAfterTheStory() throws Exception {
		Game.loadStorage("story-done");
		Game.start();
		// With the story done, a new start has no active acts.
		assertTrue(GameStoryManager.getInstance().getActiveActs().isEmpty());
	}

	@Test
	public void aCollectionWithOneIngredientAndNoResultOffersNeither() throws Exception {
		Game.start();
		// The sky collection without its second ingredient and its result
		DatabaseOpenHelper.getInstance().getWritableDatabase().execSQL("DELETE FROM collections_item WHERE id IN (15, 16)");
		Game.click(R.id.collections_button);
		Game.click(R.id.collections_next_collection_button);
		Game.click(R.id.collections_ingridient_right_icon);
		// With the sky's second ingredient deleted, the right icon offers no purchase, and with
		// its result deleted, charging opens no information window.
		assertFalse("the garden's sun is not offered", Game.isShown(R.id.resourceconfirm_yes_button));
		Game.click(R.id.collections_charge_button);
		assertFalse("no result to show", Game.isShown(R.id.shop_info_close_button));
	}

	private static void give(int pItem, int pCount) {
		// Every gift waits for the database writer, so later reads of the tables see it.
		GamePlayer.getInstance().collectCollectionItem(DatabaseAPI.getGameItem(pItem), pCount);
		Game.written();
	}

	/** How many times the garden collection was charged, from user_collections. */
	private static int charged() {
		Cursor c = DatabaseOpenHelper.getInstance().getWritableDatabase().rawQuery("SELECT count FROM user_collections WHERE collection = 0", null);
		try {
			// With no row for the garden yet, the count is 0.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
