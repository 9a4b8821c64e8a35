// Stand-in for the reader SDK's ITbsBeacon service interface (event reports to the statistics
// service, which the host registers).
package com.tencent.tbs.reader.service;

import java.util.Map;

public interface ITbsBeacon {
    void upLoadToBeacon(String event, Map<String, String> params);
}
