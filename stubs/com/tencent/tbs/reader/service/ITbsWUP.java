// Stand-in for the reader SDK's ITbsWUP service interface (WUP requests to the servers).
package com.tencent.tbs.reader.service;

import com.tencent.tbs.reader.wup.IWUPReq;
import com.tencent.tbs.reader.wup.IWUPReqCallBack;

public interface ITbsWUP {
    IWUPReq newWUPRequest(String servantName, String funcName, IWUPReqCallBack callBack);

    IWUPReq newWUPRequest(String servantName, String funcName);

    boolean sendWUPTask(IWUPReq request);

    void doMultiWupRequest();

    void doMultiWupRequestForThirdParty(byte type);
}
