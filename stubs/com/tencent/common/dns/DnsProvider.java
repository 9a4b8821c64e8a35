// Stand-in for the host browser's DnsProvider: resolves host names, through the resolver the
// host set or else the system's.
package com.tencent.common.dns;

import com.tencent.common.serverconfig.DnsManager;

import java.net.InetAddress;

public final class DnsProvider {
    private static volatile DnsManager resolver;

    private DnsProvider() {
    }

    public static void setDnsResolver(DnsManager dnsResolver) {
        resolver = dnsResolver;
    }

    /** The address of host as text, or null when it does not resolve. */
    public static String resolveIPAddress(String host) {
        DnsManager r = resolver;
        if (r != null) {
            return r.resolveDomain(host);
        }
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
