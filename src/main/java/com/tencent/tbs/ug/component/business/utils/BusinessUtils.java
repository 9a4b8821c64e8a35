package com.tencent.tbs.ug.component.business.utils;

import com.tencent.tbs.common.baseinfo.TbsBaseModuleShell;

/**
 * Helpers of the component's business side.
 */
public final class BusinessUtils {
    private BusinessUtils() {
    }

    /** The component's version name, as TbsBasicInfo hands it to the base module. */
    public static Object getVersion() {
        // Read from TbsBaseModuleShell on each call; nothing is cached here.
        return TbsBaseModuleShell.getTesVersionName();
    }
}
