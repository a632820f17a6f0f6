/*
 * Shows a modal text box over the current screen. open stores the message and the opener's screen
 * index. paint wraps the text on its first draw, then draws a window of lines with scroll arrows,
 * plus either two soft-key labels (mode 0) or a prompt (mode 1). onCommand scrolls the window or
 * closes the box; in mode 0 it reports the chosen soft key to the opener through onDialogAnswer.
 * findRegion maps a touch to a key code, or to -1001/-1002 for the arrows, using rectangles that
 * paint records. The item entry holds the shared scroll state: target is the line count, posY the
 * first shown line, timer a copy of posY, and posX the number of lines that fit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import mtime.game.GameScreen;
import mtime.game.GameView;

public final class DialogScreen extends GameScreen {

    /**
     * Arrow bounce counter that update advances through 0, 1, 2, 3, 4 and back to 0.
     */
    private int frame = 0x0000;
    private boolean visible = false;
    private String message = null;
    /**
     * 0 gives a two-choice box with scrolling and soft keys; 1 closes on any key or touch without
     * calling back.
     */
    private int mode = 0x0000;
    /**
     * Wrapped lines of message; null means the next paint must wrap again.
     */
    private Vector textLines = null;
    private int textWidth = 0x0000;
    /**
     * Touch rectangles stored as x, y, width, height; -1 in every slot marks a rectangle not yet
     * drawn, which findRegion never matches.
     */
    private short[] leftKeyArea = null;
    private short[] rightKeyArea = null;
    private short[] upArrowArea = null;
    private short[] downArrowArea = null;

    /**
     * Binds to page entry b and gives it one left label in options and one right label in lines;
     * paint passes these to drawSoftKeyLabels in mode 0. posX -1 marks the visible line count as
     * not yet known.
     */
    public DialogScreen(GameView gv, Graphics g, byte b) {
        this.game = gv;
        this.graphics = g;
        this.width = gv.screenWidth;
        this.height = gv.screenHeight;
        this.item = gv.pageEntries[b];
        if (this.item.options != null) {
            this.item.options = null;
        }
        this.item.options = new Vector();
        this.item.options.addElement("是");
        if (this.item.lines != null) {
            this.item.lines = null;
        }
        this.item.lines = new Vector();
        this.item.lines.addElement("否");
        this.item.posX = (short) -1;
    }

    /**
     * Records the opener in item.subtype for the callback. Clearing textLines makes the next paint
     * rewrap the message.
     */
    public final void open(String message, int mode) {
        this.graphics = GameView.sharedGraphics;
        this.item.subtype = this.game.currentIndex;
        this.message = message;
        this.mode = mode;
        this.textLines = null;
        // Starts the new message scrolled to the top; paint sets these again when it rewraps.
        this.item.posY = (short) 0;
        this.item.timer = (short) 0;
        this.item.posX = (short) -1;
        // The four arrays are null before the first open and after setActive(false), so they are
        // rebuilt here with every slot at -1.
        if (this.leftKeyArea == null) {
            this.leftKeyArea = new short[4];
            this.rightKeyArea = new short[4];
            this.upArrowArea = new short[4];
            this.downArrowArea = new short[4];
            for (int i2 = 0; i2 < 4; i2++) {
                this.leftKeyArea[i2] = (short) -1;
                this.rightKeyArea[i2] = (short) -1;
                this.upArrowArea[i2] = (short) -1;
                this.downArrowArea[i2] = (short) -1;
            }
        }
        setActive(true);
        System.gc();
    }

    /**
     * Hiding drops the wrapped text and touch areas. open must run again before findRegion in mode 0.
     */
    public final void setActive(boolean active) {
        this.visible = active;
        if (!active) {
            this.textLines = null;
            this.leftKeyArea = null;
            this.rightKeyArea = null;
            this.upArrowArea = null;
            this.downArrowArea = null;
        }
        System.gc();
    }

    public final boolean isActive() {
        return this.visible;
    }

    public final void paint() {
        if (this.visible) {
            // The font height doubles as the left text margin, which is why twice it is taken off
            // the wrap width below.
            int height = this.game.font.getHeight();
            if (this.textLines == null) {
                TextUtil textUtil = new TextUtil();
                // Example: screenWidth 240, font height 16 and screenCount 4 give 240 - 32 - 4 - 1
                // = 203 pixels.
                this.textWidth = this.game.screenWidth - (height << 1) - this.game.screenCount - 1;
                this.textLines = textUtil.wrapText(this.message, this.game.font, this.textWidth, true);
                this.item.target = (short) this.textLines.size();
                this.item.posY = 0;
                this.item.timer = 0;
                // Lines that fit between the top and bottom bars: screenHeight 320, lineHeight 20
                // and font height 16 give (320 - 40) / 16 = 17.
                int i = this.game.screenHeight - (this.game.lineHeight << 1);
                this.item.posX = (short) (i / this.game.font.getHeight());
            }
            GameView.fillRectColor(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
            this.game.drawBottomBar(this.graphics);
            this.graphics.drawImage(this.game.numberImage, 0, 0, 20);
            short total = this.item.target;
            short first = this.item.posY;
            short visibleCount = this.item.posX;
            int top = this.game.lineHeight;
            int lineHeight = this.game.font.getHeight();
            for (int i3 = first; i3 < total; i3++) {
                GameView.drawOutlinedText(this.graphics, height, top + (i3 - first) * lineHeight, this.game.font, 16777215, 16711680, (String) this.textLines.elementAt(i3));
                if (i3 >= (first + visibleCount) - 1) {
                    break;
                }
            }
            if (this.mode == 0) {
                this.game.drawSoftKeyLabels(this.graphics, (String) this.item.options.elementAt(0), (String) this.item.lines.elementAt(0), this.leftKeyArea, this.rightKeyArea);
            } else {
                this.game.drawPrompt(this.graphics, null, null);
            }
            // Frame 2 is drawn like frame 1, so over one cycle the arrow offsets run 0, 1, 1, 3,
            // 4.
            int i = this.frame;
            if (this.frame == 2) {
                i = 1;
            }
            // scroll arrows above and below the text when more lines exist
            if (first > 0) {
                // Transform 5 is Sprite.TRANS_ROT90 (6 below is TRANS_ROT270), which swaps the
                // image's width and height on screen, so the image height centres it horizontally;
                // anchor 20 is TOP | LEFT.
                int x = (this.game.screenWidth - this.game.arrowImage.getHeight()) >> 1;
                // The arrow rises by a third of the image width per step: width 12 gives y 12, 8,
                // 8, 0, -4 over the cycle.
                int y = this.game.arrowImage.getWidth() - i * this.game.arrowImage.getWidth() / 3;
                this.graphics.drawRegion(this.game.arrowImage, 0, 0, this.game.arrowImage.getWidth(), this.game.arrowImage.getHeight(), 5, x, y, 20);
                // Recorded once per open; the box is twice the rotated arrow height tall so it
                // covers the whole bounce.
                if (this.upArrowArea[0] == -1) {
                    this.upArrowArea[0] = (short) x;
                    this.upArrowArea[1] = 0;
                    this.upArrowArea[2] = (short) this.game.arrowImage.getHeight();
                    this.upArrowArea[3] = (short) (this.game.arrowImage.getWidth() << 1);
                }
            }
            if (first + visibleCount < total) {
                int x = (this.game.screenWidth - this.game.arrowImage.getHeight()) >> 1;
                int y = this.game.arrowImage.getHeight() + this.item.posX * this.game.font.getHeight() + i * this.game.arrowImage.getWidth() / 3;
                this.graphics.drawRegion(this.game.arrowImage, 0, 0, this.game.arrowImage.getWidth(), this.game.arrowImage.getHeight(), 6, x, y, 20);
                if (this.downArrowArea[0] == -1) {
                    this.downArrowArea[0] = (short) x;
                    // The down box is measured up from the screen bottom, not from where the arrow
                    // is drawn.
                    this.downArrowArea[1] = (short) (this.game.screenHeight - (this.game.arrowImage.getWidth() << 1));
                    this.downArrowArea[2] = (short) this.game.arrowImage.getHeight();
                    this.downArrowArea[3] = (short) (this.game.arrowImage.getWidth() << 1);
                }
            }
            System.gc();
        }
    }

    public final void update() {
        if (this.frame > 3) {
            this.frame = 0;
        } else {
            this.frame++;
        }
    }

    /**
     * UP scrolls up, stopping at 0. DOWN scrolls down until the last line shows; e.g. 20
     * lines with 16 visible stops at posY 4. timer follows posY. Either soft key closes the box
     * and calls onDialogAnswer(0 for left, 1 for right) on the opener.
     */
    public final void onCommand(int keyCode, String keyName, int action) {
        if (this.visible) {
            int choice = 0;
            // In mode 1 every key, arrows included, closes the box and no answer is sent.
            if (this.mode == 1) {
                setActive(false);
            } else if (action == Canvas.UP || action == Canvas.DOWN) {
                if (action == Canvas.UP) {
                    if (this.item.posY <= 0) {
                        this.item.timer = (short) 0;
                        this.item.posY = (short) 0;
                    } else {
                        short s = this.item.posY;
                        this.item.posY = (short) (s - 1);
                        this.item.timer = (short) (s - 1);
                    }
                } else if (this.item.target > this.item.posX && this.item.posX + this.item.posY < this.item.target) {
                    short s = this.item.posY;
                    this.item.posY = (short) (s + 1);
                    this.item.timer = (short) (s + 1);
                }
            } else if (keyCode == this.game.leftKeyCode || keyCode == this.game.rightKeyCode) {
                // The box is hidden before the callback, so a callback that opens a new dialog is
                // not undone afterwards.
                setActive(false);
                if (keyCode == this.game.leftKeyCode) {
                    choice = 0;
                } else {
                    choice = 1;
                }
                this.game.screens[this.item.subtype].onDialogAnswer(choice);
            }
        }
    }

    /**
     * Returns -1000 when nothing is hit, and in mode 1 every point maps to the left key code. In
     * mode 0 the areas are tested left, right, up, down, and a later hit overrides an earlier one.
     * Edges are inclusive, so [10, 300, 40, 20] matches x 10 to 50 and y 300 to 320.
     */
    public final int findRegion(int x, int y) {
        short s = (short) -1000;
        if (this.mode == 1) {
            s = (short) this.game.leftKeyCode;
        } else {
            if (x >= this.leftKeyArea[0] && x <= this.leftKeyArea[0] + this.leftKeyArea[2] && y >= this.leftKeyArea[1] && y <= this.leftKeyArea[1] + this.leftKeyArea[3]) {
                // Accepts only a rectangle with a non-negative origin, which excludes one still
                // holding -1.
                if (this.leftKeyArea[0] >= 0 && this.leftKeyArea[1] >= 0) {
                    s = (short) this.game.leftKeyCode;
                }
            }
            if (x >= this.rightKeyArea[0] && x <= this.rightKeyArea[0] + this.rightKeyArea[2] && y >= this.rightKeyArea[1] && y <= this.rightKeyArea[1] + this.rightKeyArea[3]) {
                if (this.rightKeyArea[0] >= 0 && this.rightKeyArea[1] >= 0) {
                    s = (short) this.game.rightKeyCode;
                }
            }
            if (x >= this.upArrowArea[0] && x <= this.upArrowArea[0] + this.upArrowArea[2] && y >= this.upArrowArea[1] && y <= this.upArrowArea[1] + this.upArrowArea[3]) {
                if (this.upArrowArea[0] >= 0 && this.upArrowArea[1] >= 0) {
                    s = (short) -1001;
                }
            }
            if (x >= this.downArrowArea[0] && x <= this.downArrowArea[0] + this.downArrowArea[2] && y >= this.downArrowArea[1] && y <= this.downArrowArea[1] + this.downArrowArea[3]) {
                if (this.downArrowArea[0] >= 0 && this.downArrowArea[1] >= 0) {
                    s = (short) -1002;
                }
            }
        }
        return s;
    }
}
