/*
 * Callback for progressive rendering; onProgressive receives one of the four STAGE_* codes, 0
 * through 3.
 */
package com.tencent.pdfium;

public interface ProgressiveListener {
    public static final int STAGE_START = 0;
    public static final int STAGE_RUNNING = 1;
    public static final int STAGE_PAUSED = 2;
    public static final int STAGE_DONE = 3;

    void onProgressive(int stage);
}
