// Stand-in for the reader SDK's IWUPReq (a WUP request).
package com.tencent.tbs.reader.wup;

public interface IWUPReq {
    String getFuncName();

    void setNeedEncrypt(boolean encrypt);

    void setEncodeName(String name);

    void setClassLoader(ClassLoader classLoader);

    void put(String key, Object value);

    void setRequestCallBack(IWUPReqCallBack callBack);
}
