/*
 * Two-stage startup splash. It shows a light logo while the shared button, arrow and dialog images
 * load after a 700 ms pause, then a dark logo for one second before switching from screen 0 to
 * screen 1. paint draws whichever stage update last set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends ScreenBase {
	private int stage = 0;

	public final void paint(Graphics g) {
		switch (stage) {
		case 0:
			g.setColor(0xffffff);
			g.fillRect(0, 0, 176, 208);
			g.drawImage(titleLogo, 88, 104, 0x3);
			break;
		case 1:
			g.setColor(0x0d0d0d);
			g.fillRect(0, 0, 176, 208);
			g.drawImage(titleLogoDark, 88, 104, 0x3);
			break;
		}
	}

	public final void update() {
		switch (stage) {
		case 0:
			sleep(700);
			okButton = loadImage("button_ok");
			backButton = loadImage("button_back");
			arrows = loadImage("arrows");
			dialog = loadImage("dialog");
			dialogCorner = loadImage("dialogcorner");
			stage = 1;
			break;

		case 1:
			sleep(1000);
			ScreenManager.hideScreen((byte) 0);
			ScreenManager.showScreen((byte) 1);
			break;
		}
	}
}
