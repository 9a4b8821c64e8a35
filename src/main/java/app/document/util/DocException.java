/*
 * Checked exception that carries a DocError and an optional text detail. It also has a static
 * helper that flattens any Throwable's message and stack frames into one string, which callers can
 * pass as that detail.
 */
package app.document.util;

import java.util.Formatter;

public class DocException extends Exception {

    private static final long serialVersionUID = 1L;

    public DocError error;
    public String traceOrDetail;

    public DocException(DocError error) {
        this.error = error;
    }

    /**
     * @param throwable
     * @return 返回异常调用栈的message
     */
    // 静态成员函数
    public static String stackTraceToString(Throwable throwable) {

        StackTraceElement[] trace = throwable.getStackTrace();
        Formatter formatter = new Formatter();
        formatter.format("%s", throwable.getMessage());
        int length = trace.length;
        if (trace != null) {
            for (int i = 0; i < length; i++) {
                // Frames are appended with no separators, so message "boom" with one frame gives
                // "boom[0]a.B.run(B.java:12)"; a null message prints as "null".
                formatter.format("[%d]%s.%s(%s:%d)", i, trace[i].getClassName(),
                        trace[i].getMethodName(), trace[i].getFileName(), trace[i]
                                .getLineNumber());
            }
        }
        String str = formatter.toString();
        formatter.close();

        return str;

    }

    public DocException(DocError error, String traceOrDetail) {
        this.error = error;
        this.traceOrDetail = traceOrDetail;
    }

}
