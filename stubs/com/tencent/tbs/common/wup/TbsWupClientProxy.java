// Stand-in for the TBS base module's WUP client proxy. The real one speaks the maker's binary WUP
// protocol to the maker's servers; this one POSTs the request as JSON ({"servant", "func",
// "encrypt", "params"}) with HttpURLConnection to the server that the public setting "wup_server"
// names, and reads the answer's named values from a JSON object.
package com.tencent.tbs.common.wup;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.wup.IWUPClientProxy;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.tbs.common.baseinfo.GUIDFactory;
import com.tencent.tbs.common.baseinfo.QUAUtils;
import com.tencent.tbs.common.settings.PublicSettingManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TbsWupClientProxy implements IWUPClientProxy {
    public static final String SERVER_SETTING = "wup_server";

    @Override
    public WUPResponseBase execute(WUPRequestBase request) throws IOException {
        String server = PublicSettingManager.getInstance().getTBSGeneralFeatureSwitchString(SERVER_SETTING);
        if (TextUtils.isEmpty(server)) {
            throw new IOException("no WUP server set");
        }
        String charset = request.getEncodeName();
        byte[] body;
        try {
            JSONObject json = new JSONObject();
            json.put("servant", request.getServantName());
            json.put("func", request.getFuncName());
            json.put("encrypt", request.isNeedEncrypt());
            JSONObject params = new JSONObject();
            for (Map.Entry<String, Object> e : request.getParams().entrySet()) {
                params.put(e.getKey(), JSONObject.wrap(e.getValue()));
            }
            json.put("params", params);
            body = json.toString().getBytes(charset);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(server).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/json; charset=" + charset);
            conn.setRequestProperty("Q-GUID", GUIDFactory.getInstance().getStrGuid());
            conn.setRequestProperty("Q-UA2", QUAUtils.getQUA2_V3());
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("WUP server answered " + conn.getResponseCode());
            }
            String text;
            try (InputStream in = conn.getInputStream()) {
                text = FileUtils.toString(in, charset);
            }
            JSONObject answer = new JSONObject(text);
            Map<String, Object> values = new HashMap<>();
            for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = answer.get(key);
                values.put(key, value == JSONObject.NULL ? null : value);
            }
            return new WUPResponseBase(values);
        } catch (JSONException e) {
            throw new IOException("WUP answer is not a JSON object", e);
        } finally {
            conn.disconnect();
        }
    }
}
