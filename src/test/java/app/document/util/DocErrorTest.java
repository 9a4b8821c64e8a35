/*
 * Checks how DocError values turn into Bundles and which codes and messages the named errors
 * carry.
 */
package app.document.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocErrorTest {

    @Test
    public void bundleCarriesCodeAndOnlyTheMessageAndCategoryThatAreSet() {
        // The code goes under "errcode", the message under "errmsg" and the category under
        // "category".
        Bundle wrongKind = DocError.ERROR_NON_PPT_FORMAT.toBundle();
        assertEquals(50001, wrongKind.getInt("errcode"));
        assertEquals("非PPT格式文件", wrongKind.getString("errmsg"));
        assertEquals("UNEXPECTEDFILE", wrongKind.getString("category"));

        Bundle bare = DocError.ERROR_NO_MESSAGE.toBundle();
        assertEquals(-100, bare.getInt("errcode"));
        // An error with no message or category leaves those keys out instead of storing nulls.
        assertFalse(bare.containsKey("errmsg"));
        assertFalse(bare.containsKey("category"));
    }

    @Test
    public void onlyCodeZeroIsSuccessAndNamedErrorsKeepTheirFamilyCodes() {
        // Only code 0 counts as success.
        assertFalse(DocError.SUCCESS.isError());
        assertTrue(DocError.ERROR_UNKNOWN.isError());
        // ConversionHandler tells "no result yet" apart from a real result by identity.
        assertTrue(DocError.ERROR_UNKNOWN != DocError.ERROR_CODE_90001);
        // Named errors keep their family codes, such as 70000 for open failures and 800014 for
        // slide rendering.
        assertEquals(-1, DocError.ERROR_UNKNOWN.getErrorCode());
        assertEquals(70000, DocError.ERROR_OPEN_FAILED.getErrorCode());
        assertEquals(800014, DocError.ERROR_SLIDE_RENDER.getErrorCode());
        assertEquals("文件或有损坏，无法打开", DocError.ERROR_OPEN_FILE.getErrorMessage());
        assertEquals(90035, DocError.SERIALIZE_ERROR.getErrorCode());
    }
}
