/*
 * Plays a registered game at the card table, screen 9, where SMS sends succeed only while
 * Connection.setPaid(true) is in force. The class setup turns paying on and the class teardown
 * turns it off. Tests run in name order on shared static state: registration, then a level
 * completed at the threshold, then the score page upload, then a round below the threshold.
 * finishRound ends a round by writing the score into saveData and loading the result screen, so
 * the checks read saveData and what SaveStore has saved.
 */
package mtime.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.cldc.sms.Connection;

import unnamed.CardGuessScene;
import unnamed.Digester;
import unnamed.LevelResultScreen;
import unnamed.LoadThread;
import unnamed.SaveStore;

/**
 * A registered game: the four registration messages, the level result after a round and the score
 * page's upload. Sends are let through by the test's own call to the billing stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResultAndScoreTest {
    private static GameView view;
    /**
     * Screen 9 is the card table and screen 10 its result screen.
     */
    private static CardGuessScene table;
    private static LevelResultScreen result;

    @BeforeClass
    public static void reachTheCardTable() throws Exception {
        GameDriver.toMainMenu();
        view = GameDriver.view;
        table = (CardGuessScene) view.screens[9];
        result = (LevelResultScreen) view.screens[10];
        // '5' on the menu's first entry opens stage select, screen 6. There the first '5' opens
        // the side menu and the second picks its first tab, the card table.
        GameDriver.key('5');
        GameDriver.waitForScreen(6);
        GameDriver.waitForField(view.screens[6], "phase", (byte) 2);
        GameDriver.keys('5', '5');
        GameDriver.waitForScreen(9);
        GameDriver.waitForField(table, "phase", (byte) 1);
        // Paying is turned on only once the table is reached, and from then on every send succeeds
        // until refuseSendsAgain runs.
        Connection.setPaid(true);
    }

    @AfterClass
    public static void refuseSendsAgain() {
        Connection.setPaid(false);
    }

    /** The end of a round at the table, handed to the result screen as the table does it. */
    private static void finishRound(int score) throws Exception {
        // The pending score goes into saveData[1], the result screen is given the table's level
        // and the score, and a LoadThread for screen 10 prepares it; state 1 means it is ready.
        view.saveData[1] = score;
        result.enter();
        result.level = table.registrationLevel;
        result.score = score;
        new LoadThread(view, (byte) 10);
        GameDriver.waitForField(result, "state", (byte) 1);
    }

    @Test
    public void a_fourPaidMessagesRegisterTheGame() throws Exception {
        // Registration grants two bombs, so the count from before it is kept.
        int bombs = view.saveData[2];
        // The left soft key at the unregistered table brings up the registration dialog on screen
        // 0, and the second left confirms it. A value of 5 in saveData[0] marks the game
        // registered, and the saved copy must agree.
        GameDriver.left();
        GameDriver.waitFor("the registration text", () -> ((String) GameDriver.field(view.screens[0], "message")).startsWith(GameConfig.registrationMessage));
        GameDriver.left();
        GameDriver.waitFor("registration", () -> view.saveData[0] == 5);
        assertEquals(bombs + 2, view.saveData[2]);
        assertEquals(5, SaveStore.loadInts()[0]);
    }

    @Test
    public void b_scoreAtTheThresholdCompletesTheLevel() throws Exception {
        // A score equal to thresholds[0] is enough to complete level 0. saveData[5] becomes 1, the
        // score is kept at saveData[26] and the pending score at [1] is cleared.
        finishRound(GameConfig.thresholds[0]);
        GameDriver.waitFor("the saved level", () -> SaveStore.loadInts()[5] == 1);
        assertEquals(1, view.saveData[5]);
        assertEquals(GameConfig.thresholds[0], view.saveData[26]);
        assertEquals(0, view.saveData[1]);
        // The whole array in memory matches what SaveStore reads back.
        assertArrayEquals(view.saveData, SaveStore.loadInts());
        // The result panel is shown, and its right soft key opens the score page.
        assertEquals(0, result.item.selected);
        GameDriver.right();
        GameDriver.waitForScreen(11);
    }

    @Test
    public void c_scorePageUploadSendsItsTextAndSavesTheQqNumber() throws Exception {
        GameScreen score = view.screens[11];
        GameDriver.waitForField(score, "state", (byte) 1);
        // No QQ number is stored before the first upload.
        assertFalse(SaveStore.exists("sdqq_qq"));
        GameDriver.left();
        // The left key opens page 1, where digits are typed, and the second left sends them and
        // moves on to page 2.
        assertEquals(1, GameDriver.field(score, "page"));
        GameDriver.keys('1', '2', '3', '4', '5');
        GameDriver.left();
        GameDriver.waitFor("the upload page", () -> (Integer) GameDriver.field(score, "page") == 2);
        assertEquals("12345", SaveStore.loadString("sdqq_qq"));
        // The payload's last field is the sum of saveData[25] to [35], divided by 50 in integer
        // arithmetic. For example, a total of 1234 gives 24.
        int total = 0;
        for (int i = 25; i < 36; i++) {
            total += view.saveData[i];
        }
        String payload = "23 001 12345 " + total / 50;
        String check = new Digester().digest(payload);
        // The expected text is a leading space, the payload, the first two and the last two of the
        // digest's 32 hex digits (substring(30) takes the last two), and a fixed suffix.
        assertEquals(" " + payload + " " + check.substring(0, 2) + check.substring(30) + "#Z600", Connection.lastText);
        GameDriver.right();
        GameDriver.waitForScreen(10);
    }

    @Test
    public void d_scoreUnderTheThresholdIsKeptAndContinueRetries() throws Exception {
        // Continue after a completed level goes on to the next one.
        GameDriver.left();
        GameDriver.waitForScreen(9);
        // The level has moved from 0 to 1.
        assertEquals(1, table.registrationLevel);
        GameDriver.waitForField(table, "phase", (byte) 1);
        // A score of 10 does not complete level 1, so saveData[6] and [27] stay 0.
        finishRound(10);
        assertEquals(0, view.saveData[6]);
        assertEquals(0, view.saveData[27]);
        // Two left presses choose to continue. The score stays pending in saveData[1], and the
        // table restarts the same level.
        GameDriver.left();
        GameDriver.left();
        GameDriver.waitForScreen(9);
        assertEquals(10, view.saveData[1]);
        assertEquals(1, table.registrationLevel);
    }
}
