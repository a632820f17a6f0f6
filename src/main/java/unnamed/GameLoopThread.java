/*
 * Runs the game loop on a thread that the constructor starts. Each pass hands at most one pending
 * key to dispatchKey, then picks dialog screen 0 while it is active, or else the current screen.
 * It calls that screen's update and then refresh, and sleeps for whatever is left of that screen's
 * delay; a disabled screen just waits 300 ms. Every 120 passes it calls System.gc, and an
 * exception is printed without ending the loop, which runs while game.running is true.
 */
package unnamed;

import mtime.game.GameView;

// Main game loop thread
public final class GameLoopThread implements Runnable
{
  private GameView game = null;
  private byte gcCounter = 0;
  
  public GameLoopThread(GameView parent)
  {
    game = parent;
    new Thread(this).start();
  }
  
  public final void run()
  {
    DialogScreen dialog = (DialogScreen)game.screens[0];
    
    while (game.running)
    {
      try
      {
        if (game.keyPending)
        {
          // Cleared before dispatch, so a key pressed during dispatch waits for the next pass.
          int keyCode = game.pendingKeyCode;
          game.keyPending = false;
          game.dispatchKey(keyCode);
        }
        
        byte activeIndex;
        short delay;
        
        if (dialog.isActive())
        {
          activeIndex = 0;
          delay = dialog.delay;
        }
        else
        {
          activeIndex = game.currentIndex;
          delay = game.screens[game.currentIndex].delay;
        }
        
        if (game.screens[activeIndex].enabled)
        {
          game.screens[activeIndex].update();
          long startTime = System.currentTimeMillis();
          game.refresh();
          long elapsed = System.currentTimeMillis() - startTime;
          
          // Only refresh time is measured: with delay 100 and a 30 ms refresh it sleeps 70 ms.
          if (elapsed < delay)
          {
            Thread.sleep(delay - elapsed);
          }
        }
        else
        {
          Thread.sleep(300L);
        }
        
        gcCounter++;
        if (gcCounter >= 120)
        {
          System.gc();
          gcCounter = 0;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
