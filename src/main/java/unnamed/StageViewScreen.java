/*
 * Runs a stage browser that leads to a four-entry menu for the chosen stage, driven by the byte
 * `phase`: 0 loading, 1 curtain slide between stage pictures, 2 stage browsing with scrollable
 * text, 3 menu with a description pane, 4 item bag popup. enter() resets state, loadResources()
 * loads images and works out which stages are open, and paint() draws the current phase and moves
 * phases 0 and 1 on to 2. update() ticks `frame`, onCommand() reacts to keys per phase, and
 * findRegion() turns touches into key codes using rectangles that paint() records lazily. Wrapped
 * text is cached in `textLines` and rebuilt whenever it is set to null.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import mtime.game.GameConfig;
import mtime.game.GameScreen;
import mtime.game.GameView;

/**
 * 关卡浏览与菜单屏幕
 */
public final class StageViewScreen extends GameScreen {
    /**
     * Values 0 to 4 select the branch taken in paint(), onCommand() and update(); 0 loading, 1
     * curtain slide, 2 stage browsing, 3 menu, 4 item bag.
     */
    private byte phase = 0; // 当前阶段
    /**
     * In phases 0 and 1 this only counts up; in phases 2 and 3 update() cycles it through 0 to 4,
     * which drives the bobbing of the arrow icons.
     */
    private int frame = 0; // 当前帧
    /**
     * Reaches 100 only at the end of loadResources(); phase 0 of paint() waits for that value
     * before showing the stages.
     */
    private byte progress = 0; // 加载进度
    /**
     * Picture of the stage in item.selected; phase 2 draws it centered at the top, and its height
     * sets where the text starts.
     */
    private Image currentImage = null; // 当前关卡图片
    /**
     * Picture loaded by LEFT or RIGHT in phase 2; at the end of the curtain slide it becomes
     * currentImage and this field is set to null.
     */
    private Image nextImage = null; // 下一个关卡图片
    private Image curtainImage = null; // 幕布图片
    private Image pillarImage = null; // 柱子图片
    private Image bigMenuImage = null; // 大菜单图片
    private byte menuIndex = 0; // 菜单索引
    /**
     * Set to the number of GameConfig.menuTitles and passed as the frame count of the bigmenu.png
     * strip, both when sizing and when drawing a cell.
     */
    private byte menuCount = 0; // 菜单数量
    /**
     * Holds {width, height} of one bigmenu cell and is filled in loadResources().
     */
    private short[] menuItemSize = {0, 0}; // 菜单项尺寸
    private Image[] itemIcons = null;
    private Image bottomBgImage = null; // 底部背景图片
    private byte bottomScroll = 0; // 底部背景帧索引
    /**
     * bottom_bg.png is sized as two cells; phase 3 draws cell 1 behind the selected entry and cell
     * 0 behind the others.
     */
    private byte bottomCount = 0; // 底部背景项数量
    /**
     * Width and height of one bottom_bg cell; the width is also the width of the menu column in
     * phase 3.
     */
    private short[] bottomSize = {0, 0}; // 底部背景项尺寸
    private Image[] tabIcons = null;
    private String[] tabNames = null; // 菜单项名称数组
    /**
     * Bounds for wrapping selectedTab in phase 3; it matches the four names set in enter().
     */
    private byte tabCount = 4; // 菜单项数量
    private byte selectedTab = 0; // 选中的菜单项索引
    /**
     * Cached wrapped text for the current phase; null means the next paint() rebuilds it and
     * resets scrollTop, so every change of stage, tab or phase sets it to null.
     */
    private Vector textLines = null; // 文本行向量
    /**
     * Index of the first text line drawn; it moves by one line in phase 2 and by a whole page in
     * phase 3.
     */
    private short scrollTop = 0; // 滚动起始行
    private short lineCount = 0; // 总行数
    /**
     * Number of text rows that fit, computed from the screen height whenever textLines is rebuilt.
     */
    private short visibleLines = 0; // 可见行数
    /**
     * +1 after RIGHT (next stage) and -1 after LEFT; its sign picks the curtain layout and the
     * direction the strip moves in phase 1.
     */
    private short slideDirection = 0; // 滑动方向
    // 触屏区域
    private short[] leftButtonRect = null; // 左软键区域
    /**
     * Each touch rectangle is {x, y, width, height}; an x of -1 means no target, and findRegion()
     * also requires x and y to be 0 or more.
     */
    private short[] rightButtonRect = null; // 右软键区域
    private short[] leftTabRect = null; // 左箭头区域
    private short[] rightTabRect = null; // 右箭头区域
    private short[] topTabRect = null; // 上箭头区域
    private short[] bottomTabRect = null; // 下箭头区域
    /**
     * One rectangle per menu entry, recorded by the phase 3 paint and cleared when leaving phase
     * 3.
     */
    private short[][] tabRects = null; // 菜单项区域数组

    // 构造函数
    public StageViewScreen(GameView game, Graphics graphics, byte slot) {
        this.game = game; // 游戏视图引用
        this.graphics = graphics; // 图形上下文引用
        width = game.screenWidth; // 屏幕宽度
        height = game.screenHeight; // 屏幕高度
        item = game.pageEntries[slot]; // 当前页面信息
        // 初始化选项和行
        if (item.options != null) item.options = null; // 清空选项
        item.options = new Vector();
        item.options.addElement("选择");
        if (item.lines != null) item.lines = null; // 清空行
        item.lines = new Vector();
        item.lines.addElement("返回");
        item.posX = -1;
    }

    // 进入屏幕时调用
    public final void enter() {
        // 初始化并配置
        graphics = GameView.sharedGraphics; // 图形上下文引用
        // Keeps the index that was current before this screen in item.subtype, then makes this
        // page's kind the current index.
        item.subtype = game.currentIndex; // 页面子类型
        game.currentIndex = item.kind; // 当前索引
        // Stage 0 is selected on entry. loadResources() loads /picture/<selected>.png, so it loads stage
        // 0's picture.
        item.selected = 0; // 当前关卡
        item.posY = 0;
        item.timer = 0;
        // 初始化菜单文本
        if (tabNames != null) tabNames = null;
        tabNames = new String[4];
        tabNames[0] = "游戏桌"; // 菜单项名称
        tabNames[1] = "画册欣赏";
        tabNames[2] = "道具包裹";
        tabNames[3] = "购买道具";
        // 创建触屏区域
        if (leftButtonRect == null) {
            leftTabRect = new short[4];
            rightTabRect = new short[4];
            leftButtonRect = new short[4];
            rightButtonRect = new short[4];
            topTabRect = new short[4];
            bottomTabRect = new short[4];
            // One row per menu name, so tabNames must be built before this allocation.
            tabRects = new short[tabNames.length][4];
            // 初始化矩形
            for (int i = 0; i < 4; i++) {
                leftTabRect[i] = -1;
                rightTabRect[i] = -1;
                leftButtonRect[i] = -1;
                rightButtonRect[i] = -1;
                topTabRect[i] = -1;
                bottomTabRect[i] = -1;
            }
            for (int i = 0; i < tabNames.length; i++) {
                for (int j = 0; j < 4; j++) {
                    tabRects[i][j] = -1; // 默认禁用
                }
            }
        }
        // Resets to the loading phase so paint() shows the progress bar until loadResources()
        // finishes.
        progress = 0; // 加载进度
        frame = 0; // 帧计数器
        phase = 0; // 初始阶段
        selectedTab = 0; // 重置选中菜单项
        textLines = null;
    }

    // 加载资源
    public final void loadResources() {
        // 初始化变量
        frame = 0;
        progress = 0;
        try {
            progress = 2; // 初始化进度
            // 延迟并加载资源
            Thread.sleep(500);
            // 创建当前图片
            if (currentImage == null) {
                currentImage = Image.createImage("/picture/" + item.selected + ".png");
                progress += 3;
            }
            // 创建幕布图片
            if (curtainImage == null) {
                curtainImage = Image.createImage("/picture/curtain.png");
                progress += 3;
            }
            // 创建柱子图片
            if (pillarImage == null) {
                pillarImage = Image.createImage("/picture/pillar.png");
                progress += 3;
            }
            // 加载菜单
            menuCount = (byte) (GameConfig.menuTitles.length);
            menuIndex = 0;
            // 创建大菜单图片
            if (bigMenuImage == null) {
                bigMenuImage = Image.createImage("/picture/bigmenu.png");
                progress += 3;
            }
            // The sizes computed here are used in phase 3 to center each menu icon inside its
            // bottom_bg cell.
            GameView.computeFrameSize(bigMenuImage, (byte) 0, menuCount, menuItemSize);
            // 加载底部背景
            bottomCount = 2;
            bottomScroll = 0;
            if (bottomBgImage == null) {
                bottomBgImage = Image.createImage("/picture/bottom_bg.png");
                progress += 3;
            }
            // Fills bottomSize, which sets the menu column width, each cell's height and the
            // 1.5-cell spacing used in phase 3.
            GameView.computeFrameSize(bottomBgImage, (byte) 0, bottomCount, bottomSize);
            // 加载道具文字图片
            game.cursorIndex = 10;
            game.cursorState = 0;
            if (game.cursorImage == null) {
                game.cursorImage = Image.createImage("/picture/toolfont.png");
                progress += 3;
            }
            // 图片尺寸
            GameView.computeFrameSize(game.cursorImage, (byte) 0, game.cursorIndex, game.cursorSizes);
            // 加载工具图标
            game.iconIndex = 0;
            // game.iconState is passed both when sizing tool.png and as a drawing argument for
            // each icon in phase 4.
            game.iconState = 3;
            if (game.iconImage == null) {
                game.iconImage = Image.createImage("/picture/tool.png");
                progress += 3;
            }
            // 工具图标尺寸
            GameView.computeFrameSize(game.iconImage, game.iconState, (byte) 0, game.iconSizes);
            // 加载乘号图片
            if (game.buttonImage == null) {
                game.buttonImage = Image.createImage("/picture/x.png");
                progress += 3;
            }
            // 关卡开启状态
            if (game.scoreValues == null) {
                game.scoreValues = new int[(GameConfig.levelCount)];
                // 开启第一关
                for (int i = 0; i < (GameConfig.levelCount); i++) {
                    if (i == 0) {
                        game.scoreValues[i] = 1;
                    } else {
                        game.scoreValues[i] = 0;
                    }
                }
            }
            // firstPass is the first scenario i whose saveData[i + 5] is 0. That stage is
            // forced open below, so the first unfinished stage can always be played.
            int firstPass = -1;
            // 开启关卡
            for (int i = 0; i < GameConfig.scenarioTexts.length; i++) {
                if (game.saveData[(i + 5)] == 0 && firstPass == -1) {
                    firstPass = i;
                }
                // Example: if saveData[5..8] holds 1, 1, 0, 0, stages 0 and 1 are opened here,
                // firstPass becomes 2 and stage 2 is opened after the loop, while stage 3 stays as
                // scoreValues had it.
                if (game.saveData[(i + 5)] == 1) {
                    game.scoreValues[(i)] = 1;
                }
            }
            game.scoreValues[(firstPass)] = 1;
        } catch (Exception ex) {
            // A missing picture or other failure is printed, and the remaining loads and unlock
            // steps are skipped.
            ex.printStackTrace();
        }
        // 加载完成
        progress = 100;
    }

    // 绘制屏幕
    public final void paint() {
        // 声明局部变量
        int offset = 0;
        // Loading phase: clears the screen, draws the bottom bar and the progress bar each frame.
        if (phase == 0) { // 加载阶段
            GameView.fillRectColor(graphics, 0, 0, game.screenWidth, game.screenHeight,
                    16777215, 0, 0, true);
            game.drawBottomBar(graphics); // 绘制底栏
            // 绘制加载进度条
            game.drawProgressBar(graphics, progress, true, true);
            // 更新帧计数器
            frame++;
            // 检查是否完成加载
            if (500 / delay + 1 <= frame && progress == 100) {
                phase = 2; // 切换到主阶段
                frame = 0; // 重置帧计数器
                item.selected = 0;
                return;
            }
        } else if (phase == 1) { // 幕布阶段
            GameView.fillRectColor(graphics, 0, 0, game.screenWidth, game.screenHeight, 16777215, 0, 0, true);
            game.drawBottomBar(graphics);
            // 计算幕布滑动
            if (frame == 0) {
                { textLines = null; offset = 0; }
            } else if (frame == 1 || frame == 2) {
                offset = frame * 6 * slideDirection;
            } else if (frame > 3) {
                int step = (game.screenWidth + 6) / 18;
                offset = 0 - slideDirection * (frame - 3) * step;
            }
            // 根据方向绘制视图
            if (slideDirection > 0) {
                int xpos = offset - curtainImage.getWidth();
                graphics.drawRegion(curtainImage, 0, 0, curtainImage.getWidth(), curtainImage.getHeight(),
                        Sprite.TRANS_MIRROR, xpos, 0, 20);
                graphics.drawImage(curtainImage, offset, 0, 20);
                xpos = offset + (curtainImage.getWidth() - (currentImage.getWidth() >> 1));
                graphics.drawImage(currentImage, xpos, 0, 20);
                xpos = offset + curtainImage.getWidth();
                graphics.drawRegion(curtainImage, 0, 0, curtainImage.getWidth(), curtainImage.getHeight(),
                        Sprite.TRANS_MIRROR, xpos, 0, 20);
                xpos += curtainImage.getWidth();
                graphics.drawImage(curtainImage, xpos, 0, 20);
                xpos += (curtainImage.getWidth() - (nextImage.getWidth() >> 1));
                graphics.drawImage(nextImage, xpos, 0, 20);
                xpos = offset + curtainImage.getWidth() * 3;
                graphics.drawRegion(curtainImage, 0, 0, curtainImage.getWidth(), curtainImage.getHeight(),
                        Sprite.TRANS_MIRROR, xpos, 0, 20);
            } else {
                int xpos = offset - (curtainImage.getWidth() << 1);
                graphics.drawImage(curtainImage, xpos, 0, 20);
                xpos += (curtainImage.getWidth() - (nextImage.getWidth() >> 1));
                graphics.drawImage(nextImage, xpos, 0, 20);
                xpos = offset - curtainImage.getWidth();
                graphics.drawRegion(curtainImage, 0, 0, curtainImage.getWidth(),
                        curtainImage.getHeight(), Sprite.TRANS_MIRROR, xpos, 0, 20);
                graphics.drawImage(curtainImage, offset, 0, 20);
                xpos = offset + (curtainImage.getWidth() - (currentImage.getWidth() >> 1));
                graphics.drawImage(currentImage, xpos, 0, 20);
                xpos = offset + curtainImage.getWidth();
                graphics.drawRegion(curtainImage, 0, 0, curtainImage.getWidth(), curtainImage.getHeight(), Sprite.TRANS_MIRROR, xpos, 0, 20);
                xpos += curtainImage.getWidth();
                graphics.drawImage(curtainImage, xpos, 0, 20);
            }
            // 检查是否完成幕布
            if (frame >= 20) {
                currentImage = nextImage;
                nextImage = null;
                frame = 0;
                phase = 2; // 切换到主阶段
                return;
            }
        } else if (phase == 2) { // 主阶段
            GameView.fillRectColor(graphics, 0, 0, game.screenWidth, game.screenHeight,
                    16777215, 0, 0, true);
            game.drawBottomBar(graphics);
            // Phase 2 draws the current picture centered, a curtain on the left and a mirrored
            // curtain flush with the right edge.
            int xpos = (game.screenWidth - currentImage.getWidth()) >> 1;
            graphics.drawImage(currentImage, xpos, 0, 20);
            graphics.drawImage(curtainImage, 0, 0, 20);
            xpos = game.screenWidth - curtainImage.getWidth();
            graphics.drawRegion(curtainImage, 0, 0, curtainImage.getWidth(),
                    curtainImage.getHeight(), Sprite.TRANS_MIRROR, xpos, 0, 20);
            // 绘制箭头按钮
            int move = (frame == 2) ? 1 : frame;
            xpos = (game.screenWidth - currentImage.getWidth()) >> 1;
            xpos = xpos - (game.arrowImage.getWidth() << 1);
            // Example with a 12 px arrow: move 0 places the left arrow 12 px left of the picture,
            // and move 4 places it 28 px left.
            xpos = xpos + (((3 - move)) * game.arrowImage.getWidth()) / 3;
            offset = (currentImage.getHeight()) >> 1;
            // 绘制左箭头
            if (item.selected > 0) {
                graphics.drawImage(game.arrowImage, xpos, offset, 20);
                // 区域坐标
                int itemW = game.arrowImage.getWidth() << 1;
                int itemH = game.arrowImage.getHeight();
                // The rectangle is recorded once and spans two arrow widths left of the picture;
                // when stage 0 is shown it is cleared so a touch can't step below the first stage.
                if (leftTabRect[0] == -1) {
                    leftTabRect[0] = (short) (((game.screenWidth - currentImage.getWidth()) >> 1) - itemW);
                    leftTabRect[1] = (short) (offset);
                    leftTabRect[2] = (short) (itemW);
                    leftTabRect[3] = (short) (itemH);
                }
            } else {
                if (leftTabRect[0] != -1) {
                    GameView.fillNegativeOne(leftTabRect);
                }
            }
            xpos = ((game.screenWidth - currentImage.getWidth()) >> 1);
            xpos += currentImage.getWidth() + (((move)) * game.arrowImage.getWidth()) / 3;
            // 绘制右箭头
            if (item.selected < (GameConfig.scenarioTexts.length - 1)) {
                graphics.drawRegion(game.arrowImage, 0, 0, game.arrowImage.getWidth(),
                        game.arrowImage.getHeight(), Sprite.TRANS_MIRROR, xpos, offset, 20);
                // 区域坐标
                int itemW = game.arrowImage.getWidth() << 1;
                int itemH = game.arrowImage.getHeight();
                if (rightTabRect[0] == -1) {
                    rightTabRect[0] = (short) ((game.screenWidth - currentImage.getWidth()) >> 1);
                    rightTabRect[0] += currentImage.getWidth();
                    rightTabRect[1] = (short) (offset);
                    rightTabRect[2] = (short) (itemW);
                    rightTabRect[3] = (short) (itemH);
                }
            } else {
                if (rightTabRect[0] != -1) {
                    GameView.fillNegativeOne(rightTabRect);
                }
            }
            // 绘制关卡说明文本
            int itemH = game.font.getHeight();
            // Example: width 240, font height 16 and screenCount 4 give a wrap width of 219 and a
            // left margin of 8.
            int contentRight = game.screenWidth - itemH - game.screenCount - 1;
            int contentLeft = itemH >> 1;
            int startY = currentImage.getHeight();
            if (textLines == null) {
                String text = GameConfig.scenarioTexts[item.selected][2];
                TextUtil lineTool = new TextUtil();
                textLines = lineTool.wrapText(text, game.font, contentRight, true);
                text = "事件：" + GameConfig.battleNames[item.selected];
                textLines.insertElementAt(text, 0);
                // A stage is open if onSmsSent() flagged it in saveData[15 + index] or if
                // scoreValues marks it. onCommand() applies the same test before the menu opens.
                if (game.saveData[(item.selected + 15)] == 1
                        || game.scoreValues[(item.selected)] == 1) {
                    text = "状态：请进"; // 状态
                } else {
                    text = "状态：止步";
                }
                textLines.insertElementAt(text, 1);
                scrollTop = 0;
                lineCount = (short) (textLines.size()); // 总行数
                // Example: screen height 320, picture height 160, lineHeight 20 and font height 16
                // give (320 - 160 - 20) / 16 = 8 rows.
                visibleLines = (short) ((game.screenHeight -
                        currentImage.getHeight() - game.lineHeight) / (game.font.getHeight())); // 可见行数
            }
            itemH = game.font.getHeight();
            for (int i = scrollTop; i < lineCount; i++) {
                // The status line is drawn with 0xFF0000 as its second colour instead of 0, so it
                // stands out from the rest of the text.
                if (i == 1) {
                    GameView.drawOutlinedText(graphics, contentLeft, startY + (i - scrollTop) * itemH, game.font,
                            16777215, 0xFF0000, (String) (textLines.elementAt(i))); // 绘制文本
                } else {
                    GameView.drawOutlinedText(graphics, contentLeft, startY + (i - scrollTop) * itemH, game.font,
                            16777215, 0, (String) (textLines.elementAt(i))); // 绘制文本
                }
                if (i >= scrollTop + visibleLines - 1) {
                    break;
                }
            }
            // 绘制软键标签
            game.drawSoftKeyLabels(graphics, (String) (item.options.elementAt(0)),
                    (String) (item.lines.elementAt(0)), leftButtonRect, rightButtonRect);
            move = (frame == 2) ? 1 : frame;
            // 绘制上箭头
            if (scrollTop > 0) {
                xpos = (game.screenWidth - game.arrowImage.getHeight()) >> 1;
                offset = currentImage.getHeight() + game.arrowImage.getWidth();
                offset = offset - ((move) * game.arrowImage.getWidth()) / 3;
                graphics.drawRegion(game.arrowImage, 0, 0, game.arrowImage.getWidth(),
                        game.arrowImage.getHeight(), Sprite.TRANS_ROT90, xpos, offset, 20);
                // 区域坐标
                int arrowW = game.arrowImage.getHeight();
                int arrowH = game.arrowImage.getWidth() << 1;
                if (topTabRect[0] == -1) {
                    topTabRect[0] = (short) (xpos);
                    topTabRect[1] = (short) (currentImage.getHeight());
                    topTabRect[2] = (short) (arrowW);
                    topTabRect[3] = (short) (arrowH);
                }
            }
            // 绘制下箭头
            if (scrollTop + visibleLines < lineCount) {
                xpos = (game.screenWidth - game.arrowImage.getHeight()) >> 1;
                offset = currentImage.getHeight() + visibleLines * (game.font.getHeight());
                offset += (move * game.arrowImage.getWidth()) / 3;
                graphics.drawRegion(game.arrowImage, 0, 0, game.arrowImage.getWidth(),
                        game.arrowImage.getHeight(), Sprite.TRANS_ROT270, xpos, offset, 20);
                // 区域坐标
                int arrowW = game.arrowImage.getHeight();
                int arrowH = game.arrowImage.getWidth() << 1;
                if (bottomTabRect[0] == -1) {
                    bottomTabRect[0] = (short) (xpos);
                    bottomTabRect[1] = (short) (currentImage.getHeight() + visibleLines * (game.font.getHeight()));
                    bottomTabRect[2] = (short) (arrowW);
                    bottomTabRect[3] = (short) (arrowH);
                }
            }
        } else if (phase == 3) { // 菜单阶段
            // Menu phase: a column of four cells on the left, a pillar beside it and the selected
            // entry's description to its right.
            GameView.fillRectColor(graphics, 0, 0, game.screenWidth, game.screenHeight,
                    16777215, 0, 0, true);
            game.drawBottomBar(graphics); // 绘制底栏
            // 位置
            int xpos = 0;
            int ypos = game.numberImage.getHeight();
            graphics.drawImage(game.numberImage, xpos, 0, 20);
            graphics.drawImage(pillarImage, bottomSize[0], ypos, 20);
            // 绘制大菜单项目
            int listY = game.numberImage.getHeight() + menuItemSize[1];
            // 菜单尺寸
            int menuWidth = bottomSize[0];
            // Cells are spaced 1.5 cell heights apart; with a cell height of 40 they start at
            // listY, listY + 60, listY + 120 and listY + 180.
            int menuHeight = bottomSize[1] + (bottomSize[1] >> 1);
            for (int i = 0; i < tabNames.length; i++) {
                int moveY = listY + i * menuHeight;
                game.drawFrameCellFlipped(graphics, bottomBgImage, (byte) ((selectedTab == i) ? 1 : 0),
                        (byte) 0, bottomCount, xpos, moveY, bottomSize[0], bottomSize[1]);
                // 按钮区域
                if (tabRects[i][0] == -1) {
                    tabRects[i][0] = (short) xpos;
                    tabRects[i][1] = (short) (moveY);
                    tabRects[i][2] = bottomSize[0];
                    tabRects[i][3] = bottomSize[1];
                }
                // 绘制图标
                int itemX = (bottomSize[0] - menuItemSize[0]) >> 1;
                int itemY = (bottomSize[1] - menuItemSize[1]) >> 1;
                game.drawFrameCellFlipped(graphics, bigMenuImage, (byte) (i), (byte) 0,
                        menuCount, xpos + itemX, moveY + itemY, menuItemSize[0], menuItemSize[1]);
                // Only the selected entry gets its description wrapped and drawn.
                if (selectedTab != i) {
                    continue;
                }
                // 绘制文本
                String text = GameConfig.itemDescriptions[(i)]; // 多行文本
                int startX = menuWidth + (game.font.getHeight() >> 1);
                if (textLines == null) {
                    TextUtil lineTool = new TextUtil();
                    // 创建文本行算法工具
                    int textWidth = game.screenWidth - menuWidth - (pillarImage.getWidth()) -
                            ((game.font.getHeight()) >> 1) * 2;
                    textLines = lineTool.wrapText(text, game.font, textWidth, true);
                    scrollTop = 0;
                    lineCount = (short) (textLines.size()); // 总行数
                    // Phase 3 fits rows into the full height minus two line heights, since the
                    // text starts near the top rather than below a picture.
                    visibleLines = (short) ((game.screenHeight -
                            (game.lineHeight << 1)) / (game.font.getHeight())); // 可见行数
                }
                startX += pillarImage.getWidth();
                int startY = ypos;
                int itemH = game.font.getHeight();
                // 绘制文本
                for (int j = scrollTop; j < lineCount; j++) {
                    GameView.drawOutlinedText(graphics, startX, startY + (j - scrollTop) * itemH, game.font,
                            16777215, 0, (String) (textLines.elementAt(j))); // 绘制文本
                    if (j >= scrollTop + visibleLines - 1) {
                        break;
                    }
                }
            }
            int move = (frame == 2) ? 1 : frame;
            // 绘制左箭头
            if (scrollTop > 0) {
                xpos = menuWidth + pillarImage.getWidth();
                xpos += ((3 - move) * game.arrowImage.getWidth()) / 3;
                graphics.drawImage(game.arrowImage, xpos, ypos, 20);
                // 区域坐标
                int contentW = game.arrowImage.getWidth() << 1;
                int contentH = game.arrowImage.getHeight();
                if (leftTabRect[0] == -1) {
                    leftTabRect[0] = (short) (menuWidth + pillarImage.getWidth());
                    leftTabRect[1] = (short) (ypos);
                    leftTabRect[2] = (short) (contentW);
                    leftTabRect[3] = (short) (contentH);
                }
            } else {
                if (leftTabRect[0] != -1) {
                    GameView.fillNegativeOne(leftTabRect);
                }
            }
            // 绘制右箭头
            if (scrollTop + visibleLines < lineCount) {
                xpos = game.screenWidth - (game.arrowImage.getWidth() << 1);
                xpos += (move * game.arrowImage.getWidth()) / 3;
                graphics.drawRegion(game.arrowImage, 0, 0, game.arrowImage.getWidth(),
                        game.arrowImage.getHeight(), Sprite.TRANS_MIRROR, xpos, ypos, 20);
                // 区域坐标
                int contentW = game.arrowImage.getWidth() << 1;
                int contentH = game.arrowImage.getHeight();
                if (rightTabRect[0] == -1) {
                    rightTabRect[0] = (short) (game.screenWidth - contentW);
                    rightTabRect[1] = (short) (ypos);
                    rightTabRect[2] = (short) (contentW);
                    rightTabRect[3] = (short) (contentH);
                }
            } else {
                if (rightTabRect[0] != -1) {
                    GameView.fillNegativeOne(rightTabRect);
                }
            }
            // 绘制按钮
            game.drawSoftKeyLabels(graphics, (String) (item.options.elementAt(0)),
                    (String) (item.lines.elementAt(0)), leftButtonRect, rightButtonRect);
        } else if (phase == 4) { // 道具包裹阶段
            GameView.fillRectColor(graphics, 0, 0, game.screenWidth, game.screenHeight,
                    16777215, 0, 0, true);
            game.drawBottomBar(graphics); // 绘制底栏
            graphics.drawImage(game.numberImage, 0, 0, 20);
            // 位置
            int popupW = game.iconSizes[0] + game.cursorSizes[0] + (game.font.getHeight() << 1) +
                    game.buttonImage.getWidth() + (game.digitSizes[0] << 2); // 弹窗宽度
            int popupH = game.iconSizes[1] * 3 + game.font.getHeight() * 3; // 弹窗高度
            int contentX = (game.screenWidth - popupW) >> 1;
            int contentY = (game.screenHeight - popupH) >> 1;
            // 绘制背景
            GameView.fillRectColor(graphics, contentX, contentY, popupW, popupH,
                    0xFCE018, 0, 0, true);
            // Filling a second rectangle 2 px inside the first leaves a 2 px border in the outer
            // colour.
            GameView.fillRectColor(graphics, contentX + 2, contentY + 2, popupW - 4, popupH - 4,
                    0x5E4900, 0, 0, true);
            for (int i = 0; i < GameConfig.itemNames.length; i++) {
                int startX = contentX + game.font.getHeight();
                // Each item row is one icon height plus half a font height below the previous one.
                int startY = contentY + game.font.getHeight() + i * (game.iconSizes[1] + (game.font.getHeight() >> 1));
                // 绘制图标
                game.drawFrameCellFlipped(graphics, game.iconImage, (byte) i,
                        (byte) (game.iconState), (byte) 0, startX, startY, game.iconSizes[0],
                        game.iconSizes[1]);
                startX += game.iconSizes[0];
                // 绘制道具名称
                game.drawFrameCellFlipped(graphics, game.cursorImage, (byte) i,
                        (byte) 0, (byte) (game.cursorIndex), startX, startY,
                        game.cursorSizes[0], game.cursorSizes[1]);
                startX += game.cursorSizes[0];
                // 绘制乘号
                graphics.drawImage(game.buttonImage, startX, startY, 20);
                startX += game.buttonImage.getWidth();
                // The count of item i is kept in saveData[i + 2].
                game.drawNumber(graphics, startX, startY, game.saveData[(i + 2)], null,
                        game.digitImage, game.digitSizes, game.digitState, (byte) 0); // 道具数量
            }
            // 绘制框
            GameView.drawFrame(graphics, contentX, contentY, popupW, popupH, 2, game.logoImage);
            // 绘制按钮
            game.drawSoftKeyLabels(graphics, null, (String) (item.lines.elementAt(0)),
                    null, rightButtonRect);
        }
    }

    // 处理命令
    public final void onCommand(int keyCode, String label, int action) {
        // Input is ignored while loading and while the curtain slides, so the animation can't be
        // interrupted.
        if (phase == 0) { // 加载阶段
            return;
        } else if (phase == 1) { // 幕布阶段
            return;
        } else if (phase == 2) { // 主阶段
            if (action == Canvas.LEFT) {
                // 关卡范围
                if (item.selected <= 0) {
                    item.selected = 0;
                    return;
                }
                // 选中上个关卡
                item.selected--;
                try {
                    nextImage = null;
                    System.gc();
                    nextImage = Image.createImage("/picture/" + item.selected + ".png");
                } catch (Exception ex) {
                }
                // 初始化数据
                GameView.fillNegativeOne(leftButtonRect);
                GameView.fillNegativeOne(rightButtonRect);
                GameView.fillNegativeOne(leftTabRect);
                GameView.fillNegativeOne(rightTabRect);
                GameView.fillNegativeOne(topTabRect);
                GameView.fillNegativeOne(bottomTabRect);
                slideDirection = -1;
                frame = 0;
                phase = 1;
                textLines = null;
                return;
            } else if (action == Canvas.RIGHT) {
                // 关卡范围
                if (item.selected >= GameConfig.scenarioTexts.length - 1) {
                    item.selected = (short) (GameConfig.scenarioTexts.length - 1);
                    return;
                }
                // 选中下个关卡
                item.selected++;
                try {
                    nextImage = null;
                    System.gc();
                    nextImage = Image.createImage("/picture/" + item.selected + ".png");
                } catch (Exception ex) {
                }
                // 初始化数据
                GameView.fillNegativeOne(leftButtonRect);
                GameView.fillNegativeOne(rightButtonRect);
                GameView.fillNegativeOne(leftTabRect);
                GameView.fillNegativeOne(rightTabRect);
                GameView.fillNegativeOne(topTabRect);
                GameView.fillNegativeOne(bottomTabRect);
                slideDirection = 1;
                frame = 0;
                phase = 1;
                textLines = null;
                return;
            } else if (action == Canvas.UP) {
                // Scrolls by one line; DOWN stops once the last line is visible, so 10 lines with
                // 8 visible rows allow scrollTop 0 to 2.
                if (scrollTop <= 0) {
                    scrollTop = 0;
                } else {
                    scrollTop -= 1; // 向上滚动
                }
            } else if (action == Canvas.DOWN) {
                {
                    if (lineCount > visibleLines) {
                        if (visibleLines + scrollTop < lineCount) {
                            scrollTop += 1;
                        }
                    }
                }
            } else if (keyCode == game.leftKeyCode || action == Canvas.FIRE) {
                textLines = null;
                GameView.fillNegativeOne(leftTabRect);
                GameView.fillNegativeOne(rightTabRect);
                GameView.fillNegativeOne(topTabRect);
                GameView.fillNegativeOne(bottomTabRect);
                // 开启关卡
                if (game.saveData[(item.selected + 15)] == 1
                        || game.scoreValues[(item.selected)] == 1) {
                    frame = 0;
                    phase = 3; // 切换到菜单阶段
                    selectedTab = 0; // 重置菜单选择
                    return;
                }
                // 显示提示
                DialogScreen messageScreen = (DialogScreen) (game.screens[0]);
                messageScreen.open(GameConfig.smsPurchaseTexts[(4)], 0);
                // 返回
                return;
            } else if (keyCode == game.rightKeyCode) {
                // The target screen is entered first, then this screen drops its images, and a
                // LoadThread loads screen 4.
                game.screens[(4)].enter();
                releaseImages();
                new LoadThread(game, (byte) 4);
                return;
            }
        } else if (phase == 3) { // 菜单阶段
            // UP and DOWN wrap around the four entries, so UP from entry 0 selects entry 3, and
            // each change drops the description so it is rewrapped.
            if (action == Canvas.UP) {
                if (selectedTab <= 0) {
                    selectedTab = (byte) (tabCount - 1);
                } else {
                    selectedTab -= 1;
                }
                textLines = null;
                return;
            } else if (action == Canvas.DOWN) {
                if (selectedTab >= tabCount - 1) {
                    selectedTab = (byte) 0;
                } else {
                    selectedTab += 1;
                }
                textLines = null;
                return;
            } else if (action == Canvas.LEFT) {
                if (scrollTop > 0) {
                    // LEFT and RIGHT page the description by visibleLines; with 20 lines and 8
                    // rows RIGHT moves scrollTop 0, 8, 16 and then stops.
                    scrollTop -= visibleLines;
                } else {
                    scrollTop = 0;
                }
                return;
            } else if (action == Canvas.RIGHT) {
                {
                    if (scrollTop + visibleLines < lineCount) {
                        scrollTop += visibleLines;
                    }
                }
                return;
            } else if (keyCode == game.leftKeyCode || action == Canvas.FIRE) {
                // Entry 0 stops the music, passes the stage index and the tab index to screen 9,
                // enters it, releases this screen's images and starts a LoadThread for screen 9.
                if (selectedTab <= 0) {
                    // 关闭音乐
                    game.setMusicPlaying(false);
                    // 切换到关卡详情屏幕
                    CardGuessScene stageDetail = (CardGuessScene) (game.screens[(9)]);
                    stageDetail.registrationLevel = (byte) (item.selected);
                    stageDetail.baseRate = selectedTab;
                    stageDetail.enter();
                    releaseImages();
                    new LoadThread(game, (byte) 9);
                    return;
                } else if (selectedTab == 1) {
                    // 切换到菜单屏幕
                    game.screens[8].enter();
                    releaseImages();
                    new LoadThread(game, (byte) 8);
                    return;
                } else if (selectedTab == 2) {
                    // Entry 2 opens the item bag; the left soft key and the menu rectangles are
                    // cleared so touches on the popup don't select menu entries.
                    GameView.fillNegativeOne(leftButtonRect);
                    for (int i = 0; i < tabRects.length; i++) {
                        GameView.fillNegativeOne(tabRects[i]);
                    }
                    phase = 4;
                } else if (selectedTab == 3) {
                    // Entry 3 only calls enter() on screen 7; this screen keeps its images and
                    // stays in phase 3.
                    game.screens[7].enter();
                    // 切换到工具屏幕
                    return;
                }
            } else if (keyCode == game.rightKeyCode) {
                // The right soft key returns to stage browsing; arrow and menu rectangles are
                // cleared and the stage text is rebuilt by the next paint().
                GameView.fillNegativeOne(leftTabRect);
                GameView.fillNegativeOne(rightTabRect);
                for (int i = 0; i < tabRects.length; i++) {
                    GameView.fillNegativeOne(tabRects[i]);
                }
                { // 返回主阶段
                    frame = 0;
                    phase = 2;
                    textLines = null;
                    return;
                }
            }
        } else if (phase == 4) { // 道具包裹阶段
            // Only the right soft key leaves the popup; phase 3 then records the menu rectangles
            // again on its next paint().
            if (keyCode == game.rightKeyCode) {
                phase = 3; // 返回菜单阶段
            }
        }
    }

    // 检查触屏事件
    public final int findRegion(int x, int y) {
        int key = -1000;
        // 左软键
        if (x >= leftButtonRect[0] && x <= leftButtonRect[0] +
                leftButtonRect[2] && y >= leftButtonRect[1] && y <= leftButtonRect[1] +
                leftButtonRect[3] && leftButtonRect[0] >= 0 && leftButtonRect[1] >= 0) {
            key = game.leftKeyCode;
        }
        // 右软键
        if (x >= rightButtonRect[0] && x <= rightButtonRect[0] +
                rightButtonRect[2] && y >= rightButtonRect[1] && y <= rightButtonRect[1] +
                rightButtonRect[3] && rightButtonRect[0] >= 0 && rightButtonRect[1] >= 0) {
            key = game.rightKeyCode;
        }
        // 左箭头
        if (x >= leftTabRect[0] && x <= leftTabRect[0] +
                leftTabRect[2] && y >= leftTabRect[1] && y <= leftTabRect[1] +
                leftTabRect[3] && leftTabRect[0] >= 0 && leftTabRect[1] >= 0) {
            key = -1003;
        }
        // 右箭头
        if (x >= rightTabRect[0] && x <= rightTabRect[0] +
                rightTabRect[2] && y >= rightTabRect[1] && y <= rightTabRect[1] +
                rightTabRect[3] && rightTabRect[0] >= 0 && rightTabRect[1] >= 0) {
            key = -1004;
        }
        // 上箭头
        if (x >= topTabRect[0] && x <= topTabRect[0] + topTabRect[2] &&
                y >= topTabRect[1] && y <= topTabRect[1] + topTabRect[3] && topTabRect[0] >= 0 &&
                topTabRect[1] >= 0) {
            key = -1001;
        }
        // 下箭头
        if (x >= bottomTabRect[0] && x <= bottomTabRect[0] +
                bottomTabRect[2] && y >= bottomTabRect[1] && y <= bottomTabRect[1] +
                bottomTabRect[3] && bottomTabRect[0] >= 0 && bottomTabRect[1] >= 0) {
            key = -1002;
        }
        // 菜单项
        for (byte i = 0; i < tabNames.length; i++) {
            if (x >= tabRects[i][0] && x <= tabRects[i][0] + tabRects[i][2] &&
                    y >= tabRects[i][1] && y <= tabRects[i][1] + tabRects[i][3] && tabRects[i][0] >= 0 &&
                    tabRects[i][1] >= 0) {
                selectedTab = i;
                textLines = null;
                break;
            }
        }
        return key;
    }

    // 更新屏幕
    public final void update() {
        // Loading and curtain phases count frames without limit; the stage and menu phases cycle
        // frame through 0 to 4 for the arrow bobbing, and phase 4 leaves it alone.
        if (phase == 0 || phase == 1) { // 加载或幕布阶段
            frame++;
        } else if (phase == 2 || phase == 3) { // 主或菜单阶段
            if (frame > 3) {
                frame = 0;
                return;
            }
            frame++;
        }
    }
    
    // 释放图像
    private void releaseImages() {
        bigMenuImage = null;
        itemIcons = null;
        bottomBgImage = null;
        tabIcons = null;
        // 道具文字图片
        game.cursorImage = null;
        game.cursorImages = null;
        // 图标图片
        game.iconImage = null;
        game.iconImages = null;
        // 乘号图片
        game.buttonImage = null;
        // 关卡图片
        currentImage = null;
        nextImage = null;
        // 图像
        pillarImage = null;
        curtainImage = null;
        // 数组
        textLines = null;
        tabNames = null;
        // 触屏
        leftButtonRect = null;
        rightButtonRect = null;
        leftTabRect = null;
        rightTabRect = null;
        topTabRect = null;
        bottomTabRect = null;
        tabRects = null;
        System.gc();
    }
    
    // 参数为0时发送短信并显示提示
    public final void onDialogAnswer(int choice) {
        // Only choice 0 starts the background task and shows the message in mode 1. Other
        // choices are ignored.
        if (choice == 0) {
            // Choice 0 starts the game's background task and shows dialog screen 0 in mode 1 with
            // a "sending" message.
            game.startBackgroundTask();
            // 显示短信屏幕
            DialogScreen msgScreen = (DialogScreen) (game.screens[0]);
            msgScreen.open("短信发送中,请稍候...", 1);
            return;
        }
    }
    
    // 开启当前关卡并保存
    public final void onSmsSent() {
        // 保存数据
        game.saveData[(15 + item.selected)] = 1;
        SaveStore.saveInts(game.saveData);
    }
}
