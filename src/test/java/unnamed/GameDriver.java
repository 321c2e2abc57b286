package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the game as the phone does, in MicroEmulator's Headless host, and presses its keys.
 * The game thread runs on its own, so every check waits for its condition.
 */
public class GameDriver {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static void boot() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "pritaza.GameMIDlet" });
		waitFor("the menu", () -> ScreenManager.current == 1);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(5);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** A short press: the screen takes the key on its next tick. */
	static void tap(int keyCode) {
		ScreenManager.canvas.keyPressed(keyCode);
		ScreenManager.canvas.keyReleased(keyCode);
		waitFor("key " + keyCode + " taken", () -> ScreenBase.lastKey == 100);
		sleep(100);
	}

	/** Holds a key down until the condition holds. */
	static void holdUntil(int keyCode, String what, BooleanSupplier condition) {
		ScreenManager.canvas.keyPressed(keyCode);
		waitFor(what, condition);
		ScreenManager.canvas.keyReleased(keyCode);
		waitFor("key " + keyCode + " released", () -> ScreenBase.lastKey == 100);
	}

	/** Moves the menu's arrow to a row and chooses it. */
	static void chooseMenu(int row) {
		waitFor("the menu", () -> ScreenManager.current == 1);
		while (ScreenManager.menu.selected != row) {
			tap(DOWN);
		}
		tap(FIRE);
	}

	/** Picks a map in the level select, with maps up to unlocked open. */
	static void selectMap(int map, int unlocked) {
		SaveData.unlocked = (byte) unlocked;
		chooseMenu(1);
		waitFor("the level select", () -> ScreenManager.current == 7);
		while (ScreenManager.levelSelect.column < map) {
			tap(RIGHT);
		}
		tap(FIRE);
		waitFor("the level", () -> ScreenManager.current == 6);
	}

	/** Starts map 0 from the menu and pages through its opening chapter into play. */
	static GameLevel playMap0() {
		selectMap(0, 0);
		GameLevel level = ScreenManager.level;
		while (level.mode == 0) {
			tap(DOWN);
		}
		waitFor("play", () -> level.mode == 1);
		return level;
	}

	/** The entity standing on a map tile. */
	static int entityAt(int x, int y) {
		return ScreenManager.level.tileGrid[y][x];
	}

	/** Every enemy but the one on the given tile dies as a shot kills it. */
	static void killAllEnemiesBut(int keep) {
		GameLevel level = ScreenManager.level;
		for (int i = 0; i < level.entityCount; i++) {
			if (level.entityType[i] == 1 && i != keep) {
				level.entityHealth[i] = -1;
				level.entityTimer[i] = 0;
			}
		}
	}
}
