// Stand-in for the TBS base module's WUPRequest.
package com.tencent.tbs.common.wup;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;

public class WUPRequest extends WUPRequestBase {
    public WUPRequest(String servantName, String funcName) {
        super(servantName, funcName);
    }

    public WUPRequest(String servantName, String funcName, IWUPRequestCallBack callBack) {
        super(servantName, funcName);
        setRequestCallBack(callBack);
    }
}
