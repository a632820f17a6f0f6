/*
 * Runs a four-page score screen: a timed loading bar, then pages of best scores, a digit entry
 * page, a result page and a rules page, with soft keys, scroll arrows and an on-screen keypad.
 * loadResources reads the scores from game.saveData and resets the touch rectangles. paint
 * rebuilds the wrapped text whenever the page changes and records each touch rectangle the first
 * time it is drawn. findRegion turns a touch into a key or arrow code for onCommand to handle, and
 * on page 1 that input builds qqNumber and passes a digest-tagged payload to startBackgroundTask.
 * onSmsSent or onSmsFailed then picks the next page, while goBack and clearResources leave the
 * screen with state reset to 0.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import mtime.game.GameConfig;
import mtime.game.GameScreen;
import mtime.game.GameView;

/**
 * The inherited item keeps the paging data: options holds the wrapped lines, target their count,
 * posY the first visible line, and posX how many lines fit, which is computed once while it is -1.
 */
public final class ScoreRankScreen extends GameScreen {
    // 0 = loading, 1 = showing pages
    private byte state = 0;
    /**
     * In state 0 this counts painted frames of the loading bar; in state 1 update cycles it and
     * paint uses it as the arrow animation phase.
     */
    private int tick = 0;
    /**
     * Page whose text is currently wrapped into item.options; -1 forces paint to rebuild it.
     */
    private int builtPage = -1;
    private int page = 0;
    /**
     * Pixel width for wrapping, leaving room for the left margin and the side arrows.
     */
    private int wrapWidth = 0;
    /**
     * Set to 1 by onSmsSent, which adds a success line to page 2.
     */
    private int uploaded = 0;
    private String pkUrl = "http://g.3g.qq.com/g/s?aid=g_arenaIndex&cid=gamefile";
    /**
     * Touch rectangles are {x, y, width, height}; -1 means not yet recorded, and findRegion
     * ignores any rectangle whose x or y is negative.
     */
    private short[] leftKeyRect = null;
    private short[] rightKeyRect = null;
    private short[] upArrowRect = null;
    private short[] downArrowRect = null;
    private int[] leftArrowRect = null;
    private int[] rightArrowRect = null;
    private int cellSize = 0;
    private int cellGap = 0;
    // on-screen keypad: digits 0-9 and '#'
    private int keyCount = 11;
    private int keyColumns = 4;
    /**
     * Ceiling of keyCount / keyColumns: 11 / 4 = 2 with remainder 3, so 3 rows, and the last row
     * holds only keys 8, 9 and '#'.
     */
    private int keyRows = keyCount / keyColumns + (keyCount % keyColumns > 0 ? 1 : 0);
    /**
     * Top-left of the keypad as last painted; findRegion hit-tests against these values.
     */
    private int keypadX = 0;
    private int keypadY = 0;
    /**
     * Index 0..10 of the highlighted keypad cell, where 10 is '#'.
     */
    private int selectedKey = 0;
    /**
     * Advanced each time the selected cell is painted, so its red frame shows on every other
     * paint.
     */
    private int blinkCounter = 0;
    /**
     * Set to 1 when a key is entered so that paint draws that cell grey for exactly one frame.
     */
    private int keyPressed = 0;
    private String title = null;
    private String leftLabel = null;
    private String rightLabel = null;
    private String qqNumber = null;
    private int totalScore = 0;
    private int[] levelScores = null;
    /**
     * paint stays in the loading state until this reaches 100.
     */
    private byte loadProgress = 0;

    /**
     * Only stores references; the rectangle arrays stay null until loadResources runs.
     */
    public ScoreRankScreen(GameView view, Graphics graphics, byte pageIndex)
    {
        this.game = view;
        this.graphics = graphics;
        this.item = view.pageEntries[pageIndex];
    }

    public final void loadResources()
    {
        this.loadProgress = 0;

        // All six rectangles start at -1 so paint records each one on its first draw.
        this.upArrowRect = new short[4];
        this.downArrowRect = new short[4];
        this.leftKeyRect = new short[4];
        this.rightKeyRect = new short[4];
        this.leftArrowRect = new int[4];
        this.rightArrowRect = new int[4];

        for (byte idx = 0; idx < 4; idx = (byte)(idx + 1))
        {
            this.upArrowRect[idx] = -1;
            this.downArrowRect[idx] = -1;
            this.leftKeyRect[idx] = -1;
            this.rightKeyRect[idx] = -1;
            this.leftArrowRect[idx] = -1;
            this.rightArrowRect[idx] = -1;
        }
        // Width minus one font height of left margin, screenCount and 2 pixels.
        this.wrapWidth = (this.game.screenWidth - this.game.font.getHeight() - this.game.screenCount - 2);
        this.builtPage = -1;
        this.page = 0;
        this.uploaded = 0;

        // Same record store that onSmsSent writes, so a number entered earlier is shown again.
        this.qqNumber = SaveStore.loadString("sdqq_qq");
        // Allocated once and then reused, with one slot for the trial level plus one per numbered
        // level.
        if (this.levelScores == null)
            this.levelScores = new int[GameConfig.levelCount + 1];
        for (byte idx = 0; idx < this.levelScores.length; idx = (byte)(idx + 1))
            this.levelScores[idx] = 0;
        this.totalScore = 0;
        for (byte idx = 0; idx < this.levelScores.length; idx = (byte)(idx + 1))
        {
            // Entry 0 is the trial level and entries 1..levelCount are the numbered levels, read
            // from saveData starting at bestScoreOffset.
            this.levelScores[idx] = this.game.saveData[(GameConfig.bestScoreOffset + idx)];
            // The total includes the trial entry; for example scores 10, 40 and 55 give 105.
            this.totalScore += this.levelScores[idx];
        }
        // Keys are squares the size of the font height, with half that as the gap; a 16-pixel font
        // gives 16-pixel cells and 8-pixel gaps.
        this.cellSize = this.game.font.getHeight();
        this.cellGap = (this.game.font.getHeight() >> 1);
        this.selectedKey = 0;
        this.blinkCounter = 0;
        // Reaching 100 is one of the two conditions paint needs to leave the loading state.
        this.loadProgress = 100;
    }

    /**
     * Saves the current screen index in item.subtype, which goBack reads to choose where to
     * return, then makes this item current.
     */
    public final void enter()
    {
        this.graphics = GameView.sharedGraphics;

        this.item.subtype = this.game.currentIndex;
        this.game.currentIndex = this.item.kind;
    }

    public final void paint()
    {
        // Clears the whole screen to black before anything else is drawn.
        GameView.fillRectColor(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 0, 0, 0, true);
        this.game.drawBottomBar(this.graphics);
        if (this.state == 0)
        {
            // keep the progress bar up for 500 / delay + 1 frames
            this.game.drawProgressBar(this.graphics, this.loadProgress, true, true);
            this.tick += 1;
            // Both conditions must fail before the pages show; with delay 50 the limit is 500 / 50
            // + 1 = 11, so the switch happens on the 11th paint once loading has finished.
            if ((500 / this.delay + 1 > this.tick) || (this.loadProgress != 100))
                return;
            this.state = 1;
            // Resets tick so the arrow animation driven by update starts from phase 0.
            this.tick = 0;
        }
        else
        {
            if (this.state != 1)
                return;
            // Rebuilds when the page has changed or when clearResources has dropped options.
            if ((this.builtPage == -1) || (this.builtPage != this.page) || (this.item.options == null))
            {
                String text = null;
                this.builtPage = this.page;
                switch (this.page)
                {
                case 0:
                    this.title = "QQ游戏积分";
                    text = "免费上传(不含通信费)QQ游戏积分,挑战QQ手游PK台,PK英雄榜,赢取大奖!";
                    // Adds one line per levelScores entry, joined with '\r', which wrapText treats
                    // as a line break.
                    for (int level = 0; level < this.levelScores.length; level++)
                    {
                        if (level == 0)
                            text = text + "\r\r体验关最高分: " + this.levelScores[level];
                        else
                            text = text + "\r第" + level + "关卡最高分: " + this.levelScores[level];
                    }
                    text = text + "\r\r累计最高分: " + this.totalScore;
                    // Integer division, so a total of 299 shows 19.
                    text = text + "\rQQ游戏积分: " + this.totalScore / 15;
                    this.leftLabel = "免费上传";
                    this.rightLabel = "返回游戏";
                    break;
                case 1:
                    this.title = "积分上传";
                    text = "请输入您的QQ号参与QQ游戏积分榜排名(#键清空操作)";
                    this.leftLabel = "确定";
                    this.rightLabel = "取消";
                    break;
                case 2:
                    this.title = "QQ手游PK台";
                    text = "可查看自己的QQ游戏积分排名,点击“QQ手游PK台”,跳转wap页面.";
                    // The success line is put first, so it stays visible while posY is 0.
                    if (this.uploaded == 1)
                        text = "恭喜您,积分已成功上传!\r" + text;
                    this.leftLabel = "QQ手游PK台";
                    this.rightLabel = "返回游戏";
                    break;
                case 3:
                    this.title = "兑换规则";
                    text = "累计最高分 / 15 \r = QQ游戏积分\r.\r注:设置每大关总得分上限为100";
                    this.leftLabel = null;
                    this.rightLabel = "返回游戏";
                    break;
                default:
                    break;
                }
                TextUtil wrapper = new TextUtil();
                this.item.options = null;
                // The result is read later through size and elementAt, so each entry is one
                // wrapped display line.
                this.item.options = wrapper.wrapText(text, this.game.font, this.wrapWidth, false);
                // A new text always starts scrolled to the top.
                this.item.target = ((short)this.item.options.size());
                this.item.posY = 0;
                this.item.timer = 0;
            }
            this.graphics.drawImage(this.game.numberImage, 0, 0, 20);
            // Subtraction binds tighter than >>, so this is (screenWidth - textWidth) / 2,
            // centring the title.
            int titleX = this.game.screenWidth - this.game.font.stringWidth(this.title) >> 1;
            int titleY = this.game.lineHeight - this.game.font.getHeight() >> 1;
            GameView.drawOutlinedText(this.graphics, titleX, titleY, this.game.font, 16777215, 16711680, this.title);

            // Number of lines that fit between the title band and the bottom band; height 320,
            // lineHeight 30 and a 20-pixel font give 260 / 20 = 13.
            if (this.item.posX == -1)
                this.item.posX = ((short)((this.game.screenHeight - (this.game.lineHeight << 1)) / this.game.font.getHeight()));
            short lineCount = this.item.target;
            short firstLine = this.item.posY;
            short visibleLines = this.item.posX;
            int textX = this.game.font.getHeight();
            int textTop = this.game.lineHeight;
            int lineStep = this.game.font.getHeight();
            // Draws from firstLine and stops after visibleLines lines or at the end of the text.
            for (int line = firstLine; line < lineCount; line++)
            {
                GameView.drawOutlinedText(this.graphics, textX, textTop + (line - firstLine) * lineStep, this.game.font, 16777215, 16711680, (String)this.item.options.elementAt(line));
                if (line >= firstLine + visibleLines - 1)
                    break;
            }
            if (this.page == 1)
            {
                // input box for the QQ number
                int boxWidth = 13 * this.game.font.stringWidth("0") + 6;
                int boxHeight = this.game.font.getHeight() + 6;

                int boxX = this.game.screenWidth - boxWidth >> 1;
                // Placed below every wrapped line, using target rather than the visible count.
                int boxY = textTop + this.item.target * this.game.font.getHeight();

                GameView.fillRectColor(this.graphics, boxX, boxY, boxWidth, boxHeight, 16572440, 0, 0, true);

                // Each pre-increment moves the origin one pixel in x and y, so the three fills
                // form nested one-pixel frames.
                GameView.fillRectColor(this.graphics, ++boxX, ++boxY, boxWidth - 2, boxHeight - 2, 6179072, 0, 0, true);

                GameView.fillRectColor(this.graphics, ++boxX, ++boxY, boxWidth - 4, boxHeight - 4, 16777215, 0, 0, true);

                // Text starts 3 pixels inside the outer frame.
                ++boxX;
                ++boxY;
                GameView.drawText(this.graphics, boxX, boxY, this.game.font, 0, this.qqNumber);
                // No keypad is drawn at width 128, and findRegion makes the same check, so no
                // keypad touches are read there.
                if (this.game.screenWidth != 128)
                {
                    // Centres four cells and three gaps; cellSize equals the font height, so a
                    // 16-pixel font gives 64 + 24 = 88, and on a 240-pixel screen padX = (240 -
                    // 88) >> 1 = 76.
                    int padX = this.game.screenWidth - (this.game.font.getHeight() * this.keyColumns + this.cellGap * (this.keyColumns - 1)) >> 1;
                    int padY = boxY + boxHeight;
                    this.keypadX = padX;
                    this.keypadY = padY;
                    for (int col = 0; col < this.keyColumns; col++)
                        for (int row = 0; row < this.keyRows; row++)
                        {
                            // Keys are numbered row by row, and indices past 10 in the last row
                            // are skipped.
                            int key = row * this.keyColumns + col;
                            if (key >= this.keyCount)
                                continue;
                            int cellX = padX + col * (this.cellSize + this.cellGap);
                            int cellY = padY + row * (this.cellSize + this.cellGap);
                            // blinkCounter advances only when the selected cell is reached, so the
                            // highlight alternates from one paint to the next.
                            if ((key == this.selectedKey) && (this.blinkCounter++ % 2 == 0))
                                GameView.fillRectColor(this.graphics, cellX - 2, cellY - 2, this.cellSize + 4, this.cellSize + 4, 16711680, 0, 0, true);

                            GameView.fillRectColor(this.graphics, cellX - 1, cellY - 1, this.cellSize + 2, this.cellSize + 2, 6179072, 0, 0, true);
                            // keyPressed is cleared here, so the grey fill lasts a single paint.
                            if ((key == this.selectedKey) && (this.keyPressed == 1))
                            {
                                GameView.fillRectColor(this.graphics, cellX, cellY, this.cellSize, this.cellSize, 8421504, 0, 0, true);
                                this.keyPressed = 0;
                            }
                            else
                            {
                                GameView.fillRectColor(this.graphics, cellX, cellY, this.cellSize, this.cellSize, 16572440, 0, 0, true);
                            }
                            int labelX = cellX + (this.cellSize - this.game.font.stringWidth("0") >> 1);
                            // The last index is labelled '#' and the others show their own index.
                            if (key < this.keyCount - 1)
                                GameView.drawText(this.graphics, labelX, cellY, this.game.font, 0, "" + key);
                            else
                                GameView.drawText(this.graphics, labelX, cellY, this.game.font, 0, "#");
                        }
                }
            }
            // Receives the soft-key rectangles, which onCommand resets to -1 when the page
            // changes.
            this.game.drawSoftKeyLabels(this.graphics, this.leftLabel, this.rightLabel, this.leftKeyRect, this.rightKeyRect);
            // tick runs 0..4 and 2 is folded to 1, giving phases 0, 1, 1, 3, 4; with a
            // 30-pixel-wide arrow the left arrow x steps 30, 20, 20, 0, -10.
            int phase = this.tick;
            if (this.tick == 2)
                phase = 1;
            int arrowX = (3 - phase) * this.game.arrowImage.getWidth() / 3;
            int arrowY = this.game.screenHeight - this.game.arrowImage.getHeight() >> 1;
            // Anchor 20 is TOP | LEFT.
            this.graphics.drawImage(this.game.arrowImage, arrowX, arrowY, 20);
            // The left and right arrow rectangles are not reset on page change, because their
            // positions do not depend on the page.
            if (this.leftArrowRect[0] == -1)
            {
                this.leftArrowRect[0] = 0;
                this.leftArrowRect[1] = ((short)arrowY);
                this.leftArrowRect[2] = ((short)(this.game.arrowImage.getWidth() << 1));
                this.leftArrowRect[3] = ((short)this.game.arrowImage.getHeight());
            }
            arrowX = this.game.screenWidth - 2 * this.game.arrowImage.getWidth() + phase * this.game.arrowImage.getWidth() / 3;
            // Transform 2 is Sprite.TRANS_MIRROR, which flips the arrow image horizontally for the
            // right side.
            this.graphics.drawRegion(this.game.arrowImage, 0, 0, this.game.arrowImage.getWidth(), this.game.arrowImage.getHeight(), 2, arrowX, arrowY, 20);
            if (this.rightArrowRect[0] == -1)
            {
                this.rightArrowRect[0] = ((short)(this.game.screenWidth - (this.game.arrowImage.getWidth() << 1)));
                this.rightArrowRect[1] = ((short)arrowY);
                this.rightArrowRect[2] = ((short)(this.game.arrowImage.getWidth() << 1));
                this.rightArrowRect[3] = ((short)this.game.arrowImage.getHeight());
            }
            // The up arrow appears only after scrolling down; it is rotated, so width and height
            // swap in its rectangle.
            if (firstLine > 0)
            {
                arrowX = this.game.screenWidth - this.game.arrowImage.getHeight() >> 1;
                arrowY = this.game.arrowImage.getWidth() - phase * this.game.arrowImage.getWidth() / 3;
                this.graphics.drawRegion(this.game.arrowImage, 0, 0, this.game.arrowImage.getWidth(), this.game.arrowImage.getHeight(), 5, arrowX, arrowY, 20);
                if (this.upArrowRect[0] == -1)
                {
                    this.upArrowRect[0] = ((short)arrowX);
                    this.upArrowRect[1] = 0;
                    this.upArrowRect[2] = ((short)this.game.arrowImage.getHeight());
                    this.upArrowRect[3] = ((short)(this.game.arrowImage.getWidth() << 1));
                }
            }
            // The down arrow appears only while lines remain below the visible window.
            if (firstLine + visibleLines < lineCount)
            {
                arrowX = this.game.screenWidth - this.game.arrowImage.getHeight() >> 1;
                arrowY = this.game.arrowImage.getHeight() + this.item.posX * this.game.font.getHeight() + phase * this.game.arrowImage.getWidth() / 3;
                this.graphics.drawRegion(this.game.arrowImage, 0, 0, this.game.arrowImage.getWidth(), this.game.arrowImage.getHeight(), 6, arrowX, arrowY, 20);
                if (this.downArrowRect[0] == -1)
                {
                    this.downArrowRect[0] = ((short)arrowX);
                    // The touch area is pinned to the screen bottom rather than to the drawn
                    // arrowY.
                    this.downArrowRect[1] = ((short)(this.game.screenHeight - (this.game.arrowImage.getWidth() << 1)));
                    this.downArrowRect[2] = ((short)this.game.arrowImage.getHeight());
                    this.downArrowRect[3] = ((short)(this.game.arrowImage.getWidth() << 1));
                }
            }
        }
    }

    /**
     * After navigation, keyCode still goes through the page switch. Input is ignored while loading.
     */
    public final void onCommand(int keyCode, String name, int gameAction)
    {
        // State 0 is the loading phase.
        if (this.state != 0)
        {
            if (gameAction == Canvas.UP)
            {
                // On the keypad page, UP moves the selection back and wraps from 0 to '#' at index
                // 10.
                if (this.page == 1)
                {
                    this.selectedKey -= 1;
                    if (this.selectedKey < 0)
                        this.selectedKey = (this.keyCount - 1);
                }
                else if (this.item.posY <= 0)
                {
                    // At the top, scrolling clamps at 0; timer mirrors posY in each branch.
                    this.item.timer = 0;
                    this.item.posY = 0;
                }
                else
                {
                    this.item.posY = ((short)(this.item.posY - 1));
                    this.item.timer = this.item.posY;
                }
            }
            else if (gameAction == Canvas.DOWN)
            {
                if (this.page == 1)
                {
                    this.selectedKey += 1;
                    if (this.selectedKey >= this.keyCount)
                        this.selectedKey = 0;
                }
                else if ((this.item.target > this.item.posX) && (this.item.posX + this.item.posY < this.item.target))
                {
                    this.item.posY = ((short)(this.item.posY + 1));
                    this.item.timer = this.item.posY;
                }
            }
            // LEFT and RIGHT cycle pages 0..3 with wrap-around, and clear the page-dependent
            // rectangles so paint records them again.
            if (gameAction == Canvas.LEFT)
            {
                if (this.page <= 0)
                    this.page = 3;
                else
                    this.page -= 1;
                GameView.fillNegativeOne(this.upArrowRect);
                GameView.fillNegativeOne(this.downArrowRect);
                GameView.fillNegativeOne(this.leftKeyRect);
                GameView.fillNegativeOne(this.rightKeyRect);
            }
            else if (gameAction == Canvas.RIGHT)
            {
                if (this.page >= 3)
                    this.page = 0;
                else
                    this.page += 1;
                GameView.fillNegativeOne(this.upArrowRect);
                GameView.fillNegativeOne(this.downArrowRect);
                GameView.fillNegativeOne(this.leftKeyRect);
                GameView.fillNegativeOne(this.rightKeyRect);
            }
            else if ((gameAction == Canvas.FIRE) && (this.page == 1))
            {
                // Turns the selected cell into its key code so the page-1 branch below handles it
                // like a typed key.
                keyCode = selectedKeyCode();
            }
            // The page used here is the one after any navigation above.
            switch (this.page)
            {
            case 0:
                if ((keyCode == this.game.leftKeyCode))
                {
                    System.out.println("这里");
                    // Switching straight to page 1 leaves the touch rectangles as they are.
                    this.page = 1;
                }
                else if ((keyCode == this.game.rightKeyCode))
                {
                    System.out.println("这里1");
                    goBack();
                }
                return;
            case 2:
                if ((keyCode == this.game.leftKeyCode))
                    try
                    {
                        // Any exception from platformRequest is swallowed and the page stays as it
                        // is.
                        this.game.gameMain.platformRequest(this.pkUrl);
                    }
                    catch (Exception ignored)
                    {
                    }
                else if ((keyCode == this.game.rightKeyCode))
                    goBack();
                return;
            case 3:
                if ((keyCode == this.game.rightKeyCode))
                    goBack();
                return;
            case 1:
                // Key codes 48..57 are the characters '0'..'9'.
                if ((keyCode == 48) || (keyCode == 49) || (keyCode == 50) || (keyCode == 51) || (keyCode == 52) || (keyCode == 53) || (keyCode == 54) || (keyCode == 55) || (keyCode == 56) || (keyCode == 57))
                {
                    // no leading zero, at most 13 digits
                    if ((keyCode != 48) || (!this.qqNumber.equals("")))
                    {
                        if (this.qqNumber.length() < 13)
                        {
                            // The highlight follows the typed digit; for key 55, digitValue gives
                            // 7 and "7" is appended.
                            this.selectedKey = GameView.digitValue(keyCode);
                            this.keyPressed = 1;
                            this.qqNumber += this.selectedKey;
                        }
                    }
                }
                else if (keyCode == 35)
                {
                    this.selectedKey = (this.keyCount - 1);
                    this.keyPressed = 1;
                    this.qqNumber = "";
                }
                else if ((keyCode == this.game.leftKeyCode))
                {
                    sendSms();
                }
                else if ((keyCode == this.game.rightKeyCode))
                {
                    // Clearing first makes sendSms put " 0 " in place of a number.
                    this.qqNumber = "";

                    sendSms();
                }
                return;
            }
        }
    }

    /**
     * subtype holds the index saved by enter; 4 reloads screen 4 through a LoadThread, and any
     * other value switches to index 10 with item.selected set to 1.
     */
    private void goBack()
    {
        if (this.item.subtype == 4)
        {
            this.game.screens[4].enter();

            clearResources();

            new LoadThread(this.game, (byte) 4);
        }
        else
        {
            this.item.subtype = this.game.currentIndex;
            this.game.currentIndex = 10;
            this.item.selected = 1;
            clearResources();
        }
    }

    /**
     * The payload is versionText, defaultSlot, the number or 0, and totalScore / 50, joined by
     * spaces; a total of 260 gives 5.
     */
    private void sendSms()
    {
        String message = "";

        String payload = this.game.versionText + " " + this.game.defaultSlot;
        if (this.qqNumber.equals(""))
            payload = payload + " 0 ";
        else
            payload = payload + " " + this.qqNumber + " ";
        payload = payload + this.totalScore / 50;
        Digester digester = new Digester();
        String digest = digester.digest(payload);

        // Uses only the first two and last two digest characters; a digest "a1b2c3" adds "a1c3".
        message = message + " " + payload + " " + digest.substring(0, 2) + digest.substring(digest.length() - 2, digest.length()) + "#Z600";

        // The send takes its text when it starts, so the purchase text is put back at once.
        String purchaseText = this.game.hintText;
        this.game.hintText = message;
        this.game.startBackgroundTask();
        this.game.hintText = purchaseText;
        // Screen 0 is opened as a waiting dialog while the background task runs.
        DialogScreen dialog = (DialogScreen)this.game.screens[0];
        dialog.open("短信发送中,请稍候...", 1);
    }

    /**
     * Returns -1000 for no hit, a digit or '#' code for a keypad cell, -1001..-1004 for the up,
     * down, left and right arrows, or a soft key code; later checks override earlier ones, so a
     * soft key wins over an overlapping arrow.
     */
    public final int findRegion(int x, int y) {
        int result = -1000;
        if ((this.game.screenWidth != 128) && (this.page == 1))
        {
            int col = -1;
            int row = -1;
            // The bounding box includes the gaps, but the loops below exclude them, so a touch in
            // a gap leaves col or row at -1 and selects nothing.
            if ((x >= this.keypadX) && (x <= this.keypadX + this.keyColumns * (this.cellSize + this.cellGap)) && (y >= this.keypadY) && (y <= this.keypadY + this.keyRows * (this.cellSize + this.cellGap)))
            {
                for (int i = 0; i < this.keyColumns; i++) {
                    if ((x >= this.keypadX + i * (this.cellSize + this.cellGap)) && (x <= this.keypadX + (i + 1) * (this.cellSize + this.cellGap) - this.cellGap))
                    {
                        col = i;
                        break;
                    }
                }
                for (int i = 0; i < this.keyRows; i++) {
                    if ((y >= this.keypadY + i * (this.cellSize + this.cellGap)) && (y <= this.keypadY + (i + 1) * (this.cellSize + this.cellGap) - this.cellGap))
                    {
                        row = i;
                        break;
                    }
                }
                int key = row * this.keyColumns + col;
                if ((col >= 0) && (row >= 0) && (key < this.keyCount))
                {
                    // A touched cell becomes the selection and is returned as a key code, so
                    // onCommand enters it like a keypress.
                    this.selectedKey = key;
                    result = selectedKeyCode();
                }
            }
        }
        // A rectangle counts only after paint has recorded it, which means x and y are no longer
        // -1.
        if ((x >= this.upArrowRect[0]) && (x <= this.upArrowRect[0] + this.upArrowRect[2]) && (y >= this.upArrowRect[1]) && (y <= this.upArrowRect[1] + this.upArrowRect[3]) && (this.upArrowRect[0] >= 0) && (this.upArrowRect[1] >= 0))
            result = -1001;
        if ((x >= this.downArrowRect[0]) && (x <= this.downArrowRect[0] + this.downArrowRect[2]) && (y >= this.downArrowRect[1]) && (y <= this.downArrowRect[1] + this.downArrowRect[3]) && (this.downArrowRect[0] >= 0) && (this.downArrowRect[1] >= 0))
            result = -1002;
        if ((x >= this.leftArrowRect[0]) && (x <= this.leftArrowRect[0] + this.leftArrowRect[2]) && (y >= this.leftArrowRect[1]) && (y <= this.leftArrowRect[1] + this.leftArrowRect[3]) && (this.leftArrowRect[0] >= 0) && (this.leftArrowRect[1] >= 0))
            result = -1003;
        if ((x >= this.rightArrowRect[0]) && (x <= this.rightArrowRect[0] + this.rightArrowRect[2]) && (y >= this.rightArrowRect[1]) && (y <= this.rightArrowRect[1] + this.rightArrowRect[3]) && (this.rightArrowRect[0] >= 0) && (this.rightArrowRect[1] >= 0))
            result = -1004;
        if ((x >= this.leftKeyRect[0]) && (x <= this.leftKeyRect[0] + this.leftKeyRect[2]) && (y >= this.leftKeyRect[1]) && (y <= this.leftKeyRect[1] + this.leftKeyRect[3]) && (this.leftKeyRect[0] >= 0) && (this.leftKeyRect[1] >= 0))
        {
            System.out.println("1这里1");
            result = this.game.leftKeyCode;
        }
        if ((x >= this.rightKeyRect[0]) && (x <= this.rightKeyRect[0] + this.rightKeyRect[2]) && (y >= this.rightKeyRect[1]) && (y <= this.rightKeyRect[1] + this.rightKeyRect[3]) && (this.rightKeyRect[0] >= 0) && (this.rightKeyRect[1] >= 0))
        {
            System.out.println("1这里2");
            result = this.game.rightKeyCode;
        }
        return result;
    }

    /**
     * Does nothing while loading; afterwards tick goes 0, 1, 2, 3, 4 and then back to 0, a period
     * of five updates.
     */
    public final void update()
    {
        if (this.state == 0)
            return;
        if (this.tick > 3)
        {
            this.tick = 0;
        }
        else
        {
            this.tick += 1;
        }
    }

    /**
     * After this the rectangles are null, so loadResources must run before paint or findRegion. State 0
     * makes the next visit replay the loading bar.
     */
    private void clearResources()
    {
        this.rightKeyRect = null;
        this.leftKeyRect = null;
        this.leftArrowRect = null;
        this.rightArrowRect = null;
        this.upArrowRect = null;
        this.downArrowRect = null;
        this.item.options = null;
        this.tick = 0;
        this.state = 0;

        // Asks the VM to reclaim the arrays just dropped.
        System.gc();
    }

    /**
     * Choice 0 leaves for screen 4 the same way goBack does.
     */
    public final void onDialogAnswer(int choice)
    {
        // Other choices leave the screen as it is.
        if (choice == 0)
        {
            this.game.screens[4].enter();

            clearResources();

            new LoadThread(this.game, (byte) 4);
        }
    }

    /**
     * Saves qqNumber so loadResources can restore it, then shows page 2 with the success line even
     * when saving threw.
     */
    public final void onSmsSent()
    {
        String storeName = "sdqq_qq";
        try
        {
            // An existing store has its first record overwritten; a new store gets one added, and
            // RMS numbers the first record 1.
            if (SaveStore.exists(storeName))
            {
                RecordStore store = RecordStore.openRecordStore(storeName, true);

                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(byteStream);
                // writeUTF adds a two-byte length before the modified UTF-8 text.
                dataStream.writeUTF(this.qqNumber);
                byte[] bytes = byteStream.toByteArray();
                store.setRecord(1, bytes, 0, bytes.length);

                dataStream.close();
                byteStream.close();
                store.closeRecordStore();
            }
            else
            {
                RecordStore store = RecordStore.openRecordStore(storeName, true);
                if (store != null)
                {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DataOutputStream dataStream = new DataOutputStream(byteStream);
                    dataStream.writeUTF(this.qqNumber);
                    byte[] bytes = byteStream.toByteArray();
                    store.addRecord(bytes, 0, bytes.length);

                    dataStream.close();
                    byteStream.close();
                    store.closeRecordStore();
                }
            }
        }
        catch (Exception ignored)
        {
        }
        this.page = 2;
        this.uploaded = 1;
    }

    /**
     * Returns to the score page; uploaded is left as it was.
     */
    public final void onSmsFailed()
    {
        this.page = 0;
    }

    // maps the selected keypad cell to its key code ('0'-'9' or '#')
    private int selectedKeyCode() {
        int code;
        switch (this.selectedKey)
        {
            case 0:
                code = 48;
                break;
            case 1:
                code = 49;
                break;
            case 2:
                code = 50;
                break;
            case 3:
                code = 51;
                break;
            case 4:
                code = 52;
                break;
            case 5:
                code = 53;
                break;
            case 6:
                code = 54;
                break;
            case 7:
                code = 55;
                break;
            case 8:
                code = 56;
                break;
            case 9:
                code = 57;
                break;
            // Any index outside 0..9 maps to '#', which is index 10.
            default:
                code = 35;
                break;
        }
        return code;
    }
}
