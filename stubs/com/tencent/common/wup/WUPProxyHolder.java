// Stand-in for the host browser's WUPProxyHolder: the process-wide WUP client proxy.
package com.tencent.common.wup;

public final class WUPProxyHolder {
    private static volatile IWUPClientProxy publicProxy;

    private WUPProxyHolder() {
    }

    public static void setPublicWUPProxy(IWUPClientProxy proxy) {
        publicProxy = proxy;
    }

    public static IWUPClientProxy getPublicWUPProxy() {
        return publicProxy;
    }
}
