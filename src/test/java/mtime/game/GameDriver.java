package mtime.game;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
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
        // One emulator per JVM: every later call returns the same view.
        if (view == null) {
            // Set before MicroEmulator starts, so AWT opens no window.
            System.setProperty("java.awt.headless", "true");
            // The memory RMS keeps nothing between JVM runs, so each run plays a first start.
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
        // One minute at most, polling every 20 ms.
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
        // GameView holds one pending key at a time, so a press waits for that slot.
        waitFor("a free key slot", () -> !view.keyPending);
        view.keyPressed(keyCode);
        // keyPending clears once the loop takes the key, before dispatch, so the wait also needs
        // the loop idle again or stopped.
        waitFor("the key to be handled", () -> !view.keyPending && (!loopBusy() || !view.running));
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
        // pointerPressed takes canvas coordinates, so the screen offset is added to the
        // screen-relative tap.
        view.pointerPressed(x + view.offsetX, y + view.offsetY);
        waitFor("the tap to be handled", () -> !view.keyPending && (!loopBusy() || !view.running));
    }

    /**
     * The loop takes a key before dispatching it, so a key is handled only once the loop, past
     * taking it, sleeps between frames again, or once the game has shut down.
     */
    private static boolean loopBusy() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().equals("unnamed.GameLoopThread")) {
                    // The frame just above the loop's own is sleep only while it waits between
                    // frames; i == 0 means the loop frame is the stack top, so it is busy.
                    return i == 0 || !stack[i - 1].getMethodName().startsWith("sleep");
                }
            }
        }
        // No loop thread counts as idle.
        return false;
    }

    /** A field of a screen, read as the screen keeps it. */
    public static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        // setAccessible lets the test read the screens' private fields.
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Waits for the screen's own progress field to report the end of loading. */
    public static void waitForField(Object owner, String name, Object value) throws Exception {
        // value must be boxed as the field's type: (byte) 1 matches a byte field, while a plain 1
        // boxes to Integer and never equals it.
        waitFor(name + " == " + value, () -> value.equals(field(owner, name)));
    }

    /** From a first start through the story's trial round to the main menu's entries. */
    public static void toMainMenu() throws Exception {
        start();
        // Each key is sent only once its screen reaches the phase given, so it acts in that phase.
        waitForField(view.screens[2], "phase", (byte) 1);
        left();
        waitForScreen(3);
        waitForField(view.screens[3], "phase", (byte) 3);
        right();
        waitForScreen(9);
        playRound();
        waitForField(view.screens[3], "phase", (byte) 7);
        left();
        waitForScreen(4);
        waitForField(view.screens[4], "phase", (byte) 1);
        key('5');
        waitForField(view.screens[4], "phase", (byte) 2);
    }

    /**
     * Plays seat 1 until the round leaves the card table: it claims when offered and plays its
     * lowest single, passing when that is refused.
     */
    public static void playRound() throws Exception {
        GameScreen table = view.screens[9];
        while (view.currentIndex == 9) {
            byte phase = (Byte) field(table, "phase");
            if (phase == 3 && (Byte) field(table, "chosenSeat") == 1 && !(Boolean) field(table, "forceWin")) {
                key('5');
            } else if (phase == 4 && (Byte) field(table, "turn") == 1 && !(Boolean) field(table, "resultShown")) {
                keys('4', '2', '5');
                // The pause gives the table time to set errorShown before it is read.
                Thread.sleep(300);
                if ((Boolean) field(table, "errorShown")) {
                    keys('7', view.rightKeyCode);
                }
            }
            // Polls the table's fields every 50 ms until the round leaves screen 9.
            Thread.sleep(50);
        }
    }

    /** The strings one paint of the screen draws, with the game loop held off that screen. */
    public static String drawnText(GameScreen screen) throws Exception {
        final StringBuilder text = new StringBuilder();
        // drawString records each string followed by a newline; the other overrides draw nothing.
        Graphics recorder = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s).append('\n');
            }

            public void drawImage(Image img, int x, int y, int anchor) {
            }

            public void drawRegion(Image img, int xs, int ys, int w, int h, int t, int x, int y, int anchor) {
            }

            public void setClip(int x, int y, int w, int h) {
            }

            public void setColor(int rgb) {
            }

            public void setFont(Font font) {
            }

            public void fillRect(int x, int y, int w, int h) {
            }
        };
        // With enabled false the loop stops painting this screen; the 400 ms sleep lets a frame
        // already under way finish before graphics is swapped.
        screen.enabled = false;
        Thread.sleep(400);
        Graphics real = screen.graphics;
        screen.graphics = recorder;
        try {
            screen.paint();
        } finally {
            screen.graphics = real;
            screen.enabled = true;
        }
        return text.toString();
    }
}
