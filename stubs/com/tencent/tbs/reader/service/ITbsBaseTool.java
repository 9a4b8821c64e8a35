// Stand-in for the reader SDK's ITbsBaseTool service interface (logging, files, reflection, crypto).
package com.tencent.tbs.reader.service;

import android.content.Context;
import android.webkit.ValueCallback;

import com.tencent.tbs.reader.tool.IFileOperator;
import com.tencent.tbs.reader.tool.ILogging;
import com.tencent.tbs.reader.tool.IReflector;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.spec.SecretKeySpec;

public interface ITbsBaseTool {
    void linuxToolChmod(String path, String mode);

    boolean qbVerifySignature(File packageFile);

    String getCurrentProcessName(Context context);

    void startInstall(Context context, File apkFile);

    boolean isLinuxToolPrepared();

    byte[] encrypt(byte[] data, SecretKeySpec key) throws Exception;

    String baseEncode(byte[] input);

    void getAppInfo(String apkPath, ValueCallback<String> callback);

    ILogging getLogging();

    IFileOperator getFileOperator();

    IReflector getReflectHelper();

    String streamToStr(InputStream inputStream, String encoding) throws IOException;
}
