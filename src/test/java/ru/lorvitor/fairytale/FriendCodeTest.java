/*
 * Method a starts the server, keeps the first player's storage and publishes the code it saw.
 * Method b starts on an empty phone as the second player, uses that code and checks every refusal
 * message. Method c restores a's storage, so the first player comes back and is paid. Messages are
 * read from Robolectric's latest toast, which is reset before each action.
 */
package ru.lorvitor.fairytale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowToast;

import ru.lorvitor.ams.AMSCore;
import ru.lorvitor.ams.server.AMSServer;
import ru.lorvitor.fairytale.gameinterface.GameUISearchFriends;

/**
 * Two players, each on a phone of their own, against one AMS server stand-in: the first gets a code,
 * the second enters it, then the first comes back and is paid at check-in. The server outlives the
 * test methods; its address is passed on in the ams.url property, the first player's code in
 * friend.code.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendCodeTest extends GameTest {

	@Test
	public void a_firstPlayerSeesACode() throws Exception {
		// The server's address is set before the first start.
		System.setProperty("ams.url", AMSServer.start().getUrl());
		Game.start();
		String code = openPromo();
		// A code is at least 12 characters long, while "12345" below is refused as too short.
		assertTrue(code, code.length() >= 12);
		System.setProperty("friend.code", code);
		Game.stop();
		Game.saveStorage("friendcode-a");
	}

	@Test
	public void b_secondPlayerTakesTheAwardOnce() throws Exception {
		Game.start();
		String friend = System.getProperty("friend.code");
		String own = openPromo();
		assertNotEquals(friend, own);
		// The award's +100 coins and +2 rubies take the bars from 500 and 5 to 600 and 7.
		assertEquals("You got: Coins +100 and Rubies +2", take(friend));
		assertFalse("the window closes", Game.isShown(R.id.promo_unique_code));
		Game.settle();
		assertEquals("600", Game.text(Game.main().getCoinsBar()));
		assertEquals("7", Game.text(Game.main().getRubiesBar()));

		// The first player found by the code and added: its row leaves the results
		GameUISearchFriends.showSearchFriend();
		((TextView) Game.shown(R.id.fsch_query_text)).setText(friend);
		Game.click(R.id.fsch_search_btn);
		Game.waitFor("the result", () -> Game.isShown(R.id.list_open_button));
		// The toast is reset so the wait below sees only the toast from adding the friend.
		ShadowToast.reset();
		Game.click(R.id.list_open_button);
		Game.waitFor("the friend added", () -> ShadowToast.getTextOfLatestToast() != null);
		Game.settle();
		assertFalse(Game.isShown(R.id.list_open_button));
		Game.click(R.id.fsch_close_btn);

		// The promo window closed after the award, so it is opened again.
		openPromo();
		assertEquals("You have already entered this code.", take(friend));
		assertEquals("You cannot enter your own code.", take(own));
		assertEquals("too short to send", "This code is not valid.", take("12345"));
		// A server that has stopped: nothing answers at its address
		AMSServer stopped = AMSServer.start();
		// A server started and then stopped leaves an address where nothing answers; with CORE_URL
		// pointing there, the request fails, the same invalid message shows and the coins stay at
		// 600.
		stopped.stop();
		AMSCore.CORE_URL = stopped.getUrl();
		assertEquals("This code is not valid.", take(friend));
		assertEquals("600", Game.text(Game.main().getCoinsBar()));
	}

	@Test
	public void c_firstPlayerIsPaidOnceAtCheckIn() throws Exception {
		Game.loadStorage("friendcode-a");
		Game.start();
		// a's storage makes this start the first player, whose check-in pays the award for b's use
		// of the code: 500 + 100 = 600.
		Game.waitFor("the award", () -> Game.text(Game.main().getCoinsBar()).equals("600"));
		// Paying saves, which checks in again: the server has nothing more
		Game.pass(2);
		assertEquals("600", Game.text(Game.main().getCoinsBar()));
		assertEquals("7", Game.text(Game.main().getRubiesBar()));
	}

	/** Opens Friends, then Promo, and returns the code it shows. */
	private static String openPromo() {
		Game.click(R.id.friends_button);
		Game.click(R.id.friends_promo_btn);
		Game.waitFor("the promo window", () -> Game.isShown(R.id.promo_unique_code));
		return Game.text(Game.shown(R.id.promo_unique_code));
	}

	/** Enters a friend's code, takes the bonus and returns the message shown. */
	private static String take(String pCode) {
		// Without the reset, the wait could return a toast left by an earlier action.
		ShadowToast.reset();
		((TextView) Game.shown(R.id.promo_friend_code)).setText(pCode);
		Game.click(R.id.promo_take_bonus_btn);
		Game.waitFor("a message", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
