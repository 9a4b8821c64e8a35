package app.document.common.excel.sst;

/**
 * Hands text messages, such as a merged range "A1:B2", to a listener.
 */
public interface MessageHandler {

    interface Callback {
        /**
         * Called once per message. msg is plain text, such as a range reference.
         */
        void onMessage(String msg);
    }
}
