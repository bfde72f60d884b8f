/*
 * Plays the story as a new player across two tests run in name order. a_ builds and collects a
 * strawberry to finish quest 1, then saves storage "story". b_ reloads that storage, builds the
 * gnome to finish quest 2, and so completes the first act's required quests and starts act 2. It
 * then steps quest 3's waiting action until it finishes. Every coin check adds levelCoins for the
 * levels reached during the action, because a collection can also raise the level.
 */
package ru.lorvitor.fairytale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.lorvitor.fairytale.gameinterface.GameUIStoryWindow;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.player.GamePlayerLevel;
import ru.lorvitor.fairytale.story.GameStoryAct;
import ru.lorvitor.fairytale.story.GameStoryAct.ActState;
import ru.lorvitor.fairytale.story.GameStoryManager;
import ru.lorvitor.fairytale.story.GameStoryQuest;
import ru.lorvitor.fairytale.story.GameStoryQuest.QuestState;

/**
 * The story played as a new player: the first act's quests moved by building, collecting and the
 * game clock's waits, their rewards and windows, a restart halfway, and the second act.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest extends GameTest {

	@Test
	public void a_firstQuestIsPlayedThroughItsEvents() throws Exception {
		Game.start();
		// The game's clock moves the waiting quest; then it is stopped, the waits come from the test
		Game.waitFor("a wait of the clock", () -> waited() > 0);
		// From here on the game's timer no longer feeds the wait, so the only waits are the
		// doEventWait calls made by the test.
		Game.activity().getTimer().interrupt();
		assertEquals(ActState.IN_ACTION, act(1).getState());
		assertTrue("the first act's window", GameUIStoryWindow.getInstance().ismOpened());
		Game.click(R.id.story_info_quest_ok_btn);
		assertEquals("quests 1 and 3 have a row", 2, rows().getChildCount());
		rows().getChildAt(0).performClick();
		Game.settle();
		assertEquals("the row shows its quest's actions", 2, ((ViewGroup) Game.shown(R.id.story_info_action_list)).getChildCount());
		Game.click(R.id.story_info_action_ok_btn);

		long coins = coins();
		GameObjectConstruction strawberry = build(R.id.shop_farmbutton, 0);
		// Coins are read before buying: the 10 paid and the 5 earned from the build action.
		assertEquals("the strawberry costs 10, its build action pays 5", coins - 10 + 5, coins());
		ready(strawberry);
		coins = coins();
		// The level is noted before the tap, so levelCoins counts only levels reached by this
		// collection.
		int level = level();
		tap(strawberry);
		assertEquals(QuestState.COMPLETED, quest(1).getState());
		assertEquals("the collect action pays 5 and the quest 30, once", coins + 5 + 30 + levelCoins(level), coins());
		assertEquals("30", Game.text(Game.shown(R.id.story_info_quest_gold_count)));
		Game.click(R.id.story_info_quest_ok_btn);
		// Quest 2 is expected to be IN_ACTION only after one more pass.
		Game.pass(1);
		assertEquals(QuestState.IN_ACTION, quest(2).getState());
		assertEquals("its gnome's income waits until a gnome stands", 1, quest(2).getActiveActions().size());
		assertEquals("quest 1's row has gone, quest 2's has come", 2, rows().getChildCount());

		// A second harvest after quest 1 is done checks that its collect reward is not paid again.
		ready(strawberry);
		coins = coins();
		tap(strawberry);
		assertEquals("a done quest pays no more", coins, coins());
		Game.stop();
		Game.saveStorage("story");
	}

	@Test
	public void b_restartGoesOnAndTheSecondActStarts() throws Exception {
		Game.loadStorage("story");
		Game.start();
		// The restarted timer is interrupted again, so quest 3 keeps exactly the wait it had when
		// saved.
		Game.activity().getTimer().interrupt();
		assertEquals(QuestState.COMPLETED, quest(1).getState());
		assertEquals(QuestState.IN_ACTION, quest(2).getState());
		assertEquals(QuestState.IN_ACTION, quest(3).getState());
		assertTrue("the wait so far is kept", waited() > 0);
		Game.click(R.id.story_info_quest_ok_btn);
		assertEquals("quests 2 and 3 have their rows", 2, rows().getChildCount());

		// The gnome is item 3 on the creatures tab.
		GameObjectConstruction gnome = build(R.id.shop_creaturesbutton, 3);
		ready(gnome);
		long coins = coins();
		int level = level();
		tap(gnome);
		// Quest 2 done: the act's required quests are done, it pays and the second act starts
		assertEquals(ActState.COMPLETED_NOT_FULL, act(1).getState());
		assertEquals(ActState.IN_ACTION, act(2).getState());
		assertEquals("action 10, quest 50, act 100", coins + 10 + 50 + 100 + levelCoins(level), coins());
		assertEquals("quest 2's window, then the second act's", 2, windows());

		// The optional quest ends later: it pays, the act is done without paying or starting the next again
		Game.collectDrops();
		coins = coins();
		level = level();
		while (quest(3).getState() == QuestState.IN_ACTION) GameStoryManager.getInstance().doEventWait(5.0F);
		Game.written();
		assertEquals(ActState.COMPLETED, act(1).getState());
		assertEquals("action 10, quest 20", coins + 10 + 20 + levelCoins(level), coins());
		assertEquals("quest 3's window only", 1, windows());
	}

	private static GameStoryAct act(int pNumber) {
		// Acts are numbered from 1 here, and the list from 0.
		return GameStoryManager.getInstance().getActs().get(pNumber - 1);
	}

	private static GameStoryQuest quest(int pId) {
		for (GameStoryAct act : GameStoryManager.getInstance().getActs()) {
			for (GameStoryQuest quest : act.getQuestList()) {
				if (quest.getInfo().getID() == pId) return quest;
			}
		}
		// An unknown id fails the test and names the id.
		throw new AssertionError("no quest " + pId);
	}

	/** The seconds quest 3 has waited. */
	private static float waited() {
		// This reads the first action's complete count.
		return quest(3).getActions().get(0).getCompleteCount();
	}

	private static ViewGroup rows() {
		return (ViewGroup) Game.shown(R.id.story_scroller_list);
	}

	private static long coins() {
		return GamePlayer.getInstance().getParameters().getCoins();
	}

	private static int level() {
		return GamePlayer.getInstance().getParameters().getLevel();
	}

	/** What the levels reached since pLevel paid. */
	private static long levelCoins(int pLevel) {
		long coins = 0;
		// Sums the coins of levels pLevel + 1 up to the current level, for example levels 2 and 3
		// when going from 1 to 3; with no level reached it returns 0.
		for (int level = pLevel + 1; level <= level(); level++) coins += GamePlayerLevel.getLevel(level).getCoins();
		return coins;
	}

	/** Closes the story's windows one by one; returns how many there were. */
	private static int windows() {
		int count = 0;
		// One click can reveal the next window, so the button is clicked until it is gone.
		while (Game.isShown(R.id.story_info_quest_ok_btn)) {
			Game.click(R.id.story_info_quest_ok_btn);
			count++;
		}
		return count;
	}

	/** Buys a building in the shop, places it where it lands and waits until it is built. */
	private static GameObjectConstruction build(int pTab, int pId) {
		final GameObjectConstruction building = Game.buy(pTab, pId);
		Game.approve(true);
		// The shop offers another farm; a character shows its window
		if (Game.isShown(R.id.nobuild_button)) Game.approve(false);
		if (Game.isShown(R.id.char_thanks_btn)) Game.click(R.id.char_thanks_btn);
		// Each poll passes one step before checking, so the building's timer can advance.
		Game.waitFor("the building", () -> {
			Game.pass(1);
			return building.isBuilt();
		});
		Game.written();
		return building;
	}

	/** Waits for the building's income, and takes what lies on the map. */
	private static void ready(final GameObjectConstruction pBuilding) {
		Game.waitFor("the income", () -> {
			Game.pass(1);
			return pBuilding.isRegenerated();
		});
		// Drops still on the map are taken first, so the tap that follows is measured alone.
		Game.collectDrops();
	}

	/** Takes the income with a tap: its drops lie on the map for a while. */
	private static void tap(GameObjectConstruction pBuilding) {
		Game.tapObject(pBuilding);
		Game.written();
	}
}
