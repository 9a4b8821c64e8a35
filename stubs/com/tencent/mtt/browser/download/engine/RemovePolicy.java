// Stand-in for the host browser download engine's RemovePolicy.
package com.tencent.mtt.browser.download.engine;

public enum RemovePolicy {
    DELETE_TASK_AND_FILE
}
