/*
 * Shows a pop-up list of button rows for whichever screen was current when open was called, and
 * reports the chosen row back to that screen. open stores the list and resets the focus. paint
 * lays the rows out from the bottom bar upward and records each row's touch rectangle. onCommand
 * moves the focus with wrap-around or confirms it, and findRegion maps a touch to a row. The focus
 * index sits in the shared MenuState entry and counts from the first drawn row, so it is one less
 * than the list index.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import mtime.game.GameScreen;
import mtime.game.GameView;

/**
 * Vertical selection list (overlay). Starts at item index 1 (item 0 is not drawn).
 */
public final class ListMenuScene extends GameScreen {
    /**
     * paint and onCommand do nothing while this is false.
     */
    private boolean active = false;
    private Vector items = null;
    /** 行布局矩形 row layout rectangles */
    private short[][] hitBoxes = null;

    /**
     * The size is seven font heights square; paint places rows by screen and button sizes, not by
     * these.
     */
    public ListMenuScene(GameView view, Graphics gr, byte idx) {
        this.game = view;
        this.graphics = gr;
        this.width = view.font.getHeight() * 7;
        this.height = view.font.getHeight() * 7;
        this.item = view.pageEntries[idx];
    }

    /**
     * Saves the caller's screen index in item.subtype so that FIRE can call back to it. hitBoxes
     * get one row per list entry, all -1, so findRegion ignores each row until paint has placed
     * it.
     */
    public final void open(Vector vector) {
        this.graphics = GameView.sharedGraphics;
        this.item.subtype = this.game.currentIndex;
        this.items = null;
        this.items = vector;
        this.item.selected = (short) 0;
        setActive(true);
        if (this.hitBoxes != null) {
            this.hitBoxes = null;
        }
        this.hitBoxes = new short[vector.size()][4];
        for (int i = 0; i < vector.size(); i++) {
            for (int j = 0; j < 4; j++) {
                this.hitBoxes[i][j] = (short) -1;
            }
        }
        System.gc();
    }

    /**
     * Closing drops hitBoxes, so open must rebuild them before the list is used again.
     */
    public final void setActive(boolean on) {
        this.active = on;
        if (!on) {
            this.hitBoxes = null;
        }
        System.gc();
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void paint() {
        int top;
        if (!this.active) {
            return;
        }
        // bottom is the top of the first drawn row, so the stack of size - 1 rows ends right on
        // the bottom bar. With screenHeight 208, lineHeight 20, four entries and 30-pixel buttons,
        // bottom = 208 - 20 - 90 = 98, and the rows start at 98, 128 and 158.
        int bottom = (this.game.screenHeight - this.game.lineHeight) - ((this.items.size() - 1) * this.game.buttonSizes[1]);
        for (int i = 1; i < this.items.size(); i++) {
            // Frame cell 1 draws the focused row and 0 draws the others; selected counts from the
            // first drawn row, hence i - 1.
            if (i - 1 == this.item.selected) {
                top = 1;
            } else {
                top = 0;
            }
            int y = bottom + ((i - 1) * this.game.buttonSizes[1]);
            this.game.drawFrameCellFlipped(this.graphics, this.game.buttonAltImage, (byte) top, (byte) 0, this.game.buttonIndex, 0, y, this.game.buttonSizes[0], this.game.buttonSizes[1]);
            this.hitBoxes[i][0] = (short) 0;
            this.hitBoxes[i][1] = (short) y;
            this.hitBoxes[i][2] = (short) this.game.buttonSizes[0];
            this.hitBoxes[i][3] = (short) this.game.buttonSizes[1];
            // A row gets an icon only when its label matches an action label, and the icon is
            // centred inside the button.
            int idx = GameView.findActionLabel((String) this.items.elementAt(i));
            if (idx != -1) {
                int left = (this.game.buttonSizes[0] - this.game.spriteSizes[0]) >> 1;
                top = y + ((this.game.buttonSizes[1] - this.game.spriteSizes[1]) >> 1);
                this.game.drawFrameCellFlipped(this.graphics, this.game.spriteSheet, (byte) idx, (byte) 0, this.game.spriteIndex, left, top, this.game.spriteSizes[0], this.game.spriteSizes[1]);
            }
        }
    }

    public final void onCommand(int key, String label, int action) {
        if (!this.active) {
            return;
        }
        if (action == Canvas.UP || action == Canvas.LEFT) {// 上移选择
            // Focus wraps from the first drawn row to the last one, index size - 2, and back
            // again.
            if (this.item.selected <= 0) {
                this.item.selected = (short) (this.items.size() - 2);
                return;
            } else {
                this.item.selected = (short) (this.item.selected - 1);
                return;
            }
        } else if (action == Canvas.DOWN || action == Canvas.RIGHT) {// 下移选择
            if (this.item.selected >= this.items.size() - 2) {
                this.item.selected = (short) 0;
                return;
            } else {
                this.item.selected = (short) (this.item.selected + 1);
                return;
            }
        } else if (action == Canvas.FIRE) {// 确认选择
            // The list closes before the callback, and the caller gets selected + 1, which is the
            // list index of the chosen entry. Any other key closes the list without a choice.
            setActive(false);
            this.game.screens[this.item.subtype].onMenuChoice(this.item.selected + 1);
            return;
        } else {
            setActive(false);
            return;
        }

    }

    /**
     * Returns -1005 and moves the focus to the touched row, or returns -1000 on a miss. It reads
     * hitBoxes, which exist only while the list is open.
     */
    public final int findRegion(int x, int y) {
        int result = -1000;
        for (int i = 1; i < this.items.size(); i++) {
            if (x >= this.hitBoxes[i][0] && x <= this.hitBoxes[i][0] + this.hitBoxes[i][2] && y >= this.hitBoxes[i][1] && y <= this.hitBoxes[i][1] + this.hitBoxes[i][3] && this.hitBoxes[i][0] >= 0 && this.hitBoxes[i][1] >= 0) {
                this.item.selected = (short) (i - 1);
                result = -1005;
                break;
            }
        }
        return result;
    }
}
