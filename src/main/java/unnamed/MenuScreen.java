/*
 * Runs the main menu: update takes the key that ScreenManager.keyPressed stored in lastKey and
 * moves a wrapping cursor over the shown rows. On select it either exits or hides the menu and
 * opens the screen mapped to the row. paint stacks the shown rows around the vertical middle and
 * puts the arrow beside the selected one. firstRow decides whether row 0 counts, so the cursor,
 * the wrap and the layout all skip the continue row together.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import pritaza.GameMIDlet;

/**
 * Screen 1, the main menu, laid out as OptionsScreen. The continue row shows only while a level is
 * in progress, which hideDifficulty tells.
 */
public final class MenuScreen extends ScreenBase
{
    /**
     * Six rows: index 0 is continue, indexes 1 to 4 map to screens in choose, and the last row
     * exits.
     */
    public String[] labels;
    /**
     * Stays within firstRow() to labels.length - 1. It starts at 1 because no level is in progress
     * yet, and ScreenManager.showScreen(1) sets it again on each return.
     */
    public byte selected;
    public int rowHeight;

    public MenuScreen()
    {
        labels = new String[] {
            "\u7ee7\u7eed\u6e38\u620f", "\u5f00\u59cb\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e",
            TextResources.help, TextResources.about, "\u9000\u51fa"
        };
        selected = 1;
        rowHeight = font.getHeight() + 2;
    }

    /**
     * 0 while hideDifficulty is true (continue shown), otherwise 1.
     */
    private byte firstRow()
    {
        return (byte)(hideDifficulty ? 0 : 1);
    }

    public final void update()
    {
        int key = lastKey;
        // Writing 100 back makes a key act for one tick only; GameDriver.tap waits for this value
        // as the sign that the key was taken.
        lastKey = 100;
        keyConsumed = false;
        switch(key)
        {
        default:
            break;

        case Canvas.KEY_NUM2:
        case Canvas.UP:
            selected--;
            // With firstRow 1, UP from row 1 gives 0, which is below 1, so the cursor wraps to row
            // 5.
            if(selected < firstRow())
                selected = (byte)(labels.length - 1);
            break;

        case Canvas.KEY_NUM8:
        case Canvas.DOWN:
            selected++;
            // DOWN from row 5 gives 6, which equals labels.length, so the cursor wraps to
            // firstRow().
            if(selected >= labels.length)
                selected = firstRow();
            break;

        // The left soft key code, which keyPressed keeps as it is, chooses like FIRE.
        case -6:
        case Canvas.KEY_NUM5:
        case Canvas.FIRE:
            choose();
            break;
        }
    }

    private void choose()
    {
        // Rows 0..4 open screens 6, 7, 2, 3 and 4; row 5 quits.
        final byte[] screens = { 6, 7, 2, 3, 4 };
        // The exit row is tested first because screens has entries only for rows 0 to 4.
        if(selected == labels.length - 1)
        {
            GameMIDlet.exit();
            return;
        }
        ScreenManager.hideScreen((byte)1);
        ScreenManager.showScreen(screens[selected]);
    }

    public final void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xffffff);
        g.setFont(font);
        // The visible rows are centred on 104.
        int firstRowY = 104 - (labels.length - firstRow()) * rowHeight / 2;
        for(int i = firstRow(); i < labels.length; i++)
            g.drawString(labels[i], 88, firstRowY + rowHeight * (i - firstRow()), 0x11);
        // The shift binds looser than the minus, so the arrow sits (rowHeight - 4) / 2 below the
        // top of the selected row.
        drawArrow(g, firstRowY + rowHeight * (selected - firstRow()) + (rowHeight - 4 >> 1));
        g.setClip(0, 0, 176, 208);
        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which put the buttons in the lower
        // corners.
        g.drawImage(okButton, 2, 205, 36);
        g.drawImage(backButton, 173, 205, 40);
    }
}
