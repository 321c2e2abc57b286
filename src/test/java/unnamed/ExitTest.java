/*
 * Choosing the menu's last row calls GameMIDlet.exit, and the test waits until MicroEmulator's
 * current MIDlet is no longer the booted one.
 */
package unnamed;

import static org.junit.Assert.assertNotSame;
import static unnamed.GameDriver.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitRunsDestroyApp() {
		boot();
		MIDlet game = MIDletBridge.getCurrentMIDlet();
		chooseMenu(5);
		waitFor("the game destroyed", () -> MIDletBridge.getCurrentMIDlet() != game);
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
	}
}
