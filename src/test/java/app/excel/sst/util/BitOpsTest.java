package app.excel.sst.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BitOpsTest {

    @Test
    public void bitFieldsAreInclusiveAndIgnoreTheSignOfTheWord() {
        assertEquals(0xF, BitOps.getBits(0xFFFF, 0, 3));
        assertEquals(0xFFF, BitOps.getBits(0xFFFF, 4, 15));
        assertEquals(0x3FFF, BitOps.bits(0xFFFF, 0, 13));
        int negative = 0xFC000000;
        assertEquals(63, BitOps.getBits(negative, 26L, 31L));
        assertEquals(-1, BitOps.getBits(-1, 0, 31));
        assertEquals(3, BitOps.getBits(0xC000000000000000L, 62L, 63L));
        assertTrue(BitOps.getBit(negative, 31L));
        assertFalse(BitOps.isBitSet(0x7FFF, 15));
        assertTrue(BitOps.isBitSet(0x8000, 15));
    }

    @Test
    public void referencesUseLettersFromAAndOneBasedRows() {
        assertEquals("A1", BitOps.formatRef(0, true, 0, true));
        assertEquals("Z$10", BitOps.formatRef(9, false, 25, true));
        assertEquals("$AA3", BitOps.formatRef(2, true, 26, false));
        assertEquals("$XFD$1048576", BitOps.formatRef(1048575, false, 16383, false));
    }

    @Test
    public void sharedStringTextIsEscapedThenEncoded() {
        String text = BitOps.encode(BitOps.escape("a_x0041_\u0001\tb", false));
        assertEquals("a_x005F_x0041__x0001_\tb", text);
        assertEquals("x", BitOps.orDefault(null, "x"));
    }
}
