/*
 * Adds each received message string as a range to the inherited merge regions.
 */
package a.f.sheet;

import app.document.common.excel.sst.MessageHandler;

public class TextMessageHandler extends MergeRegions implements MessageHandler.Callback {

    @Override
    public void onMessage(String msg) {
        this.addRange(msg);
    }
}
