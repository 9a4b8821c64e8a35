/*
 * Publishes the host's identity and version values to the TBS base module and answers the reader's
 * ITbsBasicInfo queries. Construction registers the Context, an ICoreInfoFetcher and the version
 * name and code in TbsBaseModuleShell, and an app info provider in AppInfoHolder. The fetcher
 * reads the mutable static fields each time it is asked, so other code can change a channel, core
 * version or pad flag after construction. Most query methods forward to device, QUA, GUID,
 * configuration and URL utilities.
 */
package com.tencent.tbs.ug.component.service;

import android.content.Context;

import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.MttLoader;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.ContextHolder;
import com.tencent.tbs.common.baseinfo.GUIDFactory;
import com.tencent.tbs.common.baseinfo.ICoreInfoFetcher;
import com.tencent.tbs.common.baseinfo.QUAUtils;
import com.tencent.tbs.common.baseinfo.TbsBaseModuleShell;
import com.tencent.tbs.common.config.Configuration;
import com.tencent.tbs.common.utils.AppUtil;
import com.tencent.tbs.common.utils.DeviceUtils;
import com.tencent.tbs.common.utils.QBUrlUtils;
import com.tencent.tbs.common.utils.TbsInfoUtils;
import com.tencent.tbs.common.utils.URLUtil;
import com.tencent.tbs.reader.service.ITbsBasicInfo;

import java.io.File;

final class TbsBasicInfo implements ITbsBasicInfo {
    /**
     * Default identity values that the core info fetcher reads at call time rather than copying;
     * assigning any of them later changes what the base module sees.
     */
    public static String qbChid = "0";
    public static String qbLcid = "9422";
    public static String qbPb = "GE";
    public static String qbVe = "GA";
    public static String qbPpvn = "";
    public static boolean useQProxy = false;
    /**
     * coreVersion is compared with emptyCoreVersion to choose the value getCoreType reports.
     */
    public static String coreVersion = "45005";
    public static String emptyCoreVersion = "";
    public static int tesVersionCode = 6000030;
    public static String tesVersionName = "4.3.0.1324";
    public static boolean isPad = false;
    public static String qua1FromQbUi = "";

    /**
     * Singleton fetched at construction and used by getStrGuid, getByteGuid and isGuidValidate.
     */
    private final GUIDFactory guidFactory;

    /**
     * Answers AppInfoHolder lookups by id; any id not listed in the switch yields the empty
     * string.
     */
    private static class AppInfoProvider implements AppInfoHolder.IAppInfoProvider {

        @Override
        public String getAppInfoById(AppInfoHolder.AppInfoID id) {
            String res = "";
            switch (id) {
                case APP_INFO_BUILD_NO:
                    // The build number is the core version from whichever fetcher
                    // TbsBaseModuleShell holds, normally the one the constructor installs, or
                    // empty when no fetcher is set.
                    ICoreInfoFetcher coreInfoFetcher = TbsBaseModuleShell.getCoreInfoFetcher();
                    if (coreInfoFetcher != null) {
                        res = coreInfoFetcher.getCoreVersion();
                    }
                    break;
                case APP_INFO_CURRENT_CHANNEL_ID:
                case APP_INFO_ACTIVE_CHANNEL_ID:
                    res = "";
                    break;
                case APP_INFO_GUID:
                    // When the GUID is not valid, the hex text of a new 16-byte array is returned
                    // instead of the stored GUID.
                    res = GUIDFactory.getInstance().isGuidValidate() ? GUIDFactory.getInstance().getStrGuid() : ByteUtils.byteToHexString(new byte[16]);
                    break;
                case APP_INFO_LC:
                    res = TbsInfoUtils.getLC();
                    break;
                case APP_INFO_LCID:
                    res = TbsInfoUtils.getLCID();
                    break;
                case APP_INFO_QIMEI:
                    res = DeviceUtils.getQIMEI();
                    break;
                case APP_INFO_QUA:
                    res = TbsInfoUtils.getQUA();
                    break;
                case APP_INFO_QUA2_3:
                    res = QUAUtils.getQUA2_V3();
                    break;
            }
            return res;
        }
    }

    public TbsBasicInfo(Context context) {
        // 设置Context。
        TbsBaseModuleShell.setCallerContext(context);
        TbsBaseModuleShell.setContext(context);
        TbsBaseModuleShell.setCoreInfoFetcher(new ICoreInfoFetcher() {
            @Override
            public String getQbCHID() {
                return qbChid;
            }

            @Override
            public String getQbPB() {
                return qbPb;
            }

            @Override
            public String getQbVE() {
                return qbVe;
            }

            @Override
            public String getQbLCID() {
                return qbLcid;
            }

            @Override
            public String getQbPPVN() {
                return qbPpvn;
            }

            @Override
            public boolean shouldUseQProxyAccordingToFlag(byte b) {
                // The flag byte is ignored; every flag gets the same useQProxy answer.
                return useQProxy;
            }

            @Override
            public byte getCoreType() {
                // Returns 0 when no core version is known, meaning null or equal to
                // emptyCoreVersion, and 1 otherwise; with the defaults "45005" against "" the
                // result is 1.
                if (coreVersion == null || emptyCoreVersion.equals(coreVersion))
                    return 0;
                else {
                    return 1;
                }
            }

            @Override
            public String getCoreVersion() {
                return TbsBasicInfo.coreVersion;
            }

            @Override
            public boolean getIsPad() {
                return TbsBasicInfo.isPad;
            }

            @Override
            public String getQua1FromQbUi() {
                return qua1FromQbUi;
            }
        });

        // Name and code are passed as they stand at construction, so assigning tesVersionName or
        // tesVersionCode afterwards does not reach the base module through this path.
        TbsBaseModuleShell.setTesVersionName(tesVersionName);
        TbsBaseModuleShell.setTesVersionCode(tesVersionCode);


        AppInfoHolder.setAppInfoProvider(new AppInfoProvider());

        guidFactory = GUIDFactory.getInstance();
    }

    @Override
    public String getQIMEI() {
        return DeviceUtils.getQIMEI();
    }

    @Override
    public String getQIMEI36HttpHeader() {
        return "";
    }

    /**
     * getQUA2 and getQUA2_V3 both return the V3 form of the QUA2 string.
     */
    @Override
    public String getQUA2() {
        return QUAUtils.getQUA2_V3();
    }

    @Override
    public String getQUA2_V3() {
        return QUAUtils.getQUA2_V3();
    }


    @Override
    public String getAndroidId() {
        return DeviceUtils.getAndroidId();
    }

    @Override
    public String getOid() {
        return "";
    }

    @Override
    public String getStrGuid() {
        return guidFactory.getStrGuid();
    }

    @Override
    public byte[] getByteGuid() {
        return guidFactory.getByteGuid();
    }

    @Override
    public boolean isGuidValidate() {
        return guidFactory.isGuidValidate();
    }

    @Override
    public boolean isDebugMiniQB() {
        // Configuration is resolved from ContextHolder's application context, not a
        // caller-supplied one; isFileReaderMenuEnabled below does the same.
        return Configuration.getInstance(ContextHolder.getAppContext()).isDebugMiniQB();
    }

    @Override
    public IBrowserInfoProvider getBrowserInfo(Context context) {
        // Browser info is read with the application context. A null result yields a null provider;
        // otherwise the anonymous provider returns fields of that one snapshot on every call.
        final MttLoader.BrowserInfo info = MttLoader.getBrowserInfo(context.getApplicationContext());
        return info == null ? null : new IBrowserInfoProvider() {
            @Override
            public String getQUAHead() {
                return info.quahead;
            }

            @Override
            public String getVersionName() {
                return info.versionName;
            }

            @Override
            public int getVersion() {
                return info.ver;
            }
        };
    }

    @Override
    public boolean isHttpUrl(String url) {
        return URLUtil.isHttpUrl(url);
    }

    @Override
    public boolean isHttpsUrl(String url) {
        return URLUtil.isHttpsUrl(url);
    }

    @Override
    public boolean isQQDomain(String url, boolean newUA) {
        return QBUrlUtils.isQQDomain(url, newUA);
    }

    @Override
    public File getTbsFolderDir(Context context) {
        return AppUtil.getTbsFolderDir(context);
    }

    @Override
    public boolean isFileReaderMenuEnabled(int menuType){
        return Configuration.getInstance(ContextHolder.getAppContext()).isFileReaderMenuEnabled(menuType);
    }
}
