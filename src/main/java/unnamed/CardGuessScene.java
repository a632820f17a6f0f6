/*
 * Runs one three-seat card round on a shared canvas, from loading its images and MIDI players to
 * scoring the result. Seat 1 is the local player. Seats 0 and 2 claim and play through HandRules,
 * and hands[3] holds the extra cards that go to the claiming seat. update() only counts frames and
 * tick. paint() both draws and moves the phase machine on: loading, a registration gate read from
 * saveData[0], the deal, the claim rotation, then turn-based plays with an optional reveal
 * overlay. Keys reach onCommand, and findRegion turns touches into the same key codes. Dialog,
 * menu and send callbacks feed back in. At the end the coin total is saved and control passes to
 * another screen through LoadThread, after releaseResources has dropped everything.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

import mtime.game.GameConfig;
import mtime.game.GameScreen;
import mtime.game.GameView;

public final class CardGuessScene extends GameScreen {
    /**
     * paint() tests "phase > 0 && phase <= PHASE_GUESS" for the table view, so the numeric order
     * of these values matters. PHASE_SHOWDOWN is entered only from PHASE_GUESS with key '3', and
     * the next command of any kind returns to PHASE_GUESS.
     */
    private static final byte PHASE_LOADING = 0;
    private static final byte PHASE_REGISTER = 1;
    private static final byte PHASE_DEALING = 2;
    private static final byte PHASE_PICK = 3;
    private static final byte PHASE_GUESS = 4;
    private static final byte PHASE_SHOWDOWN = 5;

    /**
     * Passed as cursorIdx to drawGuessText, this value means no card is highlighted and none is
     * raised. drawGuessText then never reads the selection mask, so those calls may pass null for
     * it.
     */
    private static final byte NO_CURSOR = -1;

    /**
     * The four options go into item.options in this order. Element 0 labels the left soft key in
     * the registration, pick and guess phases, and the whole vector is handed to
     * ListMenuScene.open on the left key during play.
     */
    private static final String OPTION_PICK = "\u9009\u62e9";
    private static final String OPTION_ITEM = "\u9053\u5177";
    private static final String OPTION_HELP = "\u5e2e\u52a9";
    private static final String OPTION_BACK = "\u8fd4\u56de";
    private static final String LABEL_BACK = "\u8fd4\u56de";
    private static final String LABEL_PASS = "\u4e0d\u51fa";
    private static final String LABEL_YES = "\u662f";
    private static final String LABEL_NO = "\u5426";
    /**
     * loadResources reads registrationLevel to build the seat image paths and to index
     * GameConfig.cardCounts, and the seat names index GameConfig.scenarioTexts with it. It
     * therefore has to hold a valid level before loading, unless item.subtype is 3.
     */
    public byte registrationLevel = -1;
    public byte baseRate = -1;
    /**
     * frame is a per-phase counter. update() raises it, and paint compares it with fixed
     * thresholds: 17 in dealing, more than 6 for a seat's decision, more than 4 and more than 10
     * for the result. Almost every phase change sets it back to 0.
     */
    private byte phase = 0;
    private int frame = 0;
    /**
     * loadProgress is a percentage for drawProgressBar. Each image that actually loads adds 3,
     * bg.png sets it to 20, and the end of loadResources forces it to exactly 100, which paint
     * waits for.
     */
    private byte loadProgress = 0;
    private Image seatImageA = null;
    private Image seatImageB = null;
    private Image shortcutIcons = null;
    /**
     * Each sprite sheet has a column count, a row count and a two-element rect. computeFrameSize
     * fills the rect with one cell's width in [0] and height in [1]. Every later draw of that
     * sheet relies on those sizes, so the rect must be computed before the first paint that uses
     * it.
     */
    private byte shortcutCol = 0;
    private byte shortcutRow = 0;
    private short[] shortcutRect = {0, 0};
    private Image[] arrowFrames = null;
    private Image pointerImage = null;
    private Image baseImage = null;
    private byte baseCol = 0;
    private byte baseRow = 0;
    private short[] baseRect = {0, 0};
    private Image[] robFrames = null;
    private Image robImage = null;
    private byte robCol = 0;
    private byte robRow = 0;
    private short[] robRect = {0, 0};
    private Image[] cardFrames = null;
    private Image jokerImage = null;
    private byte jokerCol = 0;
    private byte jokerRow = 0;
    private short[] jokerRect = {0, 0};
    private Image[] cardBackFrames = null;
    private Image cardImage = null;
    private byte cardCol = 0;
    private byte cardRow = 0;
    private short[] cardRect = {0, 0};
    private Image[] numberFrames = null;
    private Image numberImage = null;
    private byte numberCol = 0;
    private byte numberRow = 0;
    private short[] numberRect = {0, 0};
    private Image[][] digitFrames = null;
    private Image frameImage = null;
    private byte frameCol = 0;
    private byte frameRow = 0;
    private short[] frameRect = {0, 0};
    private Image[] tileFrames = null;
    private Image winlossImage = null;
    private byte winlossCol = 0;
    private byte winlossRow = 0;
    private short[] winlossRect = {0, 0};
    private Image[] headFrames = null;
    private Image tipImage = null;
    private Image passImage = null;
    private Image fastForwardImage = null;
    private Image bombImage = null;
    private byte bombCol = 0;
    private byte bombRow = 0;
    private short[] bombRect = {0, 0};
    private Image[] explosionFrames = null;
    private boolean bombing = false;
    private byte bombFrame = 0;
    /**
     * cursorIndex is 0 or 1 and selects one of the two entries drawn in registration state 5.
     * Direction keys toggle it, a touch on cardSlotRects sets it directly, and the fire key acts
     * on it.
     */
    private byte cursorIndex = 0;
    /**
     * rules is created lazily by enter() and loadResources() and released by releaseResources().
     * It deals the hands, ranks plays and chooses plays for seats 0 and 2.
     */
    private HandRules rules = null;
    /**
     * hands has four strings from rules.deal: [0] the left seat, [1] the local player, [2] the
     * right seat, [3] the extra cards. Each card is two characters, so length()>>1 is the card
     * count. For example, a full 17-card hand has length 34, a value the score doubling checks.
     */
    private String[] hands = null;
    /**
     * rawHand is an untransformed copy of the player's dealt hand. Only the dealing animation uses
     * it, to show a growing prefix, and it is set to null when dealing ends.
     */
    private String rawHand = null;
    /**
     * multiplier starts at 1 each round and doubles on certain plays, shown next to baseScore in
     * the top row. scoreDelta stays -1 until the result is computed.
     */
    private int multiplier = 1;
    private int scoreDelta = -1;
    /**
     * pick is the random seat (0..2) where the claim rotation starts, and attempts counts the
     * seats that declined. chosenSeat is the seat being asked during PHASE_PICK and, afterwards,
     * the seat that received hands[3].
     */
    private byte pick = 0;
    private byte attempts = 0;
    private byte chosenSeat = 0;
    /**
     * forceWin is set when the asked seat claims or after three declines. Its true value ends
     * PHASE_PICK at the end of the same paint.
     */
    private boolean forceWin = false;
    /**
     * betIndex is the highlighted claim button when the player is asked: 0 claims the extra cards,
     * 1 declines and moves the rotation on.
     */
    private byte betIndex = 0;
    private Image headFrameImage = null;
    private byte headCol = 0;
    private byte headRow = 0;
    private short[] headRect = {0, 0};
    private Image[] headAnimFrames = null;
    /**
     * lastTurn is the seat of the last non-null play, and turn is the seat to act now. When they
     * are equal the acting seat leads: the player may then play any valid kind but may not pass.
     */
    private byte lastTurn = 0;
    private byte turn = 0;
    /**
     * submitted is raised once a seat has played or passed in the current frame. The same paint
     * then applies multipliers and scoring, advances turn and clears it.
     */
    private boolean submitted = false;
    /**
     * guess is the play being made, where null means a pass. lastGuess is the latest non-null
     * play, the one a following play must beat.
     */
    private String guess = null;
    private String lastGuess = null;
    /**
     * wrongFlags marks a pass per seat: [0] and [2] for seats 0 and 2, [1] for a pending pass
     * request by the player. Every real play clears all three.
     */
    private boolean[] wrongFlags = {false, false, false};
    /**
     * tick cycles 0..3 in update() during PHASE_GUESS and is passed as the animation cell of the
     * frame drawn around the cursor card.
     */
    private byte tick = 0;
    /**
     * cursor indexes the player's hand. marks holds one byte per card, where 1 means the card is
     * raised as part of the play being assembled.
     */
    private byte cursor = 0;
    private byte[] marks = null;
    /**
     * hintRequested is set by the play key (fire or 5) or the pass key, and evaluateGuess consumes
     * it on the next paint of the player's turn.
     */
    private boolean hintRequested = false;
    /**
     * errorShown means the last play or pass request was refused. paint draws fastForwardImage for
     * it, and the next command clears it.
     */
    private boolean errorShown = false;
    /**
     * resultSeat is the seat whose card count reached zero, and resultShown freezes play and
     * starts the result display.
     */
    private byte resultSeat = 0;
    private boolean resultShown = false;
    /**
     * hintUsed is true while the item behind key '1' is active for the player's turn. savedGuess
     * then keeps the cards the player actually marked, while the play is recorded under a
     * synthetic guess.
     */
    private boolean hintUsed = false;
    private String savedGuess = null;
    /**
     * usedBomb records that the saveData[3] stock has already paid for the reveal overlay this
     * round, so later presses of '3' open it for free.
     */
    private boolean usedBomb = false;
    private boolean helperFailed = false;
    private boolean confirmExit = false;
    private boolean scoreSaved = false;
    /**
     * helpStep counts the player's turns in trial mode. helpIndex selects the
     * GameConfig.shortcutKeys text that flashes, with -1 meaning none.
     */
    private byte helpStep = 0;
    private byte helpIndex = -1;
    private byte reserved = 0;
    /**
     * Hit rects are {x, y, width, height}. A negative x or y disables a rect in findRegion, which
     * is why the code resets them with fillNegativeOne.
     */
    private short[] okRect = null;
    private short[] cancelRect = null;
    private short[][] choiceRects = null;
    private short[][] cardSlotRects = null;
    private short[][] menuRects = null;
    private short[] guessRect = null;
    private short[] exitRect = null;
    private int baseScore = 0;
    /**
     * cellWidth is the horizontal step between overlapping cards in a row. A row of n cards spans
     * (n-1)*cellWidth plus one full card width.
     */
    private short cellWidth = 0;
    /**
     * coins mirrors saveData[1]. It is loaded in loadResources, changed only by the round result,
     * kept within 0..100 and written back.
     */
    public int coins = 0;

    public CardGuessScene(GameView parent, Graphics gfx, byte level) {
        this.game = parent;
        this.graphics = gfx;
        this.width = parent.screenWidth;
        this.height = parent.screenHeight;
        // item is the page entry chosen by level. Its options and lines vectors are rebuilt from
        // scratch on every construction, so labels from an earlier screen do not carry over.
        this.item = parent.pageEntries[level];
        if (this.item.options != null) {
            this.item.options = null;
        }
        this.item.options = new Vector();
        this.item.options.addElement(OPTION_PICK);
        this.item.options.addElement(OPTION_ITEM);
        this.item.options.addElement(OPTION_HELP);
        this.item.options.addElement(OPTION_BACK);
        if (this.item.lines != null) {
            this.item.lines = null;
        }
        // lines holds a single label that serves as the right soft key in most phases. Element 0
        // is read by index, so this vector must not be empty.
        this.item.lines = new Vector();
        this.item.lines.addElement("\u8fd4\u56de");
        this.item.posX = -1;
    }

    /**
     * Loads the scene's resources. Hit rects are allocated only when
     * missing (after construction or releaseResources). Each image already present is skipped, so
     * its progress step is not added.
     */
    public final void loadResources() {
        int i;
        int j;
        // All hit rects are allocated together and okRect stands for the whole group. After
        // releaseResources sets them to null, the next load recreates each one. guessRect gets its
        // values from paint in the guess phase.
        if (this.okRect == null) {
            this.okRect = new short[4];
            this.cancelRect = new short[4];
            this.guessRect = new short[4];
            this.exitRect = new short[4];
            for (i = 0; i < 4; i++) {
                this.okRect[i] = -1;
                this.cancelRect[i] = -1;
                this.exitRect[i] = -1;
            }
            this.choiceRects = new short[2][4];
            this.cardSlotRects = new short[2][4];
            for (i = 0; i < 2; i++) {
                for (j = 0; j < 4; j++) {
                    this.choiceRects[i][j] = -1;
                    this.cardSlotRects[i][j] = -1;
                }
            }
            // menuRects has one row per GameConfig.itemNames entry. drawCardRow fills the first
            // three rows the first time they are drawn.
            this.menuRects = new short[GameConfig.itemNames.length][4];
            for (i = 0; i < GameConfig.itemNames.length; i++) {
                for (j = 0; j < 4; j++) {
                    this.menuRects[i][j] = -1;
                }
            }
        }
        // resetState sets phase back to PHASE_LOADING and loadProgress to 0, so paint shows the
        // progress bar from the start while the loads below run.
        resetState();
        // Coins carry over from saveData[1].
        this.coins = game.saveData[1];
        try {
            // Progress starts at 2. The 500 ms sleep runs before any loading, so the bar is
            // visible before work starts.
            this.loadProgress = 2;
            Thread.sleep(500L);
            loadSounds();
            // The shared cursor, button and icon sheets live on GameView. Each is loaded only when
            // its field is null, but its frame sizes are recomputed on every load, with the values
            // assigned just before each call.
            game.cursorIndex = 10;
            game.cursorState = 0;
            if (game.cursorImage == null) {
                game.cursorImage = Image.createImage("/picture/toolfont.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            GameView.computeFrameSize(game.cursorImage, (byte) 0, game.cursorIndex, game.cursorSizes);
            game.buttonIndex = 2;
            game.buttonState = 0;
            if (game.buttonAltImage == null) {
                game.buttonAltImage = Image.createImage("/picture/bottom_small_bg.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            GameView.computeFrameSize(game.buttonAltImage, (byte) 0, game.buttonIndex, game.buttonSizes);
            game.iconIndex = 0;
            game.iconState = 3;
            if (game.iconImage == null) {
                game.iconImage = Image.createImage("/picture/tool.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            GameView.computeFrameSize(game.iconImage, game.iconState, (byte) 0, game.iconSizes);
            if (game.buttonImage == null) {
                game.buttonImage = Image.createImage("/picture/x.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            if (this.seatImageA == null) {
                // The two seat portraits come from paths built with registrationLevel. For
                // example, level 2 gives "/picture/021.png" and "/picture/022.png".
                this.seatImageA = Image.createImage(new StringBuffer().append("/picture/0").append(this.registrationLevel).append("1.png").toString());
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            if (this.seatImageB == null) {
                this.seatImageB = Image.createImage(new StringBuffer().append("/picture/0").append(this.registrationLevel).append("2.png").toString());
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            this.shortcutRow = 0;
            this.shortcutCol = 3;
            if (this.shortcutIcons == null) {
                this.shortcutIcons = Image.createImage("/picture/shortcut.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            GameView.computeFrameSize(this.shortcutIcons, this.shortcutCol, (byte) 0, this.shortcutRect);
            this.jokerRow = 0;
            this.jokerCol = 3;
            if (this.jokerImage == null) {
                this.jokerImage = Image.createImage("/picture/cardJoker.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            GameView.computeFrameSize(this.jokerImage, this.jokerCol, (byte) 0, this.jokerRect);
            this.cardRow = 0;
            this.cardCol = 4;
            if (this.cardImage == null) {
                this.cardImage = Image.createImage("/picture/card.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            GameView.computeFrameSize(this.cardImage, this.cardCol, (byte) 0, this.cardRect);
            this.numberRow = 2;
            this.numberCol = 13;
            if (this.numberImage == null) {
                this.numberImage = Image.createImage("/picture/cardnumber.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            GameView.computeFrameSizeAlt(this.numberImage, this.numberCol, this.numberRow, this.numberRect);
            this.robRow = 2;
            this.robCol = 0;
            if (this.robImage == null) {
                this.robImage = Image.createImage("/picture/rob.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            GameView.computeFrameSize(this.robImage, (byte) 0, this.robRow, this.robRect);
            this.baseRow = 2;
            this.baseCol = 0;
            if (this.baseImage == null) {
                this.baseImage = Image.createImage("/picture/base.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            GameView.computeFrameSize(this.baseImage, (byte) 0, this.baseRow, this.baseRect);
            if (this.pointerImage == null) {
                this.pointerImage = Image.createImage("/picture/pointer.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            if (this.tipImage == null) {
                this.tipImage = Image.createImage("/picture/dz_icon.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            if (this.passImage == null) {
                this.passImage = Image.createImage("/picture/pass.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            if (this.fastForwardImage == null) {
                this.fastForwardImage = Image.createImage("/picture/ffcp.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            this.frameRow = 4;
            this.frameCol = 0;
            if (this.frameImage == null) {
                this.frameImage = Image.createImage("/picture/kuang.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            GameView.computeFrameSize(this.frameImage, (byte) 0, this.frameRow, this.frameRect);
            this.headRow = 0;
            this.headCol = 5;
            if (this.headFrameImage == null) {
                this.headFrameImage = Image.createImage("/picture/headframe.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            GameView.computeFrameSize(this.headFrameImage, this.headCol, (byte) 0, this.headRect);
            this.winlossRow = 2;
            this.winlossCol = 0;
            if (this.winlossImage == null) {
                this.winlossImage = Image.createImage("/picture/winloss.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            GameView.computeFrameSize(this.winlossImage, (byte) 0, this.winlossRow, this.winlossRect);
            this.bombRow = 0;
            this.bombCol = 4;
            if (this.bombImage == null) {
                this.bombImage = Image.createImage("/picture/bomb.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            GameView.computeFrameSize(this.bombImage, this.bombCol, (byte) 0, this.bombRect);
            // cellWidth lets twenty cards fit across the screen, since nineteen steps plus one
            // card width stay within it. At width 128 with 20-pixel cards, (128-20)/19 gives 5. On
            // other widths a 2-pixel margin is kept on each side. For example, at width 240 with
            // 30-pixel cards, (240-4-30)/19 gives 10.
            if (game.screenWidth == 128) {
                this.cellWidth = (short)((game.screenWidth - this.jokerRect[0]) / 19);
            } else {
                this.cellWidth = 2;
                this.cellWidth = (short)((game.screenWidth - (this.cellWidth << 1) - this.jokerRect[0]) / 19);
            }
            if (this.rules == null) {
                this.rules = new HandRules();
            }
            // For subtype 3 the stake is 4. Otherwise GameConfig.cardCounts indexed by
            // registrationLevel gives it, and it is multiplied by multiplier at the result.
            if (this.item.subtype == 3) {
                this.baseScore = 4;
            } else {
                this.baseScore = GameConfig.cardCounts[(this.registrationLevel)];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adding (100 - loadProgress) sets the value to exactly 100, whatever the sum of the steps
        // reached. paint needs this exact value to leave loading.
        this.loadProgress = (byte)(this.loadProgress + (100 - this.loadProgress));
        System.gc();
    }

    /**
     * enter() stores the previous game.currentIndex in item.subtype, and every exit path later
     * calls game.screens[item.subtype].enter(). Subtype 3 is also the story case, because the
     * result code casts screens[3] to StoryScene. game.currentIndex then becomes item.kind.
     */
    public final void enter() {
        this.graphics = GameView.sharedGraphics;
        this.item.subtype = game.currentIndex;
        game.currentIndex = this.item.kind;
        this.item.selected = 0;
        this.item.timer = 0;
        if (this.rules == null) {
            this.rules = new HandRules();
        }
        resetState();
    }

    /**
     * paint() does more than draw. It starts the round in trial mode, deals, lets seats 0 and 2
     * decide through drawSeatA and drawSeatB, evaluates the player's play, scores, saves and
     * switches screens. The order of the calls inside each phase is therefore significant.
     */
    public final void paint() {
        int j;
        int i;
        if (this.phase == PHASE_LOADING) {
            GameView.fillRectColor(this.graphics, 0, 0, game.screenWidth, game.screenHeight, 16777215, 0, 0, true);
            // For subtype 3 the loading screen is painted black over the white fill and no bottom
            // bar is drawn.
            if (this.item.subtype == 3) {
                GameView.fillRectColor(this.graphics, 0, 0, game.screenWidth, game.screenHeight, 0, 0, 0, true);
            } else {
                game.drawBottomBar(this.graphics);
            }
            game.drawProgressBar(this.graphics, this.loadProgress, true, true);
            this.frame++;
            // Loading leaves only after progress reaches 100 and at least 500 ms of frames have
            // passed. With a 100 ms delay, that is 6 frames.
            if ((500 / this.delay) + 1 <= this.frame && this.loadProgress == 100) {
                this.frame = 0;
                this.phase = PHASE_REGISTER;
            }
        } else if (this.phase > 0 && this.phase <= PHASE_GUESS) {
            GameView.fillRectColor(this.graphics, 0, 0, game.screenWidth, game.screenHeight, 16777215, 0, 0, true);
            game.drawBottomBar(this.graphics);
            drawCardRow();
            if (this.phase == PHASE_REGISTER) {
                drawSeatA();
                drawSeatB();
                // saveData[0] selects the registration view: 0 starts a round right away, 1..4
                // shows GameConfig.registerTexts with yes/no keys, and 5 shows the two-entry
                // choice.
                if (game.saveData[0] == 0) {
                    startRound(false);
                    game.drawSoftKeyLabels(this.graphics, null, (String) this.item.lines.elementAt(0), null, this.cancelRect);
                }
                if (game.saveData[0] > 0
                        && game.saveData[0] <= 4) {
                    i = game.screenWidth;
                    // The panel is as tall as the text lines, but never shorter than one tile
                    // image, and it sits just above the bottom bar at screenHeight - height -
                    // lineHeight.
                    j = GameConfig.registerTexts.length * game.font.getHeight();
                    if (j < game.tileImage.getHeight()) {
                        j = game.tileImage.getHeight();
                    }
                    int k = game.screenHeight - j - game.lineHeight;
                    game.tileBackground(this.graphics, 0, k, i, j);
                    for (int line = 0; line < GameConfig.registerTexts.length; line++) {
                        String s = GameConfig.registerTexts[line];
                        // The shift binds more loosely than subtraction, so (screenWidth -
                        // textWidth) is halved and the line is centred. The same pattern centres
                        // the other rows in this class.
                        int l = game.screenWidth - game.font.stringWidth(s) >> 1;
                        int i1 = k + line * game.font.getHeight();
                        GameView.drawOutlinedText(this.graphics, l, i1, game.font, 16777215, 16711680, s);
                    }
                    GameView.drawFrame(this.graphics, 0, k, i, j, 0, game.logoImage);
                    game.drawSoftKeyLabels(this.graphics, LABEL_YES, LABEL_NO, this.okRect, this.cancelRect);
                } else if (game.saveData[0] == 5) {
                    i = game.screenWidth;
                    j = game.cursorSizes[1] << 1;
                    if (j < game.tileImage.getHeight()) {
                        j = game.tileImage.getHeight();
                    }
                    int k = game.screenHeight - j - game.lineHeight;
                    game.tileBackground(this.graphics, 0, k, i, j);
                    int l = game.screenWidth - game.cursorSizes[0] >> 1;
                    int i1 = k + (j - (game.cursorSizes[1] << 1) >> 1);
                    // Each entry uses one of two cursor cells, chosen by whether cursorIndex
                    // points at it. Its drawn area is recorded in cardSlotRects so that a touch
                    // can select it.
                    byte b = (byte)(this.cursorIndex == 0 ? 3 : 8);
                    game.drawFrameCellFlipped(this.graphics, game.cursorImage, b, (byte) 0, game.cursorIndex, l, i1, game.cursorSizes[0], game.cursorSizes[1]);
                    this.cardSlotRects[0][0] = (short) l;
                    this.cardSlotRects[0][1] = (short) i1;
                    this.cardSlotRects[0][2] = (short) game.cursorSizes[0];
                    this.cardSlotRects[0][3] = (short) game.cursorSizes[1];
                    i1 += game.cursorSizes[1];
                    b = (byte)(this.cursorIndex == 1 ? 4 : 9);
                    game.drawFrameCellFlipped(this.graphics, game.cursorImage, b, (byte) 0, game.cursorIndex, l, i1, game.cursorSizes[0], game.cursorSizes[1]);
                    this.cardSlotRects[1][0] = (short) l;
                    this.cardSlotRects[1][1] = (short) i1;
                    this.cardSlotRects[1][2] = (short) game.cursorSizes[0];
                    this.cardSlotRects[1][3] = (short) game.cursorSizes[1];
                    GameView.drawFrame(this.graphics, 0, k, i, j, 2, game.logoImage);
                    game.drawSoftKeyLabels(this.graphics, (String) this.item.options.elementAt(0), (String) this.item.lines.elementAt(0), this.okRect, this.cancelRect);
                }

            } else if (this.phase == PHASE_DEALING) {
                // frame climbs to 17 and then stops, and each frame adds one dealt card. At frame
                // 5 the player sees substring(0, 10), the first five cards of rawHand. Both side
                // counters in drawSeatA and drawSeatB also show frame.
                if (this.frame < 17) {
                    this.frame++;
                }
                drawSeatA();
                drawSeatB();
                // This y places the middle row below the top card row, the shortcut row, a 4-pixel
                // gap, the seat portrait and the taller of one text line or the pass image. PICK
                // and GUESS compute the same value.
                j = this.jokerRect[1] + game.iconSizes[1] + 4
                        + this.seatImageB.getHeight();
                if (game.font.getHeight() > this.passImage.getHeight()) {
                    j += game.font.getHeight();
                } else {
                    j += this.passImage.getHeight();
                }
                int k = this.jokerRect[0];
                // A single face-down card is shown while dealing. Once all 17 are out, the three
                // extra cards appear side by side, centred.
                if (this.frame < 17) {
                    i = game.screenWidth - k >> 1;
                    game.drawFrameCellFlipped(this.graphics, this.jokerImage, (byte) 2, this.jokerCol, (byte) 0, i, j, this.jokerRect[0], this.jokerRect[1]);
                } else {
                    i = game.screenWidth - (k * 3) >> 1;
                    for (int i1 = 0; i1 < 3; i1++) {
                        game.drawFrameCellFlipped(this.graphics, this.jokerImage,
                                (byte) 2, this.jokerCol, (byte) 0, i + k * i1, j,
                                this.jokerRect[0], this.jokerRect[1]);
                    }
                }
                int l = this.cellWidth;
                // The row is centred for the cards dealt so far. For example, at frame 5 with
                // cellWidth 10 and 20-pixel cards, x is (screenWidth - 40 - 20) >> 1.
                i = game.screenWidth - (this.frame - 1) * l - k >> 1;
                j = game.screenHeight - game.lineHeight - this.jokerRect[1];
                String s;
                if (this.frame < 17) {
                    s = HandRules.transform(this.rawHand.substring(0, this.frame << 1), 0);
                } else {
                    s = HandRules.transform(this.hands[1], 0);
                    this.rawHand = null;
                }
                drawGuessText(this.graphics, i, j, l, NO_CURSOR, (byte) 0, s, null);
                game.drawSoftKeyLabels(this.graphics, null, (String) this.item.lines.elementAt(0), null, this.cancelRect);
                // When the deal completes, pick gets a random seat 0..2 where the claim rotation
                // begins.
                if (this.frame >= 17) {
                    this.pick = (byte) this.rules.randomInt(3);
                    this.frame = 0;
                    this.phase = PHASE_PICK;
                }

            } else if (this.phase == PHASE_PICK) {
                // The seat asked is (pick + attempts) % 3, and after three declines the first seat
                // is forced to take the cards. For example, with pick 2, attempts 0, 1 and 2 ask
                // seats 2, 0 and 1, and attempts 3 forces seat 2.
                this.chosenSeat = (byte) ((this.pick + this.attempts) % 3);
                if (this.attempts >= 3) {
                    this.chosenSeat = this.pick;
                    this.forceWin = true;
                }
                drawSeatA();
                drawSeatB();
                j = this.jokerRect[1] + game.iconSizes[1] + 4
                        + this.seatImageB.getHeight();
                if (game.font.getHeight() > this.passImage.getHeight()) {
                    j += game.font.getHeight();
                } else {
                    j += this.passImage.getHeight();
                }
                int k = this.jokerRect[0];
                i = game.screenWidth - (k * 3) >> 1;
                if (!this.forceWin) {
                    for (int i1 = 0; i1 < 3; i1++) {
                        game.drawFrameCellFlipped(this.graphics, this.jokerImage, (byte) 2, this.jokerCol, (byte) 0, i + k * i1, j, this.jokerRect[0], this.jokerRect[1]);
                    }
                } else {
                    // Once a claim has happened, the extra cards are shown face up in the middle
                    // row instead of three backs.
                    drawGuessText(this.graphics, i, j, this.jokerRect[0], NO_CURSOR, (byte) 0, this.hands[3], null);
                }
                int l = this.cellWidth;
                int len = this.hands[1].length() >> 1;
                i = game.screenWidth - (len - 1) * l - k >> 1;
                j = game.screenHeight - game.lineHeight - this.jokerRect[1];
                String s = HandRules.transform(this.hands[1], 0);
                drawGuessText(this.graphics, i, j, l, NO_CURSOR, (byte) 0, s, null);
                if (!this.forceWin) {
                    if (this.chosenSeat == 1) {
                        // The two claim buttons are centred as a pair with a 10-pixel gap between
                        // them and sit 10 pixels above the player's hand.
                        i = game.screenWidth - (game.buttonSizes[0] << 1) - 10 >> 1;
                        int i1 = j - 10 - game.buttonSizes[1];
                        // The button rects are stored only when x is -1. They are cleared whenever
                        // another seat is asked or the phase ends, so they follow the current
                        // layout.
                        if (this.choiceRects[0][0] == -1) {
                            this.choiceRects[0][0] = (short) i;
                            this.choiceRects[0][1] = (short) i1;
                            this.choiceRects[0][2] = (short) game.buttonSizes[0];
                            this.choiceRects[0][3] = (short) game.buttonSizes[1];
                            this.choiceRects[1][0] = (short)(i + game.buttonSizes[0] + 10);
                            this.choiceRects[1][1] = (short) i1;
                            this.choiceRects[1][2] = (short) game.buttonSizes[0];
                            this.choiceRects[1][3] = (short) game.buttonSizes[1];
                        }
                        int j1;
                        int k1;
                        // The highlighted button uses buttonAltImage cell 1 and the other uses
                        // cell 0. robImage cell 0 is always on the left button and cell 1 on the
                        // right, so only the highlight moves.
                        if (this.betIndex == 0) {
                            game.drawFrameCellFlipped(this.graphics, game.buttonAltImage, (byte) 1, (byte) 0, game.buttonIndex, i, i1, game.buttonSizes[0], game.buttonSizes[1]);
                            j1 = i + (game.buttonSizes[0] - this.robRect[0] >> 1);
                            k1 = i1 + (game.buttonSizes[1] - this.robRect[1] >> 1);
                            game.drawFrameCellFlipped(this.graphics, this.robImage, (byte) 0, (byte) 0, this.robRow, j1, k1, this.robRect[0], this.robRect[1]);
                            j1 = i + game.buttonSizes[0] + 10;
                            game.drawFrameCellFlipped(this.graphics, game.buttonAltImage, (byte) 0, (byte) 0, game.buttonIndex, j1, i1, game.buttonSizes[0], game.buttonSizes[1]);
                            j1 = j1 + (game.buttonSizes[0] - this.robRect[0] >> 1);
                            k1 = i1 + (game.buttonSizes[1] - this.robRect[1] >> 1);
                            game.drawFrameCellFlipped(this.graphics, this.robImage, (byte) 1, (byte) 0, this.robRow, j1, k1, this.robRect[0], this.robRect[1]);
                        } else {
                            game.drawFrameCellFlipped(this.graphics, game.buttonAltImage, (byte) 0, (byte) 0, game.buttonIndex, i, i1, game.buttonSizes[0], game.buttonSizes[1]);
                            j1 = i + (game.buttonSizes[0] - this.robRect[0] >> 1);
                            k1 = i1 + (game.buttonSizes[1] - this.robRect[1] >> 1);
                            game.drawFrameCellFlipped(this.graphics, this.robImage, (byte) 0, (byte) 0, this.robRow, j1, k1, this.robRect[0], this.robRect[1]);
                            j1 = i + game.buttonSizes[0] + 10;
                            game.drawFrameCellFlipped(this.graphics, game.buttonAltImage, (byte) 1, (byte) 0, game.buttonIndex, j1, i1, game.buttonSizes[0], game.buttonSizes[1]);
                            j1 = j1 + (game.buttonSizes[0] - this.robRect[0] >> 1);
                            k1 = i1 + (game.buttonSizes[1] - this.robRect[1] >> 1);
                            game.drawFrameCellFlipped(this.graphics, this.robImage, (byte) 1, (byte) 0, this.robRow, j1, k1, this.robRect[0], this.robRect[1]);
                        }
                        game.drawSoftKeyLabels(this.graphics, (String) this.item.options.elementAt(0), (String) this.item.lines.elementAt(0), this.okRect, this.cancelRect);
                    } else {
                        // When another seat is being asked, the claim buttons and okRect are
                        // cleared so that touches cannot change betIndex or send the left key.
                        if (this.choiceRects[0][0] != -1) {
                            GameView.fillNegativeOne(this.choiceRects[0]);
                            GameView.fillNegativeOne(this.choiceRects[1]);
                        }
                        if (this.okRect[0] != -1) {
                            GameView.fillNegativeOne(this.okRect);
                        }
                        game.drawSoftKeyLabels(this.graphics, null, (String) this.item.lines.elementAt(0), null, this.cancelRect);
                    }
                } else {
                    game.drawSoftKeyLabels(this.graphics, null, (String) this.item.lines.elementAt(0), null, this.cancelRect);
                }
                if (this.forceWin) {
                    // The extra cards are appended to the claiming seat and normalised before
                    // marks is sized from hands[1]. If the player claims, marks then has room for
                    // 20 cards instead of 17.
                    this.hands[this.chosenSeat] = HandRules.transform(new StringBuffer().append(this.hands[this.chosenSeat]).append(this.hands[3]).toString(), 1);
                    // Setting turn and lastTurn to the claiming seat makes that seat lead the
                    // first trick.
                    this.turn = this.chosenSeat;
                    this.lastTurn = this.chosenSeat;
                    if (this.marks == null) {
                        len = this.hands[1].length() >> 1;
                        this.marks = new byte[len];
                        for (j = 0; j < len; j++) {
                            this.marks[j] = 0;
                        }
                    }
                    if (this.choiceRects[0][0] != -1) {
                        GameView.fillNegativeOne(this.choiceRects[0]);
                        GameView.fillNegativeOne(this.choiceRects[1]);
                    }
                    if (this.okRect[0] != -1) {
                        GameView.fillNegativeOne(this.okRect);
                    }
                    this.frame = 0;
                    this.phase = PHASE_GUESS;
                    // robImage is only drawn in PHASE_PICK, so it is dropped here. loadResources
                    // reloads it for the next session because the field is null.
                    this.robImage = null;
                    this.cardFrames = null;
                }

            } else if (this.phase == PHASE_GUESS) {
                // The shake translates the shared Graphics by one pixel diagonally, alternating
                // direction on frames 0 to 7, which leaves it where it started.
                if (this.bombing && this.bombFrame <= 7) {
                    if (this.bombFrame % 2 == 1) {
                        this.graphics.translate(1, 1);
                    } else {
                        this.graphics.translate(-1, -1);
                    }
                }
                // exitRect is a full-width band over the middle third of the area above the bottom
                // bar. For example, with height 320 and lineHeight 20 it spans y 100 to 200.
                // findRegion maps a touch there to '5', the play key.
                if (this.exitRect[0] == -1) {
                    this.exitRect[0] = 0;
                    this.exitRect[1] = (short) ((game.screenHeight - game.lineHeight) / 3);
                    this.exitRect[2] = (short) game.screenWidth;
                    this.exitRect[3] = this.exitRect[1];
                }
                drawSeatA();
                drawSeatB();
                j = this.jokerRect[1] + game.iconSizes[1] + 4
                        + this.seatImageB.getHeight();
                if (game.font.getHeight() > this.passImage.getHeight()) {
                    j += game.font.getHeight();
                } else {
                    j += this.passImage.getHeight();
                }
                int k = this.jokerRect[0];
                // The last play is shown in the middle row. savedGuess is preferred so that a play
                // made with item '1' shows the cards really played and not the synthetic guess.
                if (this.lastGuess != null) {
                    short g = this.cellWidth;
                    String s2;
                    if (this.savedGuess != null) {
                        int count = this.savedGuess.length() >> 1;
                        i = game.screenWidth - (count - 1) * g - k >> 1;
                        s2 = this.savedGuess;
                    } else {
                        int count = this.lastGuess.length() >> 1;
                        i = game.screenWidth - (count - 1) * g - k >> 1;
                        s2 = this.lastGuess;
                    }
                    String s = HandRules.transform(s2, 0);
                    drawGuessText(this.graphics, i, j, g, NO_CURSOR, (byte) 0, s, null);
                }
                int l = this.cellWidth;
                // The player's play is evaluated before the hand is drawn, so a play committed
                // this frame already shows the shortened hand.
                if (this.turn == 1) {
                    evaluateGuess();
                }
                int len = this.hands[1].length() >> 1;
                int i1 = game.screenWidth - (len - 1) * l - k >> 1;
                int handY = game.screenHeight - game.lineHeight - this.jokerRect[1];
                // An empty player hand ends the round with seat 1 as resultSeat, and the hit rect
                // is disabled.
                if (len > 0) {
                    String s = HandRules.transform(this.hands[1], 0);
                    drawGuessText(this.graphics, i1, handY, l, this.cursor, this.tick, s, this.marks);
                    this.guessRect[0] = (short) i1;
                    this.guessRect[1] = (short) handY;
                    // guessRect[2] is the step between cards, or the full card width when only one
                    // card remains. findRegion uses the full card width for the last card.
                    if (len == 1) {
                        this.guessRect[2] = this.jokerRect[0];
                    } else {
                        this.guessRect[2] = (short) l;
                    }
                    this.guessRect[3] = this.jokerRect[1];
                } else {
                    GameView.fillNegativeOne(this.guessRect);
                    this.resultSeat = 1;
                    this.resultShown = true;
                }
                String s2;
                if (this.chosenSeat == 1) {
                    // l is reused as the vertical gap for the messages below. It is 5 when the tip
                    // marker is drawn over the player and otherwise still cellWidth.
                    l = 5;
                    i = game.screenWidth - this.tipImage.getWidth() >> 1;
                    j = handY - this.tipImage.getHeight() - 5 - this.jokerRect[1] / 3;
                    this.graphics.drawImage(this.tipImage, i, j, 20);
                }
                // Using frame % 3 > 0 shows each message on two frames out of every three, which
                // makes it blink.
                if (this.hintUsed && this.frame % 3 > 0) {
                    s2 = "\u8bf7\u62bd4\u5f20\u724c\u505a\u4e3a\u70b8\u5f39";
                    i = game.screenWidth - game.font.stringWidth(s2) >> 1;
                    j = handY - this.tipImage.getHeight() - l - this.jokerRect[1] / 3;
                    GameView.drawOutlinedText(this.graphics, i, j, game.font, 16777215, 0, s2);
                }
                if (this.helperFailed && this.frame % 3 > 0) {
                    s2 = "\u52a9\u624b\u5e2e\u4e0d\u4e86\u5fd9";
                    i = game.screenWidth - game.font.stringWidth(s2) >> 1;
                    j = handY - this.tipImage.getHeight() - l - this.jokerRect[1] / 3;
                    GameView.drawOutlinedText(this.graphics, i, j, game.font, 16777215, 0, s2);
                }
                if (this.helpIndex >= 0 && this.frame % 3 > 0) {
                    s2 = GameConfig.shortcutKeys[this.helpIndex];
                    i = game.screenWidth - game.font.stringWidth(s2) >> 1;
                    j = handY - this.tipImage.getHeight() - l - this.jokerRect[1] / 3;
                    GameView.drawOutlinedText(this.graphics, i, j, game.font, 16777215, 0, s2);
                }
                if (this.wrongFlags[1]) {
                    i = game.screenWidth - this.passImage.getWidth() >> 1;
                    j = handY - this.passImage.getHeight() - l - this.jokerRect[1] / 3;
                    this.graphics.drawImage(this.passImage, i, j, 20);
                }
                if (len > 0) {
                    k = this.jokerRect[0];
                    l = this.cellWidth;
                    // The pointer is centred over the cursor card and raised by another third of a
                    // card when that card is marked, so it stays above the raised card.
                    i = i1 + this.cursor * l + (k - this.pointerImage.getWidth() >> 1);
                    j = handY - this.pointerImage.getHeight();
                    if (this.marks[this.cursor] == 1) {
                        j -= this.jokerRect[1] / 3;
                    }
                    this.graphics.drawImage(this.pointerImage, i, j, 20);
                }
                if (this.errorShown) {
                    i = game.screenWidth - this.fastForwardImage.getWidth() >> 1;
                    j = handY - this.fastForwardImage.getHeight() - l;
                    this.graphics.drawImage(this.fastForwardImage, i, j, 20);
                }
                // The exit confirmation shows one of two texts depending on trial mode and takes
                // over the soft keys with yes/no labels. onCommand answers it.
                if (this.confirmExit) {
                    i = game.screenWidth;
                    j = game.tileImage.getHeight();
                    k = game.screenHeight - j - game.lineHeight;
                    game.tileBackground(this.graphics, 0, k, i, j);
                    s2 = game.saveData[0] == 0 ? "\u7ed3\u675f\u6e38\u620f\u4f53\u9a8c\uff1f" : "\u9000\u51fa\u6e38\u620f?";
                    int tx = game.screenWidth - game.font.stringWidth(s2) >> 1;
                    int ty = k + (game.tileImage.getHeight() - game.font.getHeight() >> 1);
                    GameView.drawOutlinedText(this.graphics, tx, ty, game.font, 16777215, 16711680, s2);
                    GameView.drawFrame(this.graphics, 0, k, i, j, 0, game.logoImage);
                    game.drawSoftKeyLabels(this.graphics, LABEL_YES, LABEL_NO, this.okRect, this.cancelRect);
                } else if (this.turn == 1 && !this.resultShown) {
                    if (!this.hintUsed) {
                        game.drawSoftKeyLabels(this.graphics, (String) this.item.options.elementAt(0), LABEL_PASS, this.okRect, this.cancelRect);
                    } else {
                        game.drawSoftKeyLabels(this.graphics, (String) this.item.options.elementAt(0), LABEL_BACK, this.okRect, this.cancelRect);
                    }
                } else {
                    // When it is not the player's turn, okRect is cleared so that a touch cannot
                    // send the left key.
                    if (this.okRect[0] != -1) {
                        GameView.fillNegativeOne(this.okRect);
                    }
                    game.drawSoftKeyLabels(this.graphics, null, LABEL_PASS, null, this.cancelRect);
                }

                if (this.submitted) {
                    // A play of kind 1 or 4 according to rankOf doubles multiplier and restarts
                    // the shake and explosion animation at frame 0.
                    int[] rank = this.rules.rankOf(this.guess);
                    if (rank[0] == 1 || rank[0] == 4) {
                        this.multiplier <<= 1;
                        this.bombing = true;
                        this.bombFrame = 0;
                    }
                    // The two other seats are (chosenSeat+2)%3 and (chosenSeat+1)%3. For
                    // chosenSeat 0 these are seats 2 and 1. If the claiming seat goes out while
                    // both still hold 34 characters, meaning 17 untouched cards, the multiplier
                    // doubles again.
                    if (this.resultShown
                            && this.resultSeat == this.chosenSeat
                            && this.hands[(this.chosenSeat - 1 + 3) % 3].length() == 34
                            && this.hands[(this.chosenSeat + 1) % 3].length() == 34) {
                        this.multiplier <<= 1;
                    }
                }
                if (this.bombing) {
                    playBombAnimation();
                }
                if (this.resultShown) {
                    // The player loses when another seat went out and either that seat is the
                    // claimant or the player is. For example, with chosenSeat 0, seat 2 going out
                    // is a win for the player, while seat 0 going out is a loss.
                    boolean lost = this.resultSeat != 1
                            && (this.resultSeat == this.chosenSeat || this.chosenSeat == 1);
                    byte idx = (byte)(lost ? 1 : 0);
                    if (this.submitted) {
                        // The result is baseScore times multiplier, negated on a loss and
                        // quartered with an arithmetic shift when the player is not the claimant.
                        // For example, 4 × 2 = 8 becomes 2, and a loss of -8 becomes -2.
                        this.scoreDelta = this.baseScore * this.multiplier;
                        if (idx == 1) {
                            this.scoreDelta = -this.scoreDelta;
                        }
                        if (this.chosenSeat != 1) {
                            this.scoreDelta >>= 2;
                        }
                        this.coins += this.scoreDelta;
                        // The running total is kept within 0..100 before it is written back to
                        // saveData[1].
                        if (this.coins < 0) {
                            this.coins = 0;
                        } else if (this.coins > 100) {
                            this.coins = 100;
                        }
                        game.saveData[1] = this.coins;
                    }
                    // The result box appears from the fifth frame after the final play. The frame
                    // counter was reset when that play was submitted.
                    if (this.frame > 4) {
                        j = game.font.getHeight() * 3;
                        k = (game.screenWidth - this.winlossRect[0]) >> 1;
                        i = (game.screenHeight - this.winlossRect[1] - j) >> 1;
                        game.drawFrameCellFlipped(this.graphics,
                                this.winlossImage, idx, (byte) 0, this.winlossRow,
                                k, i, this.winlossRect[0], this.winlossRect[1]);
                        s2 = this.scoreDelta < 0 ? new StringBuffer().append("\u635f\u5931:").append(-this.scoreDelta).toString() : new StringBuffer().append("\u83b7\u5f97:").append(this.scoreDelta).toString();
                        // scoreSaved limits the win or loss track to one play, although this block
                        // is repainted on every frame.
                        if (!this.scoreSaved) {
                            if (this.scoreDelta < 0) {
                                game.playMusicTrack((byte) 4);
                            } else {
                                game.playMusicTrack((byte) 3);
                            }
                            this.scoreSaved = true;
                        }
                        int boxWidth = game.screenWidth;
                        j = game.font.getHeight() << 1;
                        if (game.tileImage.getHeight() > j) {
                            j = game.tileImage.getHeight();
                        }
                        k = i + this.winlossRect[1];
                        game.tileBackground(this.graphics, 0, k, boxWidth, j);
                        l = game.screenWidth - game.font.stringWidth(s2) >> 1;
                        i1 = k;
                        GameView.drawOutlinedText(this.graphics, l, i1, game.font, 16777215, 16711680, s2);
                        s2 = new StringBuffer().append("\u7d2f\u79ef:").append(this.coins).toString();
                        l = game.screenWidth - game.font.stringWidth(s2) >> 1;
                        i1 += game.font.getHeight();
                        GameView.drawOutlinedText(this.graphics, l, i1, game.font, 16777215, 16711680, s2);
                        GameView.drawFrame(this.graphics, 0, k, boxWidth, j, 0, game.logoImage);
                    }
                    // Subtype 3 hands the total to saveData[GameConfig.bestScoreOffset] and clears
                    // saveData[1] before returning to the story screen. Other subtypes report
                    // to the level result screen.
                    if (this.frame > 10) {
                        if (this.item.subtype == 3) {
                            game.saveData[GameConfig.bestScoreOffset] = game.saveData[1];
                            game.saveData[1] = 0;
                            StoryScene sc = (StoryScene) game.screens[3];
                            sc.enter();
                            sc.phase = 4;
                            releaseResources();
                            new LoadThread(game, (byte) 3);
                        } else {
                            LevelResultScreen rs = (LevelResultScreen) game.screens[10];
                            rs.enter();
                            rs.level = this.registrationLevel;
                            rs.score = this.coins;
                            releaseResources();
                            new LoadThread(game, (byte) 10);
                        }
                        // The save below runs on every paint with frame above 10 until the screen
                        // switch takes effect.
                        new SaveStore();
                        // Finishing a round in trial mode (saveData[0] == 0) moves it to 1
                        // before saving.
                        if (game.saveData[0] == 0) {
                            game.saveData[0] = 1;
                        }
                        SaveStore.saveInts(game.saveData);
                    }
                }
                if (this.submitted) {
                    // After any play or pass, the turn moves to the next seat in the order 0, 1,
                    // 2, 0, and per-turn state such as the active item and the help text is
                    // cleared.
                    this.frame = 0;
                    this.submitted = false;
                    this.turn = (byte)((this.turn + 1) % 3);
                    this.guess = null;
                    this.hintUsed = false;
                    this.helpIndex = (byte) -1;
                    // tutorial hints for the items, shown on some of the player's turns
                    if (this.turn == 1 && game.saveData[0] == 0) {
                        if (this.helpStep == 1) {
                            if (game.saveData[2] > 0) {
                                this.helpIndex = 0;
                            }
                        } else if (this.helpStep == 3) {
                            if (game.saveData[3] > 0) {
                                this.helpIndex = (byte) 1;
                            }
                        } else if (this.helpStep == 5 && game.saveData[4] > 0) {
                            this.helpIndex = (byte) 2;
                        }
                        // helpStep counts only the player's turns in trial mode. On steps 1, 3 and
                        // 5 the help text for items 0, 1 and 2 flashes, but only if that item's
                        // stock is above zero.
                        this.helpStep = (byte)(this.helpStep + 1);
                    }
                    game.playMusicTrack((byte) 2);
                }
            }
        } else if (this.phase == PHASE_SHOWDOWN) {
            // The reveal panel holds two card rows and four text lines, centred vertically. The
            // second fill is inset by 2 pixels, which leaves a 2-pixel border in the first colour.
            i = (this.jokerRect[1] << 1) + (game.font.getHeight() << 2);
            j = game.screenWidth;
            int k = game.screenHeight - i >> 1;
            GameView.fillRectColor(this.graphics, 0, k, j, i, 16572440, 0, 0, true);
            GameView.fillRectColor(this.graphics, 2, k + 2, j - 4, i - 4, 6179072, 0, 0, true);
            String s2 = "\u900f\u89c6\u955c";
            int l = game.screenWidth - game.font.stringWidth(s2) >> 1;
            GameView.drawText(this.graphics, l, k, game.font, 16572440, s2);
            // The panel lists seat 0's name and hand, then seat 2's name and hand, each row
            // centred the same way as the player's hand.
            s2 = this.item.subtype == 3 ? GameConfig.ownerName : GameConfig.scenarioTexts[(this.registrationLevel)][0];
            l = game.screenWidth - game.font.stringWidth(s2) >> 1;
            int y = k + game.font.getHeight();
            GameView.drawText(this.graphics, l, y, game.font, 16572440, s2);
            short g = this.cellWidth;
            int len = this.hands[0].length() >> 1;
            int i1 = game.screenWidth - (len - 1) * g - this.jokerRect[0] >> 1;
            y += game.font.getHeight();
            String s = HandRules.transform(this.hands[0], 0);
            drawGuessText(this.graphics, i1, y, g, NO_CURSOR, (byte) 0, s, null);
            s2 = this.item.subtype == 3 ? GameConfig.nickname : GameConfig.scenarioTexts[(this.registrationLevel)][1];
            l = game.screenWidth - game.font.stringWidth(s2) >> 1;
            y += this.jokerRect[1];
            GameView.drawText(this.graphics, l, y, game.font, 16572440, s2);
            len = this.hands[2].length() >> 1;
            i1 = game.screenWidth - (len - 1) * g - this.jokerRect[0] >> 1;
            y += game.font.getHeight();
            s = HandRules.transform(this.hands[2], 0);
            drawGuessText(this.graphics, i1, y, g, NO_CURSOR, (byte) 0, s, null);
            GameView.drawFrame(this.graphics, 0, k, j, i, 0, game.logoImage);
        }
    }

    /**
     * drawCardRow draws the top strip: the three extra cards, the stake and multiplier, and the
     * three item slots with their stock counts, which also sets the touch rects for those slots.
     */
    private void drawCardRow() {
        int i = 0;
        int j = this.jokerRect[0];
        int baseX;
        if (this.phase <= PHASE_PICK) {
            for (int i1 = 0; i1 < 3; i1++) {
                i = 0 + j * i1;
                game.drawFrameCellFlipped(this.graphics, this.jokerImage, (byte) 2, this.jokerCol, (byte) 0, i, 0, this.jokerRect[0], this.jokerRect[1]);
            }
            // After the loop, i is the x of the third card, so baseX is three card widths, the
            // same as the face-up case below.
            baseX = i + j;
        } else {
            drawGuessText(this.graphics, 0, 0, this.jokerRect[0], NO_CURSOR, (byte) 0, this.hands[3], null);
            baseX = j * 3;
        }
        int i1 = 0 + (this.jokerRect[1] - this.baseRect[1] >> 1);
        game.drawFrameCellFlipped(this.graphics, this.baseImage, (byte) 0, (byte) 0, this.baseRow, baseX, i1, this.baseRect[0], this.baseRect[1]);
        i = baseX + this.baseRect[0];
        int i2 = i1 + (this.baseRect[1] - game.digitSizes[1] >> 1);
        game.drawNumber(this.graphics, i, i2, this.baseScore, null, game.digitImage, game.digitSizes, game.digitState, (byte) 0);
        // Four digit widths are reserved after the stake, so the multiplier label starts at the
        // same x for stakes of up to four digits.
        i = baseX + this.baseRect[0] + (4 * game.digitSizes[0]);
        game.drawFrameCellFlipped(this.graphics, this.baseImage, (byte) 1, (byte) 0, this.baseRow, i, i1, this.baseRect[0], this.baseRect[1]);
        i += this.baseRect[0];
        game.drawNumber(this.graphics, i, i2, this.multiplier, null, game.digitImage, game.digitSizes, game.digitState, (byte) 0);
        // One slot is the shortcut icon, the item icon, the button image and two digits on
        // 128-pixel screens, three digits elsewhere.
        int slotWidth = game.screenWidth == 128 ? (this.shortcutRect[0] + game.iconSizes[0] + game.buttonImage.getWidth()) + (2 * game.digitSizes[0]) : (this.shortcutRect[0] + game.iconSizes[0] + game.buttonImage.getWidth()) + (3 * game.digitSizes[0]);
        // The slots are centred over shortcutCol slot widths plus two digits, and the start is
        // clamped at 0 so that wide layouts stay on screen.
        int start = game.screenWidth - (slotWidth * (0 + this.shortcutCol) + (game.digitSizes[0] << 1)) >> 1;
        int i3 = start < 0 ? 0 : start;
        short i4 = this.jokerRect[1];
        for (int i5 = 0; i5 < 3; i5++) {
            int i6 = i3 + (i5 * (slotWidth + game.digitSizes[0]));
            int i7 = i4 + (game.iconSizes[1] - this.shortcutRect[1] >> 1);
            game.drawFrameCellFlipped(this.graphics, this.shortcutIcons, (byte) i5, this.shortcutCol, (byte) 0, i6, i7, this.shortcutRect[0], this.shortcutRect[1]);
            // Each slot's rect is recorded only the first time it is drawn. Its width covers the
            // icons, the button and two digits.
            if (this.menuRects[i5][0] == -1) {
                this.menuRects[i5][0] = (short) i6;
                this.menuRects[i5][1] = (short) i7;
                this.menuRects[i5][2] = (short) ((this.shortcutRect[0] + game.iconSizes[0]) + game.buttonImage.getWidth() + (game.digitSizes[0] << 1));
                this.menuRects[i5][3] = (short) game.iconSizes[1];
            }
            i6 += this.shortcutRect[0];
            game.drawFrameCellFlipped(this.graphics, game.iconImage, (byte) i5, game.iconState, (byte) 0, i6, i4, game.iconSizes[0], game.iconSizes[1]);
            i6 += game.iconSizes[0];
            i7 = i4 + (game.iconSizes[1] - game.buttonImage.getHeight() >> 1);
            this.graphics.drawImage(game.buttonImage, i6, i7, 20);
            i6 += game.buttonImage.getWidth();
            i7 = i4 + (game.iconSizes[1] - game.digitSizes[1] >> 1);
            // Item counts are saveData[2..4], in the same order as the keys '1', '3' and '#'.
            game.drawNumber(this.graphics, i6, i7, game.saveData[i5 + 2], null, game.digitImage, game.digitSizes, game.digitState, (byte) 0);
        }
    }

    /**
     * Besides drawing the left seat, drawSeatA makes seat 0's claim and play decisions once frame
     * passes 6, and it ends the round when that seat's count reaches zero.
     */
    private void drawSeatA() {
        int i = 2 + this.jokerRect[0];
        int j = this.jokerRect[1] + game.iconSizes[1] + 4;
        this.graphics.drawImage(this.seatImageA, i, j, 20);
        if (this.phase == PHASE_PICK) {
            if (this.chosenSeat == 0) {
                if (this.frame > 6) {
                    // checkHand is given eight zeroed slots. When row[1] is positive,
                    // randomInt(100) < 50 gives an even chance that the seat claims.
                    int[] rw = new int[8];
                    String[] rs = new String[8];
                    for (int q = 0; q < 8; q++) {
                        rw[q] = 0;
                        rs[q] = "";
                    }
                    int[] row = this.rules.checkHand(this.hands[0], null, rw, rs);
                    if (row[1] > 0 && this.rules.randomInt(100) < 50) {
                        this.forceWin = true;
                    }
                    // attempts grows whether or not the seat claimed. paint applies a claim at its
                    // end using the chosenSeat computed at its start, so the increment does not
                    // change which seat receives the cards.
                    this.attempts = (byte)(this.attempts + 1);
                    this.frame = 0;
                    game.playMusicTrack((byte) 2);
                } else if (this.frame % 2 == 0) {
                    int x = i + this.seatImageA.getWidth();
                    int y = j + game.digitSizes[1];
                    this.graphics.drawImage(this.tipImage, x, y, 20);
                }
            }
        } else if (this.phase == PHASE_GUESS && this.turn == 0 && !this.resultShown) {
            if (this.frame > 6) {
                // The seat plays after more than 6 frames of the head animation. A null result is
                // a pass and sets wrongFlags[0]. A real play becomes the one to beat and clears
                // savedGuess.
                this.guess = this.rules.chooseGuess(this.turn, this.chosenSeat,
                        this.lastTurn, this.lastGuess, this.hands, true);
                this.submitted = true;
                if (this.guess != null) {
                    this.lastTurn = this.turn;
                    this.lastGuess = this.guess;
                    this.wrongFlags[0] = false;
                    this.wrongFlags[1] = false;
                    this.wrongFlags[2] = false;
                    this.savedGuess = null;
                } else {
                    this.wrongFlags[0] = true;
                }
                this.frame = 0;
            } else {
                int tx = i + (this.seatImageA.getWidth() - this.headRect[0] >> 1);
                int ty = j
                        + (this.seatImageA.getHeight() - this.headRect[1] >> 1);
                // The head animation cycles through five cells, using frame % 5.
                game.drawFrameCellFlipped(this.graphics, this.headFrameImage,
                        (byte) (this.frame % 5), this.headCol, (byte) 0, tx, ty, this.headRect[0],
                        this.headRect[1]);
            }
        }
        // The card-back counter sits at x = 2. During dealing it shows the dealt count and
        // afterwards the number of cards left.
        if (this.phase >= PHASE_DEALING) {
            int count;
            if (this.phase == PHASE_DEALING) {
                count = this.frame;
            } else {
                count = this.hands[0].length() >> 1;
            }
            if (count > 0) {
                game.drawFrameCellFlipped(this.graphics, this.jokerImage,
                        (byte) 2, this.jokerCol, (byte) 0, 2, j,
                        this.jokerRect[0], this.jokerRect[1]);
            } else {
                // A zero count ends the round with seat 0 as resultSeat, so resultShown stops
                // further turns.
                this.resultSeat = (byte) 0;
                this.resultShown = true;
            }
            int ny = j + this.jokerRect[1];
            game.drawNumber(this.graphics, 2, ny, count, null, game.digitImage,
                    game.digitSizes, game.digitState, (byte) 0);
            i = 2 + this.jokerRect[0];
        }
        if (this.phase == PHASE_GUESS && this.chosenSeat == 0) {
            int tx = i + this.seatImageA.getWidth();
            int ty = j + ((this.seatImageA.getWidth() - this.tipImage.getHeight()) >> 1);
            this.graphics.drawImage(this.tipImage, tx, ty, 20);
        }
        int ny = j + this.seatImageA.getHeight();
        String name = this.item.subtype == 3 ? GameConfig.ownerName : GameConfig.scenarioTexts[(this.registrationLevel)][0];
        int nw = game.font.stringWidth(name);
        int nx = i + ((this.seatImageA.getWidth() - nw) >> 1);
        GameView.drawOutlinedText(this.graphics, nx, ny, game.font, 16777215, 0, name);
        if (this.phase == PHASE_GUESS && this.wrongFlags[0]) {
            Image img = this.passImage;
            nx = i + ((this.seatImageA.getWidth() - img.getWidth()) >> 1);
            this.graphics.drawImage(img, nx, ny, 20);
        }
    }

    private void drawSeatB() {
        // The right seat mirrors the left. The portrait ends at screenWidth - 2 - one card width,
        // which leaves the counter column at the right edge.
        int i = game.screenWidth - 2 - this.jokerRect[0] - this.seatImageB.getWidth();
        int j = this.jokerRect[1] + game.iconSizes[1] + 4;
        this.graphics.drawImage(this.seatImageB, i, j, 20);
        if (this.phase == PHASE_PICK) {
            if (this.chosenSeat == 2) {
                // Seat 2 claims and plays by the same rules as seat 0. Its pass sets
                // wrongFlags[2].
                if (this.frame > 6) {
                    int[] rw = new int[8];
                    String[] rs = new String[8];
                    for (int q = 0; q < 8; q++) {
                        rw[q] = 0;
                        rs[q] = "";
                    }
                    int[] row = this.rules.checkHand(this.hands[2], null, rw, rs);
                    if (row[1] > 0 && this.rules.randomInt(100) < 50) {
                        this.forceWin = true;
                    }
                    this.attempts = (byte)(this.attempts + 1);
                    this.frame = 0;
                    game.playMusicTrack((byte) 2);
                } else if (this.frame % 2 == 0) {
                    int x = i - this.tipImage.getWidth();
                    int y = j + game.digitSizes[1];
                    this.graphics.drawImage(this.tipImage, x, y, 20);
                }
            }
        } else if (this.phase == PHASE_GUESS && this.turn == 2 && !this.resultShown) {
            if (this.frame > 6) {
                this.guess = this.rules.chooseGuess(this.turn, this.chosenSeat,
                        this.lastTurn, this.lastGuess, this.hands, true);
                this.submitted = true;
                if (this.guess != null) {
                    this.lastTurn = this.turn;
                    this.lastGuess = this.guess;
                    this.wrongFlags[0] = false;
                    this.wrongFlags[1] = false;
                    this.wrongFlags[2] = false;
                    this.savedGuess = null;
                } else {
                    this.wrongFlags[2] = true;
                }
                this.frame = 0;
            } else {
                int tx = i + (this.seatImageB.getWidth() - this.headRect[0] >> 1);
                int ty = j
                        + (this.seatImageB.getHeight() - this.headRect[1] >> 1);
                game.drawFrameCellFlipped(this.graphics, this.headFrameImage,
                        (byte) (this.frame % 5), this.headCol, (byte) 0, tx, ty, this.headRect[0],
                        this.headRect[1]);
            }
        }
        if (this.phase >= PHASE_DEALING) {
            int count;
            if (this.phase == PHASE_DEALING) {
                count = this.frame;
            } else {
                count = this.hands[2].length() >> 1;
            }
            if (count > 0) {
                int nx = game.screenWidth - 2 - this.jokerRect[0];
                game.drawFrameCellFlipped(this.graphics, this.jokerImage,
                        (byte) 2, this.jokerCol, (byte) 0, nx, j,
                        this.jokerRect[0], this.jokerRect[1]);
            } else {
                this.resultSeat = (byte) 2;
                this.resultShown = true;
            }
            // The count is right-aligned with a 2-pixel margin: its width is the digit count times
            // the digit width. For example, 17 takes two digit widths.
            int ta = game.screenWidth - (game.digitSizes[0] * String.valueOf(count).length() + 2);
            int tb = j + this.jokerRect[1];
            game.drawNumber(this.graphics, ta, tb, count, null, game.digitImage, game.digitSizes, game.digitState, (byte) 0);
        }
        if (this.phase == PHASE_GUESS && this.chosenSeat == 2) {
            int tx = i - this.tipImage.getWidth();
            int ty = j + ((this.seatImageB.getWidth() - this.tipImage.getHeight()) >> 1);
            this.graphics.drawImage(this.tipImage, tx, ty, 20);
        }
        int ny = j + this.seatImageB.getHeight();
        String name = this.item.subtype == 3 ? GameConfig.nickname : GameConfig.scenarioTexts[(this.registrationLevel)][1];
        int nw = game.font.stringWidth(name);
        int nx = i + ((this.seatImageB.getWidth() - nw) >> 1);
        GameView.drawOutlinedText(this.graphics, nx, ny, game.font, 16777215, 0, name);
        if (this.phase == PHASE_GUESS && this.wrongFlags[2]) {
            Image img = this.passImage;
            nx = i + ((this.seatImageB.getWidth() - img.getWidth()) >> 1);
            this.graphics.drawImage(img, nx, ny, 20);
        }
    }

    /**
     * Commands are routed by phase. Loading and dealing ignore every input, and the showdown
     * overlay closes on any command.
     */
    public final void onCommand(int keyCode, String label, int action) {
        if (this.phase == PHASE_LOADING) {
            return;
        }
        // In trial mode (saveData[0] == 0) this phase ignores all input, because paint starts
        // the round at once.
        if (this.phase == PHASE_REGISTER) {
            if (game.saveData[0] == 0) {
                return;
            }
            DialogScreen dlg;
            if (game.saveData[0] > 0
                    && game.saveData[0] <= 4) {
                // The message gets saveData[0] - 1 appended. For example, state 2 appends "1".
                if (keyCode == game.leftKeyCode) {
                    dlg = (DialogScreen) game.screens[0];
                    dlg.open(new StringBuffer().append(GameConfig.registrationMessage).append(game.saveData[0] - 1).toString(), 0);
                    return;
                }
                if (keyCode == game.rightKeyCode) {
                    game.screens[this.item.subtype].enter();
                    releaseResources();
                    game.playMusicTrack((byte) 5);
                    new LoadThread(game, this.item.subtype);
                }
                return;
            }
            // Both direction pairs simply flip cursorIndex between 0 and 1, so either key moves
            // between the two entries.
            if (action == Canvas.LEFT || action == Canvas.UP) {
                if (this.cursorIndex > 0) {
                    this.cursorIndex = 0;
                    return;
                }
                this.cursorIndex = (byte) (this.cursorIndex + 1);
                return;
            } else if (action == Canvas.RIGHT || action == Canvas.DOWN) {
                if (this.cursorIndex <= 0) {
                    this.cursorIndex = 1;
                    return;
                }
                this.cursorIndex = (byte) (this.cursorIndex - 1);
                return;
            } else if (keyCode == game.leftKeyCode || action == Canvas.FIRE) {
                if (this.cursorIndex == 0) {
                    startRound(false);
                    return;
                }
                dlg = (DialogScreen) game.screens[0];
                dlg.open(GameConfig.smsPurchaseTexts[3], 0);
                return;
            } else if (keyCode == game.rightKeyCode) {
                if (game.saveData[0] == 0) {
                    return;
                }
                game.screens[this.item.subtype].enter();
                releaseResources();
                game.playMusicTrack((byte) 5);
                new LoadThread(game, this.item.subtype);
                return;
            }
        } else if (this.phase != PHASE_DEALING) {
            if (this.phase == PHASE_PICK) {
                if (this.chosenSeat == 1) {
                    // Any direction flips the highlighted claim button.
                    if (action == Canvas.LEFT || action == Canvas.UP || action == Canvas.RIGHT || action == Canvas.DOWN) {
                        if (this.betIndex == 0) {
                            this.betIndex = 1;
                        } else {
                            this.betIndex = (byte) 0;
                        }
                    } else if (keyCode == game.leftKeyCode || action == Canvas.FIRE) {
                        // Claiming sets forceWin and paint applies it. Declining raises attempts
                        // and resets frame, so the next seat is asked.
                        if (this.betIndex == 0) {
                            this.forceWin = true;
                        } else {
                            this.attempts = (byte)(this.attempts + 1);
                            this.frame = 0;
                        }
                        game.playMusicTrack((byte) 2);
                    } else if (keyCode == game.rightKeyCode) {
                        if (game.saveData[0] == 0) {
                            return;
                        }
                        game.playMusicTrack((byte) 5);
                        game.screens[this.item.subtype].enter();
                        releaseResources();
                        new LoadThread(game, this.item.subtype);
                    }
                } else if (keyCode == game.rightKeyCode) {
                    if (game.saveData[0] == 0) {
                        return;
                    }
                    game.playMusicTrack((byte) 5);
                    game.screens[this.item.subtype].enter();
                    releaseResources();
                    new LoadThread(game, this.item.subtype);
                    return;
                }
            } else if (this.phase == PHASE_GUESS) {
                // len is the player's current card count, used to wrap the cursor. Any key clears
                // the refusal and helper-failure messages.
                int len = this.hands[1].length() >> 1;
                if (this.errorShown) {
                    this.errorShown = false;
                }
                if (this.helperFailed) {
                    this.helperFailed = false;
                }
                if (this.resultShown) {
                    // Once the result is shown, only '0' acts, returning early to the previous
                    // screen.
                    if (keyCode == '0') {
                        game.screens[this.item.subtype].enter();
                        releaseResources();
                        new LoadThread(game, this.item.subtype);
                    }
                    return;
                } else if (this.confirmExit) {
                    if (keyCode == game.leftKeyCode) {
                        if (this.confirmExit) {
                            // Confirming exit in trial mode shuts the application down. Otherwise
                            // the accumulated coins are discarded (saveData[1] = 0) and the
                            // scene returns to item.subtype.
                            if (game.saveData[0] == 0) {
                                game.shutdown();
                                return;
                            } else {
                                game.saveData[1] = 0;
                                game.screens[this.item.subtype].enter();
                                releaseResources();
                                game.playMusicTrack((byte) 5);
                                new LoadThread(game, this.item.subtype);
                                return;
                            }
                        }
                    } else if (keyCode == game.rightKeyCode) {
                        this.confirmExit = false;
                    }
                    return;
                } else if (action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                    if (this.cursor <= 0) {
                        this.cursor = (byte) (len - 1);
                        return;
                    }
                    this.cursor = (byte) (this.cursor - 1);
                    return;
                } else if (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                    if (this.cursor >= len - 1) {
                        this.cursor = (byte) 0;
                    } else {
                        this.cursor = (byte) (this.cursor + 1);
                    }
                    return;
                } else {
                    int j;
                    int k;
                    // UP raises the cursor card and DOWN lowers it. A sound plays only when the
                    // mark actually changes.
                    if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                        if (this.marks[this.cursor] == 0) {
                            this.marks[this.cursor] = 1;
                            game.playMusicTrack((byte) 1);
                        }
                        return;
                    } else if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                        if (this.marks[this.cursor] == 1) {
                            this.marks[this.cursor] = (byte) 0;
                            game.playMusicTrack((byte) 1);
                        }
                        return;
                    } else if (keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM9) {
                        for (int i = 0; i < this.hands[1].length() >> 1; i++) {
                            this.marks[i] = 0;
                        }
                        game.playMusicTrack((byte) 1);
                        return;
                    } else if (action != Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
                        SmsChannelScreen tool;
                        // On the player's turn the right key either requests a pass or, while item
                        // '1' is active, cancels it, returns one unit to saveData[2] and saves.
                        // Both clear the marks.
                        if (keyCode == game.rightKeyCode) {
                            if (this.turn == 1) {
                                if (!this.hintUsed) {
                                    this.hintRequested = true;
                                    this.wrongFlags[1] = true;
                                } else {
                                    this.hintUsed = false;
                                    game.saveData[2]++;
                                    new SaveStore();
                                    SaveStore.saveInts(game.saveData);
                                }
                                for (j = 0; j < this.hands[1].length() >> 1; j++) {
                                    this.marks[j] = 0;
                                }
                            }
                            return;
                        } else if (keyCode == game.leftKeyCode) {
                            if (this.turn == 1 && !this.resultShown) {
                                ListMenuScene menu = (ListMenuScene) game.screens[1];
                                menu.open(this.item.options);
                            }
                            return;
                        } else if (keyCode == '1') {
                            if (this.turn == 1 && !this.resultShown && !this.hintUsed) {
                                if (game.saveData[2] > 0) {
                                    game.saveData[2]--;
                                    new SaveStore();
                                    SaveStore.saveInts(game.saveData);
                                    this.hintUsed = true;
                                    for (j = 0; j < this.hands[1].length() >> 1; j++) {
                                        this.marks[j] = 0;
                                    }
                                    if (game.saveData[0] == 0 && this.helpIndex >= 0) {
                                        this.helpIndex = (byte) -1;
                                    }
                                    return;
                                }
                                tool = (SmsChannelScreen) game.screens[7];
                                tool.enter();
                            }
                            return;
                        } else if (keyCode == '3') {
                            if (this.turn == 1 && !this.resultShown) {
                                if (!this.usedBomb) {
                                    if (game.saveData[3] > 0) {
                                        game.saveData[3]--;
                                        new SaveStore();
                                        SaveStore.saveInts(game.saveData);
                                        this.usedBomb = true;
                                        this.phase = PHASE_SHOWDOWN;
                                        if (game.saveData[0] == 0 && this.helpIndex >= 0) {
                                            this.helpIndex = (byte) -1;
                                        }
                                        return;
                                    }
                                    tool = (SmsChannelScreen) game.screens[7];
                                    tool.enter();
                                    return;
                                }
                                this.phase = PHASE_SHOWDOWN;
                            }
                            return;
                        } else if (keyCode == '#' && this.turn == 1 && !this.resultShown && !this.hintUsed) {
                            for (j = 0; j < this.hands[1].length() >> 1; j++) {
                                this.marks[j] = 0;
                            }
                            if (game.saveData[4] > 0) {
                                String helperGuess = this.rules.chooseGuess(1, this.chosenSeat, this.lastTurn, this.lastGuess, this.hands, false);
                                if (helperGuess == null) {
                                    // If no play is found, the search is retried with both other
                                    // hands cut to their first card and the player as the
                                    // claimant.
                                    String[] tempHands = new String[this.hands.length];
                                    tempHands[0] = this.hands[0].substring(0, 2);
                                    tempHands[1] = this.hands[1];
                                    tempHands[2] = this.hands[2].substring(0, 2);
                                    tempHands[3] = this.hands[3];
                                    helperGuess = this.rules.chooseGuess(1, 1, this.lastTurn, this.lastGuess, tempHands, false);
                                }
                                if (helperGuess != null) {
                                    game.saveData[4]--;
                                    new SaveStore();
                                    SaveStore.saveInts(game.saveData);
                                    String s2 = HandRules.transform(this.hands[1], 0);
                                    // Each two-character token of the suggestion is looked up in
                                    // the transformed hand, and the character offset is halved to
                                    // get the card index. For example, a token at offset 6 marks
                                    // card 3.
                                    for (j = 0; j < helperGuess.length() >> 1; j++) {
                                        k = s2.indexOf(helperGuess.substring(j << 1, (j + 1) << 1));
                                        this.marks[k >> 1] = 1;
                                    }
                                } else {
                                    this.helperFailed = true;
                                }
                                if (game.saveData[0] == 0 && this.helpIndex >= 0) {
                                    this.helpIndex = (byte) -1;
                                }
                                return;
                            }
                            tool = (SmsChannelScreen) game.screens[7];
                            tool.enter();
                        }
                    } else if (this.turn == 1) {
                        this.hintRequested = true;
                        return;
                    }
                }
            } else if (this.phase == PHASE_SHOWDOWN) {
                // Any command closes the reveal overlay and returns to play.
                this.phase = PHASE_GUESS;
            }
        }
    }

    /**
     * findRegion turns a touch point into a key-like code for onCommand, or -1000 when nothing is
     * hit. Later checks override earlier ones. Edges count as inside, and disabled rects are
     * skipped through their negative x or y.
     */
    public final int findRegion(int x, int y) {
        short raw_command = -1000;
        int i;
        byte j;
        if (x >= this.okRect[0]
                && x <= this.okRect[0] + this.okRect[2]
                && y >= this.okRect[1]
                && y <= this.okRect[1] + this.okRect[3]
                && this.okRect[0] >= 0
                && this.okRect[1] >= 0) {
            raw_command = game.leftKeyCode;
        }
        if (x >= this.cancelRect[0]
                && x <= this.cancelRect[0] + this.cancelRect[2]
                && y >= this.cancelRect[1]
                && y <= this.cancelRect[1] + this.cancelRect[3]
                && this.cancelRect[0] >= 0
                && this.cancelRect[1] >= 0) {
            raw_command = game.rightKeyCode;
        }
        // A touch on a registration entry or a claim button sets cursorIndex or betIndex directly
        // and does not change the returned code.
        for (j = 0; j < this.cardSlotRects.length; j++) {
            if (x >= this.cardSlotRects[j][0]
                    && x <= this.cardSlotRects[j][0] + this.cardSlotRects[j][2]
                    && y >= this.cardSlotRects[j][1]
                    && y <= this.cardSlotRects[j][1] + this.cardSlotRects[j][3]
                    && this.cardSlotRects[j][0] >= 0
                    && this.cardSlotRects[j][1] >= 0) {
                this.cursorIndex = j;
                break;
            }
        }
        for (j = 0; j < this.choiceRects.length; j++) {
            if (x >= this.choiceRects[j][0]
                    && x <= this.choiceRects[j][0] + this.choiceRects[j][2]
                    && y >= this.choiceRects[j][1]
                    && y <= this.choiceRects[j][1] + this.choiceRects[j][3]
                    && this.choiceRects[j][0] >= 0
                    && this.choiceRects[j][1] >= 0) {
                this.betIndex = j;
                break;
            }
        }
        if (this.phase == PHASE_GUESS) {
            for (i = 0; i < this.menuRects.length; i++) {
                if (x >= this.menuRects[i][0]
                        && x <= this.menuRects[i][0] + this.menuRects[i][2]
                        && y >= this.menuRects[i][1]
                        && y <= this.menuRects[i][1] + this.menuRects[i][3]
                        && this.menuRects[i][0] >= 0
                        && this.menuRects[i][1] >= 0) {
                    // The three item slots map to keys '1', '3' and '#' in slot order.
                    raw_command = i == 0 ? (short) '1' : (i == 1 ? (short) '3' : (short) '#');
                    break;
                }
            }
            // The hand's hit span is (n-1) steps plus one full card, matching how drawGuessText
            // lays the cards out.
            i = this.hands[1].length() >> 1;
            if (x >= this.guessRect[0]
                    && x <= this.guessRect[0] + (i == 1 ? this.guessRect[2] : this.guessRect[2] * (i - 1) + this.jokerRect[0])
                    && y >= this.guessRect[1]
                    && y <= this.guessRect[1] + this.guessRect[3]
                    && this.guessRect[0] >= 0
                    && this.guessRect[1] >= 0) {
                if (i == 1) {
                    this.cursor = (byte) 0;
                } else {
                    if (x > this.guessRect[0] + (this.guessRect[2] * (i - 1))) {
                        this.cursor = (byte) (i - 1);
                    } else {
                        // The touched card is the offset divided by the step. For example, with
                        // step 10, a touch 25 pixels in selects card 2, and any point beyond the
                        // last step selects the last card.
                        this.cursor = (byte)((x - this.guessRect[0]) / this.guessRect[2]);
                    }
                }
                // -1002 is returned when the touched card is already marked and -1001 when it is
                // not.
                raw_command = (short) (this.marks[this.cursor] == 1 ? -1002 : -1001);
            }
            if (x >= this.exitRect[0]
                    && x <= this.exitRect[0] + this.exitRect[2]
                    && y >= this.exitRect[1]
                    && y <= this.exitRect[1] + this.exitRect[3]
                    && this.exitRect[0] >= 0
                    && this.exitRect[1] >= 0) {
                // The middle band returns '5', the play key, even when the same point also hit the
                // hand.
                raw_command = '5';
            }
        }
        return raw_command;
    }

    /**
     * update() requests a repaint on every tick and only advances counters. In pick and guess,
     * frame wraps from 100 to 0.
     */
    public final void update() {
        game.needsRepaint = true;
        if (this.phase == PHASE_LOADING) {
            this.frame++;
            return;
        }
        if (this.phase == PHASE_PICK) {
            this.frame++;
            if (this.frame >= 100) {
                this.frame = 0;
            }
        } else if (this.phase == PHASE_GUESS) {
            this.frame++;
            if (this.frame >= 100) {
                this.frame = 0;
            }
            // tick cycles 0..3 as the animation cell of the cursor frame.
            this.tick++;
            if (this.tick >= 4) {
                this.tick = 0;
            }
        }
    }

    /**
     * resetState clears all per-round state and puts phase back to loading. It does not touch
     * coins, the images, rules, the rects, bombing or bombFrame.
     */
    private void resetState() {
        this.loadProgress = 0;
        this.frame = 0;
        this.cursorIndex = 0;
        this.pick = 0;
        this.attempts = (byte) 0;
        this.forceWin = false;
        this.betIndex = 0;
        this.multiplier = 1;
        this.usedBomb = false;
        this.helperFailed = false;
        this.confirmExit = false;
        this.scoreDelta = -1;
        this.resultShown = false;
        this.helpStep = 0;
        this.helpIndex = (byte) -1;
        this.hands = null;
        this.rawHand = null;
        this.marks = null;
        this.phase = 0;
        this.cursor = (byte) 0;
        this.turn = (byte) 0;
        this.lastTurn = (byte) 0;
        this.lastGuess = null;
        this.submitted = false;
        this.guess = null;
        this.tick = (byte) 0;
        this.wrongFlags[0] = false;
        this.wrongFlags[1] = false;
        this.wrongFlags[2] = false;
        this.hintRequested = false;
        this.errorShown = false;
        this.resultSeat = (byte) 0;
        this.hintUsed = false;
        this.savedGuess = null;
        this.scoreSaved = false;
    }

    /**
     * Images, rules and rects are dropped and the state is reset. Because okRect becomes null, the
     * next loadResources() reallocates all rects.
     */
    private void releaseResources() {
        game.cursorImage = null;
        game.cursorImages = null;
        game.buttonAltImage = null;
        game.buttonImages = null;
        game.iconImage = null;
        game.iconImages = null;
        game.buttonImage = null;
        this.seatImageA = null;
        this.seatImageB = null;
        this.arrowFrames = null;
        this.shortcutIcons = null;
        this.pointerImage = null;
        this.robFrames = null;
        this.baseImage = null;
        this.cardFrames = null;
        this.robImage = null;
        this.cardBackFrames = null;
        this.jokerImage = null;
        this.numberFrames = null;
        this.cardImage = null;
        this.digitFrames = null;
        this.numberImage = null;
        this.tileFrames = null;
        this.frameImage = null;
        this.tipImage = null;
        this.passImage = null;
        this.headAnimFrames = null;
        this.headFrameImage = null;
        this.headFrames = null;
        this.winlossImage = null;
        this.explosionFrames = null;
        this.bombImage = null;
        this.fastForwardImage = null;
        // The rules are released before the reference is dropped. enter() and loadResources() create a
        // new HandRules when needed.
        if (this.rules != null) {
            this.rules.release();
            this.rules = null;
        }
        this.okRect = null;
        this.cancelRect = null;
        this.choiceRects = null;
        this.cardSlotRects = null;
        this.menuRects = null;
        this.guessRect = null;
        this.exitRect = null;
        resetState();
        System.gc();
    }

    /**
     * drawGuessText draws a string of two-character cards from startX, one step apart, raising
     * marked cards and framing the card at cursorIdx.
     */
    private void drawGuessText(Graphics gfx, int startX, int originY, int step, byte cursorIdx, byte animIdx, String sequence, byte[] selectionMask) {
        int count = sequence.length() >> 1;
        int currentX = startX;
        for (int idx = 0; idx < count; idx++) {
            String tok = sequence.substring(idx << 1, (idx + 1) << 1);
            int drawY = originY;
            // selected cards are raised by a third of the card height
            if (cursorIdx >= 0 && selectionMask[idx] == 1) {
                drawY = originY - (this.jokerRect[1] / 3);
            }
            // "N1" and "N2" are drawn from jokerImage cells 1 and 0. Every other token is a letter
            // rank and a digit suit drawn from cardImage and numberImage.
            if (tok.equals("N1")) {
                game.drawFrameCellFlipped(gfx, this.jokerImage, (byte) 1, this.jokerCol, (byte) 0, currentX, drawY, this.jokerRect[0], this.jokerRect[1]);
            } else if (tok.equals("N2")) {
                game.drawFrameCellFlipped(gfx, this.jokerImage, (byte) 0, this.jokerCol, (byte) 0, currentX, drawY, this.jokerRect[0], this.jokerRect[1]);
            } else {
                // The rank is the letter's offset from 'A' and the suit is the digit minus 1. For
                // example, "C3" gives rank 2 and suit index 2.
                int rankIndex = tok.charAt(0) - 65;
                int suitIdx = Integer.parseInt(tok.substring(1, 2)) - 1;
                game.drawFrameCellFlipped(gfx, this.cardImage, (byte) suitIdx, this.cardCol, (byte) 0, currentX, drawY, this.cardRect[0], this.cardRect[1]);
                // The rank label row alternates with the suit: index 0 and 2 use row 1, index 1
                // and 3 use row 0. It is drawn 2 pixels inside the card.
                game.drawFrameCell(gfx, this.numberImage, (byte) rankIndex, (byte) ((suitIdx + 1) % 2), currentX + 2, drawY + 2, this.numberRect[0], this.numberRect[1]);
            }
            if (idx == cursorIdx) {
                // The cursor frame is centred on the card even when it is larger, and it is drawn
                // at the raised y if the card is marked.
                game.drawFrameCellFlipped(gfx, this.frameImage, animIdx, (byte) 0, this.frameRow,
                        currentX - ((this.frameRect[0] - this.jokerRect[0]) >> 1),
                        drawY - ((this.frameRect[1] - this.jokerRect[1]) >> 1),
                        this.frameRect[0], this.frameRect[1]);
            }
            currentX += step;
        }
    }

    /**
     * loadSounds loads the background, bar, digit and menu sheets kept on GameView and prepares
     * the MIDI players. Each one is skipped when it is already present.
     */
    private void loadSounds() {
        try {
            if (game.arrowImage == null) {
                game.arrowImage = Image.createImage("/picture/arrow.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            if (game.frameImage == null) {
                game.frameImage = Image.createImage("/picture/bg.png");
                // bg.png sets progress to 20 rather than adding to it.
                this.loadProgress = (byte) 20;
            }
            if (game.bottomBarImage == null) {
                game.bottomBarImage = Image.createImage("/picture/bg_bottom_end.png");
                game.lineHeight = game.bottomBarImage.getHeight();
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            // If both bottom images load here, lineHeight ends up as the height of bg_bottom.png,
            // because that assignment runs second.
            if (game.numberImage == null) {
                game.numberImage = Image.createImage("/picture/bg_bottom.png");
                game.lineHeight = game.numberImage.getHeight();
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            game.frameIndex = 0;
            game.frameState = 4;
            if (game.frameCornerImage == null) {
                game.frameCornerImage = Image.createImage("/picture/bg_font.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            GameView.computeFrameSize(game.frameCornerImage, game.frameState, (byte) 0, game.frameSizes);
            game.spriteIndex = (byte) GameConfig.actionLabels.length;
            game.spriteState = 0;
            if (game.spriteSheet == null) {
                game.spriteSheet = Image.createImage("/picture/smallmenu.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            GameView.computeFrameSize(game.spriteSheet, (byte) 0, game.spriteIndex, game.spriteSizes);
            if (game.logoImage == null) {
                game.logoImage = Image.createImage("/picture/tishi_jiao.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            game.digitIndex = 0;
            game.digitState = 10;
            if (game.digitImage == null) {
                game.digitImage = Image.createImage("/picture/smallnum.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            GameView.computeFrameSize(game.digitImage, game.digitState, (byte) 0, game.digitSizes);
            if (game.tileImage == null) {
                game.tileImage = Image.createImage("/picture/line.png");
                this.loadProgress = (byte)(this.loadProgress + 3);
            }
            // All five players are created together and only trackPlayer1 is checked, so they are
            // treated as one group.
            if (game.trackPlayer1 == null) {
                game.trackPlayer1 = Manager.createPlayer(getClass().getResourceAsStream("/picture/select.mid"), "audio/midi");
                game.trackPlayer1.realize();
                game.trackPlayer1.prefetch();
                game.trackPlayer1.setLoopCount(1);
                game.trackPlayer2 = Manager.createPlayer(getClass().getResourceAsStream("/picture/send.mid"), "audio/midi");
                game.trackPlayer2.realize();
                game.trackPlayer2.prefetch();
                game.trackPlayer2.setLoopCount(1);
                game.trackPlayer4 = Manager.createPlayer(getClass().getResourceAsStream("/picture/win.mid"), "audio/midi");
                game.trackPlayer4.realize();
                game.trackPlayer4.prefetch();
                game.trackPlayer4.setLoopCount(1);
                game.trackPlayer5 = Manager.createPlayer(getClass().getResourceAsStream("/picture/loss.mid"), "audio/midi");
                game.trackPlayer5.realize();
                game.trackPlayer5.prefetch();
                game.trackPlayer5.setLoopCount(1);
                game.trackPlayer3 = Manager.createPlayer(getClass().getResourceAsStream("/picture/start.mid"), "audio/midi");
                game.trackPlayer3.realize();
                game.trackPlayer3.prefetch();
                game.trackPlayer3.setLoopCount(1);
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * startRound resets rules and deals four hands. The player's raw hand is kept for the dealing
     * animation and the hand itself is normalised with transform mode 1. The registration touch
     * rects and okRect are then cleared so the old panel stops reacting.
     */
    private void startRound(boolean replayAfterSms) {
        this.hands = null;
        this.rules.reset();
        this.hands = this.rules.deal(replayAfterSms);
        this.rawHand = this.hands[1];
        this.hands[1] = HandRules.transform(this.hands[1], 1);
        this.frame = 0;
        this.multiplier = 1;
        this.scoreDelta = -1;
        this.phase = PHASE_DEALING;
        GameView.fillNegativeOne(this.cardSlotRects[0]);
        GameView.fillNegativeOne(this.cardSlotRects[1]);
        GameView.fillNegativeOne(this.okRect);
        game.playMusicTrack((byte) 0);
    }

    /**
     * commitGuess records the play, clears every seat's pass marker and removes the cards from the
     * player's hand. It resets the cursor and the marks for the new, shorter hand, and submitted
     * lets paint score it and pass the turn.
     */
    private void commitGuess() {
        this.lastTurn = this.turn;
        this.lastGuess = this.guess;
        this.wrongFlags[0] = false;
        this.wrongFlags[1] = false;
        this.wrongFlags[2] = false;
        this.submitted = true;
        // Without the item the cards removed are the guess itself. With it, they are savedGuess,
        // while lastGuess keeps the synthetic value.
        if (!this.hintUsed) {
            this.hands[1] = this.rules.applyGuess(this.hands[1], this.guess);
            this.savedGuess = null;
        } else {
            this.hands[1] = this.rules
                    .applyGuess(this.hands[1], this.savedGuess);
        }
        this.cursor = 0;
        for (int r = 0; r < this.hands[1].length() >> 1; r++) {
            this.marks[r] = 0;
        }
        this.frame = 0;
    }

    /**
     * evaluateGuess runs on the player's turn only after a play or pass request. It either
     * commits, records a pass through submitted with a null guess, or refuses by setting
     * errorShown.
     */
    private void evaluateGuess() {
        if (this.hintRequested) {
            this.hintRequested = false;
            if (this.wrongFlags[1]) {
                // A pass while leading is refused and the request flag is dropped.
                if (this.lastTurn == this.turn) {
                    this.errorShown = true;
                    this.wrongFlags[1] = false;
                    return;
                } else {
                    // A play refused just before must not count as this pass.
                    this.guess = null;
                    this.submitted = true;
                    return;
                }
            }
            // The play is built from the marked cards in the order of the transformed hand and
            // then normalised with transform mode 1, the form rankOf receives.
            String sequence = HandRules.transform(this.hands[1], 0);
            int count = this.hands[1].length() >> 1;
            String mergedGuess = null;
            for (int r = 0; r < count; r++) {
                if (this.marks[r] == 1) {
                    if (mergedGuess == null) {
                        mergedGuess = sequence.substring(r << 1, (r + 1) << 1);
                    } else {
                        mergedGuess = new StringBuffer()
                                .append(mergedGuess)
                                .append(
                                        sequence.substring(r << 1, (r + 1) << 1))
                                .toString();
                    }
                }
            }
            this.guess = mergedGuess;
            this.guess = HandRules.transform(this.guess, 1);
            if (!this.hintUsed) {
                int[] info = this.rules.rankOf(this.guess);
                // When leading, any play whose kind is not -1 commits.
                if (this.lastTurn == this.turn) {
                    if (info[0] == -1) {
                        this.errorShown = true;
                        return;
                    } else {
                        commitGuess();
                        return;
                    }
                }
                if (info[0] == -1) {
                    this.errorShown = true;
                    return;
                }
                int[] previous = this.rules.rankOf(this.lastGuess);
                // Against a play of the same kind, only a higher value commits. An equal value
                // commits only when kind 0 with value 13 is answered by exactly "N2".
                if (info[0] == previous[0]) {
                    if (info[1] > previous[1]) {
                        commitGuess();
                        return;
                    } else if (info[1] == previous[1]) {
                        if (info[0] == 0 && info[1] == 13) {
                            if (this.guess.equals("N2")) {
                                commitGuess();
                                return;
                            } else {
                                this.errorShown = true;
                                return;
                            }
                        }
                        this.errorShown = true;
                        return;
                    } else {
                        this.errorShown = true;
                        return;
                    }
                }
                // A different kind commits only as kind 1, or as kind 4 when the previous play is
                // not kind 1. Everything else is refused.
                if (info[0] == 1) {
                    commitGuess();
                    return;
                }
                if (info[0] == 4) {
                    if (previous[0] == 1) {
                        this.errorShown = true;
                        return;
                    } else {
                        commitGuess();
                        return;
                    }
                }
                this.errorShown = true;
                return;
            }
            // With the item active, exactly four marked cards (eight characters) are required.
            // They are recorded as "A1A2A3A4", or as four cards of the previous play's rank when
            // that play was kind 4.
            if (this.guess != null && this.guess.length() == 8) {
                this.savedGuess = this.guess;
                if (this.lastTurn != this.turn) {
                    int[] info = this.rules.rankOf(this.lastGuess);
                    if (info[0] == 1) {
                        this.guess = "A1A2A3A4";
                        commitGuess();
                        return;
                    } else if (info[0] == 4) {
                        // The rank letter is the previous value plus 'A'. For example, value 2
                        // gives "C1C2C3C4".
                        String rank = String.valueOf((char) (info[1] + 65));
                        this.guess = new StringBuffer().append(rank).append("1")
                                .append(rank).append("2").append(rank).append(
                                        "3").append(rank).append("4")
                                .toString();
                        commitGuess();
                        return;
                    } else {
                        this.guess = "A1A2A3A4";
                        commitGuess();
                        return;
                    }
                } else {
                    this.guess = "A1A2A3A4";
                    commitGuess();
                    return;
                }
            } else {
                this.errorShown = true;
                return;
            }
        }
    }

    /**
     * Choice 3 only raises the exit confirmation. The confirmation is answered in onCommand.
     */
    public final void onMenuChoice(int choice) {
        // Choice 1 opens screen 7 and choice 2 opens screen 5.
        if (choice == 1) {
            game.screens[7].enter();
        } else if (choice == 2) {
            game.screens[5].enter();
        } else if (choice == 3) {
            this.confirmExit = true;
        }
    }

    /**
     * The explosion runs one step per paint. bombFrame 0..7 draw the explosion cells while paint
     * shakes the canvas, and the ninth call ends the animation and resets bombFrame.
     */
    private void playBombAnimation() {
        if (this.bombFrame > 7) {
            this.bombing = false;
            this.bombFrame = 0;
            return;
        }
        int centerX = game.screenWidth - this.bombRect[0] >> 1;
        int centerY = game.screenHeight - this.bombRect[1] >> 1;
        for (int layer = 0; layer < 5; layer++) {
            // Layers 0 and 2 sit at the upper-left and lower-right quarter offsets and show cells
            // 0..3 on bombFrame 0..3.
            if (layer == 0 || layer == 2) {
                if (this.bombFrame < 4) {
                    int baseX = layer == 0 ? centerX - (game.screenWidth >> 2)
                            : centerX + (game.screenWidth >> 2);
                    int baseY = layer == 0 ? centerY - (game.screenHeight >> 2)
                            : centerY + (game.screenHeight >> 2);
                    game.drawFrameCellFlipped(this.graphics, this.bombImage,
                            this.bombFrame, this.bombCol, (byte) 0, baseX,
                            baseY, this.bombRect[0], this.bombRect[1]);
                }
            } else if (layer == 1 || layer == 3) {
                // Layers 1 and 3, at the lower-left and upper-right offsets, start one frame
                // later, showing cell bombFrame-1 on bombFrame 1..4.
                if (this.bombFrame > 0 && this.bombFrame < 5) {
                    int targetX;
                    int targetY;
                    if (layer == 1) {
                        targetX = centerX - (game.screenWidth >> 2);
                        targetY = centerY + (game.screenHeight >> 2);
                    } else {
                        targetX = centerX + (game.screenWidth >> 2);
                        targetY = centerY - (game.screenHeight >> 2);
                    }
                    game.drawFrameCellFlipped(this.graphics, this.bombImage,
                            (byte) (this.bombFrame - 1), this.bombCol,
                            (byte) 0, targetX, targetY, this.bombRect[0],
                            this.bombRect[1]);
                }
            } else if (this.bombFrame >= 2 && this.bombFrame < 6) {
                game.drawFrameCellFlipped(this.graphics, this.bombImage,
                        (byte) (this.bombFrame - 2), this.bombCol,
                        (byte) 0, centerX, centerY, this.bombRect[0],
                        this.bombRect[1]);
            }
        }
        this.bombFrame = (byte) (this.bombFrame + 1);
    }

    /**
     * In the registration states, choice 0 starts the background task and shows the waiting dialog.
     */
    public final void onDialogAnswer(int choice) {
        if (this.phase == PHASE_REGISTER) {
            if (game.saveData[0] > 0
                    && game.saveData[0] <= 4) {
                // Any other choice leaves the registration panel as it is.
                if (choice == 0) {
                    game.startBackgroundTask();
                    DialogScreen dlg = (DialogScreen) game.screens[0];
                    dlg.open("\u77ed\u4fe1\u53d1\u9001\u4e2d,\u8bf7\u7a0d\u5019...", 1);
                }
            } else if (game.saveData[0] == 5
                    && choice == 0) {
                game.startBackgroundTask();
                DialogScreen dlg = (DialogScreen) game.screens[0];
                dlg.open("\u77ed\u4fe1\u53d1\u9001\u4e2d,\u8bf7\u7a0d\u5019...", 1);
            }
        }
    }

    /**
     * Each call in states 1..4 advances the registration state and saves it. Passing 4 adds 2 to
     * item stock saveData[2]. State 5 deals with replayAfterSms set.
     */
    public final void onSmsSent() {
        if (this.phase == PHASE_REGISTER) {
            if (game.saveData[0] > 0
                    && game.saveData[0] <= 4) {
                game.saveData[0]++;
                new SaveStore();
                SaveStore.saveInts(game.saveData);
                // When the state passes 4 it becomes 5 and gets two extra units of saveData[2]. No
                // new send starts, and the panel switches to the two-entry view.
                if (game.saveData[0] > 4) {
                    game.saveData[2] += 2;
                    SaveStore.saveInts(game.saveData);
                    return;
                }
                game.startBackgroundTask();
                DialogScreen dlg = (DialogScreen) game.screens[0];
                // Otherwise the next send starts and the dialog shows the count, state minus 1.
                // For example, moving from state 2 to 3 shows 2.
                dlg.open(new StringBuffer().append(GameConfig.sentCountMessage).append(game.saveData[0] - 1).append(",\u8bf7\u7a0d\u5019...").toString(), 1);
            } else if (game.saveData[0] == 5) {
                startRound(true);
            }
        }
    }
}
