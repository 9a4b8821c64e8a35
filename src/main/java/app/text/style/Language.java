package app.text.style;

import android.os.Bundle;

import app.document.util.ColorFormat;
import app.xml.writer.XmlWriter;

/**
 * Language of a run (w:lang): the code such as "en-US" or "ar-SA", and the name that picks the
 * font scale.
 */
public class Language implements Cloneable {
    public String code = null;
    public String name = null;

    private static final String[] RTL_LANGUAGES = {"ar", "he", "iw", "fa", "ur", "yi", "ps", "sd", "ug", "dv"};

    public String getLanguageCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** True for languages written right to left (Arabic, Hebrew, Persian, Urdu ...). */
    public boolean isRtl() {
        if (code == null)
            return false;
        // Only the primary subtag counts: "ar-SA" and "ar_SA" both give "ar".
        String lang = code.split("[-_]")[0];
        for (String rtl : RTL_LANGUAGES) {
            // The comparison ignores case, so "AR" matches as well.
            if (rtl.equalsIgnoreCase(lang))
                return true;
        }
        return false;
    }

    /** Writes w:lang with the code, which formatting may override under "lang". */
    public void writeXml(XmlWriter writer, Bundle formatting, String prefix) {
        // A "lang" entry in formatting takes the place of code; when both are missing, no element
        // is written.
        String value = (String) ColorFormat.valueOr(formatting, "lang", code);
        if (value == null)
            return;
        writer.startElement(prefix, "lang", "");
        writer.attribute(prefix, "val", "", value);
        writer.endElement();
    }

    @Override
    public Language clone() {
        try {
            // A shallow copy; both fields are immutable Strings, so sharing them is enough.
            return (Language) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
