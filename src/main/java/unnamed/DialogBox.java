/*
 * Shows a chapter's dialogue in a box along the bottom of a 176x208 screen, with a speaker
 * portrait above it and a blinking arrow while more text remains. The constructor sizes rows and
 * the box from the font, initChapter resets position, and wrapCurrentLine fills wrappedLines for
 * the current line and sets linesPerPage. handleKey then pages through those rows and moves to the
 * next line, and draw renders the page that scrollOffset selects. linesPerPage stays 0 until
 * wrapCurrentLine runs, so it must be called before draw or handleKey, or paging down adds nothing
 * and never advances.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class DialogBox extends ScreenBase {
    /**
     * Selects the row in dialogueText, portraitFrames and leftSpeakerFlags, so it must be 0 to 7.
     */
    public byte chapter;       // current chapter index
    public byte lineIndex;     // current line index within chapter
    /**
     * Index of the first wrapped row on screen; it starts at 0 and moves only in steps of
     * linesPerPage, so it always begins a page.
     */
    public byte scrollOffset;  // vertical scroll position
    /**
     * Rows of the current line only, refilled by wrapCurrentLine.
     */
    public Vector wrappedLines;
    
    private byte lineHeight;
    /**
     * Rows that fit on one page; with boxHeight built in the constructor this works out to 2.
     */
    private byte linesPerPage;
    private byte boxHeight;
    /**
     * Cycles 0 to 9, one step per draw; the arrow shows on ticks 5 to 9, so it blinks with a
     * ten-frame period.
     */
    private byte frameTick; // animation tick / frame index

    // Character frame index in sprite sheet for face on dialog box
    public static final byte[][] portraitFrames = {
        {3,0,3,0,3,0,3,0,3},
        {0,0,0,0,1,0,1,0,1},
        {0,1,0,1,0,1,0},
        {1,0,1,0},
        {0,0,2,0,2,0,2},
        {2,0},
        {0,1,0,1},
        {0,0,0,3,0}
    };

    // If true: portrait drawn on the left, if false: on the right
    public static final boolean[][] leftSpeakerFlags = {
        {false,true,false,true,false,true,false,true,false},
        {true,true,true,true,false,true,false,true,false},
        {true,false,true,false,true,false,true},
        {false,true,false,true},
        {true,true,false,true,false,true,false},
        {false,true},
        {true,false,true,false},
        {true,true,true,false,true}
    };

    // Dialogue text
    public static final String[][] dialogueText = {
        {  ////////// Chapter 0 (9 lines)
            "道森：总部呼叫雷克斯，总部呼叫雷克斯。",                              // 0
            "雷克斯：收到。",                                                     // 1
            "道森：雷克斯，你到达目的地了么？",                                      // 2
            "雷克斯：当然，我已经看见小岛了。",                                      // 3
            "道森：很好，根据我们掌握的情报，通缉令上的危险人物，犯罪组织的重要人物里诺就在岛上，你这次的任务就是……", // 4
            "雷克斯：好了好了，你已经说过很多遍了，我一定会尽快将他逮捕的，然后回去继续我的休假。", // 5
            "道森：你还是老样子，好吧，祝你好运。",                                  // 6
            "雷克斯：目前看上去不是那么幸运，有些讨厌的家伙出现了，道森，不和你聊了，我要先打发他们……", // 7
            "道森：雷克斯……"                                                    // 8
        },
        {  ////////// Chapter 1 (9 lines)
            "雷克斯：终于都干掉了。",                    // 0
            "雷克斯：？？？",                        // 1
            "雷克斯：？？？？？？",                  // 2
            "雷克斯：船怎么摇的这么厉害，真倒霉，看来撞到什么了，我的救生衣在哪呢？", // 3
            "布丽：布丽呼叫雷克斯，布丽呼叫雷克斯。",         // 4
            "雷克斯：嗨，布丽。你怎么突然出现了。",            // 5
            "布丽：道森不放心你，派我来协助。",                // 6
            "雷克斯：哦，谢谢，我的确遇到点麻烦。不过问题不大，没有你的支援我想我也能解决。", // 7
            "布丽：别逞能了，闭上嘴老实呆着，我很快就到达你所在位置。" // 8
        },
        {  ////////// Chapter 2 (7 lines)
            "雷克斯：啊哈，雨停了，今天天气不错。",               // 0
            "布丽：别没话找话，你还是先做好自己的事情吧。",        // 1
            "雷克斯：嗯，其实这次纯属意外。",                    // 2
            "布丽：是么？你发生意外的次数好像多了些。",            // 3
            "雷克斯：我们还是聊点别的吧，你今天看起来很漂亮。",     // 4
            "布丽：别盯着我了，看看周围吧。想不到他们有武装直升机，而且数量还不少。", // 5
            "雷克斯：啊哈，这次就看我的了，来吧。"               // 6
        },
        {  ////////// Chapter 3 (4 lines)
            "布丽：到了，下去吧。",                   // 0
            "雷克斯：嗨，过会会来接我么？",             // 1
            "布丽：我需要考虑一下。",                  // 2
            "雷克斯：哈哈，再见。"                    // 3
        },
        {  ////////// Chapter 4 (7 lines)
            "雷克斯：布丽！！！",                        // 0
            "雷克斯：混蛋。",                          // 1
            "里诺：你难道是一个人来的么。真是了不起。哦，刚才那架直升机里应该还有一个。", // 2
            "雷克斯：你就是里诺吧？",                    // 3
            "里诺：没错！",                            // 4
            "雷克斯：我要干掉你！！",                     // 5
            "里诺：那就来吧，哈哈……"                  // 6
        },
        {  ////////// Chapter 5 (2 lines)
            "里诺：啊……我的人竟然全玩完了……",  // 0
            "雷克斯：虽然我现在很想宰了你为布丽报仇，不过我还是有一句话对你说" // 1
        },
        {  ////////// Chapter 6 (4 lines)
            "雷克斯：布丽！！！你还活着！！！",                   // 0
            "布丽：我考虑了一下，还是回来接你吧。",                 // 1
            "雷克斯：我…你…我好担心…你没事太好了，我激动的不知道该说什么了。", // 2
            "布丽：那就不要说了……"                        // 3
        },
        {  ////////// Chapter 7 (5 lines)
            "     你！被逮捕了！",                              // 0
            "……三小时后……",                                   // 1
            "“道森，布丽的尸体找到了么？”",                          // 2
            "“我们的人在附近海域尽力搜索，目前还没有找到。”",          // 3
            "“我想，把我的休假无限延长……”"                         // 4
        }
    };

    /**
     * Leaves wrappedLines holding the previous line's rows, so wrapCurrentLine has to follow
     * before drawing.
     */
    public final void initChapter() {
        this.lineIndex = 0;
        this.scrollOffset = 0;
    }

    public final void wrapCurrentLine() {
       // Example: a 12 px font gives lineHeight 16 and boxHeight 48, so (48 - 16) / 16 = 2 rows
       // per page.
       this.linesPerPage = (byte)((boxHeight - 16) / lineHeight);
    
        // wrap only appends, so the old rows are cleared first.
        this.wrappedLines.removeAllElements();
        wrap(dialogueText[ this.chapter ][ this.lineIndex ], this.wrappedLines);
    }

    /**
     * Adds the rows of a text to rows: '~' breaks the line, so an empty piece, as between two
     * '~', is an empty row, and each piece wraps as wrap wraps it.
     */
    public static final void wrapText(String text, Vector rows) {
        int start = 0;
        // Runs to text.length() inclusive so the piece after the last '~' is also wrapped.
        // Example: "ab~~c" gives rows "ab", "", "c", and a trailing '~' adds a final empty row.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '~') {
                // wrap adds nothing for an empty piece, so the empty row has to be added here.
                if (i == start) {
                    rows.addElement("");
                }
                wrap(text.substring(start, i), rows);
                start = i + 1;
            }
        }
    }

    /**
     * Adds the rows of one line to rows, as wrapCurrentLine wraps them.
     */
    public static final void wrap(String line, Vector rows) {
        int charCount = line.length();
        int charIndex = 0;

        // An empty line adds no rows.
        while (charIndex < charCount) {
            int lineStart = charIndex;
            int lineWidth = 0;

            // Takes characters until the row reaches 168 px. While it then exceeds 152 px, the last
            // character is handed back to start the next row, so rows drawn at x = 8 stay inside
            // the box.
            while (lineWidth < 168 && charIndex < charCount) {
                lineWidth += font.charWidth(line.charAt(charIndex));
                charIndex++;
            }

            // Example with 12 px glyphs: 14 characters reach 168 px, then two are handed back to
            // leave 12 characters at 144 px.
            while (lineWidth > 152) {
                charIndex--;
                lineWidth -= font.charWidth(line.charAt(charIndex));
            }

            rows.addElement(line.substring(lineStart, charIndex));
        }
    }
    
    /**
     * True only when the last page of the current line is showing and that line is the chapter's
     * last; this is the same state in which handleKey returns true on a down key.
     */
    public final boolean isAtEnd() {
        boolean atEnd = false;
        if (this.scrollOffset + this.linesPerPage >= this.wrappedLines.size()) {
            if (this.lineIndex + 1 == dialogueText[this.chapter].length) {
                atEnd = true;
            }
        }
        return atEnd;
    }
    
    public final void draw(Graphics g) {
        ++this.frameTick;
        if (this.frameTick > 9) {
            this.frameTick = 0;
        }

        // The box sits flush with the bottom of the 208 px screen.
        int topY = 208 - this.boxHeight;

        g.setClip(0, topY, 176, this.boxHeight);  // clip the box area
        g.setColor(0x000000);  // fill with black
        g.fillRect(0, topY, 176, this.boxHeight);

        // portraitFrames and leftSpeakerFlags are indexed like dialogueText, so every chapter row
        // in them needs at least as many entries as that chapter has lines.
        byte portraitFrame = portraitFrames[this.chapter][this.lineIndex];
        boolean isLeft = leftSpeakerFlags[this.chapter][this.lineIndex];
        int portraitX = isLeft ? 5 : 147; // 147 = 176 - 24 - 5 (right side)
        // The 24x24 portrait sits directly above the box.
        int portraitY = topY - 24;
        g.setClip(portraitX, portraitY, 24, 24);
        // Frames lie side by side in dialog, so shifting the image left by 24 times the frame
        // brings that frame under the clip.
        g.drawImage(dialog, portraitX - 24 * portraitFrame, portraitY, 0x14);                // 0x14 = TOP | LEFT

        g.setClip(0, topY, 176, this.boxHeight);
        g.setColor(0xffffff);
        g.setFont(font);
        // Stops at the end of wrappedLines, so a short last page draws fewer rows.
        for (int i = 0; i < this.linesPerPage && i + this.scrollOffset < this.wrappedLines.size(); ++i) {
            int lineY = topY + 10 + i * this.lineHeight;
            g.drawString((String)this.wrappedLines.elementAt(this.scrollOffset + i), 8, lineY, 0x14);
        }
        
        // Draw box borders
        int light  = 0x505868;
        int mid    = 0x687088;
        int dark   = 0xe0f0f8;
        int shadow = 0x505868;
        
        // Character portrait frame
        int speakerBoxY = topY - 24 - 5;
        int portraitX2 = portraitX - 5;
        
        // The four nested rectangles step inward by 1 px each, from x = 1 to x = 4, starting just
        // below topY.
        g.setClip(0, 0, 176, 208);
        g.setColor(light);  g.drawRect(4, speakerBoxY + 5 + 24 + 4, 167, boxHeight - 8 - 1);
        g.setColor(mid);    g.drawRect(3, speakerBoxY + 5 + 24 + 3, 169, boxHeight - 6 - 1);
        g.setColor(dark);   g.drawRect(2, speakerBoxY + 5 + 24 + 2, 171, boxHeight - 4 - 1);
        g.setColor(shadow); g.drawRect(1, speakerBoxY + 5 + 24 + 1, 173, boxHeight - 2 - 1);
        
        // These rectangles wrap the portrait. The clips on the outer three end before their bottom
        // edges, so the frame opens into the box border below it.
        g.setColor(light); g.drawRect(portraitX2 + 4, speakerBoxY + 5, 25, 25);
        g.setColor(mid); g.setClip(portraitX2 + 3, speakerBoxY + 4, 176, 27);     g.drawRect(portraitX2 + 3, speakerBoxY + 4, 27, 27);
        g.setColor(dark); g.setClip(portraitX2 + 2, speakerBoxY + 3, 176, 29); g.drawRect(portraitX2 + 2, speakerBoxY + 3, 29, 29);
        g.setColor(shadow); g.setClip(portraitX2 + 1, speakerBoxY + 2, 176, 29); g.drawRect(portraitX2 + 1, speakerBoxY + 2, 31, 31);
        
        int cornerSize = 8;
        
        // dialogCorner holds four 8 px corner cells in a 16x16 grid. Drawing it at an offset of 0
        // or minus 8 on each axis chooses which cell shows through the 8x8 clip: the left cell
        // here and the right cell on the next draw.
        g.setClip(portraitX2, speakerBoxY, cornerSize, cornerSize);
        g.drawImage(dialogCorner, portraitX2, speakerBoxY, 20);
        g.setClip(portraitX2 + 26, speakerBoxY, cornerSize, cornerSize);
        g.drawImage(dialogCorner, portraitX2 + 26 - cornerSize, speakerBoxY, 20);
        
        // Rounds the box's top corner on the side away from the portrait; speakerBoxY + 28 is one
        // pixel above topY.
        if (isLeft) {
            g.setClip(176 - cornerSize, speakerBoxY + 28, cornerSize, cornerSize);
            g.drawImage(dialogCorner, 176 - cornerSize * 2, speakerBoxY + 28, 0x14);
        } else {
            g.setClip(0, speakerBoxY + 28, cornerSize, cornerSize);
            g.drawImage(dialogCorner, 0, speakerBoxY + 28, 0x14);
        }
        
        // The y offset of minus 16 against a clip at 200 shows the bottom-row cells for the
        // screen's lower corners.
        g.setClip(0, 208 - cornerSize, cornerSize, cornerSize);
        g.drawImage(dialogCorner, 0, 208 - cornerSize * 2, 0x14);
        g.setClip(176 - cornerSize, 208 - cornerSize, cornerSize, cornerSize);
        g.drawImage(dialogCorner, 176 - cornerSize * 2, 208 - cornerSize * 2, 0x14);
        
        if (frameTick > 4) {
            // Blinking continue arrow while more text remains
            if (!isAtEnd()) {
                g.setClip(0, 0, 176, 208);
                // 0x21 is HCENTER | BOTTOM, so the arrow is centred at x = 88 with its base at y =
                // 205.
                g.drawImage(arrows, 88, 205, 0x21);
            }
        }
    }

    // Returns true once the last page of the chapter has been passed
    public final boolean handleKey(int keyCode) {
        boolean finished = false;
        // Key code 100 is ignored and never finishes the chapter.
        if (keyCode == 100) {
            return false;
        } else if (keyCode == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            // On the first page this does nothing; it never steps back to an earlier line.
            if (this.scrollOffset >= this.linesPerPage) {
                this.scrollOffset = (byte)(this.scrollOffset - this.linesPerPage);
            }
        } else if (keyCode == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
            // A down key first pages within the line, then moves to the next line, and returns
            // true only past the chapter's last page.
            if (this.scrollOffset + this.linesPerPage < this.wrappedLines.size()) {
                this.scrollOffset += this.linesPerPage;
            } else if (this.lineIndex + 1 < dialogueText[ this.chapter ].length) {
                ++this.lineIndex;
                this.scrollOffset = 0;
                // Rewrapping resets the rows for the new line; linesPerPage is recomputed with the
                // same value.
                this.wrapCurrentLine();
            } else {
                finished = true;
            }
        } else {
            finished = false;
        }
        return finished;
    }

    public DialogBox() {
       this.wrappedLines = new Vector();
       
       // font must be set before construction because both sizes derive from its height.
       this.lineHeight = (byte)(font.getHeight() + 4);
       // boxHeight is a byte, so it stays positive only while lineHeight is at most 55.
       this.boxHeight = (byte)(lineHeight * 2 + 16);       // Line spacing adj (2 lines in height by default)
       this.frameTick = 0;
    }
}
