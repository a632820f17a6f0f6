package mtime.game;

import javax.microedition.lcdui.Graphics;

import unnamed.MenuState;

/**
 * Base of the twelve screens. GameView, GameLoopThread and LoadThread drive every screen through
 * these members; each one is a no-op until a screen overrides it.
 */
public abstract class GameScreen {
    /**
     * TextPageScreen sets these in its constructor and takes GameView.sharedGraphics again in
     * enter.
     */
    public GameView game = null;
    public Graphics graphics = null;
    public MenuState item = null;
    public int width = 0;
    public int height = 0;
    /**
     * Frame delay in ms. LoadThread lowers it to 50 while loading; the loading checks divide 500
     * by it, so it is never 0.
     */
    public short delay = 100;
    /**
     * GameLoopThread updates and paints a screen only while this is set.
     */
    public boolean enabled = true;
    public byte state = 0;

    public void update() {
    }

    public void paint() {
    }

    /**
     * gameAction is the value the screens test: 1 up, 6 down, 2 left and 5 right.
     */
    public void onCommand(int keyCode, String keyName, int gameAction) {
    }

    /**
     * Maps a tap to a key code; -1000 means no region was hit.
     */
    public int findRegion(int x, int y) {
        // Every screen that does not override this reports no region for any tap.
        return -1000;
    }

    public void enter() {
    }

    /**
     * Loads the screen's resources; LoadThread runs it on its own thread.
     */
    public void loadResources() {
    }

    /**
     * Called by GameView when an SMS send succeeded.
     */
    public void onSmsSent() {
    }

    /**
     * Called by GameView when an SMS send failed.
     */
    public void onSmsFailed() {
    }

    /**
     * The dialog's answer: 0 left (yes), 1 right (no).
     */
    public void onDialogAnswer(int choice) {
    }

    /**
     * The list menu's choice, selected + 1.
     */
    public void onMenuChoice(int choice) {
    }
}
