// Stand-in for the TBS base module's GUIDFactory. The GUID is a 16-byte id that the maker's
// servers hand out; this stand-in reads the one stored as hex under "guid" in the app's
// SharedPreferences file "tbs_guid" (all zeros, and not valid, until one is stored).
package com.tencent.tbs.common.baseinfo;

import android.content.Context;

import com.tencent.common.utils.ByteUtils;
import com.tencent.mtt.ContextHolder;

public final class GUIDFactory {
    private static final GUIDFactory INSTANCE = new GUIDFactory();

    public static GUIDFactory getInstance() {
        return INSTANCE;
    }

    private GUIDFactory() {
    }

    public byte[] getByteGuid() {
        byte[] guid = new byte[16];
        Context context = ContextHolder.getAppContext();
        String hex = context == null ? null
                : context.getSharedPreferences("tbs_guid", Context.MODE_PRIVATE).getString("guid", null);
        if (hex != null && hex.length() == 32) {
            for (int i = 0; i < 16; i++) {
                guid[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        }
        return guid;
    }

    public String getStrGuid() {
        return ByteUtils.byteToHexString(getByteGuid());
    }

    /** A GUID is valid once it is not all zeros. */
    public boolean isGuidValidate() {
        for (byte b : getByteGuid()) {
            if (b != 0) {
                return true;
            }
        }
        return false;
    }
}
