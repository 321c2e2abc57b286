/*
 * Shows the help and about texts: the constructor wraps the text into lines with
 * DialogBox.wrapText and works out how many rows fit below the title. update moves a window of
 * rowsPerPage lines with the up and down keys, and the right soft key returns to the menu. paint
 * draws the title and that window.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screens 3 and 4, help and about: a title over a scrolling text, laid out in rows by
 * DialogBox.wrapText.
 */
public final class TextScreen extends ScreenBase {
	public String title;
	public Vector lines;
	public int scrollOffset;
	public int firstRowY;
	public int rowHeight;
	public int rowsPerPage;

	public TextScreen(String title, String text) {
		this.title = title;
		lines = new Vector();
		DialogBox.wrapText(text, lines);
		rowHeight = font.getHeight() + 2;
		firstRowY = 8 + bigFont.getHeight();
		// The rows stop above the buttons at the bottom.
		rowsPerPage = (190 - firstRowY) / rowHeight;
		scrollOffset = 0;
	}

	public final void update() {
		int key = lastKey;
		lastKey = 100;
		keyConsumed = false;
		switch (key) {
		case Canvas.KEY_NUM2:
		case Canvas.UP:
			if (scrollOffset > 0) {
				scrollOffset--;
			}
			break;

		case Canvas.KEY_NUM8:
		case Canvas.DOWN:
			// The offset stops at lines.size() - rowsPerPage; for example, 20 lines at 8 per page
			// stop at 12.
			if (scrollOffset + rowsPerPage < lines.size()) {
				scrollOffset++;
			}
			break;

		// Right soft key: the offset is reset so the next visit opens at the top.
		case -7:
			scrollOffset = 0;
			ScreenManager.hideScreen(ScreenManager.current);
			ScreenManager.showScreen((byte) 1);
			break;
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		g.setColor(0xffffff);
		g.setFont(bigFont);
		g.drawString(title, 88, 4, 0x11);
		g.setFont(font);
		// The second bound stops early when fewer lines remain than a page holds.
		for (int i = 0; i < rowsPerPage && i + scrollOffset < lines.size(); i++) {
			g.drawString((String) lines.elementAt(scrollOffset + i), 8, firstRowY + i * rowHeight, 0x14);
		}
		g.drawImage(backButton, 173, 205, 40);
	}
}
