// Stand-in for the reader SDK's IWUPReqCallBack (the answer to a WUP request).
package com.tencent.tbs.reader.wup;

public interface IWUPReqCallBack {
    void onWUPTaskSuccess(IWUPReq request, IWUPResp response);

    void onWUPTaskFail(IWUPReq request);
}
