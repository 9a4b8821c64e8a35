// Stand-in for the TBS base module's TbsInfoUtils: the channel values and QUA, from the core info
// fetcher that the component set.
package com.tencent.tbs.common.utils;

import android.text.TextUtils;

import com.tencent.tbs.common.baseinfo.ICoreInfoFetcher;
import com.tencent.tbs.common.baseinfo.QUAUtils;
import com.tencent.tbs.common.baseinfo.TbsBaseModuleShell;

public final class TbsInfoUtils {
    private TbsInfoUtils() {
    }

    /** The LC; this stand-in knows one channel code, the LCID. */
    public static String getLC() {
        return getLCID();
    }

    public static String getLCID() {
        ICoreInfoFetcher f = TbsBaseModuleShell.getCoreInfoFetcher();
        return f == null ? "" : f.getQbLCID();
    }

    /** The QUA that the browser UI gave, else the QUA2. */
    public static String getQUA() {
        ICoreInfoFetcher f = TbsBaseModuleShell.getCoreInfoFetcher();
        if (f != null && !TextUtils.isEmpty(f.getQua1FromQbUi())) {
            return f.getQua1FromQbUi();
        }
        return QUAUtils.getQUA2_V3();
    }
}
