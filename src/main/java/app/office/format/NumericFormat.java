package app.office.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Date;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;

/**
 * An Excel number format code (numbers, dates, times, percentages, text sections) as a
 * java.text.Format, formatted by POI's DataFormatter. A date is formatted from the cell's own
 * number when setValue gave it, so no precision is lost converting to a Date and back.
 */
public class NumericFormat extends Format {
    private final DataFormatter formatter;
    private final int formatId;
    private final String formatCode;
    private final boolean date1904;
    /**
     * NaN means setValue has not been called; format then converts the Date it gets.
     */
    private double value = Double.NaN;

    NumericFormat(DataFormatter formatter, int formatId, String formatCode, boolean date1904) {
        this.formatter = formatter;
        this.formatId = formatId;
        this.formatCode = formatCode;
        this.date1904 = date1904;
    }

    /** The Excel serial number that the next date formatting shows. */
    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        double number;
        if (obj instanceof Date) {
            // Once set, value is used for every later Date, whatever that Date holds, until
            // setValue is called again.
            number = Double.isNaN(value) ? DateUtil.getExcelDate((Date) obj, date1904) : value;
        } else {
            // Anything but a Date must be a Number, or a ClassCastException follows; null gives a
            // NullPointerException.
            number = ((Number) obj).doubleValue();
        }
        // FormatCache hands one DataFormatter to every format it makes, so calls on it are
        // serialised on that shared object.
        synchronized (formatter) {
            return toAppendTo.append(formatter.formatRawCellContents(number, formatId, formatCode, date1904));
        }
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        // Parsing is not supported: always null.
        return null;
    }
}
