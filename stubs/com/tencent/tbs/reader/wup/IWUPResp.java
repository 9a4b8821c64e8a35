// Stand-in for the reader SDK's IWUPResp (a WUP response).
package com.tencent.tbs.reader.wup;

public interface IWUPResp {
    Object get(String key);
}
