/*
 * Java binding to a native PDF library: a static initializer loads two shared libraries, and every
 * method is native and works on opaque long handles. A document handle from createNewDocument or
 * openDocument is passed to loadPage, and the page handle then feeds rendering, object editing and
 * coordinate conversion. loadTextPage turns a page handle into a text-page handle for character
 * and search calls. Handles are released with closeTextPage, closePage and closeDocument.
 */
package com.tencent.pdfium;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.MainThread;

import com.Zalratec.NativeLibConfig;

import java.util.ArrayList;

public class PDFium {

    public static class OutlineItem {
        OutlineItem(String title, int pageIdx, int level) {
            this.level = level;
            this.title = title;
            this.page = pageIdx;
        }

        final public String title;
        final public int page;
        final public int level;
    }

    // Loads the native libraries from the configured directory, or from the default library path when none is set.
    static {
        try {
            String s = "libspath:" + NativeLibConfig.libsPath;
            // An empty libsPath uses System.loadLibrary with short names on the default path;
            // otherwise the path is joined directly to the file name, so it must end with a
            // separator. The core library is loaded before the JNI one in both branches.
            if (NativeLibConfig.libsPath.equalsIgnoreCase("")) {
                System.loadLibrary("mttpdfcore");
                System.loadLibrary("mttpdfjni");
            } else {
                System.load(NativeLibConfig.libsPath + "libmttpdfcore.so");
                System.load(NativeLibConfig.libsPath + "libmttpdfjni.so");
            }
        } catch (Throwable e) {
            // A load failure is only printed, so the class still initializes, and native calls
            // then throw UnsatisfiedLinkError.
            e.printStackTrace();
        }
    }

    public native long createNewDocument();

    public native long openDocument(String path, String password);

    public native long createJpegImageObj(long doc, String path);

    public native long loadPage(long doc, int pageIndex);

    public native float[] getPagesSize(long doc, int basePage, int maxPage);

    public native void renderPage(long doc, long page, int startX, int startY, int drawSizeX, int drawSizeY, Bitmap bitmap, boolean isAnnot);

    /**
     * Takes a ProgressiveListener, whose onProgressive receives one of its STAGE_* constants.
     */
    public native void renderPageProgressive(long doc, long page, int startX, int startY, int drawSizeX, int drawSizeY, Bitmap bitmap, ProgressiveListener listener, boolean isAnnot);

    public native void closePage(long page);

    public native long loadTextPage(long page);

    public native void closeTextPage(long textPage);

    public native int getCharCount(long textPage);

    public native String getPageText(long textPage, int index, int len);

    public native float[] getCharBoxInPageCoords(long textPage, int index, int bufferSize);

    public native ArrayList<ArrayList<Rect>> search(byte[] pattern, int mCachedTextIsLatin, long textPage, double pageHeight, double pageWidth, long startIndex);

    public native void closeDocument(long doc);

    public native OutlineItem[] getOutline(long doc);

    public native int getPageCount(long doc);

    public native ImageObject getImageObject(long page, float left, float bottom, float right, float top, byte[] bytes);

    public native double[] getImageRotateSin(long page, int imgIdx);

    public native boolean rotateObject(long page, int objIdx, double x1, double y1, double x2, double y2, double x3, double y3);

    public native boolean deletePageObject(long page, int objIdx);

    @MainThread
    public native void forceStop(long doc);

    public native boolean updateObjectRect(long page, int pageObjIdx, float left, float bottom, float right);

    public native int getPageObjectIndex(long page, String id);

    /**
     * The two insertImage overloads order their box arguments differently: this one takes left,
     * top, right, bottom, and the other takes left, bottom, right, top.
     */
    public native boolean insertImage(long doc, long page, float left, float top, float right, float bottom, byte[] data);

    /**
     * nativePageCoordsToDevice takes the same offset, size and rotation arguments and converts in
     * the other direction.
     */
    public native PointF nativeDeviceCoordsToPage(long nativePageObject, int offsetX, int offsetY, int sizeX, int sizeY, int rotate, int deviceX, int deviceY);

    public native Point nativePageCoordsToDevice(long nativePageObject, int offsetX, int offsetY, int sizeX, int sizeY, int rotate, double pageX, double pageY);

    public native int addImagePage(long doc, long image);

    public native boolean insertImage(long doc, long page, byte[] data, int width, int height, float left, float bottom, float right, float top);

    public native int getPageAnnosCount(long page);

    public native long createFlateImageObj(long doc, byte[] buffer, int width, int height);

    public native int extractPagesToNew(long doc, long pages, String dstPath, int dstVersion);

    public native void saveDoc(long doc, int saveFlag);

    public native RawImage getImage(long page, int index);
}
