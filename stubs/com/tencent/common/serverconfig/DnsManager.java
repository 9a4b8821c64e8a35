// Stand-in for the host browser's DnsManager: resolves host names with the system resolver.
package com.tencent.common.serverconfig;

import java.net.InetAddress;

public final class DnsManager {
    private static final DnsManager INSTANCE = new DnsManager();

    public static DnsManager getInstance() {
        return INSTANCE;
    }

    private DnsManager() {
    }

    /** The address of host as text, or null when it does not resolve. */
    public String resolveDomain(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
