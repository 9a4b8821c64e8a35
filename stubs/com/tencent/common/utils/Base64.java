// Stand-in for the host browser's Base64 helper; hands the work to android.util.Base64.
package com.tencent.common.utils;

public final class Base64 {
    private Base64() {
    }

    public static String encode(byte[] input) {
        return android.util.Base64.encodeToString(input, android.util.Base64.NO_WRAP);
    }
}
