/*
 * Runs three menu tests on one game booted once, so each test starts from the state the previous
 * one left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
	@BeforeClass
	public static void start() {
		boot();
	}

	@Test
	public void menuSkipsHiddenContinue() {
		waitFor("the menu", () -> ScreenManager.current == 1);
		// No level has been started yet, so firstRow is 1 and the continue row is skipped.
		assertFalse(ScreenBase.hideDifficulty);
		while (ScreenManager.menu.selected != 1) {
			tap(DOWN);
		}
		// UP from row 1 goes below firstRow and wraps to the last row.
		tap(UP);
		assertEquals("up from the first row wraps to exit", 5, ScreenManager.menu.selected);
		tap(DOWN);
		assertEquals("down skips the hidden continue row", 1, ScreenManager.menu.selected);
	}

	@Test
	public void optionsSurviveReload() {
		chooseMenu(2);
		waitFor("options", () -> ScreenManager.current == 2);
		assertTrue(Settings.soundOn);
		assertEquals(0, Settings.difficulty);
		// This key sequence changes both settings, as the checks after the reload expect.
		tap(SOFT_LEFT);
		tap(DOWN);
		tap(SOFT_LEFT);
		tap(SOFT_RIGHT);
		waitFor("the menu", () -> ScreenManager.current == 1);
		// The statics are set back to their defaults, so only the close and reload from
		// "settingsdb" can give the asserted values.
		Settings.soundOn = true;
		Settings.difficulty = 0;
		Settings.current().close();
		Settings.load();
		assertFalse(Settings.soundOn);
		assertEquals(1, Settings.difficulty);
	}

	@Test
	public void helpAndAboutScrollAndGoBack() {
		for (int row = 3; row <= 4; row++) {
			chooseMenu(row);
			final byte id = (byte) row;
			waitFor("text screen", () -> ScreenManager.current == id);
			TextScreen screen = row == 3 ? ScreenManager.help : ScreenManager.about;
			assertEquals(row == 3 ? TextResources.help : TextResources.about, screen.title);
			// The text must be longer than one page, or the scroll checks below would test
			// nothing.
			assertTrue("wrapped to the screen", screen.lines.size() > screen.rowsPerPage);
			for (int i = 0; i < screen.lines.size(); i++) {
				String line = (String) screen.lines.elementAt(i);
				assertTrue(line.indexOf('~') < 0);
				// Lines are drawn from x = 8, so a width of 168 reaches exactly the 176-pixel
				// screen edge.
				assertTrue(ScreenBase.font.stringWidth(line) <= 168);
			}
			tap(UP);
			assertEquals(0, screen.scrollOffset);
			int last = screen.lines.size() - screen.rowsPerPage;
			// Taps DOWN one more time than needed to show that the offset stops at last.
			for (int i = 0; i <= last; i++) {
				tap(DOWN);
			}
			assertEquals("scrolls to the last row and no further", last, screen.scrollOffset);
			tap(UP);
			assertEquals(last - 1, screen.scrollOffset);
			tap(SOFT_RIGHT);
			waitFor("the menu", () -> ScreenManager.current == 1);
		}
	}
}
