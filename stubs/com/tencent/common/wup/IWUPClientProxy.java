// Stand-in for the host browser's WUP client proxy type: the part that carries a WUP request to
// the server and reads its answer.
package com.tencent.common.wup;

import java.io.IOException;

public interface IWUPClientProxy {
    WUPResponseBase execute(WUPRequestBase request) throws IOException;
}
