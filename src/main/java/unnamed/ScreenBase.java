/*
 * Shared base for the game's screens. Every field is static, so the pending key code, flags such
 * as won and hideDifficulty, the fonts and all loaded images exist as one copy seen by every
 * screen. The class also offers a blocking sleep, the menu arrow painter, and PNG loading from the
 * jar root with a fallback image.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScreenBase {
	public static boolean won = true;
	// 100 means no key is pending
	public static int lastKey = 100;
	public static boolean keyConsumed = false;
	public static boolean hideDifficulty = false;
	public static boolean repaintPending = false;
	public static byte health = 0;
	public static Font font;
	public static Font bigFont;
	public static Image okButton;
	public static Image backButton;
	public static Image titleLogo;
	public static Image titleLogoDark;
	public static Image backgroundImage;
	public static Image arrows;
	public static Image cursorImage;
	public static Image panelImage;
	public static Image iconImage;
	public static Image digitImage;
	public static Image tile;
	public static Image piece;
	public static Image frameImage;
	public static Image barImage;
	public static Image hudImage;
	public static Image overlayImage;
	public static Image dialog;
	public static Image dialogCorner;
	/**
	 * Three 21x21 piece frames laid side by side in one image, picked by index in
	 * LevelSelectScreen.paint.
	 */
	public static final byte pieceOffsetX[] = { 0, 21, 42 };
	public static final byte pieceOffsetY[] = { 0, 0, 0 };
	public static final byte pieceWidths[] = { 21, 21, 21 };
	public static final byte pieceHeights[] = { 21, 21, 21 };

	public ScreenBase() {
	}

	public final void sleep(long ms) {
		try {
			// Interruption is swallowed, so the call may return before ms has passed.
			Thread.sleep(ms);
		} catch (Exception exception) {
		}
	}

	/**
	 * The white arrow of the menu screens, centred on menuItem.
	 */
	public static final void drawArrow(Graphics g, int menuItem) {
		// left edge of a seven character wide row, with the arrow just before it
		int pos = 176 - font.charWidth('\u4F60') * 7 >> 1;
		// With a character width of 12 the row starts at (176 - 84) / 2 = 46 and the arrow at 42.
		// Its four lines, of heights 9, 7, 5 and 3, form a right-pointing triangle that ends one
		// pixel before the row.
		pos -= 4;
		g.setColor(0xffffff);
		g.drawLine(pos + 0, menuItem - 4, pos + 0, menuItem + 4);
		g.drawLine(pos + 1, menuItem - 3, pos + 1, menuItem + 3);
		g.drawLine(pos + 2, menuItem - 2, pos + 2, menuItem + 2);
		g.drawLine(pos + 3, menuItem - 1, pos + 3, menuItem + 1);
	}

	public static final Image loadImage(String name) {
		return loadImageSafe(name);
	}

	// falls back to /n.png when the image cannot be loaded
	public static final Image loadImageSafe(String name) {
		try {
			// A name such as button_ok becomes the resource path /button_ok.png; if the fallback
			// also fails, callers get null.
			return Image.createImage(new StringBuffer().append("/").append(name)
					.append(".png").toString());
		} catch (Exception exception1) {
			try {
				return Image.createImage("/n.png");
			} catch (Exception exception2) {
				return null;
			}
		}
	}
}
