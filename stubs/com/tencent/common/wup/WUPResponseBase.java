// Stand-in for the host browser's WUPResponseBase: the named values of a server's answer.
package com.tencent.common.wup;

import java.util.Map;

public class WUPResponseBase {
    private final Map<String, Object> values;

    public WUPResponseBase(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String key) {
        return values.get(key);
    }
}
