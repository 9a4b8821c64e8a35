package app.office.text;

/**
 * Makes text fit for an XML part: line ends become "\n" and characters XML 1.0 can't hold are
 * dropped.
 */
public class TextNormalizer {

    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        // CRLF is replaced before a lone CR, so one Windows line end gives one "\n" rather than
        // two.
        String s = text.replace("\r\n", "\n").replace('\r', '\n');
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Controls below 0x20 other than newline and tab are dropped, as are U+FFFE and
            // U+FFFF.
            if (c >= 0x20 || c == '\n' || c == '\t') {
                if (c != 0xFFFE && c != 0xFFFF) {
                    out.append(c);
                }
            }
        }
        return out.toString();
    }
}
