/*
 * Entry point of the MIDlet. The constructor loads settings and saved progress, then builds the
 * screen manager and makes it the current display, so startApp has nothing left to do.
 */
package pritaza;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.SaveData;
import unnamed.ScreenManager;
import unnamed.Settings;

public class GameMIDlet extends MIDlet {

	private static Display display;
	private static ScreenManager mainScreen;
	private static GameMIDlet instance;

	public GameMIDlet() {
		Settings.load();
		SaveData.loadProgress();
		instance = this;
		display = Display.getDisplay(this);
		mainScreen = new ScreenManager();
		display.setCurrent(mainScreen);
	}

	public final void startApp() {
	}

	public final void pauseApp() {
		notifyPaused();
	}

	/**
	 * Closes the settings object that the constructor loaded before giving up the display.
	 */
	public final void destroyApp(boolean unconditional) {
		Settings.current().close();
		display.setCurrent(null);
		notifyDestroyed();
	}

	public final static void exit() {
		instance.destroyApp(true);
		instance = null;
	}

}
