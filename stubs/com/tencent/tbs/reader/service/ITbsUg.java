// Stand-in for the reader SDK's ITbsUg service interface (the host's feature service), with the
// methods the component implements.
package com.tencent.tbs.reader.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.webkit.ValueCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ITbsUg {
    Context getAppContext();

    String getTbsSdkVersion();

    String getX5CoreVersion();

    int getTBSGeneralFeatureSwitch(String s);

    String getTBSGeneralFeatureSwitchString(String s);

    boolean isSafeDownloadInterceptEnabled();

    String fixIllegalPath(String s);

    boolean startQBToLoadUrl(Context context, String s, String s1, String s2, Point point, Point point1);

    void setNotifyDownloadQBCount(int i);

    int getNotifyDownloadQBCount();

    void fileInfoDetect(Context context, String s, ValueCallback<String> valueCallback);

    boolean openUrlInQQBrowserWithReport(Context context, String s, String s1, String s2, String s3);

    boolean openUrlAndDownloadInQQBrowserWithReport(Context context, boolean b, String s, String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8);

    Object onMiscCallback(String s, Map<String, Object> map);

    void openBrowserListWithGeneralDownloader(String url, Context context, Intent openDlInfoViewerPending, File file, String userAgent, String contentDisposition, String mimetype, String referer, String cookies, String s, Map<String, Drawable> drawableMap);

    List<String> getDownloadInterceptApkWhiteList();

    List<String> getDownloadInterceptNoApkBlackList();

    List<String> getDownloadInterceptApkBlackList();

    String getDownloadInterceptKeyMessage();

    HashMap<String, Drawable> getBrowserListIcons(Context context, Intent intent, Object o);

    void openBrowserListWithQBDownloader(String url, Context context, Intent openDlInfoViewerPending, File file, String userAgent, String contentDisposition, String mimetype, String referer, String cookies, String s, Map<String, Drawable> drawableMap, Bundle arg);

    boolean isMiniQB(Object o);

    boolean isInMiniProgram(Object o);

    int getQQInterruptApkType();

    int getQQInterruptNotApkType();

    boolean isMiniQBDisabled();

    void startDownloadInMiniQB(Context context, String referer, String contentDisposition, byte[] postData, String userAgent, String contentDisposition1, String mimetype, long contentLength, String cookies, String fileName);

    void userBehaviorStatistics(String s);

    boolean isDownloadFileInterceptWhiteList(String url);

    boolean isDownloadFileInterceptNotAPKDomainBlackList(String url);

    boolean isDownloadFileInterceptFileTypeWhiteList(String url);

    int getDownloadInterceptToQBPopMenuStyle();

    boolean isBrowserInstalled();

    String getHistoryUrl(Object o, int i);

    String getHistoryItemUrl(Object o, int i);

    void addJavascriptInterface(Object o, Object obj, String s);

    void removeJavascriptInterface(Object o, String s);

    boolean getInterceptDownloadInQB();

    String getGUID();

    void translateWord(Object o, String s);

    int convertDownloadInterceptthreeswitchLevel();

    String getQUA2_V3();

    boolean isDebugMiniQBEnv();

    String getUrl(Object o);

    void postForBackgroundTasks(Runnable runnable);

    boolean getInterceptDownloadInTencentFile();

    boolean isDownloadInterceptSwitchMatch();

    void upLoadToBeacon(String s, Map<String, String> map);

    String guessFileName(String s, String s1, String s2);

    void loadUrl(Object o, String s);

    boolean isInterceptDownloadRequestEnabled();

    String getMiniQbVersionName();

    void pullWupPreferenceByForce();

    int getNotifyDownloadQBTimesLimit();

    String getPluginPath();

    Context newPluginContextWrapper(Context context, String s);

    boolean isSupportingDownloadRefer();

    List<String> getDownloadInterceptFileTypeWhiteList();
}
