/*
 * Checks the bank in the running game. The first test swaps in a BillingService that records the
 * requested product, then feeds purchase responses straight to ResponseHandler to see the coins
 * credited once per order. The second checks that a notice replaces the bank during the tutorial,
 * and that afterwards the bank opens on the right tab from the HUD boxes and from a land block the
 * player cannot afford. waitForSaved polls the user table until a column holds a value.
 */
package ru.lorvitor.fairytale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import java.util.concurrent.Callable;

import org.junit.Test;

import ru.lorvitor.fairytale.billing.BillingService;
import ru.lorvitor.fairytale.billing.Consts;
import ru.lorvitor.fairytale.billing.ResponseHandler;
import ru.lorvitor.fairytale.gameinterface.GameUITutorialFrame;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;
import ru.lorvitor.fairytale.terrain.GameTerritory;
import ru.lorvitor.tools.services.GameLocalization;

/** The bank: its offers, opened from the HUD or a shortage, are paid through billing. */
public class BankTest extends GameTest {

	@Test
	public void aPurchaseLetThroughBillingCreditsTheCoinsOnce() throws Exception {
		startAfterTheTutorial();
		final String[] requested = new String[1];
		// The override only records the product id and type, then calls super, so the real request
		// still goes out.
		GameActivity.getInstance().getBilling().setBillingService(new BillingService() {
			@Override
			public boolean requestPurchase(String pProductId, String pItemType, String pDeveloperPayload) {
				requested[0] = pProductId + " " + pItemType;
				return super.requestPurchase(pProductId, pItemType, pDeveloperPayload);
			}
		});
		Game.closePopups();
		Game.tapOn(Game.shown(R.id.coins_box));
		// Slot 2 of the gold tab shows 15000, the offer bought below.
		assertEquals("the gold tab is on top", "15000", Game.text(Game.shown(R.id.bank_s2_count)));
		Game.tapOn(Game.shown(R.id.bank_buy_btn_2));
		assertEquals("ru.lorvitor.fairytale.c15000 inapp", requested[0]);
		assertFalse("the bank closes on a purchase", Game.isShown(R.id.bank_close_btn));
		Game.pass(1);
		// The coins stay at the starting 500 until billing reports payment.
		assertEquals("unpaid, nothing is added", "500", Game.text(Game.main().getCoinsBar()));

		// Simulates a PURCHASED response for order-1: 500 + 15000 = 15500.
		ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, "ru.lorvitor.fairytale.c15000", "order-1", System.currentTimeMillis(), null);
		Game.settle();
		assertEquals("15500", Game.text(Game.main().getCoinsBar()));
		// Waits until the database holds the credited amount, not only the HUD.
		waitForSaved("coins", 15500);
		// The same order id again leaves the coins at 15500.
		ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, "ru.lorvitor.fairytale.c15000", "order-1", System.currentTimeMillis(), null);
		Game.settle();
		assertEquals("a repeated order is credited once", "15500", Game.text(Game.main().getCoinsBar()));
	}

	@Test
	public void theBankIsShutDuringTheTutorialThenOpensFromTheBoxesAndAShortage() throws Exception {
		Game.start();
		Game.click(R.id.story_info_quest_ok_btn);
		for (int box : new int[] { R.id.coins_box, R.id.rubies_box }) {
			Game.click(box);
			// Compared with the localized alias, so the check holds in any language.
			assertEquals(GameLocalization.getAlias("bank_disabled_body"), Game.text(Game.shown(R.id.confirm_confirm_text)));
			assertFalse(Game.isShown(R.id.bank_close_btn));
			Game.click(R.id.confirm_yes_button);
		}

		Game.click(R.id.tutor_ok_btn);
		GameUITutorialFrame.setupSTEP(GameUITutorialFrame.TUTOR_STEP_DONE);
		Game.click(R.id.season_thanks_btn);
		Game.closePopups();
		Game.tapOn(Game.shown(R.id.rubies_box));
		// The ruby box opens the ruby tab, whose slot 2 shows 5.
		assertEquals("the rubies tab is on top", "5", Game.text(Game.shown(R.id.bank_s2_count)));
		// The tab shadow switches to the other tab, the gold one.
		Game.tapOn(Game.shown(R.id.bank_tab_shadow));
		assertEquals("15000", Game.text(Game.shown(R.id.bank_s2_count)));
		Game.click(R.id.bank_close_btn);
		assertFalse(Game.isShown(R.id.bank_close_btn));

		// A block of land dearer than the coins: its gold price opens the bank
		for (int x = 0; x < 6; x++) {
			for (int y = 0; y < 6; y++) {
				// Taps the centre tile of a block 8 tiles wide, for example block (1,0) at tile
				// (12,4), and stops once the territory buy button shows.
				if (GameTerritory.getBlockValue(x, y) == GameTerritory.BLOCK_CAN_OPEN && !Game.isShown(R.id.terr_gold_btn)) Game.tapTile(x * 8 + 4, y * 8 + 4);
			}
		}
		Game.click(R.id.terr_gold_btn);
		assertEquals("7000", Game.text(Game.shown(R.id.bank_s1_count)));
		// Opening the bank spends nothing: the coins are still 500.
		assertEquals("500", Game.text(Game.main().getCoinsBar()));
	}

	/** A first start with the tutorial taken to its end, and billing ready. */
	static void startAfterTheTutorial() {
		MapShopBuildTest.startAfterTheTutorial();
		// Billing binds in the background, so the test waits until its service is set.
		Game.waitFor("the billing service", new Callable<Boolean>() {
			public Boolean call() {
				return GameActivity.getInstance().getBilling().getBillingService() != null;
			}
		});
	}

	static void waitForSaved(final String pColumn, final long pValue) {
		Game.waitFor("the saved " + pColumn, new Callable<Boolean>() {
			public Boolean call() {
				// Reads the first user row; an empty table makes moveToFirst false, and polling
				// goes on.
				Cursor c = DatabaseOpenHelper.getInstance().getReadableDatabase().rawQuery("SELECT " + pColumn + " FROM user", null);
				try {
					return c.moveToFirst() && c.getLong(0) == pValue;
				} finally {
					// Closed in finally, even when reading the value throws.
					c.close();
				}
			}
		});
	}
}
