// Stand-in for the TBS base module's TbsWupManager, which sends the host's batch of periodic WUP
// requests (settings and switches pulled from the maker's servers). No module of this stand-in
// queues such requests, so a batch sends nothing.
package com.tencent.tbs.common.baseinfo;

public final class TbsWupManager {
    private static final TbsWupManager INSTANCE = new TbsWupManager();

    public static TbsWupManager getInstance() {
        return INSTANCE;
    }

    private TbsWupManager() {
    }

    public void doMultiWupRequest() {
    }

    public void doMultiWupRequestForThirdParty(byte type) {
    }
}
