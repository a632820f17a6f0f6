package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mtime.game.GameConfig;
import mtime.game.GameScreen;
import mtime.game.GameView;

/**
 * Help pages: one page per GameConfig.helpTexts entry, its title before the first '\r'. Left and
 * right turn the page with wrap-around, up and down scroll, the right soft key returns to the
 * opener. It draws with the images its opener already loaded.
 */
public final class TextPageScreen extends GameScreen {
    private int tick = 0;
    private int builtPage = -1;
    private String title = null;
    private short[] backRect = null;
    /**
     * Touch areas of the up, down, left and right arrows; -1 while an arrow is not drawn.
     */
    private short[][] arrowRects = null;

    public TextPageScreen(GameView view, Graphics graphics, byte pageIndex) {
        this.game = view;
        this.graphics = graphics;
        this.width = view.screenWidth;
        this.height = view.screenHeight;
        // item keeps the paging state: selected is the page, subtype the opener's index, kind this
        // screen's own, options the lines, target their count, posY the first line shown and posX
        // the lines that fit.
        this.item = view.pageEntries[pageIndex];
    }

    /**
     * Keeps the opener in item.subtype and makes this screen current, at the first page.
     */
    public final void enter() {
        this.graphics = GameView.sharedGraphics;
        // Stored before currentIndex changes, so subtype holds the opener and not this screen.
        this.item.subtype = this.game.currentIndex;
        this.game.currentIndex = this.item.kind;
        this.item.selected = 0;
        // -1 forces a rewrap on the first paint even when the page is the one shown last time.
        this.builtPage = -1;
        this.backRect = new short[4];
        this.arrowRects = new short[4][4];
        // Every area starts at -1, so no tap hits an arrow or the soft key before paint sets it.
        GameView.fillNegativeOne(this.backRect);
        for (int i = 0; i < 4; i++) {
            GameView.fillNegativeOne(this.arrowRects[i]);
        }
    }

    public final void paint() {
        // The page is wrapped again on a page change; scrolling restarts at the top.
        if (this.builtPage != this.item.selected) {
            String text = GameConfig.helpTexts[this.item.selected];
            int cut = text.indexOf('\r');
            // Each help text must hold a '\r': with none, indexOf gives -1 and substring throws.
            this.title = text.substring(0, cut);
            TextUtil wrapper = new TextUtil();
            // The width leaves one font height on each side, the same margin the lines are drawn
            // at below.
            this.item.options = wrapper.wrapText(text.substring(cut + 1), this.game.font, this.game.screenWidth - (this.game.font.getHeight() << 1), true);
            this.item.target = (short) this.item.options.size();
            this.item.posY = 0;
            // Lines per view are the height less a lineHeight band at top and bottom, in font
            // heights: 320 high, lineHeight 30 and font 20 give 13.
            this.item.posX = (short) ((this.game.screenHeight - (this.game.lineHeight << 1)) / this.game.font.getHeight());
            this.builtPage = this.item.selected;
        }
        GameView.fillRectColor(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
        this.game.drawBottomBar(this.graphics);
        // Anchor 20 is TOP | LEFT, so x and y are the top-left corner.
        this.graphics.drawImage(this.game.numberImage, 0, 0, 20);
        // >> binds after -, so this is (screenWidth - title width) / 2.
        int titleX = this.game.screenWidth - this.game.font.stringWidth(this.title) >> 1;
        int titleY = this.game.lineHeight - this.game.font.getHeight() >> 1;
        GameView.drawOutlinedText(this.graphics, titleX, titleY, this.game.font, 16777215, 16711680, this.title);
        int lineStep = this.game.font.getHeight();
        for (int line = this.item.posY; line < this.item.target && line < this.item.posY + this.item.posX; line++) {
            GameView.drawOutlinedText(this.graphics, lineStep, this.game.lineHeight + (line - this.item.posY) * lineStep, this.game.font, 16777215, 16711680, (String) this.item.options.elementAt(line));
        }
        this.game.drawSoftKeyLabels(this.graphics, null, "返回", null, this.backRect);
        // The arrows bob with tick as on the other screens; tick 2 is drawn like 1.
        Image arrow = this.game.arrowImage;
        // tick cycles 0..4, so the offsets are 0, 1/3, 1/3, 1 and 4/3 of the arrow width.
        int phase = this.tick == 2 ? 1 : this.tick;
        int bob = phase * arrow.getWidth() / 3;
        int x = this.game.screenWidth - arrow.getHeight() >> 1;
        int y = this.game.screenHeight - arrow.getHeight() >> 1;
        // Transforms 5 and 6 turn the image by 90 and 270 degrees, so the up and down arrows are
        // as wide as the image is high; 2 mirrors it.
        drawArrow(0, this.item.posY > 0, 5, x, arrow.getWidth() - bob, x, 0, arrow.getHeight(), arrow.getWidth() << 1);
        drawArrow(1, this.item.posY + this.item.posX < this.item.target, 6, x, arrow.getHeight() + this.item.posX * lineStep + bob, x, this.game.screenHeight - (arrow.getWidth() << 1), arrow.getHeight(), arrow.getWidth() << 1);
        drawArrow(2, true, 0, arrow.getWidth() - bob, y, 0, y, arrow.getWidth() << 1, arrow.getHeight());
        drawArrow(3, true, 2, this.game.screenWidth - (arrow.getWidth() << 1) + bob, y, this.game.screenWidth - (arrow.getWidth() << 1), y, arrow.getWidth() << 1, arrow.getHeight());
    }

    /**
     * Draws arrow index turned by transform at (x, y) and sets its touch area, or clears the area
     * when the arrow is not shown.
     */
    private void drawArrow(int index, boolean shown, int transform, int x, int y, int areaX, int areaY, int areaW, int areaH) {
        short[] area = this.arrowRects[index];
        if (!shown) {
            GameView.fillNegativeOne(area);
            return;
        }
        Image arrow = this.game.arrowImage;
        this.graphics.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), transform, x, y, 20);
        area[0] = (short) areaX;
        area[1] = (short) areaY;
        area[2] = (short) areaW;
        area[3] = (short) areaH;
    }

    public final void update() {
        if (this.tick > 3) {
            this.tick = 0;
        } else {
            this.tick++;
        }
    }

    public final void onCommand(int keyCode, String name, int action) {
        // Game actions 1, 6, 2 and 5 are Canvas UP, DOWN, LEFT and RIGHT.
        if (action == 1) {
            if (this.item.posY > 0) {
                this.item.posY--;
            }
        } else if (action == 6) {
            if (this.item.posY + this.item.posX < this.item.target) {
                this.item.posY++;
            }
        } else if (action == 2) {
            // A new selected page makes the next paint rewrap and start again at the top line.
            this.item.selected = (short) (this.item.selected <= 0 ? GameConfig.helpTexts.length - 1 : this.item.selected - 1);
        } else if (action == 5) {
            this.item.selected = (short) (this.item.selected >= GameConfig.helpTexts.length - 1 ? 0 : this.item.selected + 1);
        } else if (keyCode == this.game.rightKeyCode) {
            this.game.currentIndex = this.item.subtype;
        }
    }

    /**
     * The soft key, then the arrows as -1001 to -1004 (up, down, left, right); -1000 otherwise.
     */
    public final int findRegion(int x, int y) {
        // The soft key is tested first, so it wins where it overlaps an arrow.
        if (hit(this.backRect, x, y)) {
            return this.game.rightKeyCode;
        }
        for (int i = 0; i < 4; i++) {
            if (hit(this.arrowRects[i], x, y)) {
                return -1001 - i;
            }
        }
        return -1000;
    }

    private static boolean hit(short[] area, int x, int y) {
        // Both edges are inclusive, so an area w wide covers w + 1 pixels; a negative corner marks
        // it unset.
        return area[0] >= 0 && area[1] >= 0 && x >= area[0] && x <= area[0] + area[2] && y >= area[1] && y <= area[1] + area[3];
    }
}
