// Stand-in for the TBS base module's ICoreInfoFetcher: the app values that the base module reads.
package com.tencent.tbs.common.baseinfo;

public interface ICoreInfoFetcher {
    String getQbCHID();

    String getQbPB();

    String getQbVE();

    String getQbLCID();

    String getQbPPVN();

    boolean shouldUseQProxyAccordingToFlag(byte flag);

    byte getCoreType();

    String getCoreVersion();

    boolean getIsPad();

    String getQua1FromQbUi();
}
