/*
 * Full-screen MIDP Canvas that owns the game's twelve screens and routes input and painting among
 * them. Key presses and pointer taps go into a one-key slot through queueKey; dispatchKey later
 * turns a code into a key name and game action and hands it to the dialog, the list menu or the
 * current screen, in that priority. paint draws the same layers, handles a finished SMS status,
 * and gives each layer the current Graphics through the static sharedGraphics. The other members
 * are drawing helpers for sprite-sheet cells, digits, frames, tiles, a progress bar and soft-key
 * labels, plus music control that passes track switching to MusicThread through the private track
 * fields.
 */
package mtime.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import unnamed.CardGuessScene;
import unnamed.DialogScreen;
import unnamed.GameLoopThread;
import unnamed.LevelResultScreen;
import unnamed.ListMenuScene;
import unnamed.MainMenuScreen;
import unnamed.MenuState;
import unnamed.MusicPromptScene;
import unnamed.PictureBrowser;
import unnamed.ScoreRankScreen;
import unnamed.SmsChannelScreen;
import unnamed.StageViewScreen;
import unnamed.StoryScene;
import unnamed.TextPageScreen;

public final class GameView extends Canvas {

    /**
     * Set to the Graphics passed to each paint call and copied into the screens' graphics fields;
     * it starts null, so the screens built in the constructor get a real Graphics only from paint.
     */
    public static Graphics sharedGraphics = null;
    public GameMain gameMain = null;
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * Indexed by screen id as set in initScreens; slots 0 and 1 must stay a DialogScreen and a
     * ListMenuScene because paint, pointerPressed and dispatchKey cast them to those types.
     */
    public GameScreen[] screens = null;
    /**
     * One MenuState per screen, with kind equal to its index and empty options and lines vectors.
     */
    public MenuState[] pageEntries = null;
    /**
     * Index into screens of the scene that takes input and paints below the overlays; the
     * constructor sets it to 2.
     */
    public byte currentIndex = 0;
    /**
     * When set, the next paint draws the screen, list menu and dialog in that order instead of
     * only the topmost active layer, then clears it.
     */
    public boolean needsRepaint = false;
    public int lineHeight = 0;
    public int screenCount = 3;
    /**
     * SMS result flag read by paint and dispatchKey: -2 and -1 leave paint alone, -1 also makes
     * dispatchKey drop every key, 0 reports success and any other value failure; paint resets it
     * to -2 after handling a result.
     */
    public int smsStatus = -2;
    public Font font;
    public boolean running = true;
    /**
     * Soft-key codes, defaulting to -6 and -7; mapKey can replace them with a pair from its table,
     * and dispatchKey treats them like digit keys.
     */
    public short leftKeyCode = -6;
    public short rightKeyCode = -7;
    public boolean musicReady = false;
    /**
     * One-slot input buffer filled by queueKey; while keyPending is true further keys and taps are
     * dropped, so it must be cleared before the next input is kept.
     */
    public boolean keyPending = false;
    public int pendingKeyCode = 0;
    public Player bgMusicPlayer = null;
    public Player trackPlayer1 = null;
    public Player trackPlayer2 = null;
    public Player trackPlayer3 = null;
    public Player trackPlayer4 = null;
    public Player trackPlayer5 = null;
    /**
     * Player that setMusicPlaying starts and stops; MusicThread points it at one of the players
     * above or at null.
     */
    public Player activePlayer = null;
    /**
     * requestedTrack is written by playMusicTrack and currentTrack is the last track MusicThread
     * switched to; both start at -1 and MusicThread reaches them through the static accessors at
     * the end of the class.
     */
    private byte requestedTrack = -1;
    private byte currentTrack = -1;
    public Image panelImage = null;
    public Image progressFrame = null;
    public Image progressFill = null;
    public Image arrowImage = null;
    public Image frameImage = null;
    public Image frameCornerImage = null;
    public byte frameState = 0;
    public byte frameIndex = 0;
    public short[] frameSizes = new short[]{0, 0};
    public Image[] frameImages = null;
    public Image bottomBarImage = null;
    public Image numberImage = null;
    public Image spriteSheet = null;
    public byte spriteState = 0;
    public byte spriteIndex = 0;
    /**
     * spriteSizes holds {cell width, cell height} of spriteSheet and places the soft-key label
     * cells.
     */
    public short[] spriteSizes = new short[]{0, 0};
    public Image[] spriteImages = null;
    public Image buttonImage = null;
    public Image buttonAltImage = null;
    public byte buttonState = 0;
    public byte buttonIndex = 0;
    public short[] buttonSizes = new short[]{0, 0};
    public Image[] buttonImages = null;
    public Image cursorImage = null;
    public byte cursorState = 0;
    public byte cursorIndex = 0;
    public short[] cursorSizes = new short[]{0, 0};
    public Image[] cursorImages = null;
    public Image iconImage = null;
    public byte iconState = 0;
    public byte iconIndex = 0;
    public short[] iconSizes = new short[]{0, 0};
    public Image[] iconImages = null;
    public Image logoImage = null;
    public Image digitImage = null;
    public byte digitState = 0;
    public byte digitIndex = 0;
    /**
     * digitSizes holds {cell width, cell height} of one digit in digitImage; drawBottomBar uses it
     * to center and draw the amount.
     */
    public short[] digitSizes = new short[]{0, 0};
    public Image[] digitImages = null;
    public Image tileImage = null;
    public int[] scoreValues = null;
    /**
     * drawBottomBar shows saveData[1] as the amount in the bottom strip.
     */
    public int[] saveData = null;
    public String promptText = null;
    public String hintText = null;
    /**
     * Translation applied in paint and subtracted from pointer coordinates, so taps are hit-tested
     * in the same space the screens draw in.
     */
    public short offsetX = 0;
    public short offsetY = 0;
    public String[] menuItems = null;
    public String versionText;
    /**
     * Turned into versionText by the constructor.
     */
    private int versionCode = 23;
    public String defaultSlot = "001";


    public GameView(GameMain midlet) {
        Font.getFont(0, 1, 16);
        // Face 0, style 0 and size 8 are the MIDP constants for the system face, plain style and
        // small size; lineHeight is derived from this font.
        font = Font.getFont(0, 0, 8);
        versionText = "" + versionCode;
        setFullScreenMode(true);
        gameMain = midlet;
        // The layout size is fixed at 240x320 rather than read from getWidth and getHeight, so all
        // drawing and clipping assume that size.
        screenWidth = 240;
        screenHeight = 320;
        // Example: an 18-pixel font gives a 20-pixel line, which is also the height of the
        // soft-key strip used by drawSoftKeyLabels.
        lineHeight = font.getHeight() + 2;
        // Screens must exist before currentIndex selects one and before the GameLoopThread is
        // created with this view.
        initScreens();
        currentIndex = 2;
        new GameLoopThread(this);
    }

    /**
     * Rebuilds pageEntries and fills every screens slot with a new scene that gets its own slot
     * index; an existing screens array is kept, but all twelve entries are replaced.
     */
    private void initScreens() {
        if (pageEntries != null) {
            pageEntries = null;
        }
        pageEntries = new MenuState[12];

        for (byte i = 0; i < 12; i++) {
            pageEntries[i] = new MenuState();
            pageEntries[i].options = new Vector();
            pageEntries[i].lines = new Vector();
        }

        if (screens == null) {
            screens = new GameScreen[12];
        }

        for (byte i = 0; i < 12; i++) {
            if (i == 0) {
                screens[i] = new DialogScreen(this, sharedGraphics, i);
            } else if (i == 1) {
                screens[i] = new ListMenuScene(this, sharedGraphics, i);
            } else if (i == 2) {
                screens[i] = new MusicPromptScene(this, sharedGraphics, i);
            } else if (i == 3) {
                screens[i] = new StoryScene(this, sharedGraphics, i);
            } else if (i == 4) {
                screens[i] = new MainMenuScreen(this, sharedGraphics, i);
            } else if (i == 5) {
                screens[i] = new TextPageScreen(this, sharedGraphics, i);
            } else if (i == 6) {
                screens[i] = new StageViewScreen(this, sharedGraphics, i);
            } else if (i == 7) {
                screens[i] = new SmsChannelScreen(this, sharedGraphics, i);
            } else if (i == 8) {
                screens[i] = new PictureBrowser(this, sharedGraphics, i);
            } else if (i == 9) {
                screens[i] = new CardGuessScene(this, sharedGraphics, i);
            } else if (i == 10) {
                screens[i] = new LevelResultScreen(this, sharedGraphics, i);
            } else if (i == 11) {
                screens[i] = new ScoreRankScreen(this, sharedGraphics, i);
            }

            pageEntries[i].kind = i;
        }

    }

    /**
     * Learns which soft-key pair the handset uses: when keyCode belongs to a pair in the table,
     * that pair becomes leftKeyCode and rightKeyCode unless getGameAction reports a directional or
     * game key for it. The code itself is returned unchanged.
     */
    public final int mapKey(int keyCode) {
        int[][] softkeys = new int[][]{{105, 106}, {21, 22}, {-1, -4}, {-6, -7},
                                  {-21, -22}, {-202, -203}};
        int ga = 0;

        for (byte i = 0; i < softkeys.length; ++i) {
            if (keyCode == softkeys[i][0] || keyCode == softkeys[i][1]) {
                try {
                    // getGameAction can throw for codes the platform does not know; ga then stays
                    // 0, which is not a game key, so the pair is adopted.
                    ga = this.getGameAction(keyCode);
                } catch (Exception ignored) {
                    ;
                }

                // Action 8 is FIRE, and with FIRE only the -1/-4 pair is adopted. The actions
                // excluded below are UP, LEFT, RIGHT, DOWN and GAME_A to GAME_D. Example: -6 with
                // action 0 adopts {-6, -7}.
                if (ga == 8) {
                    if (keyCode == -1 || keyCode == -4) {
                        this.leftKeyCode = (short) softkeys[i][0];
                        this.rightKeyCode = (short) softkeys[i][1];
                    }
                } else if (ga != 9 && ga != 1 && ga != 10 && ga != 2
                           && ga != 5 && ga != 11 && ga != 6 && ga != 12) {
                    this.leftKeyCode = (short) softkeys[i][0];
                    this.rightKeyCode = (short) softkeys[i][1];
                }
                // Stops at the first matching pair.
                break;
            }
        }

        return keyCode;
    }

    /**
     * Keeps the first code and drops later ones until keyPending is cleared; keyPressed and
     * pointerPressed both feed it, so keys and taps share the slot.
     */
    private void queueKey(int keyCode) {
        if (!this.keyPending) {
            this.keyPending = true;
            this.pendingKeyCode = keyCode;
        }
    }

    protected final void pointerPressed(int x, int y) {
        // Undo the paint translation so the coordinates match where the screens drew.
        if (this.offsetX != 0 || this.offsetY != 0) {
            x -= this.offsetX;
            y -= this.offsetY;
        }

        DialogScreen dlg = (DialogScreen) this.screens[0];
        ListMenuScene menu = (ListMenuScene) this.screens[1];
        int keyCode;
        // Hit-testing uses the same layer priority as dispatchKey: an active dialog first, then an
        // active list menu, then the current screen. The returned region code is queued like a key
        // code.
        if (!dlg.isActive()) {
            if (!menu.isActive()) {
                keyCode = this.screens[this.currentIndex].findRegion(x, y);
            } else {
                keyCode = menu.findRegion(x, y);
            }
        } else {
            keyCode = dlg.findRegion(x, y);
        }

        this.queueKey(keyCode);
    }

    protected final void keyPressed(int keyCode) {
        this.queueKey(keyCode);
    }

    public final void dispatchKey(int keyCode) {
        // While smsStatus is -1 every key is ignored.
        if (this.smsStatus != -1) {
            String keyName = "";
            int ga = 0;
            // 48 to 57 are the MIDP KEY_NUM0 to KEY_NUM9 codes. Digits and soft keys get an empty
            // name and the placeholder action -1000000, so screens can tell them from real game
            // actions.
            if (keyCode == 48 || keyCode == 49 || keyCode == 50 || keyCode == 51
                || keyCode == 52 || keyCode == 53 || keyCode == 54
                || keyCode == 55 || keyCode == 56 || keyCode == 57
                || keyCode == this.leftKeyCode || keyCode == this.rightKeyCode) {
                keyName = "";
                ga = -1000000;
                // Except on screen 11, keypad 2, 4, 5, 6 and 8 also act as UP, LEFT, FIRE, RIGHT
                // and DOWN; for example 53 ('5') on screen 4 arrives as action 8, FIRE.
                if (this.currentIndex != 11) {
                    if (keyCode == 50) {
                        ga = 1;
                    } else if (keyCode == 52) {
                        ga = 2;
                    } else if (keyCode == 53) {
                        ga = 8;
                    } else if (keyCode == 54) {
                        ga = 5;
                    } else if (keyCode == 56) {
                        ga = 6;
                    }
                }
            } else if (keyCode >= -1005 && keyCode <= -1000) {
                if (keyCode == -1001) {
                    keyName = "UP";
                    ga = 1;
                } else if (keyCode == -1002) {
                    keyName = "DOWN";
                    ga = 6;
                } else if (keyCode == -1003) {
                    keyName = "LEFT";
                    ga = 2;
                } else if (keyCode == -1004) {
                    keyName = "RIGHT";
                    ga = 5;
                } else if (keyCode == -1005) {
                    keyName = "FIRE";
                    ga = 8;
                }
            } else {
                // Any other code takes the platform's name and action; if either lookup throws,
                // the key is dropped.
                try {
                    keyName = this.getKeyName(keyCode);
                    ga = this.getGameAction(keyCode);
                } catch (Exception e) {
                    return;
                }
            }


            GameScreen scene = this.screens[this.currentIndex];
            DialogScreen dialog = (DialogScreen) this.screens[0];
            ListMenuScene menu = (ListMenuScene) this.screens[1];
            if (!dialog.isActive()) {
                if (!menu.isActive()) {
                    scene.onCommand(keyCode, keyName, ga);
                } else {
                    menu.onCommand(keyCode, keyName, ga);
                }
            } else {
                dialog.onCommand(keyCode, keyName, ga);
            }

        }
    }

    /**
     * repaint only schedules a paint; serviceRepaints blocks until it has run, so the frame is
     * drawn when this returns, and synchronized keeps two threads from interleaving the pair.
     */
    public final synchronized void refresh() {
        this.repaint();
        this.serviceRepaints();
    }

    public final void paint(Graphics g) {
        // Translate before anything draws so offsetX and offsetY shift every layer.
        if (this.offsetX != 0 || this.offsetY != 0) {
            g.translate(this.offsetX, this.offsetY);
        }

        // Each layer draws through its graphics field, so this call's Graphics is handed to the
        // current screen, the menu and the dialog before any of them paints.
        sharedGraphics = g;
        DialogScreen dialog = (DialogScreen) this.screens[0];
        ListMenuScene listMenu = (ListMenuScene) this.screens[1];
        this.screens[this.currentIndex].graphics = sharedGraphics;
        listMenu.graphics = sharedGraphics;
        dialog.graphics = sharedGraphics;
        // A result other than -2 or -1 is handled once and reset to -2: 0 closes both overlays and
        // calls onSmsSent, and any other value opens a failure dialog and calls onSmsFailed.
        if (this.smsStatus != -2 && this.smsStatus != -1) {
            if (this.smsStatus == 0) {
                this.smsStatus = -2;
                dialog.setActive(false);
                listMenu.setActive(false);
                this.screens[this.currentIndex].onSmsSent();
               
            } else {
                this.smsStatus = -2;
                dialog.open("短信发送失败,任意键返回!!!", 1);
                // Cleared so this frame does not also run the full three-layer repaint.
                this.needsRepaint = false;
               
               
                this.screens[this.currentIndex].onSmsFailed();
            }

        }
        // The full repaint goes bottom to top, so the dialog ends above the menu and the menu
        // above the screen.
        if (this.needsRepaint) {
            this.needsRepaint = false;
            this.screens[this.currentIndex].paint();
            listMenu.paint();
            dialog.paint();
        } else if (!dialog.isActive()) {
            // Otherwise only the topmost active layer is painted; with the menu active, a current
            // screen in state 0 is painted instead of the menu.
            if (!listMenu.isActive()) {
                this.screens[this.currentIndex].paint();
            } else if (this.screens[this.currentIndex].state == 0) {
                this.screens[this.currentIndex].paint();
            } else {
                listMenu.paint();
            }
        } else {
            dialog.paint();
        }

    }

    /**
     * Stops music and clears musicReady and running before asking gameMain to exit; any exception
     * is printed, not rethrown.
     */
    public final void shutdown() {
        try {
            this.setMusicPlaying(false);
            this.musicReady = false;
            this.running = false;
            this.gameMain.exit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills a solid rectangle in color; alpha, gradientStart and useGradient do not change what is
     * drawn.
     */
    public static void fillRectColor(Graphics g, int x, int y, int w, int h,
                                    int color, int alpha, int gradientStart,
                                    boolean useGradient) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /**
     * Anchor 20 is TOP|LEFT, so x, y is the text's top-left corner.
     */
    public static void drawText(Graphics g, int x, int y, Font f, int color,
                                String text) {
        g.setFont(f);
        g.setColor(color);
        g.drawString(text, x, y, 20);
    }

    /**
     * Draws the text in white one pixel left, up, right and down, then in fillColor at x, y on
     * top, leaving a white halo around the fill.
     */
    public static void drawOutlinedText(Graphics g, int x, int y, Font f,
                                        int outlineColor, int fillColor,
                                        String text) {
        g.setFont(f);
        g.setColor(16777215);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(fillColor);
        g.drawString(text, x, y, 20);
    }

    public final void drawPrompt(Graphics g, String left, String right) {
        this.drawSoftKeyLabels(g, left, right, null, null);
    }

    /**
     * Draws the left and right labels in the bottom lineHeight strip. Text matching an entry of
     * GameConfig.actionLabels is drawn as that cell of spriteSheet, and other text as outlined red
     * text. A given rect array receives the label's x, y, width and height, so it needs at least
     * four slots.
     */
    public final void drawSoftKeyLabels(Graphics g, String leftText,
                                        String rightText, short[] leftRect,
                                        short[] rightRect) {
        int cell;
        int labelX;
        int labelY;
        if (leftText != null) {
            cell = findActionLabel(leftText);
            if (cell != -1) {
                // (lineHeight - cell height) >> 1 centers the cell, since subtraction binds before
                // the shift. Example: screenHeight 320, lineHeight 20 and cell height 16 give
                // labelY 320 - 20 + 2 = 302.
                labelY = this.screenHeight - this.lineHeight
                                 + (this.lineHeight - this.spriteSizes[1] >> 1);
                // lockY is 0, so the label index moves the sheet vertically; it also moves it
                // horizontally when spriteIndex is 0.
                this.drawFrameCellFlipped(g, this.spriteSheet, (byte) cell,
                                          (byte) 0, this.spriteIndex, 0, labelY,
                                          this.spriteSizes[0],
                                          this.spriteSizes[1]);
                if (leftRect != null) {
                    leftRect[0] = 0;
                    leftRect[1] = (short) labelY;
                    leftRect[2] = this.spriteSizes[0];
                    leftRect[3] = this.spriteSizes[1];
                }
            } else {
                labelY = this.screenHeight - this.lineHeight
                                 + (this.lineHeight - font.getHeight() >> 1);
                // Text starts at x -2 to sit against the left edge; the right label below is
                // shifted +2 to match.
                drawOutlinedText(g, -2, labelY, font, 16777215, 16711680,
                                 leftText);
                if (leftRect != null) {
                    leftRect[0] = 0;
                    leftRect[1] = (short) labelY;
                    leftRect[2] = (short) font.stringWidth(leftText);
                    leftRect[3] = (short) this.lineHeight;
                }
            }
        }

        if (rightText != null) {
            cell = findActionLabel(rightText);
            if (cell != -1) {
                // Right-aligned, so the cell ends at screenWidth.
                labelX = this.screenWidth - this.spriteSizes[0];
                labelY = this.screenHeight - this.lineHeight
                                    + (this.lineHeight - this.spriteSizes[1]
                                       >> 1);
                this.drawFrameCellFlipped(g, this.spriteSheet, (byte) cell,
                                          (byte) 0, this.spriteIndex, labelX,
                                          labelY, this.spriteSizes[0],
                                          this.spriteSizes[1]);
                if (rightRect != null) {
                    rightRect[0] = (short) labelX;
                    rightRect[1] = (short) labelY;
                    rightRect[2] = this.spriteSizes[0];
                    rightRect[3] = this.spriteSizes[1];
                }
            } else {
                labelX = this.screenWidth - font.stringWidth(rightText);
                labelY = this.screenHeight - this.lineHeight
                                    + (this.lineHeight - font.getHeight() >> 1);
                drawOutlinedText(g, labelX + 2, labelY, font, 16777215,
                                 16711680, rightText);
                if (rightRect != null) {
                    rightRect[0] = (short) labelX;
                    rightRect[1] = (short) labelY;
                    rightRect[2] = (short) font.stringWidth(rightText);
                    rightRect[3] = (short) this.lineHeight;
                }
            }
        }

    }

    /**
     * Linear search with equals; returns the first matching index of GameConfig.actionLabels, or
     * -1 when none match.
     */
    public static int findActionLabel(String text) {
        for (int idx = 0; idx < GameConfig.actionLabels.length; ++idx) {
            if (GameConfig.actionLabels[idx].equals(text)) {
                return idx;
            }
        }

        return -1;
    }

    /**
     * Centers progressFrame horizontally, five pixels plus one font height above the bottom, and
     * centers progressFill inside it.
     */
    public final void drawProgressBar(Graphics g, int percent,
                                      boolean drawLabel, boolean center) {
        int frameX = this.screenWidth - this.progressFrame.getWidth() >> 1;
        int frameY = this.screenHeight - this.progressFrame.getHeight()
                             - 5 - this.font.getHeight();
        g.drawImage(this.progressFrame, frameX, frameY, 20);
        int fillX = frameX + (this.progressFrame.getWidth()
                          - this.progressFill.getWidth() >> 1);
        int fillY = frameY + (this.progressFrame.getHeight()
                          - this.progressFill.getHeight() >> 1);
        // The clip shows percent of the fill width; example: a 120-pixel fill at 25 percent shows
        // 30 pixels.
        g.setClip(fillX, fillY,
                  this.progressFill.getWidth() * percent / 100,
                  this.progressFill.getHeight());
        g.drawImage(this.progressFill, fillX, fillY, 20);
        // The clip is reset to the full screen, so any clip the caller set is lost.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // The label is centered one font height above the frame.
        if (drawLabel) {
            String label = "" + percent + "%";
            int labelWidth = this.font.stringWidth(label);
            drawOutlinedText(g, this.screenWidth - labelWidth >> 1,
                             frameY - this.font.getHeight(), this.font,
                             16777215, 16711680, label);
        }

    }

    /**
     * Draws frameImage as four mirrored quadrants with a corner cell in each, then the bottom
     * strip with the centered saveData[1] amount and bottomBarImage.
     */
    public final void drawBottomBar(Graphics g) {
        short[] cornerSize = new short[2];
        // With frameState as the column count, a corner cell is frameCornerImage's width divided
        // by frameState, or its full width when frameState is 0, and its full height.
        computeFrameSize(this.frameCornerImage, this.frameState, (byte) 0,
                         cornerSize);
        int width;
        int height;
        g.drawImage(this.frameImage, 0, 0, 20);
        // Corner cells 1, 0, 3 and 2 go top-left, top-right, bottom-left and bottom-right, 2
        // pixels in from the screen's side edges and from the frame's top and bottom.
        this.drawFrameCellFlipped(g, this.frameCornerImage, (byte) 1,
                                  this.frameState, (byte) 0, 2, 2,
                                  cornerSize[0], cornerSize[1]);
        width = this.frameImage.getWidth();
        // Transforms 2, 1 and 3 are Sprite TRANS_MIRROR, TRANS_MIRROR_ROT180 and TRANS_ROT180, so
        // the four copies form a frame symmetric left-right and top-bottom, twice frameImage's
        // size.
        g.drawRegion(this.frameImage, 0, 0, this.frameImage.getWidth(),
                     this.frameImage.getHeight(), 2, width, 0, 20);
        int x = this.screenWidth - cornerSize[0] - 2;
        this.drawFrameCellFlipped(g, this.frameCornerImage, (byte) 0,
                                  this.frameState, (byte) 0, x, 2,
                                  cornerSize[0], cornerSize[1]);
        // width holds frameImage's height here and serves as the y of the lower-left quadrant.
        width = this.frameImage.getHeight();
        g.drawRegion(this.frameImage, 0, 0, this.frameImage.getWidth(),
                     this.frameImage.getHeight(), 1, 0, width, 20);
        height = (this.frameImage.getHeight() << 1) - cornerSize[1] - 2;
        this.drawFrameCellFlipped(g, this.frameCornerImage, (byte) 3,
                                  this.frameState, (byte) 0, 2, height,
                                  cornerSize[0], cornerSize[1]);
        width = this.frameImage.getWidth();
        height = this.frameImage.getHeight();
        g.drawRegion(this.frameImage, 0, 0, this.frameImage.getWidth(),
                     this.frameImage.getHeight(), 3, width, height, 20);
        x = this.screenWidth - cornerSize[0] - 2;
        height = (this.frameImage.getHeight() << 1) - cornerSize[1] - 2;
        this.drawFrameCellFlipped(g, this.frameCornerImage, (byte) 2,
                                  this.frameState, (byte) 0, x, height,
                                  cornerSize[0], cornerSize[1]);
        int y = this.screenHeight - this.bottomBarImage.getHeight();
        fillRectColor(g, 0, y, this.screenWidth,
                      this.bottomBarImage.getHeight(), 6179072, 0, 0,
                      true);
        String amount = "" + this.saveData[1];
        // A negative amount counts as one character for centering, though drawNumber still draws
        // its sign and digits.
        if (this.saveData[1] < 0) {
            amount = "-";
        }

        width = this.digitSizes[0] * amount.length();
        // Example: 3 digits of 12-pixel cells on a 240 screen give x = (240 - 36) >> 1 = 102; y
        // centers the digit height on numberImage's height.
        x = this.screenWidth - width >> 1;
        y = y + (this.numberImage.getHeight() - this.digitSizes[1] >> 1);
        this.drawNumber(g, x, y, this.saveData[1], null,
                        this.digitImage, this.digitSizes, this.digitState,
                        (byte) 0);
        y = this.screenHeight - this.bottomBarImage.getHeight();
        // bottomBarImage is drawn last, above the fill and the number.
        g.drawImage(this.bottomBarImage, 0, y, 20);
    }

    /**
     * Draws value digit by digit as cells of sheet, each digit choosing its frame, with row and
     * col passed as the lock flags of drawFrameCellFlipped.
     */
    public final void drawNumber(Graphics g, int x, int y, int value,
                                 Image[] cellImages, Image sheet,
                                 short[] cellSizes, byte row, byte col) {
        int digitX = x;
        String digits;
        // A negative value gets a '-' in font color 16572440, centered on the cell height, and its
        // digits start after the width of the '-'.
        if (value < 0) {
            drawText(g, x, y + (cellSizes[1] - this.font.getHeight() >> 1),
                     this.font, 16572440, "-");
            digits = String.valueOf(-value);
            digitX = x + this.font.stringWidth("-");
        } else {
            digits = String.valueOf(value);
        }

        // x is reused as the character index. Cells are spaced cellW + 1 apart; example: 205 with
        // 10-pixel cells puts frames 2, 0 and 5 at x, x + 11 and x + 22.
        for (x = 0; x < digits.length(); ++x) {
            this.drawFrameCellFlipped(g, sheet,
                                      (byte) Integer.parseInt(digits.substring(
                                                      x, x + 1)), row, col,
                                      digitX, y, cellSizes[0], cellSizes[1]);
            digitX += cellSizes[0] + 1;
        }

    }

    public final void tileBackground(Graphics g, int x, int y,
                                     int width, int height) {
        // rows becomes the index of the last row, ceil(height / tileHeight) - 1. Example: height
        // 100 with 30-pixel tiles gives rows 3, four rows drawn and the last clipped to 30 - (120
        // - 100) = 10 pixels; height 90 gives rows 2 and a full 30-pixel last row. A single row is
        // drawn unclipped.
        int rows = height / this.tileImage.getHeight();
        if (height % this.tileImage.getHeight() == 0) {
            --rows;
        }

        for (byte row = 0; row < rows + 1; ++row) {
            int posY = y + row * this.tileImage.getHeight();
            // the last row is clipped to the remaining height
            if (row == rows && row > 0) {
                g.setClip(0, posY, this.screenWidth,
                          this.tileImage.getHeight()
                                  - ((row + 1) * this.tileImage.getHeight()
                                     - height));
            }

            // Columns start at x 0 and run width / tileWidth + 1 times, so the last one can pass
            // width.
            for (byte col = 0;
                    col < width / this.tileImage.getWidth() + 1;
                    ++col) {
                int posX = 0 + col * this.tileImage.getWidth();
                g.drawImage(this.tileImage, posX, posY, 20);
            }

            // Restores a full-screen clip, dropping any clip the caller had.
            if (row == rows && row > 0) {
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
            }
        }

    }

    /**
     * Places corner at the rectangle's four corners, pushed out by inset: unchanged top-left,
     * mirrored top-right, flipped vertically bottom-left, rotated 180 bottom-right. Example: x 10,
     * width 100, an 8-pixel corner and inset 2 put the right corners at x 104.
     */
    public static void drawFrame(Graphics g, int x, int y, int width,
                                 int height, int inset, Image corner) {
        int posX = x - inset;
        int posY = y - inset;
        g.drawImage(corner, posX, posY, 20);
        posX = x + width - corner.getWidth() + inset;
        g.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), 2,
                     posX, posY, 20);
        posX = x - inset;
        posY = y + height - corner.getHeight() + inset;
        g.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), 1,
                     posX, posY, 20);
        posX = x + width - corner.getWidth() + inset;
        posY = y + height - corner.getHeight() + inset;
        g.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), 3,
                     posX, posY, 20);
    }

    /**
     * Writes one cell's {width, height} into out: the image size divided by cols and rows with
     * integer division, where 0 means the whole dimension. Example: a 120x40 sheet with cols 4 and
     * rows 0 gives {30, 40}.
     */
    public static void computeFrameSize(Image src, byte cols, byte rows,
                                        short[] out) {
        if (cols == 0) {
            out[0] = (short) src.getWidth();
        } else {
            out[0] = (short) (src.getWidth() / cols);
        }

        if (rows == 0) {
            out[1] = (short) src.getHeight();
        } else {
            out[1] = (short) (src.getHeight() / rows);
        }

    }

    /**
     * Same computation as computeFrameSize.
     */
    public static void computeFrameSizeAlt(Image src, byte cols, byte rows,
                                           short[] out) {
        if (cols == 0) {
            out[0] = (short) src.getWidth();
        } else {
            out[0] = (short) (src.getWidth() / cols);
        }

        if (rows == 0) {
            out[1] = (short) src.getHeight();
        } else {
            out[1] = (short) (src.getHeight() / rows);
        }

    }

    /**
     * Shows one cell by clipping to x, y, cellW, cellH and drawing the sheet shifted left by row *
     * cellW and up by col * cellH; the clip is then reset to the full screen.
     */
    public final void drawFrameCell(Graphics g, Image sheet, byte row,
                                    byte col, int x, int y, short cellW,
                                    short cellH) {
        int posY = y - col * cellH;
        int posX = x - row * cellW;
        g.setClip(x, y, cellW, cellH);
        g.drawImage(sheet, posX, posY, 20);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    // The frame index shifts the sheet along each axis whose lock flag is 0.
    public final void drawFrameCellFlipped(Graphics g, Image sheet, byte frame,
                                           byte lockY, byte lockX, int x,
                                           int y, short cellW, short cellH) {
        int posX = x;
        int posY = y;
        if (lockY == 0) {
            posY = y - frame * cellH;
        }

        if (lockX == 0) {
            posX = x - frame * cellW;
        }

        // Example: frame 3, cellH 20, lockY 0 and lockX 1 draw the sheet 60 pixels up, so its
        // fourth row of cells shows in the clip. The clip is reset to the full screen afterwards.
        g.setClip(x, y, cellW, cellH);
        g.drawImage(sheet, posX, posY, 20);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    public static void fillNegativeOne(short[] values) {
        for (int i = 0; i < values.length; ++i) {
            values[i] = -1;
        }

    }

    /**
     * Playback starts only when musicReady is set, and stop is called only on a started player.
     * Player errors are printed, not thrown.
     */
    public final void setMusicPlaying(boolean play) {
        // Nothing happens while activePlayer is null, so a track without a player stays silent.
        if (this.activePlayer != null) {
            if (play) {
                if ((this.activePlayer.getState() == Player.CLOSED
                     || this.activePlayer.getState() == Player.REALIZED
                     || this.activePlayer.getState() == Player.PREFETCHED)
                    && this.musicReady) {
                    try {
                        this.activePlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (this.activePlayer.getState() == Player.STARTED) {
                try {
                    this.activePlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Records the track and leaves the player switch to a new MusicThread, so the caller does not
     * wait on media calls; each call starts its own thread.
     */
    public final void playMusicTrack(byte track) {
        this.requestedTrack = track;
        (new MusicThread(this)).start();
    }

    /**
     * Starts a new SmsSendThread for this view on each call.
     */
    public final void startBackgroundTask() {
        (new SmsSendThread(this)).start();
    }

    /**
     * Maps the MIDP keypad codes 48 to 57 (KEY_NUM0 to KEY_NUM9) to 0 to 9, and any other code to
     * -1.
     */
    public static int digitValue(int keyCode) {
        int index = -1;
        switch (keyCode) {
        case 48:
            index = 0;
            break;
        case 49:
            index = 1;
            break;
        case 50:
            index = 2;
            break;
        case 51:
            index = 3;
            break;
        case 52:
            index = 4;
            break;
        case 53:
            index = 5;
            break;
        case 54:
            index = 6;
            break;
        case 55:
            index = 7;
            break;
        case 56:
            index = 8;
            break;
        case 57:
            index = 9;
        }

        return index;
    }

    /**
     * Package-level access to the private track fields for MusicThread; setCurrentTrack returns
     * the stored value.
     */
    static byte getCurrentTrack(GameView view) {
        return view.currentTrack;
    }

    static byte getRequestedTrack(GameView view) {
        return view.requestedTrack;
    }

    static byte setCurrentTrack(GameView view, byte track) {
        view.currentTrack = track;
        return track;
    }
}
