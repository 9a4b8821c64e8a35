package app.office.format;

import java.text.Format;
import java.util.Date;
import java.util.HashMap;

import org.apache.poi.ss.usermodel.DataFormatter;

/** The formats of a workbook's format codes, made once per code and shared. */
public class FormatCache {
    private final DataFormatter formatter = new DataFormatter();
    private final HashMap<String, Format> formats = new HashMap<String, Format>();

    /** The format for a format id and code; useDefault takes the "General" format instead. */
    public Format getFormat(double value, int formatId, String formatCode, boolean useDefault) {
        String code = useDefault ? "General" : formatCode;
        String key = formatId + ":" + code;
        synchronized (formats) {
            Format format = formats.get(key);
            if (format == null) {
                format = new NumericFormat(formatter, formatId, code);
                formats.put(key, format);
            }
            return format;
        }
    }

    public String formatDate(Date value, Format format) {
        return value == null ? null : format.format(value);
    }
}
