/*
 * Each test starts on a fresh map 0 in play within one booted game. The @Before step leaves a
 * level that is still shown (in play or failed) with the left soft key, resets the difficulty and
 * pages into map 0 again. The tests read GameLevel's fields while the game thread runs, so every
 * check waits for its condition.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Map 0 from the level select: start (8,13) facing north, a stone at (8,10) in front of an enemy
 * at (8,5), an enemy at (6,10), a health box at (5,13) and a bomb box at (11,13).
 */
public class PlayTest {
	GameLevel level;

	@BeforeClass
	public static void start() {
		boot();
	}

	@Before
	public void toMenuThenMap0() {
		level = ScreenManager.level;
		// The previous test may end with the level on screen; the left soft key returns to the
		// menu from play or failed.
		if (ScreenManager.current == 6) {
			waitFor("play or failed", () -> level.mode == 1 || level.mode == 3);
			tap(SOFT_LEFT);
		}
		// Reset because enemyShotCostsMoreOnHigh leaves the difficulty at 1.
		Settings.difficulty = 0;
		playMap0();
	}

	@Test
	public void openingChapterPagesThroughToPlay() {
		assertEquals(0, level.chapter);
		assertEquals("the chapter's last line was shown", 8, level.lineIndex);
		assertEquals(1, level.mode);
	}

	@Test
	public void shotKillsEnemyAheadPastStone() {
		int enemy = entityAt(8, 5);
		// The stone lies on the line north from the start at (8,13) to the enemy at (8,5).
		int stone = entityAt(8, 10);
		int count = level.targetCount;
		tap(FIRE);
		waitFor("the enemy killed", () -> level.entityHealth[enemy] == -1);
		assertEquals("the stone is untouched", 1, level.entityHealth[stone]);
		waitFor("the dead enemy leaves the count", () -> level.targetCount == count - 1);
	}

	@Test
	public void bombClearsEnemiesAheadOnly() {
		// keyPressed keeps '#' as its character code, because the code is not below KEY_POUND.
		tap('#');
		assertEquals(2, level.bombs);
		waitFor("the bomb goes off", () -> level.entityHealth[entityAt(6, 10)] == -1);
		assertEquals("the far enemy lives", 0, level.entityHealth[entityAt(8, 5)]);
		tap('#');
		assertEquals("one bomb at a time", 2, level.bombs);
	}

	@Test
	public void walkingIntoBoxesRaisesHealthAndBombs() {
		// Starting at 50 leaves room for the pickup to show a rise of at least 5.
		ScreenBase.health = 50;
		// '1' and '3' pass as character codes and move the player toward the boxes west and east
		// of the start. A picked box leaves its tile at -1.
		holdUntil('1', "the health box", () -> ScreenBase.health >= 55);
		assertEquals(-1, entityAt(5, 13));
		int bombs = level.bombs;
		holdUntil('3', "the bomb box", () -> level.bombs == bombs + 1);
		assertEquals(-1, entityAt(11, 13));
	}

	@Test
	public void edgeStopsMoveAndShowsBorder() {
		int y = level.posY;
		// The start row is at the map edge, so DOWN does not move the player and only starts the
		// bump timer.
		tap(DOWN);
		assertEquals(y, level.posY);
		assertTrue(level.bumpTimer > 0);
		waitFor("the border text goes", () -> level.bumpTimer <= 0);
		tap(UP);
		assertTrue("a free step moves", level.posY < y);
	}

	@Test
	public void heldTurnSpeedsUpAndReleaseResetsIt() {
		// Holding LEFT raises turnSpeed to 4; after release, the check reads 1.
		holdUntil(LEFT, "full turning speed", () -> level.turnSpeed == 4);
		assertEquals(1, level.turnSpeed);
		int angle = level.aimAngle;
		tap(RIGHT);
		// The modulo wraps the angle, so 359 turns to 0.
		assertEquals("a short press turns one degree", (angle + 1) % 360, level.aimAngle);
	}

	@Test
	public void enemyShotCostsMoreOnHigh() {
		int[] loss = new int[2];
		for (int d = 0; d < 2; d++) {
			Settings.difficulty = (byte) d;
			ScreenBase.health = 100;
			// Health is reset to 100 for each difficulty, so each loss is that of one enemy shot.
			waitFor("an enemy's shot", () -> ScreenBase.health < 100);
			loss[d] = 100 - ScreenBase.health;
		}
		assertTrue(loss[1] > loss[0]);
	}

	@Test
	public void healthZeroFailsAndGoesBackToMenu() {
		ScreenBase.health = 1;
		waitFor("failed", () -> level.mode == 3);
		assertEquals(0, ScreenBase.health);
		tap(SOFT_LEFT);
		waitFor("the menu", () -> ScreenManager.current == 1);
		// A failed level leaves hideDifficulty false, so the continue row stays hidden.
		assertFalse("no level to continue", ScreenBase.hideDifficulty);
	}

	@Test
	public void menuInPlayContinuesWhereItWas() {
		tap(RIGHT);
		int x = level.posX, y = level.posY, angle = level.aimAngle;
		tap(SOFT_LEFT);
		waitFor("the menu", () -> ScreenManager.current == 1);
		assertTrue(ScreenBase.hideDifficulty);
		// Leaving play with the left soft key sets hideDifficulty, so showScreen(1) selects row 0.
		assertEquals("the continue row is chosen", 0, ScreenManager.menu.selected);
		tap(FIRE);
		waitFor("the level", () -> ScreenManager.current == 6);
		assertEquals(1, level.mode);
		assertEquals(x, level.posX);
		assertEquals(y, level.posY);
		assertEquals(angle, level.aimAngle);
		// hideScreen(6) unloaded the level's images, so a width above 1 shows that they were
		// loaded again on continue.
		assertTrue("its images are loaded again", level.enemyImage.getWidth() > 1);
	}
}
