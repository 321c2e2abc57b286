/*
 * Two-row options menu. The first row toggles sound and the second cycles difficulty between 0 and
 * 1, and both changes are written through Settings.apply. The second row and its navigation are
 * hidden when hideDifficulty is set, so selected then stays 0. Key codes arrive in the shared
 * lastKey field, which every update reads and resets to 100.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class OptionsScreen extends ScreenBase
{
    public String soundOnLabel;
    public String soundOffLabel;
    public String[] difficultyLabels;
    public byte selected;
    public int firstRowY;
    public int rowHeight;

    public OptionsScreen()
    {
        soundOnLabel = "\u58f0\u97f3\uff08\u5f00\uff09";
        soundOffLabel = "\u58f0\u97f3\uff08\u5173\uff09";
        difficultyLabels = new String[] {
            "\u96be\u5ea6\uff08\u4f4e\uff09", "\u96be\u5ea6\uff08\u9ad8\uff09"
        };
        selected = 0;
        // font must already be loaded when this constructor runs. Rows are one font height plus 2
        // apart, and the first row sits one row above y 104, so the two rows straddle the screen
        // middle.
        rowHeight = font.getHeight() + 2;
        firstRowY = 104 - rowHeight;
    }

    public final void update()
    {
        handleKey();
    }

    private void handleKey()
    {
        int key = lastKey;
        lastKey = 100;
        keyConsumed = false;
        switch(key)
        {
        default:
            break;

        case -7:
            ScreenManager.hideScreen((byte)2);
            ScreenManager.showScreen((byte)1);
            break;

        case -6:
        case Canvas.KEY_NUM5:
            if(selected == 0)
            {
                Settings.soundOn = !Settings.soundOn;
                Settings.apply();
            }
            else
            if(selected == 1)
            {
                Settings.difficulty++;
                if(Settings.difficulty > 1)
                    Settings.difficulty = 0;
                Settings.apply();
            }
            break;

        // With only two rows, up and down both just flip selected between 0 and 1.
        case Canvas.KEY_NUM2:
        case Canvas.KEY_NUM8:
        case Canvas.UP:
        case Canvas.DOWN:
            if(!hideDifficulty)
            {
                selected++;
                if(selected > 1)
                    selected = 0;
            }
            break;
        }
    }

    public final void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xffffff);
        g.setFont(font);
        if(Settings.soundOn)
            g.drawString(soundOnLabel, 88, firstRowY, 0x11);
        else
            g.drawString(soundOffLabel, 88, firstRowY, 0x11);
        if(!hideDifficulty)
        {
            // difficultyLabels is indexed by Settings.difficulty, which handleKey wraps back to 0
            // once it passes 1.
            g.drawString(difficultyLabels[Settings.difficulty], 88, firstRowY + rowHeight, 0x11);
        }
        // The arrow's y is the row top plus (rowHeight - 4) / 2; with rowHeight 16 and selected 1
        // that is 88 + 16 + 6 = 110.
        int menuItem = firstRowY + rowHeight * selected + (rowHeight - 4 >> 1);
        drawArrow(g, menuItem);
        g.setClip(0, 0, 176, 208);
        g.drawImage(okButton, 2, 205, 36);
        g.drawImage(backButton, 173, 205, 40);
    }
}
