package rs.lib.util;

/**
 * String helpers.
 */
public class StringUtil {
    /** The number with at least two digits, such as "07". */
    public static String zeroPad(int n) {
        return n < 10 && n >= 0 ? "0" + n : Integer.toString(n);
    }

    public static String hex(long n) {
        return Long.toHexString(n);
    }

    /** True if the text holds a Chinese, Japanese or Korean character. */
    public static boolean hasCjkCharacter(String s) {
        for (int i = 0; i < s.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(s.charAt(i));
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || block == Character.UnicodeBlock.HIRAGANA
                    || block == Character.UnicodeBlock.KATAKANA
                    || block == Character.UnicodeBlock.HANGUL_SYLLABLES) {
                return true;
            }
        }
        return false;
    }
}
