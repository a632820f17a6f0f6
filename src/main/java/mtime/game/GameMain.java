package mtime.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one GameView on the first start and shows it.
 */
public final class GameMain extends MIDlet {
    private GameView view = null;

    protected void startApp() {
        // Only the first start creates the view, so a start after pauseApp shows the same view and
        // its state again.
        if (this.view == null) {
            this.view = new GameView(this);
        }
        Display.getDisplay(this).setCurrent(this.view);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Called by GameView.shutdown once the music is stopped.
     */
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
