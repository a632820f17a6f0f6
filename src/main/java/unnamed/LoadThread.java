package unnamed;

import mtime.game.GameView;

// Screen resource loading thread
public final class LoadThread implements Runnable
{
  private GameView game = null;
  private byte slot = 0;
  
  public LoadThread(GameView parent, byte index)
  {
    game = parent;
    slot = index;
    new Thread(this).start();
  }
  
  /**
   * The slot loops at 50 ms while loadResources runs, so its progress redraws often. Its own delay is
   * restored afterward.
   */
  public final void run()
  {
    short originalDelay = game.screens[slot].delay;
    game.screens[slot].delay = 50;
    game.screens[slot].loadResources();
    System.gc();
    game.screens[slot].delay = originalDelay;
  }
}
