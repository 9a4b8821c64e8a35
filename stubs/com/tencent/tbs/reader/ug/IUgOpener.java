// Stand-in for the reader SDK's IUgOpener service interface.
package com.tencent.tbs.reader.ug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface IUgOpener {
    void startOpen(Context context, Intent intent, IUgOpenCallback callback, Bundle arg);
}
