/*
 * Shows the end-of-level result. enter stores the opener and resets to a loading state, and
 * loadResources loads the level's picture plus the shade and axes images. paint shows a progress
 * bar until loading reaches 100 and enough ticks have passed. On leaving loading it computes the
 * share of the level threshold reached; at 100 percent or more it marks the level done, keeps the
 * better best score and saves. In the result state paint reveals the picture, shading the unearned
 * part, and shows a message panel while item.selected is 0, and onCommand closes the panel or
 * moves to screen 11, screen 4 or back to the opener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mtime.game.GameConfig;
import mtime.game.GameScreen;
import mtime.game.GameView;

public final class LevelResultScreen extends GameScreen {

    /**
     * 0 while loading, 1 while showing the result.
     */
    private byte state = 0x0000;
    /**
     * In state 0 counts paints and updates toward the minimum loading time; in state 1 update
     * cycles it from 0 to 4.
     */
    private int ticks = 0x0000;
    /**
     * Percentage drawn by the progress bar; it becomes 100 only at the end of loadResources.
     */
    private byte loadProgress = 0x0000;
    /**
     * Set by the caller before the screen is shown; level picks the picture file, the threshold
     * and the save slots.
     */
    public byte level = 0x0000;
    public int score = 0x0000;
    private Image pictureImage = null;
    private Image shadeImage = null;
    private Image axesImage = null;
    /**
     * Score as a percentage of the level threshold; 100 or more counts as passed.
     */
    private int percent = 0x0000;
    private short[] leftKeyArea = null;
    private short[] rightKeyArea = null;
    /**
     * Set to the level count once every level is complete, which drops the left soft key in the
     * closed-panel view.
     */
    private byte finishedCount = 0x0000;

    /**
     * Binds to page entry b, whose kind field paint and enter use as this screen's own index.
     */
    public LevelResultScreen(GameView gv, Graphics g, byte b) {
        this.game = gv;
        this.graphics = g;
        this.width = gv.screenWidth;
        this.height = gv.screenHeight;
        this.item = gv.pageEntries[b];
        this.item.posX = (short) -1;
    }

    /**
     * Loads the three images for the current level. Progress steps 2, 3, 3,
     * 3 reach 11. It is then forced to 100 whether or not loading threw, so the loading state in
     * paint always ends.
     */
    public final void loadResources() {
        this.ticks = 0;
        this.loadProgress = 0;
        try {
            this.loadProgress = (byte) (this.loadProgress + 2);
            // Holds the bar at 2 for 500 ms before the first image loads.
            Thread.sleep(500L);
            if (this.pictureImage != null) {
                this.pictureImage = null;
            }
            // The path is built from the level number, so level 3 loads /picture/mm3.png.
            this.pictureImage = Image.createImage(new StringBuffer().append("/picture/mm").append(this.level).append(".png").toString());
            this.loadProgress = (byte) (this.loadProgress + 3);
            if (this.shadeImage != null) {
                this.shadeImage = null;
            }
            this.shadeImage = Image.createImage("/picture/shade.png");
            if (this.axesImage != null) {
                this.axesImage = null;
            }
            this.axesImage = Image.createImage("/picture/axes.png");
            this.loadProgress = (byte) (this.loadProgress + 3);
            this.loadProgress = (byte) (this.loadProgress + 3);
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.loadProgress = (byte) 100;
    }

    /**
     * Stores the caller's screen index in item.subtype so this screen can return to it. Key areas
     * are allocated once and filled with -1, which findRegion treats as "not drawn yet". Resets to
     * the loading state.
     */
    public final void enter() {
        this.graphics = GameView.sharedGraphics;
        this.item.subtype = this.game.currentIndex;
        // Makes this screen current, taking item.kind as its own index.
        this.game.currentIndex = this.item.kind;
        this.item.selected = (byte) 0;
        this.item.timer = (short) 0;
        // Clearing options makes paint rewrap the result message for this entry.
        this.item.options = null;
        int i;
        if (this.leftKeyArea == null) {
            this.leftKeyArea = new short[4];
            this.rightKeyArea = new short[4];
            for (i = 0; i < 4; i++) {
                this.leftKeyArea[i] = (short) -1;
                this.rightKeyArea[i] = (short) -1;
            }
        }
        this.loadProgress = (byte) 0;
        this.ticks = 0;
        this.state = (byte) 0;
    }

    public final void paint() {
        switch (this.state) {
            case 0:
                GameView.fillRectColor(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
                this.game.drawBottomBar(this.graphics);
                this.game.drawProgressBar(this.graphics, this.loadProgress, true, true);
                this.ticks++;
                // Stays in loading until at least 500 / delay + 1 ticks have passed and loading is
                // done; delay 50 needs 11 ticks. Both paint and update raise ticks in this state.
                if (500 / this.delay + 1 > this.ticks || this.loadProgress != 100) {
                    return;
                }
                this.state = (byte) 1;
                this.ticks = 0;
                // The message panel is drawn only while selected is 0, so state 1 starts with it
                // shown.
                this.item.selected = (byte) 0;
                if (this.score > 0) {
                    // Example: threshold 500 and score 350 give 70; a score of 0 or less gives 0
                    // without dividing.
                    this.percent = this.score * 100 / GameConfig.thresholds[this.level];
                } else {
                    this.percent = 0;
                }
                if (this.percent < 100) {
                    return;
                }
                // Slot 5 + level marks the level complete. The level's best score lives at
                // bestScoreOffset + level + 1 and only grows, then saveData[1] is cleared and
                // everything is saved. This runs once per entry, as state has already moved to 1.
                this.game.saveData[5 + this.level] = 1;
                if (this.game.saveData[GameConfig.bestScoreOffset + this.level + 1] < this.game.saveData[1]) {
                    this.game.saveData[GameConfig.bestScoreOffset + this.level + 1] = this.game.saveData[1];
                }
                this.game.saveData[1] = 0;
                SaveStore.saveInts(this.game.saveData);
                return;
            case 1:
                GameView.fillRectColor(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
                this.game.drawBottomBar(this.graphics);
                this.graphics.drawImage(this.axesImage, 0, 0, 20);
                int height = this.axesImage.getHeight();
                int width = this.game.screenWidth;
                // The picture is clipped between the top axes strip and an axes-height band above
                // the bottom bar: screen 320, lineHeight 20 and axes 10 give a 280-pixel window
                // starting at y 10.
                int clipHeight = this.game.screenHeight - (this.game.lineHeight + (this.axesImage.getHeight() << 1));
                this.graphics.setClip(0, height, width, clipHeight);
                this.graphics.drawImage(this.pictureImage, 0, height, 20);
                this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                if (this.percent < 100) {
                    // the shade covers the part of the picture not yet earned
                    int shadeHeight = this.shadeImage.getHeight() * (100 - this.percent) / 100;
                    int axesY = this.game.screenHeight - this.game.lineHeight - shadeHeight - this.axesImage.getHeight();
                    this.graphics.drawImage(this.axesImage, 0, axesY, 20);
                    int shadeTop = axesY + this.axesImage.getHeight();
                    int shadeY = this.game.screenHeight - this.shadeImage.getHeight() - this.game.lineHeight;
                    int shadeClip = this.game.screenHeight - shadeTop - this.game.lineHeight;
                    this.graphics.setClip(0, shadeTop, this.game.screenWidth, shadeClip);
                    this.graphics.drawImage(this.shadeImage, 0, shadeY, 20);
                    this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                } else {
                    // At 100 percent the whole picture is shown and the lower axes strip sits just
                    // above the bottom bar.
                    int axesY = this.game.screenHeight - this.axesImage.getHeight() - this.game.lineHeight;
                    this.graphics.drawImage(this.axesImage, 0, axesY, 20);
                }
                if (this.item.selected == 0) {
                    // options is reused here to hold the wrapped message, built once per entry.
                    if (this.item.options == null) {
                        this.item.options = new Vector();
                        String message;
                        if (this.percent < 100) {
                            message = new StringBuffer().append("赢得更多,看得越多,您当关的得分是").append(this.score).append(",请再接再厉.").toString();
                        } else {
                            message = new StringBuffer().append("恭喜你成功获得了最后的胜利,\"").append(GameConfig.battleNames[this.level]).append("\"图片己保存至您的画册里.").toString();
                            byte b;
                            // Counts completed levels from the first; b reaches the level count
                            // only if none is missing, which selects the all-done message.
                            for (b = 0; b < GameConfig.scenarioTexts.length && this.game.saveData[b + 5] != 0; b++) {
                            }
                            if (b == GameConfig.scenarioTexts.length) {
                                this.finishedCount = b;
                                message = new StringBuffer().append("恭喜你,\"").append(GameConfig.battleNames[this.level]).append("\"图片己保存至您的画册里,所有任务都已完成,请查收").toString();
                            }
                        }
                        TextUtil textUtil = new TextUtil();
                        // Leaves half a font height of margin on each side, matching the x used
                        // below.
                        int wrapWidth = this.game.screenWidth - this.game.font.getHeight();
                        this.item.options = textUtil.wrapText(message, this.game.font, wrapWidth, true);
                    }
                    int panelWidth = this.game.screenWidth;
                    // One extra line pads the panel: 3 lines at font height 16 make it 64 pixels
                    // tall, ending at the bottom bar.
                    int panelHeight = (this.item.options.size() + 1) * this.game.font.getHeight();
                    int panelY = this.game.screenHeight - panelHeight - this.game.lineHeight;
                    this.game.tileBackground(this.graphics, 0, panelY, panelWidth, panelHeight);
                    for (byte b = (byte) 0; b < this.item.options.size(); b++) {
                        int x = this.game.font.getHeight() >> 1;
                        int y = panelY + b * this.game.font.getHeight() + (this.game.font.getHeight() >> 1);
                        GameView.drawText(this.graphics, x, y, this.game.font, 16572440, (String) this.item.options.elementAt(b));
                    }
                    GameView.drawFrame(this.graphics, 0, panelY, panelWidth, panelHeight, 0, this.game.logoImage);
                }
                // Labels depend on pass or fail and on whether the panel is open; in the all-done
                // closed view no left label or area is passed.
                if (this.percent < 100) {
                    if (this.item.selected == 0) {
                        this.game.drawSoftKeyLabels(this.graphics, "继续", "积分查询上传", this.leftKeyArea, this.rightKeyArea);
                        return;
                    } else {
                        this.game.drawSoftKeyLabels(this.graphics, "继续", "返回", this.leftKeyArea, this.rightKeyArea);
                        return;
                    }
                } else if (this.item.selected == 0) {
                    this.game.drawSoftKeyLabels(this.graphics, "取消", "积分查询上传", this.leftKeyArea, this.rightKeyArea);
                    return;
                } else if (this.finishedCount == GameConfig.scenarioTexts.length) {
                    this.game.drawSoftKeyLabels(this.graphics, null, "返回", null, this.rightKeyArea);
                    return;
                } else {
                    this.game.drawSoftKeyLabels(this.graphics, "继续", "返回", this.leftKeyArea, this.rightKeyArea);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Key presses are ignored while loading. FIRE is handled the same as the left key.
     */
    public final void onCommand(int keyCode, String keyName, int action) {
        if (this.state == 0) {
            return;
        }
        if (this.state == 1) {
            if (this.percent >= 100) {
                // On success, saveData[1] is cleared again and the first level not yet completed
                // is unlocked. nextLevel equals the level count when every level is done.
                this.game.saveData[1] = 0;
                int nextLevel;
                for (nextLevel = 0; nextLevel < GameConfig.scenarioTexts.length; nextLevel++) {
                    if (this.game.saveData[nextLevel + 5] == 0) {
                        this.game.scoreValues[nextLevel] = 1;
                        break;
                    }
                }
                // Some level is still open from here on; with the panel closed, right goes to
                // screen 4 and left or FIRE restarts the opener at that level.
                if (nextLevel < GameConfig.scenarioTexts.length) {
                    if (this.item.selected == 0) {
                        // With the panel open, left or FIRE closes it. Right opens screen 11
                        // and marks the panel closed, so coming back shows the picture.
                        if (keyCode != this.game.leftKeyCode && action != Canvas.FIRE) {
                            if (keyCode == this.game.rightKeyCode) {
                                ((ScoreRankScreen) this.game.screens[11]).enter();
                                // releaseResources is not called on this path, so the images stay
                                // loaded for the return.
                                new LoadThread(this.game, (byte) 11);
                                this.item.selected = 1;
                                return;
                            }
                            return;
                        }
                        this.item.selected = 1;
                        return;
                    }
                    if (keyCode != this.game.leftKeyCode && action != Canvas.FIRE) {
                        if (keyCode == this.game.rightKeyCode) {
                            this.game.screens[4].enter();
                            releaseResources();
                            new LoadThread(this.game, (byte) 4);
                            return;
                        }
                        return;
                    }
                    // The opener must be a CardGuessScene, as it is cast here; it restarts at
                    // nextLevel with coins reset to 0.
                    CardGuessScene cardGuessScene = (CardGuessScene) this.game.screens[this.item.subtype];
                    cardGuessScene.registrationLevel = (byte) nextLevel;
                    cardGuessScene.coins = 0;
                    this.game.currentIndex = this.item.subtype;
                    releaseResources();
                    new LoadThread(this.game, this.item.subtype);
                    return;
                }
                // When every level is done, right on the open panel opens screen 11 as above;
                // other keys just close it. Once it is closed, only the right key leaves.
                if (this.item.selected == 0) {
                    if (keyCode == this.game.rightKeyCode) {
                        ((ScoreRankScreen) this.game.screens[11]).enter();
                        new LoadThread(this.game, (byte) 11);
                    }
                    this.item.selected = 1;
                    return;
                }
                if (keyCode == this.game.rightKeyCode) {
                    this.game.screens[4].enter();
                    releaseResources();
                    new LoadThread(this.game, (byte) 4);
                }
                return;
            }
            // Failed level with the panel open: left or FIRE closes it, right opens screen 11 and
            // keeps the images.
            if (this.item.selected == 0) {
                if (keyCode == this.game.leftKeyCode || action == Canvas.FIRE) {
                    this.item.selected = 1;
                    return;
                }
                if (keyCode == this.game.rightKeyCode) {
                    ((ScoreRankScreen) this.game.screens[11]).enter();
                    new LoadThread(this.game, (byte) 11);
                    this.item.selected = 1;
                    return;
                }
            } else {
                // Panel closed: left or FIRE returns to the opener unchanged, while right clears
                // saveData[1] before going to screen 4.
                if (keyCode == this.game.leftKeyCode || action == Canvas.FIRE) {
                    this.game.currentIndex = this.item.subtype;
                    releaseResources();
                    new LoadThread(this.game, this.item.subtype);
                    return;
                }
                if (keyCode == this.game.rightKeyCode) {
                    this.game.saveData[1] = 0;
                    this.game.screens[4].enter();
                    releaseResources();
                    new LoadThread(this.game, (byte) 4);
                    return;
                }
            }
        }
    }

    /**
     * Returns -1000 when neither soft key area is hit. Edges are inclusive, the right area wins
     * when both match, and areas still at -1 never match. Both arrays must be non-null, so enter
     * must run again after any releaseResources.
     */
    public final int findRegion(int x, int y) {
        short s = (short) -1000;
        if (x >= this.leftKeyArea[0] && x <= this.leftKeyArea[0] + this.leftKeyArea[2] && y >= this.leftKeyArea[1] && y <= this.leftKeyArea[1] + this.leftKeyArea[3]) {
            if (this.leftKeyArea[0] >= 0 && this.leftKeyArea[1] >= 0) {
                s = (short) this.game.leftKeyCode;
            }
        }
        if (x >= this.rightKeyArea[0] && x <= this.rightKeyArea[0] + this.rightKeyArea[2] && y >= this.rightKeyArea[1] && y <= this.rightKeyArea[1] + this.rightKeyArea[3]) {
            if (this.rightKeyArea[0] >= 0 && this.rightKeyArea[1] >= 0) {
                s = (short) this.game.rightKeyCode;
            }
        }
        return s;
    }

    /**
     * In state 0 ticks counts up without limit, in state 1 it cycles through 0 to 4, and other
     * states leave it alone.
     */
    public final void update() {
        if (this.state != 0) {
            if (this.state != 1) {
                return;
            }
            if (this.ticks > 3) {
                this.ticks = 0;
                return;
            }
        }
        this.ticks++;
    }

    /**
     * Drops images, wrapped text and key areas. enter and loadResources must run again before paint or
     * findRegion.
     */
    private void releaseResources() {
        this.pictureImage = null;
        this.shadeImage = null;
        this.axesImage = null;
        this.item.options = null;
        this.leftKeyArea = null;
        this.rightKeyArea = null;
        System.gc();
    }
}
