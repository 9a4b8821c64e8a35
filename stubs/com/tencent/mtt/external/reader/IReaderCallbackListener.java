package com.tencent.mtt.external.reader;

/**
 * Stand-in for the host browser's callback interface (the host is not part of this tree): the
 * host implements it to hear what a reader reports back.
 */
public interface IReaderCallbackListener {
    void callbackAction(int action, Object args, Object result);

    void onScrollBegin(float offset);

    void onScrollEnd(float offset);

    void onScroll(float offset);

    void onScaleBegin(float scale);

    void onScaleEnd(float scale);

    void onSingleTap(int x, int y);

    void notifyScrollThumbRatio(float ratio);
}
