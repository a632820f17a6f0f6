/*
 * Runs the start-up screen. For 20 updates it shows a centred logo, and on its first paint it
 * loads the shared images, the save data and two strings into GameView, resizing the screens to
 * the cover image. After that it asks whether to play music, with yes drawn at the bottom left and
 * no at the bottom right. paint records the two answer rectangles, and findRegion turns a touch on
 * one of them into the left or right key code. onCommand maps the key, starts music on yes and
 * hands over to the next screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import mtime.game.GameScreen;
import mtime.game.GameView;

/**
 * First screen: logo with resource loading, then music permission prompt.
 * 提示开启音乐
 */
public final class MusicPromptScene extends GameScreen {
    /**
     * 0 shows the logo and 1 shows the prompt; only update moves it forward.
     */
    private byte phase = (byte) 0;
    private Image logo = null;
    /**
     * Number of update calls that the logo stays on screen.
     */
    private int logoFrames = 20;
    private int elapsed = 0;
    private short[] yesBounds = null;
    private short[] noBounds = null;

    public MusicPromptScene(GameView view, Graphics gr, byte idx) {
        this.game = view;
        this.graphics = gr;
        this.item = view.pageEntries[idx];
        // Each bound starts at -1, which the non-negative test in findRegion treats as unset until
        // paint fills it.
        if (this.yesBounds == null) {
            this.yesBounds = new short[4];
            this.noBounds = new short[4];
            for (byte slot = (byte) 0; slot < (byte) 4; slot = (byte) (slot + 1)) {
                this.yesBounds[slot] = (short) -1;
                this.noBounds[slot] = (short) -1;
            }
        }
    }

    public final void paint() {
        GameView.fillRectColor(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 0, (byte) 0, (byte) 0, true);
        if (this.phase == 0) {
            // Loading happens in the first phase-0 paint, guarded by logo being null, and the
            // panelImage check keeps the shared assets from loading twice.
            if (this.logo == null) {
                try {
                    this.logo = Image.createImage("/picture/logo.png");
                    if (this.game.panelImage == null) {
                        this.game.panelImage = Image.createImage("/picture/cover.png");
                        this.game.bottomBarImage = Image.createImage("/picture/bg_bottom_end.png");
                        this.game.lineHeight = this.game.bottomBarImage.getHeight();
                        this.game.progressFrame = Image.createImage("/picture/scroll_bg.png");
                        this.game.progressFill = Image.createImage("/picture/scroll_bar.png");
                        SaveStore s = new SaveStore();
                        this.game.saveData = s.loadOrInit();
                        // When loadOrInit gives null, memory is collected and SaveStore.loadInts
                        // is used as the fallback source.
                        if (this.game.saveData == null) {
                            System.gc();
                            this.game.saveData = SaveStore.loadInts();
                        }
                        // Only the first entry of the resource is used: its first two #-separated
                        // parts become promptText and hintText, and the temporary list is cleared
                        // again.
                        String[] rawLines = TextUtil.readEncryptedStrings("/ddz.png");
                        this.item.options = TextUtil.split(rawLines[0], "#");
                        this.game.promptText = (String) this.item.options.elementAt(0);
                        this.game.hintText = (String) this.item.options.elementAt(1);
                        this.item.options = null;
                        // When the cover image size differs from the screen, the cover becomes the
                        // playing area, and screens 0 to 11, except screen 1, take its size.
                        if (this.game.screenWidth != this.game.panelImage.getWidth() || this.game.screenHeight != this.game.panelImage.getHeight()) {
                            this.game.screenWidth = this.game.panelImage.getWidth();
                            this.game.screenHeight = this.game.panelImage.getHeight();
                            for (int i = 0; i < (byte) 12; i = (byte) (i + 1)) {
                                if (i != 1) {
                                    this.game.screens[i].width = this.game.screenWidth;
                                    this.game.screens[i].height = this.game.screenHeight;
                                }
                            }
                            // Shift binds looser than subtraction, so each offset centres the area
                            // on a 240x320 canvas: a 176x208 cover gives offsets 32 and 56.
                            this.game.offsetX = (short) (240 - this.game.screenWidth >> 1);
                            this.game.offsetY = (short) (320 - this.game.screenHeight >> 1);
                            this.graphics.translate(this.game.offsetX, this.game.offsetY);
                            this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                        }
                        // The clip is reset whether or not the size changed.
                        this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Anchor 20 is TOP|LEFT, so the position is the top-left corner of the centred logo.
            this.graphics.drawImage(this.logo, (this.game.screenWidth - this.logo.getWidth()) >> 1, (this.game.screenHeight - this.logo.getHeight()) >> 1, 20);
            return;
        }
        String prompt = "开启音乐?";
        int tw = this.game.font.stringWidth(prompt);
        int th = this.game.font.getHeight();
        int px = (this.game.screenWidth - tw) >> 1;
        int py = (this.game.screenHeight - th) >> 1;
        // 16777215 is white (0xFFFFFF); the prompt is centred both ways.
        GameView.drawText(this.graphics, px, py, this.game.font, 16777215, prompt);
        String label = "是";
        py = this.game.screenHeight - th;
        GameView.drawText(this.graphics, 0, py, this.game.font, 16777215, label);
        // Bounds are written once, on the first prompt paint; -1 in slot 0 marks them as not yet
        // set.
        if (this.yesBounds[0] == -1) {
            this.yesBounds[0] = (short) 0;
            this.yesBounds[1] = (short) py;
            this.yesBounds[2] = (short) this.game.font.stringWidth(label);
            this.yesBounds[3] = (short) this.game.font.getHeight();
        }
        label = "否";
        px = this.game.screenWidth - this.game.font.stringWidth(label);
        GameView.drawText(this.graphics, px, py, this.game.font, 16777215, label);
        if (this.noBounds[0] == -1) {
            this.noBounds[0] = (short) px;
            this.noBounds[1] = (short) py;
            this.noBounds[2] = (short) this.game.font.stringWidth(label);
            this.noBounds[3] = (short) this.game.font.getHeight();
        }
    }

    public final void onCommand(int code, String name, int value) {
        // Keys are ignored while the logo is showing.
        if (this.phase == 0) {
            return;
        }
        int key = this.game.mapKey(code);
        // Left means yes and starts music track 5, right means no. Either answer goes to screen 3
        // when saveData[0] is 0, dropping the panel and bar images, and otherwise to screen 4.
        if (key == this.game.leftKeyCode || key == this.game.rightKeyCode) {
            if (key == this.game.leftKeyCode) {
                this.game.musicReady = true;
                this.game.playMusicTrack((byte) 5);
            }
            if (this.game.saveData[0] == 0) {
                this.game.panelImage = null;
                this.game.bottomBarImage = null;
                this.game.screens[3].enter();
                new LoadThread(this.game, (byte) 3);
            } else {
                this.game.screens[4].enter();
                new LoadThread(this.game, (byte) 4);
            }
            this.yesBounds = null;
            this.noBounds = null;
            System.gc();
        }
    }

    /**
     * A touch on yes returns leftKeyCode, a touch on no returns rightKeyCode, and anything else
     * returns -1000. No is tested last, so it wins where the two overlap. Unset bounds never
     * match, so every touch during the logo misses.
     */
    public final int findRegion(int x, int y) {
        short result = (short) -1000;
        if (x >= this.yesBounds[0] && x <= this.yesBounds[0] + this.yesBounds[2] && y >= this.yesBounds[1] && y <= this.yesBounds[1] + this.yesBounds[3] && this.yesBounds[0] >= 0 && this.yesBounds[1] >= 0) {
            result = this.game.leftKeyCode;
        }
        if (x >= this.noBounds[0] && x <= this.noBounds[0] + this.noBounds[2] && y >= this.noBounds[1] && y <= this.noBounds[1] + this.noBounds[3] && this.noBounds[0] >= 0 && this.noBounds[1] >= 0) {
            result = this.game.rightKeyCode;
        }
        return result;
    }

    /**
     * Counts updates during the logo; at logoFrames it switches to the prompt and drops the logo
     * image to free memory.
     */
    public final void update() {
        if (this.phase == 0) {
            this.elapsed++;
            if (this.elapsed >= this.logoFrames) {
                this.phase = 1;
                this.logo = null;
                System.gc();
            }
        }
    }
}
