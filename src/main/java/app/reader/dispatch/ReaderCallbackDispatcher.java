/*
 * Turns reader events into calls on one IReaderCallbackListener, each as a numeric action id with
 * an optional Bundle or value and an optional extra or out-Bundle. Some methods call the listener
 * at once, while others queue the call through reader.post or reader.postBackground. Calls queued
 * by scheduleCallback read the listener when they run, but scheduleFinish and scheduleBookInfo
 * capture it when they are scheduled. Query methods such as canEnterEdit and isEncryptSupported
 * pass an empty Bundle for the listener to fill. Until setCallbackListener supplies a non-null
 * listener, every notification is dropped.
 */
package app.reader.dispatch;

import app.document.util.DocError;
import app.document.util.DocException;
import app.reader.ReaderView;
import app.document.reader.dispatch.selection.MotionState;
import app.document.support.DocTypeNames;
import app.document.support.NamespaceConstants;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mtt.external.reader.IReaderCallbackListener;

public class ReaderCallbackDispatcher {

    /**
     * Touch modes: applyState compares state.type with MODE_MULTI, and notifyActionType sends
     * MODE_SINGLE or MODE_MULTI as action_type.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;

    /**
     * Source of page loading, counts, document type, file path and the post and postBackground
     * queues that deferred callbacks go through.
     */
    private ReaderView reader;

    /**
     * The single receiver of every callback; while null, each notify method does nothing and
     * canEnterEdit falls back to true.
     */
    private IReaderCallbackListener callbackListener = null;
    /**
     * Holds the rect of the last non-null MotionState given to applyState, and that rect may
     * itself be null.
     */
    private RectF pageRect = null;
    /**
     * Cleared by the first unforced preload in updateSeek and not set back anywhere in this class;
     * volatile so a clear made on one thread is seen by calls on another.
     */
    private volatile boolean seekEnabled = true;

    public ReaderCallbackDispatcher(ReaderView reader) {
        this.reader = reader;
    }

    public void setCallbackListener(IReaderCallbackListener listener) {
        this.callbackListener = listener;
    }

    /**
     * Sends an empty selection: applyState with null sends action 20 with no bundle and a false
     * flag.
     */
    public void resetState() {
        applyState(null);
    }

    // A forced preload always runs; the unforced one runs only once, after page 20.
    public void updateSeek(int currentPage, int totalPage, boolean force) {
        if (force) {
            reader.getPageLoader().preload(totalPage, true);
        } else if(currentPage + 1 > 20 && seekEnabled){
            // Cleared before preloading so a repeat call for a later page does not preload again.
            seekEnabled = false;
            reader.getPageLoader().preload(totalPage, false);
        }
    }

    public void scheduleFinish(final boolean success) {
        // The listener is captured now, so the background task reports to the listener set at
        // scheduling time even if it is replaced before the task runs.
        final IReaderCallbackListener listener = this.callbackListener;
        reader.postBackground(() -> notifyStatistics(listener, success));
    }

    private void notifyStatistics(final IReaderCallbackListener listener, boolean success) {
        if (listener != null) {
            // The counts are read on the same background task after collectStatistics and sent
            // with the caller's success flag as action 320.
            reader.collectStatistics();
            long count = reader.getEnglishCharCount();
            long numberCount = reader.getNumberCount();
            long totalCount = reader.getAllCharCount();
            long imageCount = reader.getImageCount();
            long tableCount = reader.getTableCount();
            Bundle data = new Bundle();
            data.putLong("english_character_count", count);
            data.putLong("number_count", numberCount);
            data.putLong("all_character_count", totalCount);
            data.putLong("image_count", imageCount);
            data.putLong("table_count", tableCount);
            data.putBoolean("finish", success);
            listener.callbackAction(320, data, null);
        }
    }

    /**
     * Used by notifyFindResult to send the find position as action 101.
     */
    private void notifyWithBundle(final Bundle callbackData) {
        if (this.callbackListener != null) {
            this.callbackListener.callbackAction(101, callbackData, null);
        }
    }

    /**
     * Like the other calls, this one checks callbackListener for null. If the listener
     * leaves the key unset, editing defaults to allowed.
     */
    public boolean canEnterEdit() {
        Bundle outData = new Bundle();
        if (this.callbackListener != null) {
            this.callbackListener.callbackAction(304, null, outData);
        }
        return outData.getBoolean("canEnterEdit", true);
    }

    /**
     * Sends the English and total character counts as action 5, the same id notifyReady sends
     * without a bundle.
     */
    public void notifyCountInfo() {
        if (callbackListener != null) {
            Bundle info = new Bundle();
            info.putLong("en_count", reader.getEnglishCharCount());
            info.putLong("total_count", reader.getAllCharCount());
            callbackListener.callbackAction(5, info, null);
        }
    }

    public void notifyDocumentInfo(Bundle outData) {
        if (this.callbackListener != null) {
            this.callbackListener.callbackAction(226, null, outData);
        }
    }

    /**
     * Reads callbackListener when it runs, so tasks queued by scheduleCallback go to whichever
     * listener is set at that moment, or nowhere if it is null.
     */
    private void notifyCallback(int actionId, Object values, Object extraData){
        if (this.callbackListener != null) {
            this.callbackListener.callbackAction(actionId, values, extraData);
        }
    }

    /**
     * Reports a selection change: a MODE_MULTI state goes out as action 311, and any other type or
     * a null state as action 20, with the state's bundle and extraFlag.
     */
    public void applyState(MotionState state) {
        if (callbackListener == null) {
            return;
        }

        Bundle info = null;
        boolean flag = false;
        int actionId = 0;

        if (state != null) {
            actionId = state.type;
            pageRect = state.rect;
            flag = state.extraFlag;
            // Without a rect no bundle is built, so the listener gets a null bundle but still the
            // action id and the flag.
            if (state.rect != null) {
                info = state.toBundle();
                if (state.type != MODE_MULTI) {
                    // Non-multi selections are copy-only when the document is encrypted, its doc
                    // type is 5, or the state is not editable; e.g. an editable state in an
                    // unencrypted type 3 document gets onlyCopy false.
                    info.putBoolean("onlyCopy", reader.isEncrypted() || reader.getDocType() == 5 || !state.editable);
                }
            }
        }
        // state.type only picks between the two ids here; every value other than MODE_MULTI,
        // including MODE_NORMAL, MODE_SINGLE and the 0 used for a null state, maps to 20.
        if (actionId != MODE_MULTI) {
            actionId = 20;
        } else {
            actionId = 311;
        }

        callbackListener.callbackAction(actionId, info, flag);
    }

    public void notifyOpenError(Throwable e) {
        notifyOpenError(e, null);
    }

    /**
     * Reports a failed open as two callbacks: first the file type with the error (action 19), then
     * the error code and message (action 210).
     */
    public void notifyOpenError(Throwable e, String baseErr) {
        if (callbackListener == null) {
            return;
        }
        // Built only after the listener check, so no stack trace is formatted when there is no
        // listener.
        String errStr = stackTraceOf(e);
        DocError error;
        if (e instanceof DocException) {
            error = ((DocException) e).error;
            notifyFileType(error);
            // For this error code the file path, passed through NamespaceConstants.describe, is
            // appended after an OFFICE_OTHER_ marker.
            if (error == DocError.ERROR_CODE_700014) {
                errStr = errStr + "OFFICE_OTHER_" + NamespaceConstants.describe(reader.getFilePath());
            }
        } else {
            // Any throwable other than DocException is reported as ERROR_OPEN_FAILED.
            error = DocError.ERROR_OPEN_FAILED;
            notifyFileType(error);
        }
        // The message is doOpenBook: followed by the stack trace, then baseErr when it is neither
        // null nor empty.
        notifyError(error, "doOpenBook:" + (!TextUtils.isEmpty(baseErr) ? errStr + baseErr : errStr));
    }

    public void openDocument() {
        // Only queues the page load; action 12 and the SUCCESS file type below are sent during
        // this call, whenever the queued load later runs.
        reader.post(this::loadHtmlDocument);
        if (this.callbackListener != null) {
            this.callbackListener.callbackAction(12, null, null);
        }
        notifyFileType(DocError.SUCCESS);
    }

    private void loadHtmlDocument() {
        // The posted task may run after the reader is destroyed, and then it sends nothing.
        if (reader.isDestroyed()) {
            return;
        }
        String url = "file://" + reader.getResourceDir() + "/docreader.html";
        if (this.callbackListener != null) {
            this.callbackListener.callbackAction(2, null, null);
            this.callbackListener.callbackAction(1000, url, null);
            this.callbackListener.callbackAction(1000, url, null);
            // Sent as a javascript: URL; once the page has loaded, every click passes its client
            // coordinates to onHtmlSingleTap on the window.htmldocreader object.
            String action = "function pageClick(event) {window.htmldocreader.onHtmlSingleTap(event.clientX,event.clientY); };"
                    + "window.onload = function() { window.addEventListener('click',pageClick, false); }";
            this.callbackListener.callbackAction(1000, "javascript:" + action, null);
        }
    }

    private void scheduleTotalPage(int total, boolean update) {
        reader.post(()-> notifyPageCount(total, update));
    }

    private void notifyPageCount(int total, boolean update){
        if (this.callbackListener != null) {
            Bundle info = new Bundle();
            info.putInt("totalpage", total);
            info.putBoolean("finish", update);
            this.callbackListener.callbackAction(303, null, info);
        }
    }

    /**
     * Queues action 225 with the result in the extra bundle and a null values argument.
     */
    public void notifyResult(int result) {
        Bundle info = new Bundle();
        info.putInt("result", result);
        this.scheduleCallback(225, null, info);
    }

    /**
     * The caller's bookmark bundle is passed as the extra argument of action 221.
     */
    public void notifyBookmark(Bundle bookmark) {
        if (this.callbackListener != null) {
            this.callbackListener.callbackAction(221, null, bookmark);
        }
    }

    public void scheduleBookInfo() {
        // Captured at scheduling time, as in scheduleFinish.
        final IReaderCallbackListener listener = this.callbackListener;
        reader.postBackground(() -> notifyBookInfo(listener));
    }

    private void notifyBookInfo(final IReaderCallbackListener listener) {
        if (listener != null) {
            reader.collectStatistics();
            // getBookInfo is read on the background task after collectStatistics and sent as
            // action 317.
            listener.callbackAction(317, reader.getBookInfo(), null);
        }
    }

    public void notifyFileType(DocError error) {
        if (this.callbackListener != null) {
            Bundle info = error.toBundle();
            // realtype is the doc type name with e appended when the document is encrypted; e.g. a
            // name of pdf becomes pdfe.
            info.putString("realtype", DocTypeNames.nameOf(reader.getDocType()) + (reader.isEncrypted() ? "e" : ""));
            // The numeric error code is passed as the extra argument.
            this.callbackListener.callbackAction(19, info, error.getErrorCode());
        }
    }

    public void scheduleReady() {
        reader.post(this::notifyReady);
    }

    private void notifyReady() {
        if (this.callbackListener != null) {
            this.callbackListener.callbackAction(5, null, null);
        }
    }

    /**
     * A failed page change or restore sends nothing; a successful one queues action 14.
     */
    public void scheduleRefresh(boolean success) {
        if (success) {
            reader.post(this::notifyRefresh);
        }
    }

    private void notifyRefresh() {
        if (this.callbackListener != null) {
            this.callbackListener.callbackAction(14, null, null);
        }
    }

    /**
     * Action 307 is shared with notifyBitmapLoaded; this one carries a path key instead of a type
     * key and no extra.
     */
    public void notifyFilePath(String path) {
        Bundle outData = new Bundle();
        outData.putString("path", path);
        scheduleCallback(307, outData, null);
    }

    /**
     * Queues action 314 with Boolean true as the values argument.
     */
    public void notifyDone() {
        scheduleCallback(314, true, null);
    }

    /**
     * The two flags go out under modified and save as action 104, at once rather than queued.
     */
    public void notifyModified(boolean success, boolean isUnEditExtension) {
        Bundle in = new Bundle();
        in.putBoolean("modified", success);
        in.putBoolean("save", isUnEditExtension);
        if (this.callbackListener != null) {
            this.callbackListener.callbackAction(104, in, null);
        }
    }

    public void notifyFindResult(int curIdx, int total) {
        // The bundle is built now and then posted, so the indices sent are those passed to this
        // call.
        final Bundle findInfo = new Bundle();
        findInfo.putInt("find_curIdx", curIdx);
        findInfo.putInt("find_total", total);
        reader.post(() -> notifyWithBundle(findInfo));
    }

    public void notifyPageProgress(int pageIndex,int pageCount,boolean enableSeek, float progress){
        // The page change (action 1) is queued even when pageCount is zero or negative; only the
        // progress callback below is skipped then.
        scheduleProgress(pageIndex, pageCount, enableSeek);
        if (pageCount <= 0) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("currentPage", pageIndex);
        data.putInt("totalPage", pageCount);
        // Progress is scaled by 10000, so 0.375 becomes 3750; the cast truncates, so one third
        // gives 3333.
        data.putInt("percent", (int) (progress * 10000));
        if (this.callbackListener != null) {
            this.callbackListener.callbackAction(315, data, null);
        }
    }

    private void notifyPageChanged(int currentPage, int totalPage, boolean enableSeek) {
        final Bundle callbackData = new Bundle();
        callbackData.putInt("cur_page", currentPage);
        callbackData.putInt("page_count", totalPage);
        callbackData.putBoolean("enable_seek", enableSeek);
        if (this.callbackListener != null) {
            this.callbackListener.callbackAction(1, callbackData, null);
        }
    }

    /**
     * Queued through reader.post, so the listener receives cur_page, page_count and enable_seek as
     * action 1 when the reader runs the task.
     */
    private void scheduleProgress(int currentPage, int totalPage, boolean enableSeek) {
        reader.post(() -> notifyPageChanged(currentPage, totalPage, enableSeek));
    }

    public void notifyActionType(boolean preview, boolean normal) {
        // When the reader has action types disabled, nothing is sent, even with a listener set.
        if (!reader.isActionTypeEnabled()) {
            return;
        }
        Bundle result = new Bundle();
        if (preview) {
            result.putInt("action_type", MODE_SINGLE);
        }
        if (normal) {
            // Checked after preview, so when both flags are true MODE_MULTI overwrites
            // MODE_SINGLE; with neither flag an empty bundle is still sent.
            result.putInt("action_type", MODE_MULTI);
        }
        if (this.callbackListener != null) {
            this.callbackListener.callbackAction(100, result, null);
        }
    }

    public void postBitmap(Bitmap bm){
        // Any Throwable from posting is swallowed, and the bitmap callback (action 302) is then
        // not sent.
        try {
            reader.post(() -> notifyBitmap(bm));
        } catch (Throwable ignore) {
        }
    }

    public void notifyExportInfo(Bundle outData) {
        scheduleCallback(313, outData, null);
    }

    /**
     * Sends the caller's flag under validpass as action 220.
     */
    public void notifyPasswordValid(boolean valid) {
        Bundle outData = new Bundle();
        outData.putBoolean("validpass", valid);
        if (this.callbackListener != null) {
            this.callbackListener.callbackAction(220, outData, null);
        }
    }

    /**
     * The values and extra are captured by the lambda and passed unchanged when the task runs.
     */
    private void scheduleCallback(int actionId, Object values, Object extraData){
       reader.post(()->notifyCallback(actionId, values, extraData));
    }

    public void notifyScaleBegin(float scale) {
        if (this.callbackListener != null) {
            this.callbackListener.onScaleBegin(scale);
        }
    }

    public void notifyScaleEnd(float scale) {
        if (this.callbackListener != null) {
            this.callbackListener.onScaleEnd(scale);
        }
    }

    /**
     * Sends a boxed Boolean, not a bundle, as the values argument of action 316.
     */
    public void notifyStateChanged(boolean enable) {
        if (this.callbackListener != null) {
            this.callbackListener.callbackAction(316, enable, null);
        }
    }

    /**
     * Queues action 226 with the message in the extra bundle; notifyDocumentInfo uses the same id
     * synchronously with a caller-supplied bundle.
     */
    public void notifyErrorMessage(String errMsg) {
        Bundle outData = new Bundle();
        outData.putString("errmsg", errMsg);
        scheduleCallback(226, null, outData);
    }

    public void notifyScrollBegin(float velocityY) {
        if (this.callbackListener != null) {
            this.callbackListener.onScrollBegin(velocityY);
        }
    }

    public void notifyScrollEnd(float velocityY) {
        if (this.callbackListener != null) {
            this.callbackListener.onScrollEnd(velocityY);
        }
    }

    public void notifyScroll(float distanceY) {
        if (this.callbackListener != null) {
            this.callbackListener.onScroll(distanceY);
        }
    }

    public void notifySingleTap(int x, int y) {
        if (this.callbackListener != null) {
            this.callbackListener.onSingleTap(x, y);
        }
    }

    public void notifyViewUpdate(Bundle outData) {
        scheduleCallback(102, outData, null);
    }

    public void notifyOpenFinished() {
        if (this.callbackListener != null) {
            this.callbackListener.callbackAction(330, null, null);
        }
    }

    /**
     * Both onStatus and notifyOpenError end here; the code and message reach the listener as
     * action 210.
     */
    public void notifyError(DocError error, String info) {
        if (this.callbackListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("errcode", error.getErrorCode());
            bundle.putString("errmsg", info);
            this.callbackListener.callbackAction(210, bundle, null);
        }
    }

    /**
     * Same action 12 that openDocument sends, but without queuing the page load.
     */
    public void notifyLoading() {
        if (this.callbackListener != null) {
            this.callbackListener.callbackAction(12, null, null);
        }
    }

    private void notifyBitmap(final Bitmap bitmap) {
        if (this.callbackListener != null) {
            // A fresh empty bundle is the values argument, and the bitmap itself is passed as the
            // extra.
            this.callbackListener.callbackAction(302, new Bundle(), bitmap);
        }
    }

    public void notifyBitmapLoaded(Bitmap bitmap) {
        // A null bitmap sends nothing.
        if (bitmap != null) {
            Bundle info = new Bundle();
            info.putString("type", "bitmap");
            scheduleCallback(307, info, bitmap);
        }
    }

    public boolean isEncryptSupported() {
        if (this.callbackListener == null) {
            return false;
        }
        Bundle outData = new Bundle();
        // The listener fills outData; a missing encrypt_support key counts as false.
        this.callbackListener.callbackAction(312, null, outData);
        if (outData.getBoolean("encrypt_support", false)) {
            return true;
        }
        return false;
    }

    public void notifyExtraInfo(Bundle extraInfo) {
        scheduleCallback(321, extraInfo, null);
    }

    public void notifyNotModified(boolean modified) {
        // Only an unmodified document reports: it sends action 104 with modified and save both
        // false, as notifyModified(false, false) would.
        if (!modified) {
            Bundle outData = new Bundle();
            outData.putBoolean("modified", false);
            outData.putBoolean("save", false);
            if (this.callbackListener != null) {
                this.callbackListener.callbackAction(104, outData, null);
            }
        }
    }

    // The names the .docx controller (app.docx.controller.DocxController) calls these callbacks by.

    public void onStatus(DocError error, String info) {
        notifyError(error, info);
    }

    public void onOpenResult(DocError error) {
        notifyFileType(error);
    }

    public void onOpenFinished() {
        notifyOpenFinished();
    }

    /** The page shown, with the share of the document read up to its end as the progress. */
    public void onPageChanged(int pageIndex, int pageCount, boolean enableSeek) {
        // Example: pageIndex 2 of 8 gives 3/8 = 0.375, sent as percent 3750; a count of 0 passes
        // progress 0 and sends only the page-change callback.
        notifyPageProgress(pageIndex, pageCount, enableSeek, pageCount > 0 ? (pageIndex + 1f) / pageCount : 0);
    }

    public void onPageChangeDone(boolean success) {
        scheduleRefresh(success);
    }

    public void onStateRestored(boolean success) {
        scheduleRefresh(success);
    }

    public void onBitmapReady(Bitmap bitmap) {
        postBitmap(bitmap);
    }

    public void onSelectionChanged(boolean preview, boolean normal) {
        notifyActionType(preview, normal);
    }

    public void onSelectionUpdated(boolean enable) {
        notifyStateChanged(enable);
    }

    public void onSearchCleared() {
        // Clears the selection by sending action 20 with no bundle.
        resetState();
    }

    /** The touch mode the next touch starts in (action 100), as notifyActionType. */
    public void setTouchFlags(boolean preview, boolean normal) {
        notifyActionType(preview, normal);
    }

    /** Sends a selection state that is already a bundle (DocxEditManager.saveState), as applyState does. */
    public void applyBundle(Bundle state) {
        if (callbackListener != null) {
            // Unlike applyState, the flag is always false and the bundle is sent as given, with no
            // onlyCopy added and no check of the selection type.
            callbackListener.callbackAction(20, state, false);
        }
    }

    /**
     * Returns the text from Log.getStackTraceString, which is empty for a null throwable; if that
     * call throws, its own trace is printed and an empty string is returned.
     */
    private String stackTraceOf(Throwable error) {
        String errStr = "";
        try {
            return Log.getStackTraceString(error);
        } catch (Throwable th) {
            th.printStackTrace();
            return errStr;
        }
    }
}
