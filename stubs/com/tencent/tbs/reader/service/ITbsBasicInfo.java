// Stand-in for the reader SDK's ITbsBasicInfo service interface (device and app identity).
package com.tencent.tbs.reader.service;

import android.content.Context;

import java.io.File;

public interface ITbsBasicInfo {
    interface IBrowserInfoProvider {
        String getQUAHead();

        String getVersionName();

        int getVersion();
    }

    String getQIMEI();

    String getQIMEI36HttpHeader();

    String getQUA2();

    String getQUA2_V3();

    String getAndroidId();

    String getOid();

    String getStrGuid();

    byte[] getByteGuid();

    boolean isGuidValidate();

    boolean isDebugMiniQB();

    IBrowserInfoProvider getBrowserInfo(Context context);

    boolean isHttpUrl(String url);

    boolean isHttpsUrl(String url);

    boolean isQQDomain(String url, boolean newUA);

    File getTbsFolderDir(Context context);

    boolean isFileReaderMenuEnabled(int menuType);
}
