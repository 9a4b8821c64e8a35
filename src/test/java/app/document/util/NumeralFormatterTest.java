/*
 * Checks NumeralFormatter.toChineseNumeral on numbers with zero digits.
 */
package app.document.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumeralFormatterTest {

    @Test
    public void chineseNumeralsWriteAZeroOnlyBeforeANonZeroLowerDigit() {
        assertEquals("一百", NumeralFormatter.toChineseNumeral(100, true));
        assertEquals("一千", NumeralFormatter.toChineseNumeral(1000, true));
        // 1001 gets one zero, before the final nonzero digit, while 100 and 1000 get none; false
        // selects the financial forms.
        assertEquals("一千零一", NumeralFormatter.toChineseNumeral(1001, true));
        assertEquals("壹佰零伍", NumeralFormatter.toChineseNumeral(105, false));
    }
}
