// Stand-in for the host browser's WUPTaskProxy: sends a WUP request on a background thread
// through the public client proxy and hands the answer to the request's callback.
package com.tencent.common.wup;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WUPTaskProxy {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "wup-task");
        t.setDaemon(true);
        return t;
    });

    private WUPTaskProxy() {
    }

    /** False when there is no request or no client proxy; otherwise the request is under way. */
    public static boolean send(final WUPRequestBase request) {
        final IWUPClientProxy proxy = WUPProxyHolder.getPublicWUPProxy();
        if (request == null || proxy == null) {
            return false;
        }
        EXECUTOR.execute(() -> {
            WUPResponseBase response;
            try {
                response = proxy.execute(request);
            } catch (Exception e) {
                response = null;
            }
            IWUPRequestCallBack callBack = request.getRequestCallBack();
            if (callBack == null) {
                return;
            }
            if (response != null) {
                callBack.onWUPTaskSuccess(request, response);
            } else {
                callBack.onWUPTaskFail(request);
            }
        });
        return true;
    }
}
