package unnamed;

import java.util.Vector;

/**
 * Mutable per-screen state: focus index and cached text lines.
 * 
 */
public final class MenuState {
    public byte kind = (byte) -1;
    /**
     * Holds game.currentIndex from when a screen opened, so ListMenuScene can return a confirm to
     * its opener.
     */
    public byte subtype = (byte) -1;
    /** optional temporary string list */
    public Vector options = null;
    public short selected = 0;
    /** optional wrapped text rows */
    public Vector lines = null;
    public short target = (short) -1;
    public short posX = (short) -1;
    public short posY = (short) -1;
    public short timer = (short) 0;
}
