/*
 * Runs the save store, text wrapping, hidden-string reader and digest inside a started host,
 * because SaveStore needs its record store and TextUtil its fonts. Setup waits until the game
 * holds its saved array.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import mtime.game.GameDriver;
import mtime.game.GameView;

/**
 * The saved array, text wrapping, the hidden-string reader and the upload's digest, in the
 * running host (its RMS and fonts).
 */
public class StoresTest {
    private static GameView view;

    @BeforeClass
    public static void startTheHost() throws Exception {
        view = GameDriver.start();
        GameDriver.waitFor("the saved array", () -> view.saveData != null);
    }

    @Test
    public void savedArrayIsReadBackUnchangedByANewStart() {
        // A new SaveStore reads back exactly what saveInts wrote, including the last index, 35.
        int[] values = new SaveStore().loadOrInit();
        assertEquals(36, values.length);
        values[2] = 7;
        values[35] = 99;
        SaveStore.saveInts(values);
        assertArrayEquals(values, new SaveStore().loadOrInit());
    }

    @Test
    public void longChineseTextWrapsWithinTheWidthAndBreaksAtCarriageReturns() {
        String text = "在图书馆自习完,宿舍那两个小子不知道从哪找到几副扑克，约我玩斗地主";
        // The two carriage returns each end a line, so the last two lines are the empty string and
        // the character after them. The lines before them fit 100 pixels and join back into the
        // text without loss.
        Vector lines = new TextUtil().wrapText(text + "\r\r完", view.font, 100, true);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size() - 2; i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, view.font.stringWidth(line) <= 100);
            joined.append(line);
        }
        assertTrue(lines.size() > 3);
        assertEquals(text, joined.toString());
        assertEquals("", lines.elementAt(lines.size() - 2));
        assertEquals("完", lines.elementAt(lines.size() - 1));
    }

    @Test
    public void absentHiddenStringResourceGivesNoLines() throws Exception {
        // A resource without hidden strings gives an empty array rather than an error.
        assertEquals(0, TextUtil.readEncryptedStrings("/ddz.png").length);
    }

    @Test
    public void digestIsLowerCaseMd5Hex() {
        // The digest of "abc" is the 32 lower-case hex digits of its MD5.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new Digester().digest("abc"));
    }
}
