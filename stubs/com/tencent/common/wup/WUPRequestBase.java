// Stand-in for the host browser's WUPRequestBase: one call of a server function (servant and
// function names) with named parameters, and the callback that gets its answer.
package com.tencent.common.wup;

import java.util.LinkedHashMap;
import java.util.Map;

public class WUPRequestBase {
    private final String servantName;
    private final String funcName;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private boolean needEncrypt;
    private String encodeName = "UTF-8";
    private ClassLoader classLoader;
    private IWUPRequestCallBack callBack;

    public WUPRequestBase(String servantName, String funcName) {
        this.servantName = servantName;
        this.funcName = funcName;
    }

    public String getServantName() {
        return servantName;
    }

    public String getFuncName() {
        return funcName;
    }

    public void setNeedEncrypt(boolean needEncrypt) {
        this.needEncrypt = needEncrypt;
    }

    public boolean isNeedEncrypt() {
        return needEncrypt;
    }

    public void setEncodeName(String encodeName) {
        this.encodeName = encodeName;
    }

    public String getEncodeName() {
        return encodeName;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public void put(String key, Object value) {
        params.put(key, value);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setRequestCallBack(IWUPRequestCallBack callBack) {
        this.callBack = callBack;
    }

    public IWUPRequestCallBack getRequestCallBack() {
        return callBack;
    }
}
