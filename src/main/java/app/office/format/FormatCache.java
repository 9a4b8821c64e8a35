package app.office.format;

import java.text.Format;
import java.util.Date;
import java.util.HashMap;

import org.apache.poi.ss.usermodel.DataFormatter;

/** The formats of a workbook's format codes, made once per code and shared. */
public class FormatCache {
    private final DataFormatter formatter = new DataFormatter();
    private final HashMap<String, Format> formats = new HashMap<String, Format>();
    /**
     * volatile, so a value set on another thread is seen by the next getFormat. Formats already
     * made keep the setting they were made with.
     */
    private volatile boolean date1904;

    /** Whether the workbook counts its dates from 1904 (workbookPr date1904), not from 1900. */
    public void setDate1904(boolean date1904) {
        this.date1904 = date1904;
    }

    /** The format for a format id and code; useDefault takes the "General" format instead. */
    public Format getFormat(double value, int formatId, String formatCode, boolean useDefault) {
        String code = useDefault ? "General" : formatCode;
        // The key is the id and code, e.g. "14:m/d/yy". date1904 is not part of it, so a cached
        // format keeps the date1904 it was made with.
        String key = formatId + ":" + code;
        // The map is locked so that concurrent callers make each format only once.
        synchronized (formats) {
            Format format = formats.get(key);
            if (format == null) {
                format = new NumericFormat(formatter, formatId, code, date1904);
                formats.put(key, format);
            }
            return format;
        }
    }

    public String formatDate(Date value, Format format) {
        return value == null ? null : format.format(value);
    }
}
