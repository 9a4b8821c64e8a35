/*
 * Bridges the reader's WUP request interfaces onto the common WUP classes. Requests are built as
 * WUPRequest objects held inside WupRequest proxies. Callbacks are adapted from IWUPReqCallBack to
 * IWUPRequestCallBack, and responses come back wrapped as WupResponse. Construction installs a
 * TbsWupClientProxy into WUPProxyHolder as the public proxy, a static setting shared with every
 * other user of that holder.
 */
package com.tencent.tbs.ug.component.service;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPProxyHolder;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.tbs.common.baseinfo.TbsWupManager;
import com.tencent.tbs.common.wup.TbsWupClientProxy;
import com.tencent.tbs.common.wup.WUPRequest;
import com.tencent.tbs.reader.service.ITbsWUP;
import com.tencent.tbs.reader.wup.IWUPReq;
import com.tencent.tbs.reader.wup.IWUPReqCallBack;
import com.tencent.tbs.reader.wup.IWUPResp;
import com.tencent.tbs.ug.component.service.wrapper.base.ServiceProxy;

final class TbsWupService implements ITbsWUP {
    /**
     * Read-only view of a response; get forwards the key lookup to the wrapped WUPResponseBase.
     */
    private static class WupResponse extends ServiceProxy<WUPResponseBase> implements IWUPResp {

        public WupResponse(WUPResponseBase base) {
            super(base);
        }

        @Override
        public Object get(String key) {
            return getTarget().get(key);
        }
    }

    private static class WupRequest extends ServiceProxy<WUPRequestBase> implements IWUPReq {
        public WupRequest(String servantName, String funcName) {
            super(new WUPRequest(servantName, funcName));
        }

        public WupRequest(String servantName, String funcName, IWUPReqCallBack qb) {
            // The reader callback is adapted once here and handed to the underlying WUPRequest.
            super(new WUPRequest(servantName, funcName, new WupCallbackAdapter(qb)));
        }

        /**
         * Rewraps an existing request; WupCallbackAdapter uses this when results come back.
         */
        public WupRequest(WUPRequestBase r) {
            super(r);
        }

        @Override
        public String getFuncName() {
            return getTarget().getFuncName();
        }

        @Override
        public void setNeedEncrypt(boolean enc) {
            getTarget().setNeedEncrypt(enc);
        }

        @Override
        public void setEncodeName(String name) {
            getTarget().setEncodeName(name);
        }

        @Override
        public void setClassLoader(ClassLoader classLoader) {
            getTarget().setClassLoader(classLoader);
        }

        @Override
        public void put(String key, Object value) {
            getTarget().put(key, value);
        }

        @Override
        public void setRequestCallBack(IWUPReqCallBack callBack) {
            // Each call wraps the given callback in a new WupCallbackAdapter before passing it on.
            getTarget().setRequestCallBack(new WupCallbackAdapter(callBack));
        }
    }

    private static class WupCallbackAdapter implements IWUPRequestCallBack {
        IWUPReqCallBack callback;

        public WupCallbackAdapter(IWUPReqCallBack callback) {
            this.callback = callback;
        }

        @Override
        public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
            // Every event builds fresh proxies, so the IWUPReq a callback receives is a different
            // object from the one newWUPRequest returned.
            callback.onWUPTaskSuccess(new WupRequest(request), new WupResponse(response));
        }

        @Override
        public void onWUPTaskFail(WUPRequestBase request) {
            callback.onWUPTaskFail(new WupRequest(request));
        }
    }

    public TbsWupService() {
        WUPProxyHolder.setPublicWUPProxy(new TbsWupClientProxy());
    }

    @Override
    public IWUPReq newWUPRequest(String servantName, String funcName, IWUPReqCallBack qb) {
        return new WupRequest(servantName, funcName, qb);
    }

    @Override
    public IWUPReq newWUPRequest(String servantName, String funcName) {
        return new WupRequest(servantName, funcName);
    }

    @Override
    public boolean sendWUPTask(IWUPReq qb) {
        // Only requests created by this service can be sent, since sending needs the wrapped
        // WUPRequestBase; any other IWUPReq, or null, returns false without sending.
        if (qb instanceof WupRequest) {
            return WUPTaskProxy.send(((WupRequest) qb).getTarget());
        }
        return false;
    }

    @Override
    public void doMultiWupRequest() {
        TbsWupManager.getInstance().doMultiWupRequest();
    }

    @Override
    public void doMultiWupRequestForThirdParty(byte type) {
        TbsWupManager.getInstance().doMultiWupRequestForThirdParty(type);
    }
}
