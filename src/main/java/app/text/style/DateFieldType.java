/*
 * Names the day, month and year forms a date field can take, with a lookup from stored names.
 */
package app.text.style;

import android.text.TextUtils;

public enum  DateFieldType {
    dayLong,
    dayShort,
    monthLong,
    monthShort,
    yearLong,
    yearShort;

    public static DateFieldType fromName(String name) {
        // Empty names and unknown names both yield dayLong.
        if(TextUtils.isEmpty(name)) return dayLong;
        DateFieldType[] values = DateFieldType.values();
        for(DateFieldType t : values) {
            if(TextUtils.equals(t.name(), name)) {
                return t;
            }
        }
        return dayLong;
    }
}
