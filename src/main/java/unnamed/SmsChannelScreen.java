/*
 * Lets the player pick one of the GameConfig.itemNames channels and buy it by SMS. enter resets
 * the selection held in item.timer along with the hit boxes, and paint draws a bordered box with
 * an icon and a cursor cell for each channel. onCommand and findRegion move the selection or open
 * the purchase dialog on screen 0. Answer 0 to that dialog starts game.startBackgroundTask and a
 * waiting dialog, and onSmsSent then adds the channel's items to saveData and writes it through
 * SaveStore. The right soft key returns to the screen saved in item.subtype.
 */
package unnamed;

import java.util.Vector;

import mtime.game.GameConfig;
import mtime.game.GameScreen;
import mtime.game.GameView;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// SMS channel selection/purchase screen
public final class SmsChannelScreen extends GameScreen
{
  /**
   * Hit boxes are stored as x, y, width and height; -1 fails the >= 0 test in findRegion until
   * paint records a position.
   */
  private short confirmRect[] = null;
  private short cancelRect[] = null;
  private short channelRects[][] = null;
  
  private byte phase = 0;
  
  /**
   * Replaces the entry's options and lines vectors with one label each; paint shows them as the
   * left and right soft key labels.
   */
  public SmsChannelScreen(GameView parent, Graphics g, byte index)
  {
    game = parent;
    graphics = g;
    width = game.screenWidth;
    height = game.screenHeight;
    item = game.pageEntries[index];
    
    if (item.options != null)
    {
      item.options = null;
    }
    
    item.options = new Vector();
    item.options.addElement("选择");
    
    if (item.lines != null)
    {
      item.lines = null;
    }
    
    item.lines = new Vector();
    item.lines.addElement("返回");
    item.posX = -1;
  }
  
  public final void paint()
  {
    if (phase == 1)
    {
      GameView.fillRectColor(graphics, 0, 0, game.screenWidth, game.screenHeight, 0xFFFFFF, 0, 0, true);
      game.drawBottomBar(graphics);
      graphics.drawImage(game.numberImage, 0, 0, 20);
      
      // With a 20x20 icon, a cursor cell 40 wide and a font height of 12, the box is 20 + 40 + 24
      // = 84 wide and 60 + 36 = 96 tall.
      int boxWidth = game.iconSizes[0] + game.cursorSizes[0] + (game.font.getHeight() << 1);
      int boxHeight = game.iconSizes[1] * 3 + game.font.getHeight() * 3;
      int boxX = (game.screenWidth - boxWidth) >> 1;
      int boxY = (game.screenHeight - boxHeight) >> 1;
      
      GameView.fillRectColor(graphics, boxX, boxY, boxWidth, boxHeight, 0xFCE018, 0, 0, true);
      GameView.fillRectColor(graphics, boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4, 0x5E4900, 0, 0, true);
      
      for (byte i = 0; i < GameConfig.itemNames.length; i++)
      {
        int iconX = boxX + game.font.getHeight();
        // Rows start one font height below the box top and are spaced by half a font height plus
        // one icon height.
        int iconY = boxY + game.font.getHeight() + i * ((game.font.getHeight() >> 1) + game.iconSizes[1]);
        game.drawFrameCellFlipped(graphics, game.iconImage, i,
                                  game.iconState, (byte)0,
                                  iconX, iconY, game.iconSizes[0], game.iconSizes[1]);
        
        channelRects[i][0] = (short)iconX;
        channelRects[i][1] = (short)iconY;
        
        int cursorX = iconX + game.iconSizes[0];
        int frameIndex;
        // The selected row uses cursor frame i and the others use frame i + 5; with timer 1, rows
        // 0, 1 and 2 use frames 5, 1 and 7.
        if (i == item.timer)
        {
          frameIndex = i;
        }
        else
        {
          frameIndex = i + 5;
        }
        
        game.drawFrameCellFlipped(graphics, game.cursorImage,
                                  (byte)frameIndex, (byte)0,
                                  game.cursorIndex, cursorX, iconY,
                                  game.cursorSizes[0], game.cursorSizes[1]);
        
        // Each channel's hit box starts at its icon and spans the icon plus the cursor in both
        // directions.
        channelRects[i][2] = (short)(game.iconSizes[0] + game.cursorSizes[0]);
        channelRects[i][3] = (short)(game.iconSizes[1] + game.cursorSizes[1]);
      }
      
      GameView.drawFrame(graphics, boxX, boxY, boxWidth, boxHeight, 2, game.logoImage);
      
      game.drawSoftKeyLabels(graphics,
                             (String)item.options.elementAt(0),
                             (String)item.lines.elementAt(0),
                             confirmRect, cancelRect);
    }
  }
  
  public final void enter()
  {
    graphics = GameView.sharedGraphics;
    item.subtype = game.currentIndex;
    game.currentIndex = item.kind;
    item.selected = 0;
    item.posY = 0;
    item.timer = 0;
    
    // Hit boxes are allocated only when null, so after the right soft key drops them the next
    // enter makes fresh ones.
    if (confirmRect == null)
    {
      confirmRect = new short[4];
      cancelRect = new short[4];
      channelRects = new short[GameConfig.itemNames.length][4];
      
      byte i = 0;
      for (; i < 4; i++)
      {
        confirmRect[i] = -1;
        cancelRect[i] = -1;
      }
      
      for (i = 0; i < GameConfig.itemNames.length; i++)
      {
        for (byte j = 0; j < 4; j++)
        {
          channelRects[i][j] = -1;
        }
      }
    }
    
    // paint and onCommand act only in phase 1.
    phase = 1;
  }
  
  public final void onCommand(int keyCode, String label, int action)
  {
    if (phase == 0)
    {
      return;
    }
    
    if (phase != 1)
    {
      return;
    }
    
    // UP/LEFT and DOWN/RIGHT step the channel and wrap across itemNames.
    if (action == Canvas.LEFT || action == Canvas.UP)
    {
      if (item.timer <= 0)
      {
        item.timer = (short)(GameConfig.itemNames.length - 1);
      }
      else
      {
        item.timer = (short)(item.timer - 1);
      }
    }
    else if (action == Canvas.RIGHT || action == Canvas.DOWN)
    {
      if (item.timer >= GameConfig.itemNames.length - 1)
      {
        item.timer = 0;
      }
      else
      {
        item.timer = (short)(item.timer + 1);
      }
    }
    else if (keyCode == game.leftKeyCode || action == Canvas.FIRE)
    {
      DialogScreen dialog = (DialogScreen)game.screens[0];
      // Opens the purchase dialog with the text for the selected channel.
      dialog.open(GameConfig.smsPurchaseTexts[item.timer], 0);
    }
    else if (keyCode == game.rightKeyCode)
    {
      // Goes back to the screen saved by enter and frees the hit boxes; phase stays at 1.
      game.currentIndex = item.subtype;
      confirmRect = null;
      cancelRect = null;
      channelRects = null;
      System.gc();
    }
  }
  
  public final int findRegion(int x, int y)
  {
    short result = -1000;
    
    if (x >= confirmRect[0] && x <= confirmRect[0] + confirmRect[2] &&
        y >= confirmRect[1] && y <= confirmRect[1] + confirmRect[3] &&
        confirmRect[0] >= 0 && confirmRect[1] >= 0)
    {
      result = (short)game.leftKeyCode;
    }
    
    if (x >= cancelRect[0] && x <= cancelRect[0] + cancelRect[2] &&
        y >= cancelRect[1] && y <= cancelRect[1] + cancelRect[3] &&
        cancelRect[0] >= 0 && cancelRect[1] >= 0)
    {
      result = (short)game.rightKeyCode;
    }
    
    // A touched channel becomes selected at once, with the first match winning, and the returned
    // value does not change.
    for (byte i = 0; i < GameConfig.itemNames.length; i++)
    {
      if (x >= channelRects[i][0] && x <= channelRects[i][0] + channelRects[i][2] &&
          y >= channelRects[i][1] && y <= channelRects[i][1] + channelRects[i][3] &&
          channelRects[i][0] >= 0 && channelRects[i][1] >= 0)
      {
        item.timer = (short)i;
        break;
      }
    }
    
    return result;
  }
  
  public final void onDialogAnswer(int choice)
  {
    // Only choice 0 starts the background send and shows the waiting dialog.
    if (choice == 0)
    {
      game.startBackgroundTask();
      DialogScreen dialog = (DialogScreen)game.screens[0];
      dialog.open("短信发送中,请稍候...", 1);
    }
  }
  
  /**
   * Timer 0 adds 3 to saveData[2] and 1 to saveData[4], timer 1 adds 3 to saveData[3] and 1 to
   * saveData[4], and timer 2 adds 4 to saveData[4]; any other timer adds nothing but still saves.
   */
  public final void onSmsSent()
  {
    int bombs = 0;
    int lenses = 0;
    int helpers = 0;
    
    if (item.timer == 0)
    {
      bombs = 3;
      lenses = 0;
      helpers = 1;
    }
    
    if (item.timer == 1)
    {
      bombs = 0;
      lenses = 3;
      helpers = 1;
    }
    
    if (item.timer == 2)
    {
      bombs = 0;
      lenses = 0;
      helpers = 4;
    }
    
    game.saveData[2] += bombs;
    game.saveData[3] += lenses;
    game.saveData[4] += helpers;
    
    SaveStore.saveInts(game.saveData);
  }
}
