/*
 * Connects a host app to a document reader engine. The host drives it through doAction with
 * numeric action codes and through openBook. The bridge forwards these calls to a LoadState
 * controller and reports back through listener.callbackAction, also keyed by numeric codes and
 * mostly carrying Bundles. Sizes from action 3 collect in viewOptions and are applied to the
 * controller before each open. cachedChapters and cacheRequested stop duplicate chapter and
 * mark-list requests until the host answers with action 20 or 53. Epubs are unpacked on a
 * background thread under cacheRoot, so setLibsPath must run first, and they are opened when
 * unpacking ends.
 */
package com.tencent.mttreader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.reader.IReaderCallbackListener;
import com.tencent.mtt.external.reader.IReaderNote;
import com.tencent.mtt.external.reader.PluginCallback;
import com.tencent.mtt.external.reader.ReaderCallback;
import com.tencent.mttreader.util.BundleConverter;
import com.tencent.mttreader.util.EpubLoader;
import com.Zalratec.text.RotatedText;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ReaderBridge implements IReader {
   private static final String VERSION = "7002740";
   private static final String TAG = "MTTReader";
   private static final String PERF_TAG = "MTTReader_PERF";
   private final int defaultMode = 1;
   /**
    * These three paths are static, so setLibsPath on any instance changes them for every instance;
    * cacheRoot is the parent of the epubtmp folder that epubs are unpacked into and that toFinish
    * empties.
    */
   public static String libsPath = "";
   public static String cacheRoot = "";
   public static String fontPath = "";
   /**
    * Every notify and query method checks this for null first, so before setListener is called
    * nothing is sent and the query methods return their defaults.
    */
   private IReaderCallbackListener listener = null;
   public Context context;
   public FrameLayout rootFrame = null;
   public View mainView = null;
   public ReaderView renderer = null;
   /**
    * Created in the constructor, and again in setRootView if it is null; most doAction cases
    * silently skip their work while it is null.
    */
   public LoadState controller = null;
   public boolean destroyed = false;
   public boolean interactive = false;
   public boolean refreshOnChange = true;
   public boolean unusedFlag = false;
   /**
    * Sizes from action 3 accumulate here through putAll, later keys overwriting earlier ones, and
    * the whole set is handed to applyViewOptions before every open.
    */
   public Bundle viewOptions = new Bundle();
   /**
    * Set by action 7 and by the epub unpack callback; this class only ever sets hasPosition to
    * true, never back to false.
    */
   public int position = 0;
   public boolean hasPosition = false;
   public IReaderNote note = null;
   public int reserved = 0;
   public String text = "";
   public Bitmap screenshot = null;
   /**
    * Filled by actions 31, 345 and 346: action 31 copies one bitmap into both and sets
    * singleBuffer true, while 345 and 346 each fill one side and set it false.
    */
   public Bitmap frontBitmap = null;
   public Bitmap backBitmap = null;
   public boolean singleBuffer = true;
   public String annotationText = "";
   public float scaleFactor = 1.0F;
   /**
    * Starts at -1, so the first notifyChapterChange for any real chapter id differs from it and is
    * sent; openNovelBook and notifyChapterChange update it.
    */
   public int chapterId = -1;
   /**
    * Chapters whose content was requested with action 15. An entry blocks a repeat request and
    * must be present for loadChapterContent to accept content. It is removed when loading fails,
    * and openNovelBook and openEpubFile clear the whole set.
    */
   public HashSet<Integer> cachedChapters = new HashSet<>();
   /**
    * Chapters whose mark list was requested with action 50; action 53 removes the entry when the
    * list arrives, so the chapter can be asked for again later.
    */
   public HashSet<Integer> cacheRequested = new HashSet<>();
   public LoadState pageController = null;
   public ReaderCallback readerCallback = null;
   public PluginCallback pluginCallback = null;
   private DisplayMetrics displayMetrics;
   /**
    * Reused by getFontFile, which clears both before each request so no key from an earlier font
    * lookup leaks into the next.
    */
   private Bundle fontRequest = new Bundle();
   private Bundle fontResult = new Bundle();
   public int resultCode;
   private Handler handler;
   /**
    * Starts at 1 and is not changed in this class; extractEpub sends it as SpineId when opening
    * the unpacked book.
    */
   private int spineId = 1;
   /**
    * Set by openBook on every open; toFinish clears the unpack folder only when the most recent
    * openBook was an epub.
    */
   private boolean isEpub = false;
   /**
    * Tracks whether busy-start was sent, so actions 16 and 17 each go out once per change of state
    * rather than on every call.
    */
   boolean busy = false;
   public static boolean debugFlag;

   /**
    * The controller is built here so doAction calls made before setRootView still reach one;
    * setRootView keeps it instead of building a second.
    */
   public ReaderBridge() {
      if(this.controller == null) {
         this.controller = new LoadState(this);
      }
   }

   // Samples up to 10 KB of the file; short files fall back to gbk unless a CJK or UTF charset was found.
   public static String detectEncoding(String path) {
      // Reads in 4096-byte chunks until the detector is done, a read returns nothing, or at least
      // 10240 bytes are in, so three full reads stop at 12288. A missing file returns null, while
      // any other Throwable returns gbk.
      try {
         byte[] buffer = new byte[4096];
         FileInputStream stream;

         try {
            stream = new FileInputStream(path);
         } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
         }

         org.mozilla.universalchardet.UniversalDetector detector = new org.mozilla.universalchardet.UniversalDetector(null);
         int total = 0;

         while(total < 10 * 1024) {
            try {
               int read = stream.read(buffer);
               if(read > 0 && !detector.isDone()) {
                  detector.handleData(buffer, 0, read);
                  total += read;
                  continue;
               }
            } catch (IOException e) {
               e.printStackTrace();
            }

            break;
         }

         // dataEnd makes the detector settle on an answer from what it was fed; getDetectedCharset
         // can still be null, which falls through to gbk below.
         detector.dataEnd();
         String encoding = detector.getDetectedCharset();
         if(encoding != null) {
            // Below 4096 sampled bytes, only GBK, GB2312, Big5 or a name starting with UTF is
            // kept. For example, a 1000-byte file detected as windows-1252 is read as gbk.
            if(total < 4 * 1024 && !encoding.equalsIgnoreCase("gbk") && !encoding.equalsIgnoreCase("gb2312") && !encoding.equalsIgnoreCase("big5") && !encoding.startsWith("UTF")) {
               encoding = "gbk";
            }

            String message = "Detected encoding = " + encoding;
         } else {
            encoding = "gbk";
         }

         String result = encoding;
         // GB18030 is returned as gbk, compared ignoring case; gb2312 and big5 pass through
         // unchanged.
         if(encoding.equalsIgnoreCase("GB18030")) {
            result = "gbk";
         }

         detector.reset();
         return result;
      } catch (Throwable e) {
         e.printStackTrace();
         return "gbk";
      }
   }

   // Deletes the extracted epub files in the background.
   private void clearEpubTemp() {
      (new AsyncTask<Void, Void, Void>() {
         @Override
         protected Void doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread, so toFinish returns without waiting on file
            // I/O; if the folder is missing there is nothing to do.
            File tempDir = new File(ReaderBridge.cacheRoot + "/epubtmp");
            if(tempDir.exists() && tempDir.isDirectory()) {
               this.deleteFiles(tempDir);
            }

            return null;
         }

         // Recurses into subfolders and deletes files at every depth; the folders themselves,
         // epubtmp included, are left in place.
         private void deleteFiles(File dir) {
            if(dir.exists() && dir.isDirectory()) {
               for(File child : dir.listFiles()) {
                  if(child.isDirectory()) {
                     this.deleteFiles(child);
                  } else {
                     child.delete();
                  }
               }
            }

         }
      }).execute(new Void[0]);
   }

   /**
    * arg1 carries the page 1-based, so index 0 of 12 pages is sent as 1 and 12; with no handler
    * set, the message is dropped.
    */
   public void sendPageChange(int page, int pageCount) {
      Message message = new Message();
      message.what = 1;
      message.arg1 = page + 1;
      message.arg2 = pageCount;
      if(this.handler != null) {
         this.handler.sendMessage(message);
      }
   }

   /**
    * Uses action 30 like notifyLog, but with its own tag and without the Reader: prefix that
    * notifyLog adds.
    */
   public void notifyPerf(String message) {
      if(this.listener != null) {
         this.listener.callbackAction(30, "MTTReader_PERF", message);
      }

   }

   /**
    * Dispatches on the action code, and codes with no case do nothing. Each case casts args or
    * result to the type it expects, so a value of another type throws ClassCastException out of
    * this method, except in the cases wrapped in try blocks.
    */
   @Override
   public void doAction(int action, Object args, Object result) {
      // Actions 19, 20 and 34 carry chapter content or mark bundles, so only their result is
      // logged, not the full args.
      if(action != 19 && action != 20 && action != 34) {
         notifyLog("MTTReader", "doActionType:" + action + "|args:" + args + "|result:" + result);
      } else {
         notifyLog("MTTReader", "doActionType:" + action + "|result:" + result);
      }

      boolean enabled;
      Bitmap image;
      switch(action) {
      case 1:
         // Writes scale as false into a Bundle result; any other result type is left untouched.
         if(result != null && result instanceof Bundle) {
            ((Bundle)result).putBoolean("scale", false);
         }
         break;
      case 2:
         // String.valueOf followed by parseBoolean means only text equal to true, ignoring case,
         // enables this; null and any other value give false.
         this.interactive = Boolean.parseBoolean(String.valueOf(args));
         if(this.controller != null) {
            this.controller.setInteractive(this.interactive);
         }
         break;
      case 3: {
         // Sizes are always merged into viewOptions, but reach the controller right away only once
         // layoutReady is set; otherwise the next open applies them.
         Bundle size = (Bundle)args;
         notifyLog("MTTReader", "setViewSize:" + size);
         this.viewOptions.putAll(size);
         if(this.controller != null && this.controller.layoutReady) {
            this.controller.applyViewOptions(size);
         }
         break;
      }
      case 4:
         if(this.controller != null) {
            this.controller.applyStyle((String)args);
         }
         break;
      case 5:
         if(this.controller != null) {
            this.controller.refresh();
         }
         break;
      case 7:
         // Position, Note and Page are checked in that order and only the first key present is
         // used; Position and Note are only stored in fields here, while Page jumps at once.
         if(args != null && args instanceof Bundle) {
            Bundle request = (Bundle)args;
            if(request.containsKey("Position")) {
               this.hasPosition = true;
               this.position = request.getInt("Position");
               // -1 is treated as the start of the book, position 0.
               if(this.position == -1) {
                  this.position = 0;
               }

               this.note = null;
            } else if(request.containsKey("Note")) {
               this.hasPosition = true;
               this.note = (IReaderNote)request.getParcelable("Note");
            } else if(request.containsKey("Page")) {
               if(this.controller != null) {
                  this.controller.gotoPage(request.getInt("Page"));
               }
            }
         }
         break;
      case 8:
         if(this.controller != null && result instanceof Bundle) {
            ((Bundle)result).putInt("Position", this.controller.getPosition());
         }
         break;
      case 9:
         if(this.controller != null) {
            // The value is parsed from its text and then cast to short, so anything above 32767
            // wraps; 40000 becomes -25536.
            this.controller.setTextSize((short)Integer.parseInt(String.valueOf(args)));
         }
         break;
      case 11:
         if(this.controller != null) {
            this.controller.setLineSpacing(Float.parseFloat(String.valueOf(args)));
         }
         break;
      case 15:
         if(args instanceof Bundle) {
            if(this.controller != null) {
               // A null result passes a null image; any other result must be a Bitmap.
               if(result != null) {
                  image = (Bitmap)result;
               } else {
                  image = null;
               }

               this.controller.updateImage((Bundle)args, image);
            }
         }
         break;
      case 16:
         try {
            if(result instanceof Bitmap) {
               // Keeps its own immutable ARGB_8888 copy, so the caller may reuse or recycle its
               // bitmap; if the copy fails, screenshot is left null.
               this.screenshot = ((Bitmap)result).copy(Bitmap.Config.ARGB_8888, false);
            } else {
               this.screenshot = null;
            }
         } catch (Throwable e) {
            this.screenshot = null;
            e.printStackTrace();
         }
         break;
      case 17:
         if(this.controller != null) {
            // A null argument means off; otherwise args must be a Boolean.
            if(args != null) {
               enabled = ((Boolean)args).booleanValue();
            } else {
               enabled = false;
            }

            this.controller.setScrollMode(enabled);
         }
         break;
      case 18:
         if(this.controller != null) {
            if(args != null) {
               enabled = ((Boolean)args).booleanValue();
            } else {
               enabled = false;
            }

            this.controller.setPageMode(enabled);
         }
         break;
      case 19:
         this.openNovelBook((Bundle)args);
         break;
      case 20:
         if(args != null) {
            // A null bundle is ignored; otherwise onCacheComplete either loads the chapter or
            // releases its cache slot.
            this.onCacheComplete((Bundle)args);
         }
         break;
      case 21:
         if(this.controller != null) {
            this.controller.setTheme(Integer.parseInt(String.valueOf(args)));
         }
         break;
      case 23:
         if(this.controller != null) {
            this.controller.setFullScreen(Boolean.parseBoolean(String.valueOf(args)));
         }
         break;
      case 27:
         // Stores the flag and then refreshes, so the controller sees the new value straight away.
         this.refreshOnChange = Boolean.parseBoolean(String.valueOf(args));
         if(this.controller != null) {
            this.controller.refresh();
         }
         break;
      case 28:
         if(args != null && result != null) {
            // Both values must be present; the controller draws the page described by args into
            // the caller's bitmap.
            Bitmap target = (Bitmap)result;
            if(this.controller != null) {
               this.controller.renderToBitmap((Bundle)args, target);
            }
         }
         break;
      case 29:
         // postInvalidate may be called from any thread; it queues a redraw so the view picks up
         // the new annotationText.
         this.annotationText = (String)args;
         if(this.controller != null) {
            ReaderView view = this.controller.readerView;
            if(view != null) {
               ((View)view).postInvalidate();
            }
         }
         break;
      case 30:
         // Text that fails to parse leaves scaleFactor unchanged and skips the refresh.
         try {
            this.scaleFactor = Float.parseFloat((String)args);
         } catch (Throwable e) {
            break;
         }

         if(this.controller != null) {
            this.controller.refresh();
         }
         break;
      case 31:
         try {
            if(args instanceof Bitmap) {
               // Both buffers receive separate copies of the same source bitmap, so later 345 or
               // 346 calls can replace one side without touching the other.
               this.frontBitmap = ((Bitmap)args).copy(Bitmap.Config.ARGB_8888, false);
               this.backBitmap = ((Bitmap)args).copy(Bitmap.Config.ARGB_8888, false);
               this.singleBuffer = true;
            } else {
               this.frontBitmap = null;
               this.backBitmap = null;
            }
         } catch (Throwable e) {
            this.frontBitmap = null;
            this.backBitmap = null;
            e.printStackTrace();
         }
         break;
      case 32:
         if(this.controller != null && args != null) {
            try {
               // On any failure, selectContent is set to an empty string, so the caller always
               // finds a string in its bundle.
               this.controller.getSelection((Bundle)args);
            } catch (Throwable e) {
               e.printStackTrace();
               ((Bundle)args).putString("selectContent", "");
            }
         }
         break;
      case 33:
         if(this.controller != null) {
            this.controller.clearSelection();
         }
         break;
      case 34: {
         // A null mark bundle is ignored.
         Bundle marks = (Bundle)args;
         if(marks != null && this.controller != null) {
            this.controller.loadMarks(marks);
         }
         break;
      }
      case 35:
         this.readerCallback = (ReaderCallback)args;
         break;
      case 36: {
         Bundle file = (Bundle)args;
         (new EpubLoader(this)).load(file.getString("FilePath"), null);
         break;
      }
      case 37:
         if(this.controller != null) {
            // Speed is read from the Bundle key Speed, and a missing key gives 0.
            this.controller.setAutoScrollSpeed(((Bundle)args).getInt("Speed"));
         }
         break;
      case 38:
         if(this.controller != null) {
            this.controller.startAutoScroll(((Bundle)args).getInt("Speed"));
         }
         break;
      case 39:
         if(this.controller != null) {
            this.controller.stopAutoScroll();
         }
         break;
      case 40:
         this.pluginCallback = (PluginCallback)args;
         break;
      case 41:
         if(this.controller != null) {
            Bundle paragraph = (Bundle)args;
            // result is passed straight to the controller, which fills it with the paragraph found
            // by chapter and paragraph id.
            this.controller.getParagraph(paragraph.getInt("ChapterId"), paragraph.getInt("ParaId"), result);
         }
         break;
      case 42:
         if(this.controller != null) {
            Bundle paragraph = (Bundle)args;
            this.controller.gotoParagraph(paragraph.getInt("ChapterId"), paragraph.getInt("ParaId"));
         }
         break;
      case 45:
         this.openEpubFile((Bundle)args);
         break;
      case 46:
         if(this.controller != null) {
            this.controller.dismissPopup();
         }
         break;
      case 47:
         if(this.controller != null && result instanceof Bundle && args instanceof Bundle) {
            Bundle info = (Bundle)result;
            Bundle request = (Bundle)args;
            // ChapterCount is one less than getChapterCount, so 31 becomes 30. Author, title and
            // cover are added only when GetCover is present and true.
            info.putInt("ChapterCount", this.controller.getChapterCount() - 1);
            if(request.containsKey("GetCover") && request.getBoolean("GetCover")) {
               info.putString("Author", this.controller.getAuthor());
               info.putString("Title", this.controller.getTitle());
               info.putString("Cover", this.controller.getCover());
            }
         }
         break;
      case 48:
         // Each call builds a new BundleConverter; nothing is kept between calls.
         if(args instanceof Bundle && result instanceof Bundle) {
            Bundle output = (Bundle)result;
            Bundle input = (Bundle)args;
            (new BundleConverter()).fillInfo(input, output);
         }
         break;
      case 49:
         if(args instanceof Bundle) {
            Bundle input = (Bundle)args;
            (new BundleConverter()).handle(input, result);
         }
         break;
      case 50:
         if(this.controller != null) {
            this.controller.nextPage();
         }
         break;
      case 51:
         if(this.controller != null) {
            this.controller.previousPage();
         }
         break;
      case 52:
         if(this.controller != null) {
            this.controller.reload();
         }
         break;
      case 53:
         if(this.controller != null) {
            Bundle markList = (Bundle)args;
            // Clearing the request marker lets notifyNeedCacheMarkList ask for this chapter's
            // marks again later.
            int chapter = markList.getInt("ChapterId");
            if(this.cacheRequested.contains(Integer.valueOf(chapter))) {
               this.cacheRequested.remove(Integer.valueOf(chapter));
            }

            this.controller.setMarkList(markList);
         }
         break;
      case 54:
         if(this.controller != null) {
            this.controller.pause();
         }
         break;
      case 55:
         if(this.controller != null) {
            this.controller.updateChapterInfo((Bundle)args);
         }
         break;
      case 56:
         if(this.controller != null) {
            this.controller.resume();
         }
         break;
      case 57:
         if(this.controller != null) {
            this.controller.cancelPending();
         }
         break;
      case 316:
         if(this.controller != null) {
            // A missing enableedit key counts as false.
            boolean editable = ((Bundle)args).getBoolean("enableedit", false);
            this.controller.setEditEnabled(editable);
         }
         break;
      case 345:
         try {
            if(args instanceof Bitmap) {
               // Setting singleBuffer to false marks that the two sides now come from different
               // bitmaps, unlike action 31.
               this.singleBuffer = false;
               this.frontBitmap = ((Bitmap)args).copy(Bitmap.Config.ARGB_8888, false);
            } else {
               this.frontBitmap = null;
            }
         } catch (Throwable e) {
            this.frontBitmap = null;
            e.printStackTrace();
         }
         break;
      case 346:
         try {
            if(args instanceof Bitmap) {
               this.singleBuffer = false;
               this.backBitmap = ((Bitmap)args).copy(Bitmap.Config.ARGB_8888, false);
            } else {
               this.backBitmap = null;
            }
         } catch (Throwable e) {
            this.backBitmap = null;
            e.printStackTrace();
         }
         break;
      case 347:
         this.controller.setPageStyle(((Integer)args).intValue());
         break;
      case 10000:
         // Reports the same constant that getVersion returns.
         if(result != null && result instanceof Bundle) {
            ((Bundle)result).putString("version", "7002740");
         }
         break;
      case 10001:
         if(result != null && result instanceof Bundle) {
            ((Bundle)result).putString("name", "MTTReader");
         }
         break;
      case 11041:
         if(this.controller != null && args instanceof Bundle) {
            Bundle options = (Bundle)args;
            // Nothing happens unless waterMarkShow is present and true, in which case setWatermark
            // is not called at all. Missing keys fall back to the defaults in the getters: a
            // single space of text, size 150, rotation -45 and not full.
            if(options.containsKey("waterMarkShow") && options.getBoolean("waterMarkShow")) {
               String markText = options.getString("waterMarkText", " ");
               int color = options.getInt("waterMarkColor", -1364283730);
               int size = options.getInt("waterMarkSize", 150);
               int rotation = options.getInt("waterMarkRotation", -45);
               boolean full = options.getBoolean("waterMarkFull", false);
               RotatedText watermark = new RotatedText(markText, color, size, rotation, true, full);
               this.controller.setWatermark(watermark);
            }
         }
         break;
      default:
         break;
      }

   }

   /**
    * This and the notify methods below pass reader events to the listener, either through its
    * typed callbacks or through callbackAction with a fixed code, and do nothing when no listener
    * is set.
    */
   public void notifyScrollBegin(float offset) {
      if(this.listener != null) {
         this.listener.onScrollBegin(offset);
      }

   }

   public void notifyScrollEnd(float offset) {
      if(this.listener != null) {
         this.listener.onScrollEnd(offset);
      }

   }

   public void notifyCoverRequest() {
      if(this.listener != null) {
         this.listener.callbackAction(47, null, null);
      }

   }

   public void notifyDocumentLoaded() {
      if(this.listener != null) {
         this.listener.callbackAction(49, null, null);
      }

   }

   public void notifyReady() {
      if(this.listener != null) {
         this.listener.callbackAction(54, null, null);
      }

   }

   @Override
   public boolean isDocumentTop() {
      // Reports true when there is no controller, so a host that asks before setup treats the view
      // as being at its top.
      boolean top;
      if(this.controller != null) {
         top = this.controller.isDocumentTop();
      } else {
         top = true;
      }

      notifyLog("MTTReader", "isDocumentTop:" + top);
      return top;
   }

   public void notifyBusyEnd() {
      // Sends action 17 only if a busy-start was sent before, then clears the flag so repeated
      // calls stay silent.
      if(this.listener != null && this.busy) {
         this.busy = false;
         this.listener.callbackAction(17, null, null);
      }

   }

   public void notifyDocumentEnd() {
      if(this.listener != null) {
         this.listener.callbackAction(52, null, null);
      }

   }

   public void notifyExit() {
      if(this.listener != null) {
         this.listener.callbackAction(21, null, null);
      }

   }

   public boolean isGestureAllowed() {
      // With no listener this returns false. Otherwise it returns the opposite of the gesture flag
      // that the listener writes for action 11, so a missing key gives true.
      Boolean gesture = Boolean.valueOf(true);
      if(this.listener != null) {
         Bundle bundle = new Bundle();
         this.listener.callbackAction(11, null, bundle);
         gesture = Boolean.valueOf(bundle.getBoolean("gesture", false));
      }

      return !gesture.booleanValue();
   }

   public void notifyMenuHidden() {
      if(this.listener != null) {
         this.listener.callbackAction(12, null, null);
      }

   }

   public void notifyCancelTurnPage() {
      if(this.listener != null) {
         this.notifyLog("MTTReader", "notifyCancelTurnPage");
         this.listener.callbackAction(34, null, null);
      }

   }

   @Override
   public synchronized void openBook(String path, String type) {
      this.notifyLog("MTTReader", "start OpenBook");

      String name;
      try {
         // Takes the text after the last slash (char 47) and cuts it at the last dot (char 46), so
         // /books/story.v2.txt gives story.v2; any exception leaves an empty name.
         name = path.substring(path.lastIndexOf(47) + 1, path.length());
         if(name.indexOf(46) != -1) {
            name = name.substring(0, name.lastIndexOf(46));
         }
      } catch (Throwable e) {
         name = "";
      }

      try {
         // The epub path returns at once: unpacking runs in the background and the open result is
         // reported later by openEpubFile. A null type throws and is reported as -9.
         if(type.equalsIgnoreCase("epub")) {
            this.isEpub = true;
            this.extractEpub(path, name);
         } else {
            this.isEpub = false;
            // Options are applied first, and the file is opened only if that returns 0; any
            // non-zero code from either step goes to notifyErrorCode.
            this.resultCode = this.controller.applyViewOptions(this.viewOptions);
            if(this.resultCode == 0) {
               this.resultCode = this.controller.openFile(path, name);
            }

            if(this.resultCode != 0) {
               this.notifyErrorCode(this.resultCode);
            } else if(this.listener != null) {
               // Success uses the same action 19 as notifyErrorCode, with code 0.
               this.listener.callbackAction(19, null, Integer.valueOf(0));
            }
         }
      } catch (Throwable e) {
         e.printStackTrace();
         this.notifyErrorCode(-9);
      }

      this.notifyLog("MTTReader", "end OpenBook");
   }

   public void notifyRedraw() {
      if(this.listener != null) {
         this.listener.callbackAction(18, null, null);
      }

   }

   public void notifyTouchUp() {
      if(this.listener != null) {
         this.listener.callbackAction(8, null, null);
      }

   }

   public void notifyTouchDown() {
      if(this.listener != null) {
         this.listener.callbackAction(7, null, null);
      }

   }

   public void notifyStartTurnPage() {
      if(this.listener != null) {
         this.notifyLog("MTTReader", "notifyStartTurnPage");
         this.listener.callbackAction(33, null, null);
      }

   }

   @Override
   public void setLibsPath(String libsPath, String cacheRoot) {
      // These are static, so they apply to every instance. fontPath is set to a fixed folder
      // whatever the arguments are.
      ReaderBridge.libsPath = libsPath;
      ReaderBridge.cacheRoot = cacheRoot;
      fontPath = "/sdcard/Font";
   }

   @Override
   public void addPlugin(DexClassLoader loader, String name) {
   }

   @Override
   public String getVersion() {
      return "7002740";
   }

   @Override
   public void setActivity(Activity activity) {
   }

   @Override
   public void setListener(IReaderCallbackListener listener) {
      this.listener = listener;
   }

   @Override
   public void setMainView(View view) {
   }

   @Override
   public void setRootView(View view) {
      // The context comes from the view; getDensity later casts it to Activity. The view must be a
      // FrameLayout, and attaching is skipped when this root is already attached.
      this.context = view.getContext();
      if(this.controller == null) {
         this.controller = new LoadState(this);
      }

      if(this.controller.rootView != view) {
         this.controller.attachRoot((FrameLayout)view);
      }

   }

   @Override
   public void setNightMode(boolean night) {
   }

   public void notifyBusyStart() {
      // Sends action 16 only on the change from idle to busy, so repeated calls while busy are not
      // sent again.
      if(this.listener != null && !this.busy) {
         this.busy = true;
         this.listener.callbackAction(16, null, null);
      }

   }

   @Override
   public synchronized void toFinish() {
      this.notifyLog("MTTReader", "toFinish:" + this);
      this.destroyed = true;
      if(this.controller != null) {
         this.controller.destroy();
      }

      this.mainView = null;
      this.rootFrame = null;
      this.context = null;
      if(this.isEpub) {
         this.clearEpubTemp();
      }

   }

   public void notifyLog(String tag, String message) {
      // Every log line goes out as action 30 with Reader: in front of the tag.
      tag = "Reader:" + tag;
      if(this.listener != null) {
         this.listener.callbackAction(30, tag, message);
      }

   }

   public synchronized void openNovelBook(Bundle bundle) {
      // Clearing cachedChapters lets chapters of the new book be requested again even if their ids
      // were used before.
      if(this.controller != null) {
         this.notifyLog("MTTReader", "openBookForNovel");
         this.cachedChapters.clear();
         String chapterName = bundle.getString("ChapterName");
         // The chapter name becomes the first line of the text: name Ch 1 with content abc gives
         // Ch 1, a newline, then abc.
         String title = chapterName + "\n";
         String content = title + bundle.getString("Content");
         int chapterType;
         if(bundle.containsKey("ChapterType")) {
            chapterType = bundle.getInt("ChapterType");
         } else {
            chapterType = 0;
         }

         this.chapterId = bundle.getInt("ChapterID");
         // With layoutReady false, action 3 only stores sizes in viewOptions until something sets
         // it back to true.
         this.controller.layoutReady = false;
         this.resultCode = this.controller.applyViewOptions(this.viewOptions);
         if(this.resultCode == 0) {
            // The novel is opened only if applying the options returned 0; TotalChapter and the
            // whole bundle go to the controller as well.
            this.resultCode = this.controller.openNovel(chapterName, content, this.chapterId, bundle.getInt("TotalChapter"), chapterType, bundle);
         }

         if(this.resultCode != 0) {
            this.notifyErrorCode(this.resultCode);
         }
      }

   }

   public boolean isChapterAvailable(int chapter) {
      boolean available;
      // The listener answers by writing ret into the same bundle it received as args; with no
      // listener, or no ret key, the result is false.
      if(this.listener != null) {
         Bundle bundle = new Bundle();
         bundle.putInt("ChapterId", chapter);
         this.listener.callbackAction(14, bundle, null);
         available = bundle.getBoolean("ret");
      } else {
         available = false;
      }

      return available;
   }

   public boolean notifyChapterChange(int chapter) {
      // Only a real change is sent: repeating the current chapter returns false and sends nothing,
      // and a true return means chapterId now holds the new value.
      if(this.listener != null && chapter != this.chapterId) {
         this.notifyLog("MTTReader", "notifyChapterChange chapter:" + chapter);
         this.chapterId = chapter;
         this.listener.callbackAction(10, this.chapterId, null);
         return true;
      } else {
         return false;
      }
   }

   public void notifyOpenResult(int code) {
      // Uses the same action 19 as notifyErrorCode and the open methods, so the host sees
      // successes and failures through one code.
      if(this.listener != null) {
         this.listener.callbackAction(19, null, Integer.valueOf(code));
      }

   }

   public void notifyShowContentAD(int chapter) {
      // The bundle is built even without a listener, but it is only filled and sent when one is
      // set.
      Bundle bundle = new Bundle();
      if(this.listener != null) {
         this.notifyLog("MTTReader", "notifyShowContentAD:" + chapter);
         bundle.putInt("ChapterId", chapter);
         this.listener.callbackAction(57, bundle, null);
      }

   }

   public void notifyChapterPrepared(int chapter) {
      Bundle bundle = new Bundle();
      if(this.listener != null) {
         bundle.putInt("ChapterId", chapter);
         this.listener.callbackAction(55, bundle, null);
      }

   }

   public void notifyErrorCode(int code) {
      if(this.listener != null) {
         this.listener.callbackAction(19, null, Integer.valueOf(code));
      }

   }

   // Unpacks the epub into the temp folder, then opens it.
   private void extractEpub(final String path, final String chapterName) {
      (new AsyncTask<Object, String, String>() {
         // Deletes container.xml and encryption.xml left by an earlier book, so if the new archive
         // lacks them the old copies don't remain. Other old files are overwritten by extraction
         // or stay.
         @Override
         protected String doInBackground(Object... params) {
            String tempDir = ReaderBridge.cacheRoot + "/epubtmp";
            File container = new File(tempDir, "META-INF/container.xml");
            if(container.exists()) {
               container.delete();
            }

            File encryption = new File(tempDir, "META-INF/encryption.xml");
            if(encryption.exists()) {
               encryption.delete();
            }

            a.h.a.a.ArchiveFile zipFile = a.h.a.a.ArchiveFile.forPath(path);

            try {
               // The archive is scanned before anything is written; returning null skips
               // extraction and passes null to onPostExecute as tempDir.
               if(!ReaderBridge.entriesStayInside(path, tempDir)) {
                  return null;
               }

               // Entries are written only when readDirectory returns 8, and folder entries are
               // skipped, so folders come into being only as file paths need them.
               if(zipFile.readDirectory() == 8) {
                  for(a.h.a.b.ArchiveEntry header : zipFile.getEntries()) {
                     if(!header.isDirectory()) {
                        header.extractTo(tempDir);
                     }
                  }
               }
            } catch (IOException e) {
               e.printStackTrace();
               return null;
            } finally {
               // Runs on every path, including the early return and IOException, so the archive
               // file is always closed.
               zipFile.closeFile();
            }

            return tempDir;
         }

         @Override
         protected void onPostExecute(String tempDir) {
            Bundle bundle = new Bundle();
            bundle.putInt("SpineId", ReaderBridge.this.spineId);
            ReaderBridge.this.hasPosition = true;
            ReaderBridge.this.position = 0;
            ReaderBridge.this.note = null;
            bundle.putString("ChapterName", chapterName);
            bundle.putString("Path", tempDir);
            bundle.putString("EncryptKey", null);
            bundle.putBoolean("SYNC", true);
            ReaderBridge.this.openEpubFile(bundle);
         }
      }).execute(new Object[0]);
   }

   private static boolean entriesStayInside(String zipPath, String baseDir) throws IOException {
      // Canonical paths resolve .. and links. With base /cache/epubtmp, an entry ../x resolves to
      // /cache/x and makes the method return false.
      String base = new File(baseDir).getCanonicalPath();
      ZipFile archive = new ZipFile(zipPath);

      try {
         Enumeration<? extends ZipEntry> entries = archive.entries();
         while(entries.hasMoreElements()) {
            String target = new File(baseDir, entries.nextElement().getName()).getCanonicalPath();
            // The separator suffix stops a sibling such as /cache/epubtmp2/a from passing as
            // inside /cache/epubtmp; the base itself is allowed.
            if(!target.equals(base) && !target.startsWith(base + File.separator)) {
               return false;
            }
         }
      } finally {
         archive.close();
      }

      return true;
   }

   /**
    * Writes PNG, so the quality of 100 has no effect; errors are printed and swallowed, and the
    * stream is closed if it was opened.
    */
   public static void saveBitmap(Bitmap bitmap, String path) {
      FileOutputStream stream = null;

      try {
         stream = new FileOutputStream(path);
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if(stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }

   }

   public int dpToPx(int dp) {
      if(this.context != null) {
         // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 plus 0.5, which is 28.
         // With no context the dp value comes back unchanged.
         dp = (int)((float)dp * this.context.getResources().getDisplayMetrics().density + 0.5F);
         return dp;
      } else {
         return dp;
      }
   }

   public int getDensity() {
      // Metrics come from the Activity's default display and are cached on first use, so a later
      // change of display isn't seen. The context must be an Activity, and with no context and
      // nothing cached the result is 0.
      if(this.displayMetrics == null) {
         if(this.context == null) {
            return 0;
         }

         this.displayMetrics = new DisplayMetrics();
         ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
      }

      // Density times 160 gives dpi, so density 2.0 gives 320.
      return (int)(this.displayMetrics.density * 160.0F);
   }

   public int getDensityDpi() {
      // Unlike getDensity, this reads the resources on every call and needs no Activity; it
      // returns 0 without a context.
      return this.context != null?(int)(this.context.getResources().getDisplayMetrics().density * 160.0F):0;
   }

   private void onCacheComplete(Bundle bundle) {
      int chapter = bundle.getInt("ChapterID");
      boolean state = bundle.getBoolean("State");
      this.notifyLog("MTTReader", "CacheComplete chapterId:" + chapter + ", state:" + state);
      if(this.controller != null) {
         // A failed cache clears busy directly, without sending action 17, and drops the chapter
         // from cachedChapters so requestChapterCache can ask for it again.
         if(state) {
            this.loadChapterContent(bundle);
         } else {
            this.busy = false;
            if(this.cachedChapters.contains(Integer.valueOf(chapter))) {
               this.cachedChapters.remove(Integer.valueOf(chapter));
            }
         }

      }
   }

   public void notifyScaleEnd(float scale) {
      if(this.listener != null) {
         this.listener.onScaleEnd(scale);
      }

   }

   public void notifyNeedCacheMarkList(int chapter) {
      this.notifyLog("MTTReader", "notifyNeedCacheMarkList contain:" + this.cacheRequested.contains(Integer.valueOf(chapter)) + ", id:" + chapter);
      // Asks only once per chapter until action 53 removes the entry; the chapter is marked before
      // the callback, so a re-entrant call from the listener does not send again.
      if(this.listener != null && !this.cacheRequested.contains(Integer.valueOf(chapter))) {
         Bundle bundle = new Bundle();
         this.cacheRequested.add(Integer.valueOf(chapter));
         bundle.putInt("ChapterId", chapter);
         this.listener.callbackAction(50, bundle, null);
         this.notifyLog("MTTReader", "notifyNeedCacheMarkList ret:" + chapter);
      }

   }

   public void notifyPageRefresh() {
      if(this.listener != null) {
         this.listener.callbackAction(22, null, null);
      }

   }

   public void notifySingleTap(int x, int y) {
      if(this.listener != null) {
         this.listener.onSingleTap(x, y);
      }

   }

   public void notifyScrollThumbRatio(float ratio) {
      this.notifyLog("MTTReader", "ScrollThumbRatio:" + ratio);
      if(this.listener != null) {
         this.listener.notifyScrollThumbRatio(ratio);
      }

   }

   public void notifyChangePage(int chapter, int page, int pageCount) {
      if(this.listener != null) {
         this.notifyLog("MTTReader", "notifyChangePage");
         Bundle bundle = new Bundle();
         bundle.putInt("ChapterId", chapter);
         bundle.putInt("PageId", page);
         bundle.putInt("PageCount", pageCount);
         this.listener.callbackAction(6, bundle, null);
      }

   }

   public void notifyScaleBegin(float scale) {
      if(this.listener != null) {
         this.listener.onScaleBegin(scale);
      }

   }

   public void notifyPageDragBegin() {
      if(this.listener != null) {
         this.listener.callbackAction(25, null, null);
      }

   }

   // Trims surrounding whitespace from the content before passing it on.
   public void notifyChapterContent(Bundle bundle) {
      if(this.listener != null) {
         // Strips whitespace from both ends by index rather than trim, so "  abc\n" is sent as
         // abc. Content made up only of spaces gives an empty string.
         String content = bundle.getString("Content");
         int start = 0;
         int end;
         for(end = content.length(); end > 0 && Character.isSpace(content.charAt(end - 1)); --end) {
         }

         while(start < end && Character.isSpace(content.charAt(start))) {
            ++start;
         }

         bundle.putString("Content", content.substring(start, end));
         this.listener.callbackAction(28, bundle, null);
      }

   }

   public Bundle requestChapterCache(int chapter, boolean preCache) {
      this.notifyLog("MTTReader", "needCacheChapter contain:" + this.cachedChapters.contains(Integer.valueOf(chapter)) + ", id:" + chapter);
      Bundle bundle;
      // Returns the bundle sent with action 15, or null when there is no listener or the chapter
      // is already pending; the chapter is marked before sending so a repeat call doesn't send
      // again.
      if(this.listener != null && !this.cachedChapters.contains(Integer.valueOf(chapter))) {
         bundle = new Bundle();
         this.cachedChapters.add(Integer.valueOf(chapter));
         bundle.putInt("ChapterId", chapter);
         bundle.putBoolean("preCache", preCache);
         this.listener.callbackAction(15, bundle, null);
      } else {
         bundle = null;
      }

      return bundle;
   }

   public void notifySelection(Rect rect, String id, int chapter, int start, int length, String selectContent, boolean isNote) {
      // The rect edges, selection range and text are flattened into one bundle and sent as action
      // 20.
      if(this.listener != null) {
         Bundle bundle = new Bundle();
         bundle.putInt("left", rect.left);
         bundle.putInt("top", rect.top);
         bundle.putInt("right", rect.right);
         bundle.putInt("bottom", rect.bottom);
         bundle.putString("Id", id);
         bundle.putBoolean("Note", isNote);
         bundle.putInt("ChapterId", chapter);
         bundle.putInt("Startpos", start);
         bundle.putInt("Length", length);
         bundle.putString("selectContent", selectContent);
         this.listener.callbackAction(20, bundle, null);
      }

   }

   public void notifyShowAD(String adUrl) {
      Bundle bundle = new Bundle();
      if(this.listener != null) {
         this.notifyLog("MTTReader", "notifyShowAD adurl:" + adUrl);
         bundle.putString("ADExposeUrl", adUrl);
         this.listener.callbackAction(29, bundle, null);
      }

   }

   public int getReadMode(int chapter) {
      Bundle bundle = new Bundle();
      if(this.listener != null) {
         this.notifyLog("MTTReader", "getReadMode chapterid:" + chapter);
         bundle.putInt("ChapterId", chapter);
         // The same bundle is passed as both args and result, so the listener's SupportAD answer
         // can be read back from it; without that key the mode is 0.
         this.listener.callbackAction(56, bundle, bundle);
      }

      return bundle.containsKey("SupportAD")?bundle.getInt("SupportAD"):0;
   }

   public void notifyAnnotationMenu(String annotation, int left, int top, int right, int bottom) {
      if(this.listener != null) {
         Bundle bundle = new Bundle();
         bundle.putInt("left", left);
         bundle.putInt("top", top);
         bundle.putInt("right", right);
         bundle.putInt("bottom", bottom);
         bundle.putString("Annotation", annotation);
         this.listener.callbackAction(46, bundle, null);
      }

   }

   public void notifyImageDraw(String src, int x, int y, Bitmap bitmap) {
      if(this.listener != null) {
         Bundle bundle = new Bundle();
         bundle.putInt("X", x);
         bundle.putInt("Y", y);
         bundle.putString("Src", src);
         // The bitmap travels next to its bundle in a two-element array, not inside the bundle.
         Object[] data = new Object[]{bundle, bitmap};
         this.listener.callbackAction(48, data, null);
      }

   }

   public void notifyImageRect(String id, int chapter, Rect rect) {
      if(this.listener != null) {
         Bundle bundle = new Bundle();
         bundle.putInt("left", rect.left);
         bundle.putInt("top", rect.top);
         bundle.putInt("right", rect.right);
         bundle.putInt("bottom", rect.bottom);
         bundle.putInt("ChapterId", chapter);
         bundle.putString("Id", id);
         this.listener.callbackAction(51, bundle, null);
      }

   }

   public void notifyHotNotes(Rect rect, ReaderMark[] marks) {
      if(this.listener != null) {
         Bundle bundle = new Bundle();
         bundle.putInt("left", rect.left);
         bundle.putInt("top", rect.top);
         bundle.putInt("right", rect.right);
         bundle.putInt("bottom", rect.bottom);
         bundle.putParcelableArray("HotNoteList", marks);
         this.listener.callbackAction(53, bundle, null);
      }

   }

   public void loadChapterContent(Bundle bundle) {
      int chapter = bundle.getInt("ChapterID");
      this.notifyLog("MTTReader", "getContentById id:" + chapter + ", mCacheSet:" + this.cachedChapters.contains(Integer.valueOf(chapter)));
      // Content is accepted only for chapters still in cachedChapters, so a late reply for a
      // chapter already dropped after a failure is ignored.
      if(this.listener != null && this.cachedChapters.contains(Integer.valueOf(chapter)) && this.controller != null) {
         String chapterName = bundle.getString("ChapterName");
         // With no name in the bundle, action 9 asks the listener to fill it. An empty name
         // afterwards drops the chapter and stops.
         if(chapterName == null || chapterName.isEmpty()) {
            this.listener.callbackAction(9, chapter, bundle);
            chapterName = bundle.getString("ChapterName");
            if("".equals(chapterName)) {
               if(this.cachedChapters.contains(Integer.valueOf(chapter))) {
                  this.cachedChapters.remove(Integer.valueOf(chapter));
               }

               return;
            }
         }

         String title = chapterName + "\n";
         String content = title + bundle.getString("Content");
         int chapterType = 0;
         if(bundle.containsKey("ChapterType")) {
            chapterType = bundle.getInt("ChapterType");
         }

         try {
            // Busy ends before the chapter is appended and refreshed, so action 17 goes out even
            // if appendChapter then throws.
            this.notifyBusyEnd();
            this.controller.appendChapter(chapterName, content, chapter, chapterType, true, bundle);
            this.controller.refresh();
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
         }
      }

   }

   public synchronized void openEpubFile(Bundle bundle) {
      // Clears cachedChapters like openNovelBook. SYNC counts only when present and true, and the
      // open code is reported through action 19.
      if(this.controller != null) {
         String path = bundle.getString("Path");
         int spine = bundle.getInt("SpineId");
         String encryptKey = bundle.getString("EncryptKey");
         String chapterName = bundle.getString("ChapterName");
         this.cachedChapters.clear();
         boolean sync;
         if(bundle.containsKey("SYNC") && bundle.getBoolean("SYNC")) {
            sync = true;
         } else {
            sync = false;
         }

         this.resultCode = this.controller.applyViewOptions(this.viewOptions);
         this.resultCode = this.controller.openEpub(path, spine, encryptKey, chapterName, sync);
         if(this.resultCode != 0) {
            this.notifyErrorCode(this.resultCode);
         } else if(this.listener != null) {
            this.listener.callbackAction(19, null, Integer.valueOf(0));
         }
      }

   }

   public void notifyScroll(float offset) {
      if(this.listener != null) {
         this.listener.onScroll(offset);
      }

   }

   public boolean isChapterBlocked(int chapter) {
      // Same exchange as isChapterAvailable but with action 13: the listener writes ret into the
      // args bundle, and false is the default.
      boolean blocked;
      if(this.listener != null) {
         Bundle bundle = new Bundle();
         bundle.putInt("ChapterId", chapter);
         this.listener.callbackAction(13, bundle, null);
         blocked = bundle.getBoolean("ret");
      } else {
         blocked = false;
      }

      return blocked;
   }

   public void notifyPageSwipe() {
      if(this.listener != null) {
         this.listener.callbackAction(23, null, null);
      }

   }

   public void notifyQuanClicked(int type, String url, boolean adDownload) {
      this.notifyLog("MTTReader", "notifyQuanClicked type:" + type + ",url:" + url);
      if(this.listener != null) {
         Bundle bundle = new Bundle();
         bundle.putInt("Type", type);
         bundle.putString("URL", url);
         bundle.putBoolean("ADDownload", adDownload);
         this.listener.callbackAction(27, bundle, null);
      }

   }

   public void notifyReaderSet(Object data) {
      if(this.listener != null) {
         this.listener.callbackAction(35, data, null);
      }

   }

   public void notifyCanvasReady() {
      if(this.listener != null) {
         this.listener.callbackAction(31, null, null);
      }

   }

   public String getFontFile(String fontFamily) {
      // Both shared bundles are cleared first, so the result reflects this request only; null is
      // returned when the listener sets no Typeface.
      this.fontRequest.clear();
      this.fontResult.clear();
      this.fontRequest.putString("FontFamily", fontFamily);
      if(this.listener != null) {
         this.listener.callbackAction(45, this.fontRequest, this.fontResult);
      }

      this.notifyLog("MTTReader", "getFontFile result:" + this.fontResult);
      return this.fontResult.containsKey("Typeface")?this.fontResult.getString("Typeface"):null;
   }

   public void renderBitmapPage(Bundle bundle, Bitmap bitmap) {
      try {
         if(this.controller == null) {
            return;
         }

         // A fresh LoadState built from the current controller takes the bundle's options, so they
         // are applied to that instance rather than through controller.applyViewOptions; any
         // failure is printed and swallowed.
         LoadState page = new LoadState(this.controller, this);
         page.applyViewOptions(bundle);
         page.renderToBitmap(bundle, bitmap);
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }
}
