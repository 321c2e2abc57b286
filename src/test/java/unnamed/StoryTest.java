/*
 * Wins map 0 by killing every enemy but the one at (8,5) and shooting it. It then checks the
 * after-level chapter, the mode 4 scene and map 1's opening chapter, along with the saved unlock.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class StoryTest {
	@Test
	public void winningMap0FliesOnToMap1AndSavesIt() {
		boot();
		GameLevel level = playMap0();
		killAllEnemiesBut(entityAt(8, 5));
		tap(FIRE);
		// Killing the last enemy ends play with chapter 1 at its first line.
		waitFor("the after-level chapter", () -> level.mode == 2);
		assertEquals(1, level.chapter);
		assertEquals(0, level.lineIndex);
		while (level.mode == 2) {
			tap(DOWN);
		}
		assertEquals("the helicopter scene", 4, level.mode);
		waitFor("map 1's opening chapter", () -> SaveData.cursor == 1 && level.mode == 0);
		assertEquals(2, level.chapter);
		assertEquals(1, SaveData.unlocked);

		// A restart of the game loads the progress from "stagedb" again.
		SaveData.unlocked = 0;
		SaveData.cursor = 0;
		SaveData.loadProgress();
		assertEquals(1, SaveData.unlocked);
		while (level.mode == 0) {
			tap(DOWN);
		}
		// Leaves map 1's play for the menu, so the level select can be checked against the saved
		// progress.
		tap(SOFT_LEFT);
		chooseMenu(1);
		waitFor("the level select", () -> ScreenManager.current == 7);
		// The level select opens on the column of SaveData.cursor.
		assertEquals(1, ScreenManager.levelSelect.column);
		tap(LEFT);
		assertEquals(0, ScreenManager.levelSelect.column);
	}
}
