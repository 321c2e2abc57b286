package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The one full-screen canvas. It holds one object of each screen and runs the game thread, which
 * each tick repaints and then calls the current screen's update().
 */
public final class ScreenManager extends Canvas implements Runnable {
	public static ScreenManager canvas;
	// id of the screen shown, -1 while none is
	public static byte current = 0;
	public static SplashScreen splash;
	public static MenuScreen menu;
	public static OptionsScreen options;
	public static TextScreen help;
	public static TextScreen about;
	public static GameLevel level;
	public static LevelSelectScreen levelSelect;

	public ScreenManager() {
		setFullScreenMode(true);
		canvas = this;
		ScreenBase.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		ScreenBase.bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		// The splash paints the logos at once; the other shared images no screen loads itself.
		ScreenBase.titleLogo = ScreenBase.loadImage("title");
		ScreenBase.titleLogoDark = ScreenBase.loadImage("titledark");
		ScreenBase.tile = ScreenBase.loadImage("tile");
		ScreenBase.piece = ScreenBase.loadImage("piece");
		ScreenBase.iconImage = ScreenBase.loadImage("icon");
		ScreenBase.backgroundImage = ScreenBase.loadImage("background");
		ScreenBase.hudImage = ScreenBase.loadImage("hud");
		splash = new SplashScreen();
		menu = new MenuScreen();
		options = new OptionsScreen();
		help = new TextScreen(TextResources.help, TextResources.gameDescription);
		about = new TextScreen(TextResources.about, TextResources.creditsWithSite);
		level = new GameLevel();
		levelSelect = new LevelSelectScreen();
		new Thread(this).start();
	}

	public final void run() {
		while (true) {
			long start = System.currentTimeMillis();
			repaint();
			serviceRepaints();
			switch (current) {
			case 0:
				splash.update();
				break;
			case 1:
				menu.update();
				break;
			case 2:
				options.update();
				break;
			case 3:
				help.update();
				break;
			case 4:
				about.update();
				break;
			case 6:
				level.update();
				break;
			case 7:
				levelSelect.update();
				break;
			}
			long rest = 80 - (System.currentTimeMillis() - start);
			if (rest > 0) {
				splash.sleep(rest);
			}
		}
	}

	protected final void paint(Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (ScreenBase.repaintPending) {
			g.setColor(0xffffff);
			g.setFont(ScreenBase.font);
			g.drawString(TextResources.loading, 88, 104, 0x11);
			return;
		}
		switch (current) {
		case 0:
			splash.paint(g);
			break;
		case 1:
			menu.paint(g);
			break;
		case 2:
			options.paint(g);
			break;
		case 3:
			help.paint(g);
			break;
		case 4:
			about.paint(g);
			break;
		case 6:
			level.paint(g);
			break;
		case 7:
			levelSelect.paint(g);
			break;
		}
	}

	public static final void hideScreen(byte id) {
		if (id == 6) {
			level.unloadAssets();
		}
		current = -1;
	}

	public static final void showScreen(byte id) {
		switch (id) {
		case 1:
			menu.selected = (byte) (ScreenBase.hideDifficulty ? 0 : 1);
			break;
		case 2:
			options.selected = 0;
			break;
		case 6:
			// The level select hands over while the loading text shows; the menu's continue
			// resumes the level where it was.
			if (ScreenBase.repaintPending) {
				level.startLevel();
			} else {
				level.restart();
			}
			break;
		case 7:
			levelSelect.reset();
			break;
		}
		current = id;
	}

	/**
	 * Arrow and select keys become their game action; digits, '*', '#' and the soft keys keep
	 * their key code.
	 */
	protected final void keyPressed(int keyCode) {
		if (keyCode >= KEY_POUND || keyCode == -6 || keyCode == -7) {
			ScreenBase.lastKey = keyCode;
		} else {
			ScreenBase.lastKey = getGameAction(keyCode);
		}
		ScreenBase.keyConsumed = false;
	}

	protected final void keyReleased(int keyCode) {
		ScreenBase.keyConsumed = true;
	}
}
