// Stand-in for the reader SDK's ILogging tool interface.
package com.tencent.tbs.reader.tool;

public interface ILogging {
    String getStackTraceString(Throwable t);

    int i(String tag, String msg);

    int d(String tag, String msg);

    int e(String tag, String msg);

    int w(String tag, String msg);

    int wtf(String tag, String msg);

    int v(String tag, String msg);

    int i(String tag, String msg, Throwable t);

    int d(String tag, String msg, Throwable t);

    int e(String tag, String msg, Throwable t);

    int w(String tag, String msg, Throwable t);

    int wtf(String tag, String msg, Throwable t);

    int v(String tag, String msg, Throwable t);

    int wtf(String tag, Throwable t);

    int println(int priority, String tag, String msg);

    int printStackTrace(Throwable t);

    int w(String tag, Throwable t);

    boolean isLoggable(String tag, int level);
}
