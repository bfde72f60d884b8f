/*
 * Three tests run in name order and hand the game on through kept storage: a plays a first start
 * and keeps "checkin", b loads it, moves the alarm's clock 25 hours and keeps "checkin-25h", and c
 * loads that and moves it 50 hours more. The properties table carries settings such as mute and
 * check_in_days from one start to the next, so b and c hold only after the methods before them.
 * The helpers at the end read or write the kept SQLite file directly, before the game opens it,
 * and drive the Back key and the options menu.
 */
package ru.lorvitor.fairytale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;

import org.andengine.entity.IEntity;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.gameinterface.GameUIStoryWindow;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.tools.services.GameLocalization;

/**
 * The options menu, the Back key and the time away on a first start, then starts 25 and 50 hours
 * later: the daily check-in and its map, and the store and community prompts.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheckInOptionsTest extends GameTest {

	@Test
	public void a_optionsBackAndTimeAway() throws Exception {
		Game.start();
		assertEquals("the first check-in only sets the day", "-1", DatabaseAPI.getProperty("check_in_days"));
		// The order matters: the first Back takes the act's window opened at start, and only the
		// second, with nothing left open, reaches the exit confirmation.
		back();
		assertFalse("Back closes the act's window", GameUIStoryWindow.getInstance().ismOpened());
		back();
		assertTrue("with no window Back asks to exit", Game.isShown(R.id.confirm_yes_button));
		Game.click(R.id.confirm_no_button);
		// No must leave the activity running, or every later step would act on a finishing
		// activity.
		assertFalse(Game.activity().isFinishing());

		// All sound on, music off, all off, all on
		int[][] sound = { { 1, 0 }, { 2, 0 }, { 0, 1 } };
		// Each pass presses the sound button once, starting from state 0: 0 goes to 1 with music
		// 0, then 2 with music 0, then back to 0 with music 1. state[0] is the expected mute
		// state, also kept as text under "mute", and state[1] is the music volume.
		for (int[] state : sound) {
			option(R.id.optionsmenu_button1);
			assertEquals(state[0], SoundManager.getInstance().getMuted());
			assertEquals(state[0] + "", DatabaseAPI.getProperty("mute"));
			// A delta of 0 makes the volume comparison exact.
			assertEquals(state[1], music(), 0);
		}
		// The second button switches the camera's zoom, first to 0.4 and then back to 0.9.
		option(R.id.optionsmenu_button2);
		assertEquals("Lo", 0.4f, GameActivity.getCamera().getZoomFactor(), 0);
		option(R.id.optionsmenu_button2);
		assertEquals("Hi", 0.9f, GameActivity.getCamera().getZoomFactor(), 0);
		option(R.id.optionsmenu_button3);
		assertFalse("the interface is hidden", Game.isShown(R.id.shopbutton));
		option(R.id.optionsmenu_button3);
		assertTrue(Game.isShown(R.id.shopbutton));
		// The terrain layer's children are counted first, so hiding the buildings is checked to
		// add exactly one child and showing them to take it away again.
		IEntity terrain = GameScene.getInstance().getChild(GameScene.SceneLayers.TERRAIN.ordinal());
		int layers = terrain.getChildCount();
		option(R.id.optionsmenu_button4);
		assertFalse("the buildings are hidden", Game.constructionAt(3, 3).isVisible());
		assertEquals("their tiles are shown", layers + 1, terrain.getChildCount());
		option(R.id.optionsmenu_button4);
		assertTrue(Game.constructionAt(3, 3).isVisible());
		assertEquals(layers, terrain.getChildCount());
		// The options are opened with no button pressed, so Back has an open options menu to
		// close.
		Game.click(R.id.options_button);
		back();
		assertFalse("Back closes the options", Game.isShown(R.id.optionsmenu_button1));

		// Paused while a strawberry is built: the alarm's seconds are taken off its time at the resume
		GameObjectConstruction strawberry = Game.buy(R.id.shop_farmbutton, 0);
		// Both approve prompts are answered before any time passes, and one second later the
		// strawberry is still under construction.
		Game.approve(true);
		Game.approve(false);
		Game.pass(1);
		assertFalse(strawberry.isBuilt());
		Game.controller.pause();
		// 30 seconds away run three alarm ticks of 10 s; no game time passes between resume and
		// the assertion, so only those counted seconds can finish the build.
		Game.away(30);
		Game.controller.resume();
		assertTrue("built while away", strawberry.isBuilt());

		// Muted for the next start
		option(R.id.optionsmenu_button1);
		// From state 0, left by the loop above, two presses go to 1 and then to 2, which b reads
		// back as MUTE_STATE_DISABLED_ALL.
		option(R.id.optionsmenu_button1);
		// Quest or level windows still open would take the Back press; closing them first lets
		// Back reach the exit confirmation.
		Game.closePopups();
		back();
		Game.click(R.id.confirm_yes_button);
		assertTrue("Yes ends the game", Game.activity().isFinishing());
		// stop runs before the copy so that every queued database write is in the kept file.
		Game.stop();
		Game.saveStorage("checkin");
	}

	@Test
	public void b_after25HoursTheDayIsPaidAndTheStorePrompted() throws Exception {
		// Storage is loaded before start, so the game opens the database left by a.
		Game.loadStorage("checkin");
		// The tutorial done and more than five minutes played
		setProperties("tutorial", "15", "gametime", "400000");
		// The coins are read from the file before start, since start pays the day's prize.
		long coins = savedCoins();
		// 25 hours are 90000 s, which gives 9000 alarm ticks.
		Game.away(25 * 3600);
		Game.start();
		// From the -1 left by a, the property moves to 0: day 1 is checked on the map and day 2 is
		// not.
		assertEquals("0", DatabaseAPI.getProperty("check_in_days"));
		assertEquals("the first day's prize", coins + 100, coins());
		assertTrue("the map thanks for it", Game.isShown(R.id.map_thanks_btn));
		assertEquals(View.VISIBLE, Game.activity().findViewById(R.id.map_day_1_check).getVisibility());
		assertEquals(View.INVISIBLE, Game.activity().findViewById(R.id.map_day_2_check).getVisibility());
		assertEquals("muted at the last start", SoundManager.MUTE_STATE_DISABLED_ALL, SoundManager.getInstance().getMuted());
		assertEquals(0, music(), 0);

		// The store prompt comes later through the looper, so it is polled for rather than
		// asserted at once.
		Game.waitFor("the store prompt", () -> Game.isShown(R.id.resourceconfirm_yes_button));
		long rubies = GamePlayer.getInstance().getParameters().getRubies();
		Game.click(R.id.resourceconfirm_yes_button);
		// Robolectric's shadow records the intent that Yes starts; its data is the store address,
		// and 5 rubies are paid for it.
		assertEquals("market://details?id=ru.lorvitor.fairytale", shadowOf(Game.activity()).getNextStartedActivity().getDataString());
		assertEquals(rubies + 5, GamePlayer.getInstance().getParameters().getRubies());

		// After the thanks button closes the map, the map reopened from the menu shows the checks
		// with no thanks button, and the coins stay at +100, so reopening pays nothing.
		Game.click(R.id.map_thanks_btn);
		Game.click(R.id.menu_button);
		Game.click(R.id.menu_map_btn);
		assertTrue("the menu's map", Game.isShown(R.id.map_day_1_check));
		assertFalse("without a prize", Game.isShown(R.id.map_thanks_btn));
		assertEquals(coins + 100, coins());
		Game.stop();
		Game.saveStorage("checkin-25h");
	}

	@Test
	public void c_after50HoursMoreTheDaysStartAgain() throws Exception {
		Game.loadStorage("checkin-25h");
		long coins = savedCoins();
		// 50 more hours are 18000 ticks; with that gap the days go back to -1 and nothing is paid.
		Game.away(50 * 3600);
		Game.start();
		assertEquals("-1", DatabaseAPI.getProperty("check_in_days"));
		assertEquals("no prize", coins, coins());
		assertFalse("no map", Game.isShown(R.id.map_thanks_btn));
		// 75 hours since the first start: the community prompt; the store's, once done, stays away
		Game.waitFor("the community prompt", () -> Game.isShown(R.id.confirm_header));
		assertEquals(GameLocalization.getAlias("fbgroup_header"), Game.text(Game.shown(R.id.confirm_header)));
		// The writer's queue is emptied before asserting that the store prompt stays hidden.
		Game.written();
		assertFalse(Game.isShown(R.id.resourceconfirm_yes_button));

		// Muted at the last start: hiding the buildings while one is placed opens no options
		Game.click(R.id.confirm_no_button);
		Game.buy(R.id.shop_farmbutton, 0);
		Game.click(R.id.hide_button);
		assertFalse(Game.isShown(R.id.optionsmenu_button1));
	}

	/** Opens the options and presses one of its buttons. */
	private static void option(int pButton) {
		Game.click(R.id.options_button);
		Game.click(pButton);
	}

	private static void back() {
		// A DOWN followed by an UP makes one full key press, and settle lets the work it posts
		// run.
		Game.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Game.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Game.settle();
	}

	private static float music() {
		// The in-game music track's volume, which is 0 while music is off.
		return ContentManager.getMusic("sfx/ingame01j.ogg").getVolume();
	}

	private static long coins() {
		return GamePlayer.getInstance().getParameters().getCoins();
	}

	/** The coins of the kept game, read before it starts. */
	private static long savedCoins() {
		// The game's own database file is opened read-only, and the coins are read from the first
		// row of user; finally closes it even when the query throws.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("fairytale").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			android.database.Cursor c = db.rawQuery("SELECT coins FROM user", null);
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			db.close();
		}
	}

	/** Sets properties of the kept game before it starts. */
	private static void setProperties(String... pKeyValues) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("fairytale").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Arguments are taken two at a time as key and value, and INSERT OR REPLACE overwrites a
		// key already there; ("tutorial", "15", "gametime", "400000") writes two rows.
		for (int i = 0; i < pKeyValues.length; i += 2) db.execSQL("INSERT OR REPLACE INTO properties VALUES(?, ?)", new Object[] { pKeyValues[i], pKeyValues[i + 1] });
		db.close();
	}
}
