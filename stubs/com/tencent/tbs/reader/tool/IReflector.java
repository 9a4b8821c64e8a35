// Stand-in for the reader SDK's IReflector tool interface.
package com.tencent.tbs.reader.tool;

import android.content.Context;

public interface IReflector {
    Object invokeInstance(Object instance, String method, Class<?>[] paramTypes, Context context);

    Object invokeInstance(Object instance, String method, Class<?>[] paramTypes, Object... params);
}
