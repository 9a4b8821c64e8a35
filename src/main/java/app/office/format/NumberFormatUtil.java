package app.office.format;

import org.apache.poi.ss.usermodel.DateUtil;

/** Date tests on numbers and format codes (POI's DateUtil). */
public class NumberFormatUtil {

    public static boolean isValidDateValue(double value) {
        // True only for numbers POI takes as an Excel date serial, so no negative value.
        return DateUtil.isValidExcelDate(value);
    }

    public static boolean isDateFormat(int formatId, String formatCode) {
        return DateUtil.isADateFormat(formatId, formatCode);
    }
}
