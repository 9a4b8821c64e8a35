package app.editor.view;

import app.text.style.TextRun;

/** Character tests for deleting text at the caret. */
public class CharCheck {

    /** Whether the text holds a CJK character (as TextRun.isCjk counts them). */
    public static boolean containsCjk(String text) {
        if (text == null) return false;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (TextRun.isCjk(cp)) return true;
            // Steps by code point, so a CJK character outside the BMP (a surrogate pair) is tested
            // whole, not as two halves.
            i += Character.charCount(cp);
        }
        return false;
    }

    /** Whether the text is one character (one code point). */
    public static boolean isSingle(String text) {
        // A surrogate pair counts as one character; null and empty give false.
        return text != null && !text.isEmpty() && text.codePointCount(0, text.length()) == 1;
    }
}
