package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Text helpers: line wrapping for the screens, field splitting and the reading of the game's
 * hidden string resource.
 */
public final class TextUtil {

    /**
     * Breaks text into lines no wider than width. Lines break between any two characters, since
     * Chinese text has no spaces; '\r' starts a new line, so "\r\r" leaves an empty one.
     */
    public Vector wrapText(String text, Font font, int width, boolean flag) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\r') {
                // The '\r' itself is dropped, and it ends the line even when that line is empty.
                lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            // An empty line always takes the next character, so one wider than width still gets a
            // line of its own.
            if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        // A trailing '\r' adds no empty last line, and empty text gives no lines.
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        return lines;
    }

    /**
     * The fields between separators, in order.
     */
    public static Vector split(String s, String separator) {
        Vector fields = new Vector();
        int start = 0;
        int end;
        // separator must not be empty: indexOf would match at start forever.
        while ((end = s.indexOf(separator, start)) >= 0) {
            fields.addElement(s.substring(start, end));
            start = end + separator.length();
        }
        // The text after the last separator is always added: "a,,b" gives "a", "" and "b", and ""
        // gives one empty field.
        fields.addElement(s.substring(start));
        return fields;
    }

    /**
     * The lines of the resource as they are stored; none when it is absent. Nothing here
     * decodes them.
     */
    public static String[] readEncryptedStrings(String path) throws IOException {
        InputStream in = TextUtil.class.getResourceAsStream(path);
        if (in == null) {
            return new String[0];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            bytes.write(b);
        }
        in.close();
        // new String uses the platform's default encoding; with "\r\n" endings each line keeps its
        // '\r'.
        Vector lines = split(new String(bytes.toByteArray()), "\n");
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
