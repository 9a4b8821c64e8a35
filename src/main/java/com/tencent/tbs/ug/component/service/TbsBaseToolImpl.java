/*
 * Supplies the reader component's ITbsBaseTool by forwarding each call to shared common utilities:
 * chmod through the native Linux tool, signature checks, AES encryption, Base64, installs, APK
 * package detection and stream reading. Three helper objects, a reflector, a file operator and a
 * logger, are built once in the constructor, and the getters hand out those same instances.
 * Building the logger sets an optional custom log path and initialises CommonLogging, so
 * constructing this class has those effects.
 */
package com.tencent.tbs.ug.component.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.tencent.common.utils.Base64;
import com.tencent.common.utils.CommonLogging;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LinuxToolsJni;
import com.tencent.common.utils.MttLoader;
import com.tencent.common.utils.ReflectionUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.external.reader.utils.ReflectUtils;
import com.tencent.tbs.common.download.qb.InstallUtil;
import com.tencent.tbs.common.utils.AESUtils;
import com.tencent.tbs.common.utils.ApkPkgNameDetector;
import com.tencent.tbs.reader.service.ITbsBaseTool;
import com.tencent.tbs.reader.tool.IFileOperator;
import com.tencent.tbs.reader.tool.ILogging;
import com.tencent.tbs.reader.tool.IReflector;
import com.tencent.tbs.ug.component.ComponentConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.spec.SecretKeySpec;

final class TbsBaseToolImpl implements ITbsBaseTool {
    /**
     * Reflection helper over ReflectionUtils; both overloads return whatever the invoked method
     * returns.
     */
    private static class ReflectorImpl implements IReflector {
        @Override
        public Object invokeInstance(Object instance, String method, Class<?>[] paramsCls, Context context) {
            // The single Context is packed into a one-element argument array. Java prefers a
            // fixed-arity overload to a varargs one, so a call that passes just a Context lands
            // here rather than in the varargs version below.
            return ReflectionUtils.invokeInstance(instance, method, paramsCls, new Object[] {context});
        }

        @Override
        public Object invokeInstance(Object instance, String method, Class<?>[] paramsCls, Object... params) {
            return ReflectionUtils.invokeInstance(instance, method, paramsCls, params);
        }
    }

    private static class FileOperatorImpl implements IFileOperator {
        @Override
        public void copyFile(String s, String s1) {
            FileUtils.copyFile(s, s1);
        }

        @Override
        public File createDir(File file, String s) {
            return FileUtils.createDir(file, s);
        }

        @Override
        public void delete(File file) {
            // Deletion failures are swallowed: the exception is printed and logged at debug level
            // under tag TbsBaseTool, and the caller gets no signal that the file may still exist.
            try {
                FileUtils.delete(file);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TbsBaseTool", "deleteFile: ", e);
            }
        }

        @Override
        public String getFileName(String s) {
            return FileUtils.getFileName(s);
        }
    }

    private static class LoggingImpl implements ILogging {
        public LoggingImpl(Context context) {
            // The custom log path comes from the component configuration key commonlog; an empty
            // or missing value leaves the default path in place.
            String logPath = ComponentConfig.getInstance().getString("commonlog", "");
            if (!TextUtils.isEmpty(logPath)) {
                try {
                    // setCustomLogPath is reached by reflection and every Throwable is ignored, so
                    // a missing class or method only skips the custom path. CommonLogging.init
                    // below runs in every case, after this call.
                    Class<?> cls = Class.forName("com.tencent.common.utils.CommonLogging");
                    ReflectUtils.invokeStatic(cls, "setCustomLogPath", new Class[] {String.class}, new Object[] {logPath});
                } catch (Throwable t) {
                }
            }
            CommonLogging.init(context);
        }

        @Override
        public String getStackTraceString(Throwable t) {
            // Builds one line per stack frame, each ending in a newline, with no exception type or
            // message, so a trace of two frames yields "frameA\nframeB\n". A null Throwable raises
            // NullPointerException, which the catch turns into an empty string.
            try {
                StringBuilder sb = new StringBuilder();
                StackTraceElement[] elements = t.getStackTrace();
                for (int i = 0; i < elements.length; i++) {
                    sb.append(elements[i].toString()).append("\n");
                }
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Every logging method writes straight to android.util.Log.println at the named priority
         * and returns 0, not the byte count that Log.println reports.
         */
        @Override
        public int i(String s, String s1) {
            Log.println(Log.INFO, s, s1);
            return 0;
        }

        @Override
        public int d(String s, String s1) {
            Log.println(Log.DEBUG, s, s1);
            return 0;
        }

        @Override
        public int e(String s, String s1) {
            Log.println(Log.ERROR, s, s1);
            return 0;
        }

        @Override
        public int w(String s, String s1) {
            Log.println(Log.WARN, s, s1);
            return 0;
        }

        @Override
        public int wtf(String s, String s1) {
            Log.println(Log.ASSERT, s, s1);
            return 0;
        }

        @Override
        public int v(String s, String s1) {
            Log.println(Log.VERBOSE, s, s1);
            return 0;
        }

        @Override
        public int i(String s, String s1, Throwable throwable) {
            // The throwable is appended by string conversion, so only its toString (class and
            // message) is logged, not its frames; a null throwable appends the text null.
            Log.println(Log.INFO, s, s1 + throwable);
            return 0;
        }

        @Override
        public int d(String s, String s1, Throwable throwable) {
            Log.println(Log.DEBUG, s, s1 + throwable);
            return 0;
        }

        @Override
        public int e(String s, String s1, Throwable throwable) {
            Log.println(Log.ERROR, s, s1 + throwable);
            return 0;
        }

        @Override
        public int w(String s, String s1, Throwable throwable) {
            Log.println(Log.WARN, s, s1 + throwable);
            return 0;
        }

        @Override
        public int wtf(String s, String s1, Throwable throwable) {
            Log.println(Log.ASSERT, s, s1 + throwable);
            return 0;
        }

        @Override
        public int v(String s, String s1, Throwable throwable) {
            Log.println(Log.VERBOSE, s, s1 + throwable);
            return 0;
        }

        @Override
        public int wtf(String s, Throwable throwable) {
            // The Throwable-only overloads, here and in w below, log the frames from
            // getStackTraceString instead of the throwable's toString.
            Log.println(Log.ASSERT, s, getStackTraceString(throwable));
            return 0;
        }

        @Override
        public int println(int i, String s, String s1) {
            Log.println(i, s, s1);
            return 0;
        }

        @Override
        public int printStackTrace(Throwable tr) {
            // Logs at error level under tag ERROR through e above, so the output is "Stack trace:
            // " followed by the throwable's toString, without frames.
            e("ERROR", "Stack trace: ", tr);
            return 0;
        }

        @Override
        public int w(String s, Throwable t) {
            Log.println(Log.WARN, s, getStackTraceString(t));
            return 0;
        }

        @Override
        public boolean isLoggable(String s, int i) {
            // Reports every tag and priority as loggable, so callers that check first will always
            // go on to log.
            return true;
        }

    }

    /**
     * Created once per instance and returned unchanged by the matching getters.
     */
    private final ReflectorImpl reflectHelper;
    private final FileOperatorImpl fileOperator;
    private final LoggingImpl loggingImpl;

    public TbsBaseToolImpl(Context context) {
        // The logger is built first, so the custom log path and CommonLogging.init run as soon as
        // this object is constructed.
        loggingImpl = new LoggingImpl(context);
        fileOperator = new FileOperatorImpl();
        reflectHelper = new ReflectorImpl();
    }

    @Override
    public void linuxToolChmod(String path, String mode) {
        // A fresh LinuxToolsJni is created for each call; isLinuxToolPrepared below reads its
        // static gJniloaded flag directly.
        new LinuxToolsJni().Chmod(path, mode);
    }

    @Override
    public boolean qbVerifySignature(File packageFile) {
        return MttLoader.verifySignature(packageFile);
    }

    @Override
    public String getCurrentProcessName(Context context) {
        return ThreadUtils.getCurrentProcessName(context);
    }

    @Override
    public void startInstall(Context context, File apkFile) {
        InstallUtil.startInstall(context, apkFile);
    }

    @Override
    public boolean isLinuxToolPrepared() {
        return LinuxToolsJni.gJniloaded;
    }

    @Override
    public byte[] encrypt(byte[] datas, SecretKeySpec key) throws Exception {
        return AESUtils.encrypt(datas, key);
    }

    @Override
    public String baseEncode(byte[] input) {
        return Base64.encode(input);
    }

    @Override
    public void getAppInfo(String apkPath, ValueCallback<String> callback) {
        // Package information arrives through callback rather than a return value; the detector is
        // obtained with the application context from ContextHolder, not a caller-supplied Context.
        ApkPkgNameDetector.getInstance(ContextHolder.getAppContext()).addDetectorTask(apkPath, callback);
    }

    @Override
    public ILogging getLogging() {
        return loggingImpl;
    }

    @Override
    public IFileOperator getFileOperator() {
        return fileOperator;
    }

    @Override
    public IReflector getReflectHelper() {
        return reflectHelper;
    }

    @Override
    public String streamToStr(InputStream inputStream, String encoding) throws IOException {
        return FileUtils.toString(inputStream, encoding);
    }

}
