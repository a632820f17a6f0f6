package mtime.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MusicPromptScene;

/**
 * The program's start as the host runs it: the logo, then the music prompt, whose left soft key
 * turns music on and leads to the next screen.
 */
public class StartTest {

    @Test
    public void logoThenMusicPromptAnswersLeftSoftKey() throws Exception {
        GameView view = GameDriver.start();
        assertEquals(2, view.currentIndex);
        MusicPromptScene prompt = (MusicPromptScene) view.screens[2];
        GameDriver.waitForField(prompt, "phase", (byte) 1);
        assertEquals(36, view.numberValues.length);
        GameDriver.left();
        assertTrue(view.musicReady);
        // A first start (saved state 0) goes on to the story.
        GameDriver.waitForScreen(3);
    }
}
