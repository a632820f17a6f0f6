/*
 * Drives the running game from the main menu through GameDriver key presses and taps, and checks
 * what each of the five entries does. The menu is screen 4 of GameView, and its MenuState item
 * holds the selected entry. All tests share the static view and menu, which are fetched once
 * before the first test. They run in name order, so each starts where the one before stopped, and
 * the exit test must come last because it ends the MIDlet.
 */
package mtime.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

import unnamed.MenuState;

/**
 * The main menu and what its entries open: the album, music, help and exit (last).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    private static GameView view;
    private static MenuState menu;

    @BeforeClass
    public static void reachMainMenu() throws Exception {
        GameDriver.toMainMenu();
        view = GameDriver.view;
        // The menu's item carries the selected entry as an index from 0 to 4.
        menu = view.screens[4].item;
    }

    /**
     * Presses right ('6') until the wanted entry is selected. Five presses reach any entry on the
     * five-entry ring, so the assert fails only if the entry was never reached; '5' then confirms
     * it.
     */
    private static void choose(int entry) throws Exception {
        for (int i = 0; i < 5 && menu.selected != entry; i++) {
            GameDriver.key('6');
        }
        assertEquals(entry, menu.selected);
        GameDriver.key('5');
    }

    @Test
    public void a_leftAndRightMoveThroughFiveEntriesWithWrapAround() throws Exception {
        // From entry 0, left ('4') wraps to 4 and right from 4 wraps back to 0.
        assertEquals(0, menu.selected);
        GameDriver.key('4');
        assertEquals(4, menu.selected);
        GameDriver.key('6');
        assertEquals(0, menu.selected);
        GameDriver.key('6');
        assertEquals(1, menu.selected);
        // A tap on the lowest row of the right arrow, where it is drawn, moves right too.
        short[] rect = (short[]) GameDriver.field(view.screens[4], "menuRect");
        Image arrow = (Image) GameDriver.field(view.screens[4], "arrowImage");
        // The x lies one arrow width past the menu rectangle's right edge. The y is the arrow's
        // top, centred in the rectangle as (height - arrowHeight) >> 1 because the shift binds
        // after the minus, plus arrowHeight - 1 for its bottom row. For example, rect {10, 20,
        // 100, 30} and a 12 by 10 arrow give (122, 39).
        GameDriver.tap(rect[0] + rect[2] + arrow.getWidth(), rect[1] + (rect[3] - arrow.getHeight() >> 1) + arrow.getHeight() - 1);
        assertEquals(2, menu.selected);
    }

    @Test
    public void b_albumPagesWithWrapAroundAndReturns() throws Exception {
        // Entry 1 opens the album, screen 8, and phase 1 there means a page is ready.
        choose(1);
        GameDriver.waitForScreen(8);
        GameScreen album = view.screens[8];
        GameDriver.waitForField(album, "phase", (byte) 1);
        // The album's timer holds the page index.
        assertEquals(0, album.item.timer);
        assertTrue(GameDriver.drawnText(album).contains("故事尚未展开!"));
        // Each page loads its picture before the next key is taken.
        for (char key : new char[] {'4', '6', '6'}) {
            GameDriver.key(key);
            GameDriver.waitForField(album, "phase", (byte) 1);
            if (key == '4') {
                // Left from page 0 wraps to the last page, 9, and the two rights go on through 0
                // to 1.
                assertEquals(9, album.item.timer);
            }
        }
        assertEquals(1, album.item.timer);
        // The right soft key leaves the album, and the menu returns to its idle phase 2.
        GameDriver.right();
        GameDriver.waitForScreen(4);
        GameDriver.waitForField(view.screens[4], "phase", (byte) 2);
    }

    @Test
    public void c_musicEntryTurnsMusicOffAndOn() throws Exception {
        // Music was switched on at start, so entry 2 first asks about turning it off.
        assertTrue(view.musicReady);
        choose(2);
        // Phase 5 is the music question. Its right soft key switches music off and returns to
        // phase 2, and its left soft key switches it back on.
        GameDriver.waitForField(view.screens[4], "phase", (byte) 5);
        GameDriver.right();
        assertFalse(view.musicReady);
        assertEquals((byte) 2, GameDriver.field(view.screens[4], "phase"));
        GameDriver.key('5');
        GameDriver.waitForField(view.screens[4], "phase", (byte) 5);
        GameDriver.left();
        assertTrue(view.musicReady);
    }

    @Test
    public void d_helpPagesTurnScrollAndReturn() throws Exception {
        // Entry 3 opens help, screen 5, whose first page is ready once its lines exist and target
        // is positive.
        choose(3);
        GameDriver.waitForScreen(5);
        GameScreen help = view.screens[5];
        GameDriver.waitFor("the first page", () -> help.item.options != null && help.item.target > 0);
        assertTrue(GameDriver.drawnText(help).contains("游戏故事"));
        // The pages wrap: left from page 0 goes to page 3, and two rights go through 0 to 1.
        GameDriver.key('4');
        assertEquals(3, help.item.selected);
        GameDriver.key('6');
        GameDriver.key('6');
        assertEquals(1, help.item.selected);
        String page = GameDriver.drawnText(help);
        assertTrue(page.contains("操作说明") && page.contains("数字键1:"));
        for (int i = 0; i < help.item.options.size(); i++) {
            // Each wrapped line must leave a margin of one font height on either side of the
            // screen.
            assertTrue(view.font.stringWidth((String) help.item.options.elementAt(i)) <= view.screenWidth - 2 * view.font.getHeight());
        }
        // The 22 lines fit the screen's 23, so down does not scroll past them.
        assertTrue(help.item.target <= help.item.posX);
        // Down ('8') leaves posY at 0 because the page needs no scrolling.
        GameDriver.key('8');
        assertEquals(0, help.item.posY);
        GameDriver.right();
        assertEquals(4, view.currentIndex);
    }

    @Test
    public void e_exitEntryEndsTheMidletOnYes() throws Exception {
        // Entry 4 asks for confirmation in phase 6. Yes on the left soft key clears running, and
        // the MIDlet is gone from MIDletBridge once the host has ended it.
        choose(4);
        GameDriver.waitForField(view.screens[4], "phase", (byte) 6);
        GameDriver.left();
        assertFalse(view.running);
        GameDriver.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMain));
    }
}
