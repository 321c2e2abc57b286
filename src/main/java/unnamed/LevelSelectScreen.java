/*
 * Level picker drawn as columns, one for each level from 0 to SaveData.unlocked, with an animated
 * piece marking the chosen column. Left and right keys move the column between minLevel and
 * unlocked. Confirming marks the screen done, after which tick narrows the other columns shut over
 * several ticks and commit switches to screen 6. Key input arrives through the shared lastKey
 * field of ScreenBase.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen extends ScreenBase {
	public boolean done;
	public byte column;
	public int markerWidth;
	public byte animFrame;

	public final void reset() {
		column = SaveData.cursor;
		markerWidth = 0;
		done = false;
		animFrame = 0;
		lastKey = 100;
	}

	public final void update() {
		handleKey();
		tick();
	}

	private void handleKey() {
		if (done) {
			return;
		}
		int key = lastKey;
		lastKey = 100;
		keyConsumed = false;
		switch (key) {
		case Canvas.KEY_NUM4:
		case Canvas.LEFT:
			if (column > SaveData.minLevel) {
				column--;
			}
			break;

		case Canvas.KEY_NUM6:
		case Canvas.RIGHT:
			if (column < SaveData.unlocked) {
				column++;
			}
			break;

		case Canvas.KEY_NUM5:
		case Canvas.FIRE:
		case -6:
			done = true;
			SaveData.cursor = column;
			// With only one column there is nothing to close, so the screen commits at once
			// instead of animating.
			if (SaveData.unlocked == 0) {
				commit();
			}
			break;

		case -7:
			ScreenManager.hideScreen((byte) 7);
			ScreenManager.showScreen((byte) 1);
			break;

		}
	}

	private void tick() {
		animFrame++;
		// Values 0 to 5 map through animFrame >> 1 to the three piece frames, so each frame shows
		// for two ticks.
		if (animFrame > 5) {
			animFrame = 0;
		}
		if (done) {
			// close the other columns step by step before leaving
			if (markerWidth < 7) {
				markerWidth++;
			} else if (markerWidth == 7) {
				commit();
			}
		}
	}

	private void commit() {
		ScreenManager.hideScreen((byte) 7);
		// serviceRepaints forces the final picture out before the screen changes; won is true only
		// when level 0 was chosen.
		repaintPending = true;
		ScreenManager.canvas.repaint();
		ScreenManager.canvas.serviceRepaints();
		won = SaveData.cursor == 0;
		ScreenManager.showScreen((byte) 6);
		repaintPending = false;
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		int clipX = 0;
		int clipY = 0;
		int clipW = 0;
		int clipH = 0;
		for (int i = 0; i <= SaveData.unlocked; i++) {
			g.setClip(26 + i * 42, 54, 40, 100);
			// Each column shows its own 40-pixel strip of tile: for i = 1 the clip starts at x 68
			// and the image at x 28, exposing tile pixels 40 to 79.
			clipX = 26 + i * 42 - i * 40;
			clipY = 54;
			g.drawImage(tile, clipX, clipY, 0x14);
		}
		clipW = pieceWidths[(animFrame >> 1)];
		clipH = pieceHeights[(animFrame >> 1)];
		// Centres the 21x21 frame on the column middle (x 46 for column 0) and on y 104.
		clipX = 26 + column * 42 + 20 - (clipW >> 1);
		clipY = 104 - (clipH >> 1);
		g.setClip(clipX, clipY, clipW, clipH);
		g.drawImage(piece, clipX - pieceOffsetX[(animFrame >> 1)], clipY
				- pieceOffsetY[(animFrame >> 1)], 0x14);
		g.setClip(0, 0, 176, 208);
		if (done) {
			g.setColor(0);
			for (int i = 0; i <= SaveData.unlocked; i++) {
				if (i != column) {
					clipX = 26 + i * 42;
					clipY = 54;
					for (int j = 0; j < 5; j++) {
						// Five bars per closing column start 8 pixels apart and widen with
						// markerWidth; at 7, each 8-pixel slot keeps one pixel of the column
						// visible.
						g.fillRect(clipX + j * 8, 54, markerWidth, 100);
					}
				}
			}
		}
		g.drawImage(okButton, 2, 205, 0x24);
		g.drawImage(backButton, 173, 205, 0x28);
	}

}
