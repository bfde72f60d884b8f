/*
 * Walks the tutorial on a first start, touch by touch. After each touch it checks the current
 * step, the step stored in the "tutorial" property, the text loaded into tutor_text, and that the
 * tutor_clicker frame covers the view the step points at. a_ saves storage "tutorial-mid" at step
 * 4 and "tutorial-done" at step 15, and b_ and c_ restart from these, so the name order is needed.
 * The helpers are static and package-visible.
 */
package ru.lorvitor.fairytale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import java.util.concurrent.Callable;

import org.andengine.entity.IEntity;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.lorvitor.contentobject.Rectangle;
import ru.lorvitor.fairytale.gameinterface.GameHUD;
import ru.lorvitor.fairytale.gameinterface.GameUISeasonWindow;
import ru.lorvitor.fairytale.gameinterface.GameUITutorialFrame;
import ru.lorvitor.fairytale.gameinterface.ShopStorageData;
import ru.lorvitor.fairytale.gameobjects.GameObject;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.gameobjects.GameObjectDrop;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.tools.services.GameLocalization;

/** The tutorial on a first start, and where a restart takes it up again. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest extends GameTest {

	@Test
	public void a_firstStartWalksTheTutorialToItsEnd() throws Exception {
		Game.start();
		Game.click(R.id.story_info_quest_ok_btn);
		// The acts window shown at the start is closed first, then step 0's greeting is expected.
		assertStep(0, "tutor_privetstvie");
		press(R.id.tutor_ok_btn);
		assertRegionOver(1, Game.main().getShopButton());
		Game.tapOn(Game.main().getShopButton());
		// The shop must open on its farm tab, where the strawberry comes first with build id 0.
		assertTrue("the shop opens on its farm tab", Game.isShown(R.id.farmhorisontallistviewL));
		ShopStorageData.ProductRecord strawberry = ShopStorageData.getInstance().farmItemsArray.get(0);
		assertEquals(0, strawberry.idBuild);
		assertRegionOver(2, strawberry.getPlashka());
		Game.tapOn(strawberry.getPlashka());
		assertEquals(3, GameUITutorialFrame.getCurrentStep());
		GameObjectConstruction crop = (GameObjectConstruction) GameObjectManager.getInstance().getSelectedBuild();
		assertEquals(0, crop.getInfo().getID());
		press(R.id.approvebuild_button);
		assertStep(4, "tutor_pozdr");
		assertEquals("the crop is paid for", "490", Game.text(Game.main().getCoinsBar()));
		press(R.id.tutor_ok_btn);
		// Step 4 is stored before the save, so the restart in b_ finds "4".
		Game.written();
		Game.saveStorage("tutorial-mid");
		// At most 40 passes for the crop to regrow.
		for (int i = 0; i < 40 && !crop.isRegenerated(); i++) Game.pass(1);
		Game.closePopups();
		Game.tapTile(crop.getTileX(), crop.getTileY());
		assertEquals(5, GameUITutorialFrame.getCurrentStep());
		Game.closePopups();
		GameObjectDrop drop = itemDrop();
		// The item id is kept in a final local for the anonymous Callable below.
		final int item = drop.getItem().getID();
		Game.tapScene(drop.getX(), drop.getY());
		Game.idle(1000);
		assertStep(6, "tutor_coll");
		// Waits until the player counts exactly one of the picked item.
		Game.waitFor("the drop in user_items", new Callable<Boolean>() {
			public Boolean call() {
				return GamePlayer.getInstance().getCountCollectionItem(item) == 1;
			}
		});
		press(R.id.tutor_ok_btn);
		assertRegionOver(6, Game.main().getCollectionButton());
		Game.tapOn(Game.main().getCollectionButton());
		assertEquals(7, GameUITutorialFrame.getCurrentStep());
		press(R.id.collections_close_button);
		// Step 8 shows two texts, each closed with the OK button.
		assertStep(8, "tutor_bar");
		press(R.id.tutor_ok_btn);
		assertStep(8, "tutor_knopki");
		press(R.id.tutor_ok_btn);
		assertStep(9, "tutor_vvod");
		press(R.id.tutor_ok_btn);
		assertEquals(10, GameUITutorialFrame.getCurrentStep());
		GameObjectConstruction gnome = (GameObjectConstruction) GameObjectManager.getInstance().getSelectedBuild();
		assertEquals(3, gnome.getInfo().getID());
		press(R.id.approvebuild_button);
		// Placing the gnome at step 10 takes the stored step straight to 15.
		assertStored(15);
		assertFalse(Game.isShown(R.id.tutor_clicker) || Game.isShown(R.id.tutor_ok_btn));
		press(R.id.season_thanks_btn);
		Game.stop();
		Game.saveStorage("tutorial-done");
	}

	@Test
	public void b_restartBelowStepFifteenBeginsAgainAtZero() throws Exception {
		Game.loadStorage("tutorial-mid");
		Game.start();
		// The stored step is still 4, yet the tutorial is expected to restart at step 0 with its
		// greeting.
		assertEquals("4", DatabaseAPI.getProperty("tutorial"));
		Game.click(R.id.story_info_quest_ok_btn);
		assertStep(0, "tutor_privetstvie");
	}

	@Test
	public void c_restartAtStepFifteenGoesStraightToPlay() throws Exception {
		Game.loadStorage("tutorial-done");
		Game.start();
		assertEquals(15, GameUITutorialFrame.getCurrentStep());
		assertFalse("no act window", Game.isShown(R.id.story_info_quest_ok_btn));
		assertFalse("no tutorial", Game.isShown(R.id.tutor_ok_btn) || Game.isShown(R.id.tutor_clicker));
		// After a restart the season window stays closed, but showSeason(true) still opens it.
		assertFalse("the season window showed once", Game.isShown(R.id.season_thanks_btn));
		GameUISeasonWindow.getInstance().showSeason(true);
		assertTrue("unless asked for", Game.isShown(R.id.season_thanks_btn));
		assertEquals(0, constructionOf(0).getInfo().getID());
		assertEquals(3, constructionOf(3).getInfo().getID());
	}

	/** Touches a button as a player would, after closing the windows the game shows over it. */
	static void press(int pId) {
		Game.closePopups();
		Game.tapOn(Game.shown(pId));
	}

	static void assertStep(int pStep, String pText) {
		assertStored(pStep);
		WebView text = (WebView) Game.shown(R.id.tutor_text);
		// The step's text must appear in the data last loaded into the WebView, localized through
		// GameLocalization.getAlias.
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains(GameLocalization.getAlias(pText)));
	}

	/** The tutorial is at this step, and has stored it (through the database writer). */
	static void assertStored(final int pStep) {
		assertEquals(pStep, GameUITutorialFrame.getCurrentStep());
		Game.waitFor("the stored step " + pStep, new Callable<Boolean>() {
			public Boolean call() {
				// The property is compared as text, for example "15".
				return Integer.toString(pStep).equals(DatabaseAPI.getProperty("tutorial"));
			}
		});
	}

	/** The frame's clicker lies over the view the step asks for, and takes a touch there. */
	static void assertRegionOver(int pStep, View pView) {
		assertEquals(pStep, GameUITutorialFrame.getCurrentStep());
		Rectangle region = GameHUD.getRectFromView(Game.shown(R.id.tutor_clicker));
		Rectangle target = GameHUD.getRectFromView(pView);
		// Both rectangles are compared as one string, so a failure shows both positions and sizes.
		assertEquals(target.Left + "," + target.Top + " " + target.Width + "x" + target.Height, region.Left + "," + region.Top + " " + region.Width + "x" + region.Height);
	}

	static GameObjectConstruction constructionOf(int pId) {
		for (GameObject object : GameObjectManager.getInstance().getObjectList()) {
			if (object instanceof GameObjectConstruction && ((GameObjectConstruction) object).getInfo().getID() == pId) return (GameObjectConstruction) object;
		}
		throw new AssertionError("no construction " + pId + " on the map");
	}

	static GameObjectDrop itemDrop() {
		IEntity layer = GameScene.getInstance().getChild(GameScene.SceneLayers.COUNT.ordinal());
		for (int i = 0; i < layer.getChildCount(); i++) {
			IEntity child = layer.getChild(i);
			// Only the first COLLECTION drop on the layer is returned; other drop types are
			// skipped.
			if (child instanceof GameObjectDrop && ((GameObjectDrop) child).getDropType() == GameObjectDrop.DropType.COLLECTION) return (GameObjectDrop) child;
		}
		throw new AssertionError("no item drop on the map");
	}
}
