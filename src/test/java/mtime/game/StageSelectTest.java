/*
 * Walks stage select, screen 6, and its side menu through key presses and taps, checking the stage
 * texts, the purchase dialogs on screen 0 and the saved array. The tests share static screens and
 * run in name order, and each relies on where the one before left the cursor. The first leaves
 * stage 1 selected for the unlock offer, the third goes back to open stage 0 and its side menu,
 * and the last two step down its tabs. Sends are refused except inside the shop test, which turns
 * paying on in a try block and off again in its finally.
 */
package mtime.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.CardGuessScene;
import unnamed.DialogScreen;
import unnamed.SaveStore;

/**
 * Stage select and its side menu: stage texts, the unlock purchase, the item bag, the item shop
 * and the card table. Every SMS goes through SmsSendThread and the billing stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageSelectTest {
    /**
     * The dialog text shown after a refused send.
     */
    private static final String FAILED = "短信发送失败,任意键返回!!!";
    private static GameView view;
    private static GameScreen stages;
    private static DialogScreen dialog;

    @BeforeClass
    public static void reachStageSelect() throws Exception {
        GameDriver.toMainMenu();
        view = GameDriver.view;
        stages = view.screens[6];
        dialog = (DialogScreen) view.screens[0];
        GameDriver.key('5');
        GameDriver.waitForScreen(6);
        GameDriver.waitForField(stages, "phase", (byte) 2);
    }

    private static String stageText(int line) throws Exception {
        GameDriver.waitFor("the stage text", () -> GameDriver.field(stages, "textLines") != null);
        return (String) ((Vector) GameDriver.field(stages, "textLines")).elementAt(line);
    }

    private static void waitForDialog(String message) throws Exception {
        // The dialog counts only when it is active and shows exactly this message, so an earlier
        // dialog with another text does not match.
        GameDriver.waitFor(message, () -> dialog.isActive() && message.equals(GameDriver.field(dialog, "message")));
    }

    @Test
    public void a_leftAndRightChangeTheStageAndItsText() throws Exception {
        assertEquals("事件：" + GameConfig.battleNames[0], stageText(0));
        assertEquals("状态：请进", stageText(1));
        // Left does not wrap at stage 0, unlike the main menu.
        GameDriver.key('4');
        assertEquals(0, stages.item.selected);
        GameDriver.key('6');
        assertEquals(1, stages.item.selected);
        GameDriver.waitForField(stages, "phase", (byte) 2);
        assertEquals("事件：" + GameConfig.battleNames[1], stageText(0));
        // Stage 1 has not been unlocked, so its state line differs from stage 0's.
        assertEquals("状态：止步", stageText(1));
    }

    @Test
    public void b_closedStageOffersTheUnlockWhichTheStandInRefuses() throws Exception {
        // Confirming a closed stage offers the unlock with smsPurchaseTexts[4].
        GameDriver.key('5');
        waitForDialog(GameConfig.smsPurchaseTexts[4]);
        // The answer is a tap on the dialog's left soft key, routed through GameView.
        GameDriver.waitFor("the soft keys", () -> ((short[]) GameDriver.field(dialog, "leftKeyArea"))[0] >= 0);
        short[] yes = (short[]) GameDriver.field(dialog, "leftKeyArea");
        // This taps the centre of the area, at x + width/2 and y + height/2.
        GameDriver.tap(yes[0] + yes[2] / 2, yes[1] + yes[3] / 2);
        waitForDialog(FAILED);
        // The refused send leaves saveData[16] at 0.
        assertEquals(0, view.saveData[16]);
        // Any key closes the failure dialog.
        GameDriver.key('5');
        assertTrue(!dialog.isActive());
    }

    @Test
    public void c_openStageSideMenuShowsTheItemBag() throws Exception {
        // Stage 0 is open, so '5' opens the side menu in phase 3 and does not offer a purchase.
        GameDriver.key('4');
        GameDriver.waitForField(stages, "phase", (byte) 2);
        GameDriver.key('5');
        assertEquals((byte) 3, GameDriver.field(stages, "phase"));
        // Two downs move to tab 2, '5' opens the item bag in phase 4, and the right soft key goes
        // back to phase 3.
        GameDriver.keys('8', '8');
        assertEquals((byte) 2, GameDriver.field(stages, "selectedTab"));
        GameDriver.key('5');
        assertEquals((byte) 4, GameDriver.field(stages, "phase"));
        // Drawing the bag must not throw; its text is not checked.
        GameDriver.drawnText(stages);
        GameDriver.right();
        assertEquals((byte) 3, GameDriver.field(stages, "phase"));
    }

    @Test
    public void d_shopPurchaseFailsUnpaidAndGrantsItsPackWhenPaid() throws Exception {
        // Down from tab 2 reaches tab 3, and '5' there opens the shop, screen 7.
        GameDriver.key('8');
        GameDriver.key('5');
        GameDriver.waitForScreen(7);
        GameScreen shop = view.screens[7];
        // A copy of the array, used to show that the refused purchase changes nothing.
        int[] before = view.saveData.clone();
        // Left asks to buy item 0, and the second left confirms it; the send is then refused.
        GameDriver.left();
        waitForDialog(GameConfig.smsPurchaseTexts[0]);
        GameDriver.left();
        waitForDialog(FAILED);
        assertArrayEquals(before, view.saveData);
        GameDriver.key('5');

        org.microemu.cldc.sms.Connection.setPaid(true);
        try {
            GameDriver.key('6');
            // Right moves the shop cursor, which is held in timer, to item 1.
            assertEquals(1, shop.item.timer);
            GameDriver.left();
            waitForDialog(GameConfig.smsPurchaseTexts[1]);
            GameDriver.left();
            // Pack 1 adds three to saveData[3] and one to saveData[4], leaves [2] alone, and saves
            // the new array.
            GameDriver.waitFor("the pack", () -> view.saveData[3] == before[3] + 3);
            assertEquals(before[4] + 1, view.saveData[4]);
            assertEquals(before[2], view.saveData[2]);
            assertArrayEquals(view.saveData, SaveStore.loadInts());
            // The message is sent to the address held in promptText, and its text is hintText.
            assertEquals(view.hintText, org.microemu.cldc.sms.Connection.lastText);
            assertEquals(String.valueOf(view.promptText), org.microemu.cldc.sms.Connection.lastAddress);
        } finally {
            // Paying goes off again even if an assertion above fails, so later sends are still
            // refused.
            org.microemu.cldc.sms.Connection.setPaid(false);
        }
        GameDriver.right();
        assertEquals(6, view.currentIndex);
    }

    @Test
    public void e_gameTableEntersTheCardTableAtTheStage() throws Exception {
        // Down from tab 3 wraps to tab 0, the card table.
        GameDriver.key('8');
        assertEquals((byte) 0, GameDriver.field(stages, "selectedTab"));
        GameDriver.key('5');
        GameDriver.waitForScreen(9);
        CardGuessScene table = (CardGuessScene) view.screens[9];
        // At stage 0 the table gets level 0 and subtype 6, where the trial round had 100 and 3.
        assertEquals(0, table.registrationLevel);
        assertEquals(6, table.item.subtype);
        // Unregistered, the table asks for the registration first; its right key leaves.
        GameDriver.waitForField(table, "phase", (byte) 1);
        GameDriver.right();
        GameDriver.waitForScreen(6);
    }
}
