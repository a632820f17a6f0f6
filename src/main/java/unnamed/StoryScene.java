/*
 * Plays the intro story as a chain of phases driven by paint and update: a loading bar, a picture
 * with typed-out text, a striped wipe to a second picture, then a flashing zoom into two arrival
 * messages. loadResources loads the pictures, wraps the first text into item.lines and raises
 * loadProgress, and the loading phase waits for that value to reach 100. update advances the timed
 * phases, while the loading phases and phases 5 to 7 also advance inside paint. The skip button in
 * phase 3 leads to screen 9 and the confirm button in phase 7 leads to screen 4, and both routes
 * release this scene's images and text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import mtime.game.GameScreen;
import mtime.game.GameView;

/**
 * Intro plot scene.
 */
public final class StoryScene extends GameScreen {
    /** 0: loading, 1-3: intro picture and text, 4: loading cover, 5: flash transition, 6-7: arrival text */
    public byte phase = 0;
    /**
     * Reused by each phase: frames waited while loading, strip width during the wipe, frames shown
     * in phase 3, and a 0 or 2 jitter offset in phase 5.
     */
    private int frameCounter = 0;
    /**
     * While step is below this value, drawText shows only the first step characters of the first
     * line.
     */
    private byte revealLimit = (byte) 5;
    /**
     * Number of updates that phase 1 lasts before the wipe starts.
     */
    private byte fadeInFrames = (byte) 20;
    /**
     * Width of one wipe strip in pixels; the whole wipe takes twice this many updates.
     */
    private byte slideStep = (byte) 10;
    /**
     * Touch rectangle of the current phase's button as x, y, width and height; -1 means it has not
     * been drawn yet.
     */
    private short[] buttonBounds = null;
    /** loading progress, 0 to 100 */
    private byte loadProgress = (byte) 0;
    private Image scene1Image = null;
    private Image scene2Image = null;
    /**
     * Counts phase 1 updates, phase 5 flash steps and phase 6 and 7 paints, and also drives the
     * text reveal in drawText.
     */
    private int step = 0;
    private int wrapWidth = 0;

    public StoryScene(GameView view, Graphics gr, byte idx) {
        this.game = view;
        this.graphics = gr;
        this.width = view.screenWidth;
        this.height = view.screenHeight;
        this.item = view.pageEntries[idx];
        this.item.posX = (short) -1;
    }

    /**
     * Saves the previous current screen in item.subtype and makes this scene current, then
     * restarts the sequence at the loading phase with no text.
     */
    public final void enter() {
        this.graphics = GameView.sharedGraphics;
        this.item.subtype = this.game.currentIndex;
        this.game.currentIndex = this.item.kind;
        this.item.selected = (short) 0;
        this.item.posY = (short) 0;
        this.item.timer = (short) 0;
        if (this.buttonBounds == null) {
            this.buttonBounds = new short[4];
            for (byte slot = (byte) 0; slot < (byte) 4; slot = (byte) (slot + 1)) { // slot index
                this.buttonBounds[slot] = (short) -1;
            }
        }
        this.item.lines = null;
        this.frameCounter = 0;
        this.phase = 0;
        this.step = 0;
    }

    public final void loadResources() {
        this.loadProgress = (byte) 0;
        try {
            // wrapWidth serves every text block: the screen width less one font height at
            // 128 pixels wide, otherwise less two. At 176 with a 16-pixel font that is 144.
            this.loadProgress = (byte) 2;
            if (this.game.screenWidth == 128) {
                this.wrapWidth = this.game.screenWidth - this.game.font.getHeight();
            } else {
                this.wrapWidth = this.game.screenWidth - (this.game.font.getHeight() << 1);
            }
            // Phase 4 loads the shared cover image in place of scene1 and the first text. Progress
            // runs 2, 22, 42 normally, or 2, 5, 25 in phase 4, before the final 100.
            if (this.phase != 4) {
                this.scene1Image = Image.createImage("/picture/scene1.png");
                this.loadProgress = (byte) (this.loadProgress + 20);
                TextUtil textUtil = new TextUtil();
                this.item.lines = textUtil.wrapText("在图书馆自习完,宿舍那两个小子不知道从哪找到几副<三国杀>扑克，约我玩斗地主,让我打他们一个落花流水！", this.game.font, this.wrapWidth, true);
            } else if (this.phase == 4) {
                this.game.panelImage = Image.createImage("/picture/cover.png");
                this.loadProgress = (byte) (this.loadProgress + 3);
            }
            this.scene2Image = Image.createImage("/picture/scene2.png");
            this.loadProgress = (byte) (this.loadProgress + 20);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Set to 100 even when a load throws, so paint never stays stuck in the loading phase.
        this.loadProgress = (byte) 100;
    }

    public final void paint() {
        GameView.fillRectColor(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 0, 0, 0, true);
        if (this.phase == 0 || this.phase == 4) {
            GameView.fillRectColor(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 0, 0, 0, true);
            if (this.phase == 0) {
                this.game.drawProgressBar(this.graphics, this.loadProgress, true, true);
            }
            this.frameCounter++;
            // The loading screen stays for at least (500 / delay) + 1 frames and until loading has
            // finished; with delay 100 that is six frames.
            if ((500 / this.delay) + 1 <= this.frameCounter && this.loadProgress == 100) {
                if (this.phase == 0) {
                    this.phase = 1;
                } else if (this.phase == 4) {
                    this.phase = 5;
                }
                this.frameCounter = 0;
                return;
            }
            return;
        } else if (this.phase == 1 || this.phase == 2 || this.phase == 3) {
            int x;
            int y;
            if (this.phase == 1) {
                // Anchor 3 centres the image on the given point, so with y at half its height the
                // image's top edge sits at y = 0.
                this.graphics.drawImage(this.scene1Image, this.game.screenWidth >> 1, this.scene1Image.getHeight() >> 1, 3);
            } else if (this.phase == 2) {
                int i;
                // Phase 2 runs 2 * slideStep frames. In the first half, black strips frameCounter
                // wide, one every slideStep pixels, cover scene1Image fully by frame 10. In the second
                // half, strips 20 - frameCounter wide shrink away from scene2Image. The strip count is
                // the ceiling of width / slideStep: 176 gives 18.
                if (this.frameCounter <= this.slideStep) {
                    this.graphics.drawImage(this.scene1Image, this.game.screenWidth >> 1, this.scene1Image.getHeight() >> 1, 3);
                    int n1 = (this.scene1Image.getWidth() / this.slideStep) + (this.scene1Image.getWidth() % this.slideStep > 0 ? 1 : 0);
                    x = (this.game.screenWidth - this.scene1Image.getWidth()) >> 1;
                    for (i = 0; i < n1; i++) {
                        GameView.fillRectColor(this.graphics, x + (i * this.slideStep), 0, this.frameCounter, this.scene1Image.getHeight(), 0, 0, 0, true);
                    }
                } else {
                    int n2 = (this.scene2Image.getWidth() / this.slideStep) + (this.scene2Image.getWidth() % this.slideStep > 0 ? 1 : 0);
                    this.graphics.drawImage(this.scene2Image, this.game.screenWidth >> 1, this.scene2Image.getHeight() >> 1, 3);
                    x = (this.game.screenWidth - this.scene2Image.getWidth()) >> 1;
                    for (i = 0; i < n2; i++) {
                        GameView.fillRectColor(this.graphics, x + (i * this.slideStep), 0, (this.slideStep << 1) - this.frameCounter, this.scene2Image.getHeight(), 0, 0, 0, true);
                    }
                }
            } else if (this.phase == 3) {
                this.graphics.drawImage(this.scene2Image, this.game.screenWidth >> 1, this.scene2Image.getHeight() >> 1, 3);
            }
            // Shift binds looser than subtraction, so x is (screenWidth - wrapWidth) >> 1, which
            // centres a block wrapWidth wide. At width 176 with a 16-pixel font that is (176 - 144) >>
            // 1 = 16.
            drawText(this.game.screenWidth - this.wrapWidth >> 1, this.scene1Image.getHeight() + (((this.game.screenHeight - this.scene1Image.getHeight()) - (this.item.lines.size() * this.game.font.getHeight())) >> 1));
            if (this.phase == 3) {
                // Phase 3 ends on its own after 100 updates, with the same result as the skip
                // button.
                if (this.frameCounter >= 100) {
                    goNext();
                    return;
                }
                String skipLabel = "跳过";
                x = (this.game.screenWidth - this.game.font.stringWidth(skipLabel)) - 2;
                y = (this.game.screenHeight - this.game.font.getHeight()) - 2;
                // 16711680 is red (0xFF0000); the label sits 2 pixels in from the bottom-right
                // corner.
                GameView.drawText(this.graphics, x, y, this.game.font, 16711680, skipLabel);
                if (this.buttonBounds[0] == -1) {
                    this.buttonBounds[0] = (short) x;
                    this.buttonBounds[1] = (short) y;
                    this.buttonBounds[2] = (short) this.game.font.stringWidth(skipLabel);
                    this.buttonBounds[3] = (short) this.game.font.getHeight();
                    return;
                }
                return;
            }
            return;
        } else if (this.phase == 5) {
            // The first 5 steps show scene2Image centred. After that the clip shrinks 4 pixels per step
            // on every side, count = (step - 5) * 4, and the screen flashes white on even steps.
            // frameCounter flips between 0 and 2 in update, so the image jitters by 2 pixels. With
            // a 160x120 image the clip closes at count 60, that is step 20, and the phase moves to
            // 6.
            if (this.step < 5) {
                this.graphics.drawImage(this.scene2Image, this.game.screenWidth >> 1, this.game.screenHeight >> 1, 3);
            } else {
                int startX = (this.game.screenWidth - this.scene2Image.getWidth()) >> 1;
                int startY = (this.game.screenHeight - this.scene2Image.getHeight()) >> 1;
                int count = (this.step - 5) << 2;
                if (count < (this.scene2Image.getWidth() >> 1) && count < (this.scene2Image.getHeight() >> 1)) {
                    if (this.step % 2 == 0) {
                        GameView.fillRectColor(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
                    }
                    // The clip window shifts up and to the left by the jitter offset together with
                    // the image, so the visible frame moves as one.
                    this.graphics.setClip(startX + count - this.frameCounter, startY + count - this.frameCounter, this.scene2Image.getWidth() - (count << 1), this.scene2Image.getHeight() - (count << 1));
                    this.graphics.drawImage(this.scene2Image, (this.game.screenWidth >> 1) - this.frameCounter, (this.game.screenHeight >> 1) - this.frameCounter, 3);
                    this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                } else {
                    this.phase = 6;
                    this.step = 0;
                }
            }
        } else if (this.phase == 6 || this.phase == 7) {
            // lines is null when phase 6 or phase 7 begins, so the matching text is wrapped on the
            // first paint of that phase.
            if (this.item.lines == null) {
                TextUtil textUtil = new TextUtil();
                if (this.phase == 6) {
                    this.item.lines = textUtil.wrapText("这是哪里?墙上刻有文字,过去看看.", this.game.font, this.wrapWidth, true);
                } else {
                    this.item.lines = textUtil.wrapText("误入时空黑洞,跌入三国时期,如果要返回现代,必须将历史修正", this.game.font, this.wrapWidth, true);
                }
            }
            drawText(this.game.screenWidth - this.wrapWidth >> 1, (this.game.screenHeight - (this.item.lines.size() * this.game.font.getHeight())) >> 1);
            // In phases 6 and 7 step advances here in paint, not in update. Clearing lines makes
            // the next paint wrap the second text.
            if (this.step > 30 && this.phase == 6) {
                this.step = 0;
                this.phase = 7;
                this.item.lines = null;
            }
            // Phase 6 lasts 32 paints, because the check above only sees step 31 on the last one,
            // after 31 increments.
            this.step++;
            if (this.phase == 7) {
                // Clamping at 30 keeps step above revealLimit, so the full text stays visible and
                // the counter cannot overflow.
                if (this.step > 30) {
                    this.step = 30;
                }
                String s = "确定";
                int y = (this.game.screenHeight - this.game.font.getHeight()) - 2;
                GameView.drawText(this.graphics, 2, y, this.game.font, 16711680, s);
                if (this.buttonBounds[0] == -1) {
                    this.buttonBounds[0] = (short) 2;
                    this.buttonBounds[1] = (short) y;
                    this.buttonBounds[2] = (short) this.game.font.stringWidth(s);
                    this.buttonBounds[3] = (short) this.game.font.getHeight();
                    return;
                }
                return;
            }
            return;
        } else {
            return;
        }
    }

    /**
     * Draws item.lines one font height apart, starting at (x, y). During the reveal only a prefix
     * of the first line is shown, so at step 3 it draws the first three characters. The first line
     * must hold at least revealLimit - 1 characters for substring to succeed.
     */
    private void drawText(int x, int y) {
        int j;
        if (this.step < this.revealLimit) {
            String partial = ((String) this.item.lines.elementAt(0)).substring(0, this.step);
            GameView.drawText(this.graphics, x, y, this.game.font, 16777215, partial);
            return;
        }
        for (byte k = (byte) 0; k < this.item.lines.size(); k = (byte) (k + 1)) {
            j = y + (k * this.game.font.getHeight());
            String s = (String) this.item.lines.elementAt(k);
            GameView.drawText(this.graphics, x, j, this.game.font, 16777215, s);
        }
    }

    /**
     * Phase 1 counts step up to fadeInFrames, then starts the wipe with frameCounter at 0. Phase 2
     * ends after 2 * slideStep updates, phase 3 only counts frames, and phase 5 counts steps and
     * flips the jitter offset. Every other phase advances in paint.
     */
    public final void update() {
        switch (this.phase) {
            case 1:
                this.step++;
                if (this.step >= this.fadeInFrames) {
                    this.frameCounter = 0;
                    this.phase = 2;
                    return;
                }
                return;
            case 2:
                this.frameCounter++;
                if (this.frameCounter >= this.slideStep << 1) {
                    this.frameCounter = 0;
                    this.phase = 3;
                    return;
                }
                return;
            case 3:
                this.frameCounter++;
                return;
            case 5:
                this.step++;
                if (this.frameCounter > 0) {
                    this.frameCounter = 0;
                    return;
                } else {
                    this.frameCounter = 2;
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Stops the music, sets registrationLevel 100 and baseRate 0 on screen 9 and enters it. Only
     * then does it drop this scene's resources and start loading screen 9.
     */
    private void goNext() {
        this.game.setMusicPlaying(false);
        CardGuessScene next = (CardGuessScene) this.game.screens[9];
        next.registrationLevel = (byte) 100;
        next.baseRate = 0;
        next.enter();
        release();
        new LoadThread(this.game, (byte) 9);
    }

    /**
     * Key codes are compared as given, without mapping: right skips in phase 3 and left confirms
     * in phase 7, and every other key or phase does nothing.
     */
    public final void onCommand(int code, String label, int index) {
        if (this.phase == 3) {
            if (code == this.game.rightKeyCode) {
                goNext();
            }
        } else if (this.phase == 7 && code == this.game.leftKeyCode) {
            this.game.screens[4].enter();
            release();
            new LoadThread(this.game, (byte) 4);
        }
    }

    public final int findRegion(int x, int y) {
        short result = (short) -1000;
        // Returns the key code onCommand expects for the button in the current phase, or -1000 on
        // a miss. Unset bounds (-1) never match.
        if (x >= this.buttonBounds[0] && x <= this.buttonBounds[0] + this.buttonBounds[2] && y >= this.buttonBounds[1] && y <= this.buttonBounds[1] + this.buttonBounds[3] && this.buttonBounds[0] >= 0 && this.buttonBounds[1] >= 0) {
            if (this.phase == 7) {
                result = this.game.leftKeyCode;
            } else {
                result = this.game.rightKeyCode;
            }
        }
        return result;
    }

    /**
     * Drops the pictures, the text and the button bounds; enter recreates the bounds and
     * loadResources reloads the pictures.
     */
    private void release() {
        this.scene1Image = null;
        this.scene2Image = null;
        this.item.lines = null;
        this.buttonBounds = null;
        System.gc();
    }
}
