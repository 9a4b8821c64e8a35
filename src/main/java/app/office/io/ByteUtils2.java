package app.office.io;

/**
 * Little-endian reads of BIFF record headers.
 */
public final class ByteUtils2 {
    private ByteUtils2() {
    }

    public static short readShort(byte[] data, int offset) {
        // Low byte first, each masked so its sign is not extended: bytes 0x3C 0x00 give 0x003C.
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
    }

    /** The 16-bit unsigned field at offset (a BIFF record length is 16 bits wide). */
    public static int readUShort(byte[] data, int offset) {
        // The mask undoes the short's sign: 0xFF 0xFF gives 65535, not -1.
        return readShort(data, offset) & 0xFFFF;
    }
}
