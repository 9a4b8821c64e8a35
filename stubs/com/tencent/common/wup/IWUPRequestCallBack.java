// Stand-in for the host browser's IWUPRequestCallBack (the answer to a WUP request).
package com.tencent.common.wup;

public interface IWUPRequestCallBack {
    void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response);

    void onWUPTaskFail(WUPRequestBase request);
}
