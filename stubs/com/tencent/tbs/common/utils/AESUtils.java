// Stand-in for the TBS base module's AESUtils; hands the work to javax.crypto.
package com.tencent.tbs.common.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AESUtils {
    private AESUtils() {
    }

    /** Encrypts with the key's own algorithm and the provider's default mode and padding. */
    public static byte[] encrypt(byte[] data, SecretKeySpec key) throws Exception {
        Cipher cipher = Cipher.getInstance(key.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
