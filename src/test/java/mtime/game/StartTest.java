package mtime.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.CardGuessScene;
import unnamed.MusicPromptScene;
import unnamed.SaveStore;
import unnamed.StoryScene;

/**
 * A first start as the host runs it, in order: the logo and the music prompt, the story, and the
 * trial round it leads to.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void a_logoThenMusicPromptAnswersLeftSoftKey() throws Exception {
        GameView view = GameDriver.start();
        // After the logo, index 2 is the music question.
        assertEquals(2, view.currentIndex);
        MusicPromptScene prompt = (MusicPromptScene) view.screens[2];
        GameDriver.waitForField(prompt, "phase", (byte) 1);
        // The saved array always has 36 ints.
        assertEquals(36, view.saveData.length);
        GameDriver.left();
        assertTrue(view.musicReady);
        // A first start (saved state 0) goes on to the story.
        GameDriver.waitForScreen(3);
    }

    @Test
    public void b_storySkipKeyStartsTheTrialRound() throws Exception {
        GameView view = GameDriver.view;
        // The right soft key skips the story only once it reaches phase 3.
        GameDriver.waitForField(view.screens[3], "phase", (byte) 3);
        GameDriver.right();
        GameDriver.waitForScreen(9);
        CardGuessScene table = (CardGuessScene) view.screens[9];
        assertEquals(3, table.item.subtype);
        assertEquals(100, table.registrationLevel);
    }

    @Test
    public void c_trialRoundPlaysToItsEndAndTheScoreIsSaved() throws Exception {
        // Each test here continues from the state the previous one left, so they must run in name
        // order.
        GameView view = GameDriver.view;
        GameDriver.waitFor("the deal", () -> (Byte) GameDriver.field(view.screens[9], "phase") >= 3);
        GameDriver.playRound();
        // The trial's result goes back to the story, with the score kept at [25] and saved.
        GameDriver.waitFor("the saved result", () -> SaveStore.loadInts()[0] == 1);
        assertEquals(3, view.currentIndex);
        assertEquals(4, ((StoryScene) view.screens[3]).phase);
        assertEquals(0, view.saveData[1]);
        assertEquals(((CardGuessScene) view.screens[9]).coins, view.saveData[25]);
        assertEquals(view.saveData[25], SaveStore.loadInts()[25]);
    }
}
