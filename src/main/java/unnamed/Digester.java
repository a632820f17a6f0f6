package unnamed;

import java.security.MessageDigest;

/**
 * MD5 of a text as lower-case hex; ScoreRankScreen takes its check code from it.
 */
public final class Digester {

    public String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // OR-ing 0x100 forces three hex digits and substring(1) keeps the last two, so
                // 0x0A gives "0a" and not "a".
                hex.append(Integer.toHexString((hash[i] & 0xFF) | 0x100).substring(1));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }
}
