// Stand-in for the host browser's ByteUtils.
package com.tencent.common.utils;

public final class ByteUtils {
    private ByteUtils() {
    }

    /** Two lower-case hex digits a byte. */
    public static String byteToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
