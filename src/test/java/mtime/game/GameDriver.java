package mtime.game;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet as the host does (MicroEmulator Headless, in-process, memory RMS) and plays
 * it as a player would: key codes and taps go through GameView's own input path.
 */
public final class GameDriver {
    public static GameView view;

    private GameDriver() {
    }

    public static synchronized GameView start() throws Exception {
        if (view == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "mtime.game.GameMain"});
            waitFor("the game view", () -> {
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                return midlet instanceof GameMain && Display.getDisplay(midlet).getCurrent() instanceof GameView;
            });
            view = (GameView) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        return view;
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static void waitForScreen(int index) throws Exception {
        waitFor("screen " + index, () -> view.currentIndex == index);
    }

    /** A key press, once the one before it has been handled. */
    public static void key(int keyCode) throws Exception {
        waitFor("a free key slot", () -> !view.keyPending);
        view.keyPressed(keyCode);
        waitFor("the key to be handled", () -> !view.keyPending);
    }

    public static void keys(int... keyCodes) throws Exception {
        for (int code : keyCodes) {
            key(code);
        }
    }

    public static void left() throws Exception {
        key(view.leftKeyCode);
    }

    public static void right() throws Exception {
        key(view.rightKeyCode);
    }

    public static void tap(int x, int y) throws Exception {
        waitFor("a free key slot", () -> !view.keyPending);
        view.pointerPressed(x + view.offsetX, y + view.offsetY);
        waitFor("the tap to be handled", () -> !view.keyPending);
    }

    /** A field of a screen, read as the screen keeps it. */
    public static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Waits for the screen's own progress field to report the end of loading. */
    public static void waitForField(Object owner, String name, Object value) throws Exception {
        waitFor(name + " == " + value, () -> value.equals(field(owner, name)));
    }
}
