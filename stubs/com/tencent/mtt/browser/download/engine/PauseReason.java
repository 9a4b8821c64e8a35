// Stand-in for the host browser download engine's PauseReason.
package com.tencent.mtt.browser.download.engine;

public enum PauseReason {
    MANUAL,
    NO_NETWORK
}
