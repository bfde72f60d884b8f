/*
 * Base of the game tests: it runs each test in its own process and stops the game after each one.
 */
package ru.lorvitor.fairytale;

import org.junit.After;
import org.junit.runner.RunWith;

/** A test of the running game: each test is a process of its own, and the game ends with it. */
@RunWith(GameTestRunner.class)
public abstract class GameTest {

	@After
	public void endGame() {
		Game.stop();
	}
}
