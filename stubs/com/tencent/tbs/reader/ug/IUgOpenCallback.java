// Stand-in for the reader SDK's IUgOpenCallback.
package com.tencent.tbs.reader.ug;

public interface IUgOpenCallback {
    void onOpenStart();

    void onOpenSuccess();
}
