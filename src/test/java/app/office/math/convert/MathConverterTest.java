/*
 * Converts equation codes with MathConverter and compares the measured sizes of the resulting
 * boxes rather than their pixels, using native graphics so text metrics are real. Each assertion
 * pits one code against another that should be wider, taller or equal. Empty code yields null, and
 * an argument left unclosed throws IllegalArgumentException.
 */
package app.office.math.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.office.graphics.image.source.ImageSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MathConverterTest {

    /** Width, and height above plus below the baseline, in em. */
    private static float[] size(String code) {
        ImageSource box = new MathConverter().convert(RuntimeEnvironment.getApplication(), code);
        // measure must run before the box's width, height and depth are read.
        box.measure();
        return new float[] {box.getWidth(), box.getHeight() + box.getDepth()};
    }

    @Test
    public void switchesBuildTheirLayouts() {
        float[] row = size("eq 12");
        // A fraction stacks one row over another, so it is well over one and a half rows tall.
        assertTrue(size("eq \\f(1,2)")[1] > 1.5f * row[1]);           // stacked
        assertTrue(size("eq x\\s\\up8(2)")[0] < size("eq x2")[0]);     // the script is smaller
        // The \co2 option sets two columns, so four items make two rows instead of four.
        assertTrue(size("EQ \\a \\co2 (a,b,c,d)")[1] < size("eq \\a(a,b,c,d)")[1]); // 2 rows, not 4
        assertTrue(size("eq \\r(3,x)")[0] > size("eq \\r(x)")[0]);      // the degree shows
        // \l lays its arguments out with the separating comma kept, matching the plain "a,b" to
        // within 1e-4 em.
        assertEquals(size("eq a,b")[0], size("eq \\l(a,b)")[0], 1e-4f);
    }

    @Test
    public void escapedSeparatorsStayInTheirArgument() {
        // An escaped comma stays inside the numerator, widening it exactly as ",5" widens the
        // plain "1".
        assertEquals(size("eq 1,5")[0] - size("eq 1")[0],
                size("eq \\f(1\\,5,2)")[0] - size("eq \\f(1,2)")[0], 1e-4f);
        // Bracket characters given through \lc and \rc measure within 0.3 em of plain parentheses.
        assertEquals(size("eq (x)")[0], size("eq \\b \\lc\\( \\rc\\) (x)")[0], 0.3f);
    }

    @Test
    public void unclosedArgumentsAreRefusedAndEmptyCodeDrawsNothing() {
        assertNull(new MathConverter().convert(RuntimeEnvironment.getApplication(), "eq "));
        for (String code : new String[] {"eq \\f(1,2", "eq \\r(x,"}) {
            try {
                new MathConverter().convert(RuntimeEnvironment.getApplication(), code);
                fail(code);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
