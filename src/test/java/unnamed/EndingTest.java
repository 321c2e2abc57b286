/*
 * Plays map 2 to its ending: all enemies but the one at (8,5) are killed and the player fires
 * until play ends. DOWN then pages through each chapter, and the test checks the chapter and mode
 * sequence through the credits and back to the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class EndingTest {
	@Test
	public void map2EndingRunsToCreditsAndMenu() {
		boot();
		selectMap(2, 2);
		GameLevel level = ScreenManager.level;
		killAllEnemiesBut(entityAt(8, 5));
		// Fires every 300 ms until the last enemy's death ends play.
		while (level.mode == 1) {
			tap(FIRE);
			sleep(300);
		}
		assertEquals(5, level.chapter);
		while (level.chapter == 5) {
			tap(DOWN);
		}
		assertEquals("the arrest", 7, level.chapter);
		while (level.mode == 2) {
			tap(DOWN);
		}
		assertEquals("the reunion", 5, level.mode);
		waitFor("chapter 6", () -> level.mode == 2 && level.chapter == 6);
		while (level.mode == 2) {
			tap(DOWN);
		}
		assertEquals("the credits", 6, level.mode);
		tap(SOFT_LEFT);
		waitFor("the menu", () -> ScreenManager.current == 1);
		assertEquals("the cursor wraps to map 0", 0, SaveData.cursor);
	}
}
