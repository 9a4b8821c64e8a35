/*
 * Implements the reader's ITbsUg host interface for this component, holding only the application
 * Context. Most methods answer with fixed values (false, 0 or null) or do nothing. The ones that
 * reach other code are the feature-switch string lookup, the getVersion misc callback, background
 * task posting and beacon upload; getPluginPath returns a fixed name. Callers therefore get null
 * from the String and List getters such as getGUID or getDownloadInterceptApkWhiteList and need to
 * handle it.
 */
package com.tencent.tbs.ug.component.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ValueCallback;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.tbs.common.settings.PublicSettingManager;
import com.tencent.tbs.reader.ServiceLocator;
import com.tencent.tbs.reader.service.ITbsBeacon;
import com.tencent.tbs.reader.service.ITbsUg;
import com.tencent.tbs.ug.component.business.utils.BusinessUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TbsUgService implements ITbsUg {
    private static final String TAG = "ComponentTbsUgService";
    /**
     * Always an application Context, so holding it does not keep an Activity alive.
     */
    private final Context appContext;

    public TbsUgService(Context appContext) {
        // Whatever Context is passed is reduced to its application Context; a null argument throws
        // NullPointerException here.
        this.appContext = appContext.getApplicationContext();
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    @Override
    public String getTbsSdkVersion() {
        return null;
    }

    @Override
    public String getX5CoreVersion() {
        return null;
    }

    /**
     * Integer switches are reported as 0 for every key; only the String form below consults
     * PublicSettingManager.
     */
    @Override
    public int getTBSGeneralFeatureSwitch(String s) {
        return 0;
    }

    @Override
    public String getTBSGeneralFeatureSwitchString(String s) {
        return PublicSettingManager.getInstance().getTBSGeneralFeatureSwitchString(s);
    }

    @Override
    public boolean isSafeDownloadInterceptEnabled() {
        return false;
    }

    @Override
    public String fixIllegalPath(String s) {
        return null;
    }

    @Override
    public boolean startQBToLoadUrl(Context context, String s, String s1, String s2, Point point, Point point1) {
        return false;
    }

    @Override
    public void setNotifyDownloadQBCount(int i) {
    }

    @Override
    public int getNotifyDownloadQBCount() {
        return 0;
    }

    @Override
    public void fileInfoDetect(Context context, String s, ValueCallback<String> valueCallback) {

    }

    @Override
    public boolean openUrlInQQBrowserWithReport(Context context, String s, String s1, String s2, String s3) {
        return false;
    }

    @Override
    public boolean openUrlAndDownloadInQQBrowserWithReport(Context context, boolean b, String s, String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8) {
        return false;
    }

    @Override
    public Object onMiscCallback(String s, Map<String, Object> map) {
        // The hashCode comparison is a cheap pre-check and equals confirms the match. Only
        // "getVersion" is handled, the map is not read, and every other name returns null; a null
        // name throws NullPointerException.
        if (s.hashCode() == 1388468386 && s.equals("getVersion")){
            return BusinessUtils.getVersion();
        }
        return null;
    }

    @Override
    public void openBrowserListWithGeneralDownloader(String url, Context context, Intent openDlInfoViewerPending, File file, String userAgent, String contentDisposition, String mimetype, String referer, String cookies, String s, Map<String, Drawable> drawableMap) {

    }

    @Override
    public List<String> getDownloadInterceptApkWhiteList() {
        return null;
    }

    @Override
    public List<String> getDownloadInterceptNoApkBlackList() {
        return null;
    }

    @Override
    public List<String> getDownloadInterceptApkBlackList() {
        return null;
    }

    @Override
    public String getDownloadInterceptKeyMessage() {
        return null;
    }

    @Override
    public HashMap<String, Drawable> getBrowserListIcons(Context context, Intent intent, Object o) {
        return null;
    }

    @Override
    public void openBrowserListWithQBDownloader(String url, Context context, Intent openDlInfoViewerPending, File file, String userAgent, String contentDisposition, String mimetype, String referer, String cookies, String s, Map<String, Drawable> drawableMap, Bundle arg) {

    }

    @Override
    public boolean isMiniQB(Object o) {
        return false;
    }

    @Override
    public boolean isInMiniProgram(Object o) {
        return false;
    }

    @Override
    public int getQQInterruptApkType() {
        return 0;
    }

    @Override
    public int getQQInterruptNotApkType() {
        return 0;
    }

    @Override
    public boolean isMiniQBDisabled() {
        return false;
    }

    @Override
    public void startDownloadInMiniQB(Context context, String referer, String contentDisposition, byte[] postData, String userAgent, String contentDisposition1, String mimetype, long contentLength, String cookies, String fileName) {

    }

    @Override
    public void userBehaviorStatistics(String s) {

    }

    @Override
    public boolean isDownloadFileInterceptWhiteList(String url) {
        return false;
    }

    @Override
    public boolean isDownloadFileInterceptNotAPKDomainBlackList(String url) {
        return false;
    }

    @Override
    public boolean isDownloadFileInterceptFileTypeWhiteList(String url) {
        return false;
    }

    @Override
    public int getDownloadInterceptToQBPopMenuStyle() {
        return 0;
    }

    @Override
    public boolean isBrowserInstalled() {
        return false;
    }

    @Override
    public String getHistoryUrl(Object o, int i) {
        return null;
    }

    @Override
    public String getHistoryItemUrl(Object o, int i) {
        return null;
    }

    @Override
    public void addJavascriptInterface(Object o, Object obj, String s) {

    }

    @Override
    public void removeJavascriptInterface(Object o, String s) {

    }

    @Override
    public boolean getInterceptDownloadInQB() {
        return false;
    }

    @Override
    public String getGUID() {
        return null;
    }

    @Override
    public void translateWord(Object o, String s) {

    }

    @Override
    public int convertDownloadInterceptthreeswitchLevel() {
        return 0;
    }

    @Override
    public String getQUA2_V3() {
        return null;
    }

    @Override
    public boolean isDebugMiniQBEnv() {
        return false;
    }

    @Override
    public String getUrl(Object o) {
        return null;
    }

    @Override
    public void postForBackgroundTasks(Runnable runnable) {
        // Wraps the runnable so any Throwable it throws is caught and logged at debug level under
        // TAG instead of escaping into the background executor's thread.
        BrowserExecutorSupplier.BackgroundRunable task = new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    Log.d(TAG, "doRun: ", t);
                }
            }
        };
        BrowserExecutorSupplier.postForBackgroundTasks(task);
    }

    @Override
    public boolean getInterceptDownloadInTencentFile() {
        return false;
    }

    @Override
    public boolean isDownloadInterceptSwitchMatch() {
        return false;
    }

    @Override
    public void upLoadToBeacon(String s, Map<String, String> map) {
        // The beacon service is looked up from ServiceLocator on every call rather than cached, so
        // it reflects whatever implementation is registered at that moment.
        ITbsBeacon service = ServiceLocator.get(ITbsBeacon.class);
        service.upLoadToBeacon(s, map);
    }

    @Override
    public String guessFileName(String s, String s1, String s2) {
        return null;
    }

    @Override
    public void loadUrl(Object o, String s) {

    }

    @Override
    public boolean isInterceptDownloadRequestEnabled() {
        return false;
    }

    @Override
    public String getMiniQbVersionName() {
        return null;
    }

    @Override
    public void pullWupPreferenceByForce() {

    }

    @Override
    public int getNotifyDownloadQBTimesLimit() {
        return 0;
    }

    @Override
    public String getPluginPath() {
        // A fixed plugin path name, independent of any Context or installed plugin.
        return "TBS_ONE";
    }

    @Override
    public Context newPluginContextWrapper(Context context, String s) {
        return null;
    }

    @Override
    public boolean isSupportingDownloadRefer() {
        return false;
    }

    @Override
    public List<String> getDownloadInterceptFileTypeWhiteList() {
        return null;
    }
}
