/*
 * Checks that isqrt(1) returns, that paging back in a chapter stays within its current wrapped
 * line, and that map 2's first enemy needs two hits before it leaves the count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class RulesTest {
	/**
	 * The timeout fails the test if isqrt does not return on 1.
	 */
	@Test(timeout = 2000)
	public void squareRootOfOneEnds() {
		assertEquals(1, TrigMath.isqrt(1));
	}

	@Test
	public void chapterPagesBackOnlyWithinItsLine() {
		boot();
		selectMap(0, 0);
		GameLevel level = ScreenManager.level;
		while (level.lineIndex < 4) {
			tap(DOWN);
		}
		assertTrue("line 4 takes more than one page", level.wrappedLines.size() > 2);
		// One DOWN scrolls the long line by two rows instead of going to the next line.
		tap(DOWN);
		assertEquals(4, level.lineIndex);
		assertEquals(2, level.scrollOffset);
		tap(UP);
		tap(UP);
		assertEquals(4, level.lineIndex);
		assertEquals(0, level.scrollOffset);

		while (level.mode == 0) {
			tap(DOWN);
		}
		tap(SOFT_LEFT);
		selectMap(2, 2);
		int enemy = entityAt(8, 5);
		int count = level.targetCount;
		assertEquals("map 2's first enemy has health 1", 1, level.entityHealth[enemy]);
		waitFor("the enemy in view", () -> level.entityActive[enemy]);
		tap(FIRE);
		waitFor("the first hit", () -> level.entityHealth[enemy] == 0);
		// The test waits for shotTimer to read -1 before firing again, so the second FIRE is a new
		// shot.
		waitFor("the next shot", () -> level.shotTimer == -1);
		tap(FIRE);
		waitFor("the second hit kills", () -> level.entityHealth[enemy] == -1);
		waitFor("the dead enemy leaves the count", () -> level.targetCount == count - 1);
		assertEquals(-1, level.entityTimer[enemy]);
	}
}
