/*
 * Checks that the level select's column never passes SaveData.unlocked and never goes below 0.
 * Firing then hands the picked map to the level, which sets SaveData.cursor and starts straight in
 * play.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class LevelSelectTest {
	@Test
	public void levelSelectStaysWithinUnlockedAndHandsOver() {
		boot();
		chooseMenu(1);
		waitFor("the level select", () -> ScreenManager.current == 7);
		tap(RIGHT);
		// With unlocked at 0, RIGHT cannot move past column 0.
		assertEquals("only map 0 is unlocked", 0, ScreenManager.levelSelect.column);
		tap(SOFT_RIGHT);
		waitFor("the menu", () -> ScreenManager.current == 1);

		SaveData.unlocked = 1;
		chooseMenu(1);
		waitFor("the level select", () -> ScreenManager.current == 7);
		tap(RIGHT);
		tap(RIGHT);
		// Two RIGHT presses with unlocked at 1 stop at column 1.
		assertEquals(1, ScreenManager.levelSelect.column);
		tap(LEFT);
		tap(LEFT);
		assertEquals(0, ScreenManager.levelSelect.column);
		tap(RIGHT);
		tap(FIRE);
		waitFor("the level", () -> ScreenManager.current == 6);
		assertEquals(1, SaveData.cursor);
		assertEquals("map 1 picked from the select starts in play", 1, ScreenManager.level.mode);
	}
}
