/*
 * Plays a first start through the tutorial and checks every share button met on the way, then
 * checks how a screenshot is scaled. A Facebook button must add exactly one entry to
 * Facebook.POSTS with the expected name and description, and show the "Posted to Facebook." toast.
 * A Twitter button must start an activity whose data carries the tweet in its "text" query
 * parameter. The first Facebook share must create the facebook_token file, and later shares must
 * leave its bytes unchanged. harvest and placeTheGnome must run in that order, since each goes on
 * from the tutorial step the previous one left.
 */
package ru.lorvitor.fairytale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;

import org.andengine.entity.IEntity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.lorvitor.ams.AMSCore;
import ru.lorvitor.ams.server.AMSServer;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.gameobjects.GameObjectDrop;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.network.facebook.Facebook;
import ru.lorvitor.network.facebook.GameFacebook;

/**
 * A first start through the tutorial, sharing from each window on the way: the level-up of the first
 * harvest, the new character (the tutorial's gnome), then the season window and the promo code.
 */
public class ShareTest extends GameTest {

	@Test
	public void sharesFromTheWindowsOnTheWayThroughTheTutorial() throws Exception {
		// CORE_URL is set before Game.start, so the game that starts uses the AMSServer launched
		// here.
		AMSCore.CORE_URL = AMSServer.start().getUrl();
		Game.start();
		// The token file is checked three times: absent before the first share, present after it,
		// and byte-identical after two more shares.
		File token = Game.activity().getFileStreamPath("facebook_token");
		harvest();
		assertEquals("2", Game.text(Game.shown(R.id.levelup_level)));
		assertFalse(token.exists());
		// Only this first share finds no token file, so it is the one expected to create it.
		share(R.id.levelup_facebook, "I reached level 2!", "My fairy-tale town has grown to level 2.");
		assertTrue("the login's token is saved", token.exists());
		assertEquals("I reached level 2 in my fairy-tale town!", tweet(R.id.levelup_twitter));

		placeTheGnome();
		assertEquals("Gnome", Game.text(Game.shown(R.id.char_charname)));
		assertNotNull(Game.shown(R.id.char_icon).getBackground());
		byte[] saved = Files.readAllBytes(token.toPath());
		// Two shares in a row must each post once, and neither may rewrite the token copied at the
		// line above.
		share(R.id.char_facebook, "Gnome moved in!", "Gnome now lives in my fairy-tale town.");
		share(R.id.char_facebook, "Gnome moved in!", "Gnome now lives in my fairy-tale town.");
		assertArrayEquals("the saved token is used, no new login", saved, Files.readAllBytes(token.toPath()));
		assertEquals("Gnome moved into my fairy-tale town!", tweet(R.id.char_twitter));

		ConnectivityManager network = (ConnectivityManager) Game.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network reads as offline; the saved info is put back after the check so
		// the shares below still post.
		shadowOf(network).setActiveNetworkInfo(null);
		int posts = Facebook.POSTS.size();
		// Cleared so that the toast read below can only come from this click.
		ShadowToast.reset();
		Game.click(R.id.char_facebook);
		Game.pass(1);
		assertEquals("Internet isn't available", ShadowToast.getTextOfLatestToast());
		assertEquals("nothing posted offline", posts, Facebook.POSTS.size());
		shadowOf(network).setActiveNetworkInfo(online);

		Game.click(R.id.char_thanks_btn);
		assertFalse(Game.isShown(R.id.char_thanks_btn));
		// Closing the character window must bring up the season window with exactly two new
		// entries.
		assertEquals("pumpkin and snowman", 2, ((ViewGroup) Game.shown(R.id.season_new_list)).getChildCount());
		Game.click(R.id.season_thanks_btn);
		assertFalse(Game.isShown(R.id.season_thanks_btn));
		assertEquals("true", DatabaseAPI.getProperty("season_alisa"));

		Game.click(R.id.friends_button);
		Game.click(R.id.friends_promo_btn);
		// The promo window appears later than the click, so the test polls for its code view.
		Game.waitFor("the promo window", () -> Game.isShown(R.id.promo_unique_code));
		String code = Game.text(Game.shown(R.id.promo_unique_code));
		// The code read from the window goes into both expected texts, so any code the server
		// hands out passes.
		share(R.id.promo_facebook_btn, "My friend code: " + code, "Enter my code " + code + " in the game and we both get a prize!");
		assertEquals("Enter my code " + code + " in the fairy-tale town game and we both get a prize!", tweet(R.id.promo_twitter_btn));
	}

	/** A capture of a 1280x720 screen is scaled down to 960 wide and keeps its shape. */
	@Test
	public void scalesAWideScreenshotTo960x540() throws Exception {
		Game.start();
		// 1280x720 is 16:9; scaled to 960 wide, 720 * 960 / 1280 gives the 540 checked below.
		GameG.GScreenResolution.setScreenResolution(1280, 720, 3);
		final Bitmap[] shot = new Bitmap[1];
		// A one-element array lets the lambda hand the bitmap out; the capture may answer later,
		// hence the waitFor.
		new GameFacebook().doCaptureScreenshot(pBitmap -> shot[0] = pBitmap);
		Game.waitFor("the screenshot", () -> shot[0] != null);
		assertEquals(960, shot[0].getWidth());
		assertEquals(540, shot[0].getHeight());
	}

	/** Plants and harvests the tutorial's strawberry and picks up the item it drops. */
	private static void harvest() {
		Game.click(R.id.story_info_quest_ok_btn);
		Game.click(R.id.tutor_ok_btn);
		Game.click(R.id.tutor_clicker);
		Game.click(R.id.tutor_clicker);
		GameObjectConstruction crop = GameObjectManager.getInstance().getSelectedBuild();
		Game.approve(true);
		Game.click(R.id.tutor_ok_btn);
		// Passes one at a time until the crop regrows, for at most 40 passes; the tile is tapped
		// even if it never does.
		for (int i = 0; i < 40 && !crop.isRegenerated(); i++) Game.pass(1);
		Game.tapTile(crop.getTileX(), crop.getTileY());
		Game.idle(1000);
		// The drops are looked for on the scene child at index SceneLayers.COUNT.ordinal().
		IEntity layer = GameScene.getInstance().getChild(GameScene.SceneLayers.COUNT.ordinal());
		for (int i = 0; i < layer.getChildCount(); i++) {
			IEntity drop = layer.getChild(i);
			// Only COLLECTION drops are tapped, because the tutorial waits for the item pickup.
			if (drop instanceof GameObjectDrop && ((GameObjectDrop) drop).getDropType() == GameObjectDrop.DropType.COLLECTION) Game.tapScene(drop.getX(), drop.getY());
		}
		Game.idle(1000);
		Game.settle();
	}

	/** Goes on through the tutorial's texts and the collections to its last step, placing the gnome. */
	private static void placeTheGnome() {
		Game.click(R.id.tutor_ok_btn);
		Game.click(R.id.tutor_clicker);
		Game.click(R.id.collections_close_button);
		// Three tutorial texts are read before the gnome is offered for placement.
		for (int i = 0; i < 3; i++) Game.click(R.id.tutor_ok_btn);
		Game.approve(true);
	}

	/** Clicks a Facebook button and checks the post that left the game and the toast that tells of it. */
	private static void share(int pButton, String pName, String pDescription) {
		int posts = Facebook.POSTS.size();
		ShadowToast.reset();
		Game.click(pButton);
		// Posting ends after the click returns, so the toast is the signal that the post has been
		// made.
		Game.waitFor("the post", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Posted to Facebook.", ShadowToast.getTextOfLatestToast());
		assertEquals(posts + 1, Facebook.POSTS.size());
		// The new post is the one at the old size's index, the first one appended after the click.
		Bundle post = Facebook.POSTS.get(posts).params;
		assertEquals(pName, post.getString("name"));
		assertEquals(pDescription, post.getString("description"));
	}

	/** Clicks a Twitter button and returns the text of the tweet it opens. */
	private static String tweet(int pButton) {
		Game.click(pButton);
		// The tweet is never sent; the test reads the text from the intent the click started.
		return shadowOf(Game.activity()).getNextStartedActivity().getData().getQueryParameter("text");
	}
}
