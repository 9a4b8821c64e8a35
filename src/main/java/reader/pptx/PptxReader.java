/*
 * Fronts a presentation reader: it checks the file, picks a backing IReader engine and forwards
 * calls to it once one exists. openBook sets docType from FileTypeDetector, then loads a
 * ProgressListener engine directly, opens a ReaderEngine, runs a FileCheckTask on the task queue
 * first, or reports a format error. Until an engine exists, doAction stores arguments by action
 * code, and loadDocument or openWithEngine replays them into the new engine. When the check keeps
 * a PlainDocument in docHandler, a password from action 309 goes through a PasswordTask, and a
 * valid one loads the decrypted result. Results reach the host through listener actions 19, 210
 * and 220.
 */
package reader.pptx;

import reader.document.file.FileTypeDetector;
import reader.document.file.FileTypeNames;
import com.tencent.mtt.external.reader.utils.FileUtils2;
import reader.document.plain.PlainDocument;
import reader.document.task.ReaderTask;
import reader.document.task.TaskQueue;
import app.document.util.DocError;
import reader.document.util.OpenCallback;
import reader.document.plain.listener.ProgressListener;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.external.reader.IReaderCallbackListener;
import com.tencent.mtt.external.reader.IReader;

import dalvik.system.DexClassLoader;

import java.io.File;

import reader.render.ReaderEngine;

public class PptxReader implements IReader
{

    /**
     * Runs PlainDocument.checkFile on the task queue and acts on the code it returns: 2 keeps the
     * PlainDocument for the password flow, -1 and 3 report a format error, and 1 flags the file
     * for the engine path.
     */
    class FileCheckTask extends ReaderTask
    {
        /**
         * Path checked by this task; the error messages below use the outer reader's filePath
         * instead, which openBook sets to the same path.
         */
        String filePath = "";
        /**
         * Set only for result 1; openBook's callback opens with ReaderEngine only when it is true.
         */
        boolean plainDoc = false;

        FileCheckTask()
        {
        }

        @Override
        protected void execute()
        {
            PlainDocument plain = new PlainDocument();
            int fileType = plain.checkFile(new File(filePath));
            if (fileType == 2)
            {
                // Writes the outer docType, so later notifications report type 4 as realtype; a
                // non-null docHandler is what lets doAction 309 submit a password.
                docType = 4;
                docHandler = plain;
                // Without a listener nothing is reported, but docType and docHandler are still
                // set.
                if (listener != null)
                {
                    Bundle extra = new Bundle();
                    listener.callbackAction(312, null, extra);
                    // The host answers action 312 by filling extra; if it sets encrypt_support,
                    // the result carries no message and the reader waits for a password through
                    // doAction 309, otherwise the open fails with 800016.
                    if (extra.getBoolean("encrypt_support", false))
                    {
                        notifyResult(DocError.ERROR_NO_MESSAGE);
                    }
                    else
                    {
                        reportError(DocError.ERROR_CODE_800016, "ui unsupported to input pwd");
                        notifyResult(DocError.ERROR_CODE_800016);
                    }
                }
            }
            else
            {
                // Results other than -1, 1, 2 and 3 report nothing and leave plainDoc false.
                if (fileType == -1)
                {
                    reportError(DocError.ERROR_NON_PPT_FORMAT, "invalid file header:" + FileUtils2.getFileName(PptxReader.this.filePath));
                    notifyResult(DocError.ERROR_NON_PPT_FORMAT);
                }
                else if (fileType == 1)
                {
                    plainDoc = true;
                    // postResult is set only on this branch, the one where openBook's callback has
                    // work to do.
                    postResult = true;
                }
                else if (fileType == 3)
                {
                    // Result 3 gets the same error code as -1 and is told apart only by the
                    // OFFICE_OTHER_ message prefix.
                    reportError(DocError.ERROR_NON_PPT_FORMAT, "OFFICE_OTHER_" + FileUtils2.getFileName(PptxReader.this.filePath));
                    notifyResult(DocError.ERROR_NON_PPT_FORMAT);
                }
            }
        }
    }



    /**
     * Null until loadDocument or openWithEngine creates one; while null, doAction caches arguments
     * and isDocumentTop returns false.
     */
    IReader engine = null;
    IReaderCallbackListener listener = null;
    View rootView = null;
    String libsPath = "";
    String extraLibsPath = "";
    Activity activity = null;
    /**
     * Cached obj of doAction 3, replayed into a new engine; gotoPageArg, titleHeightArg, arg15,
     * arg316, arg31 and watermarkArg do the same for codes 7, 58, 15, 316, 31 and 11041.
     */
    Object viewSizeArg = null;
    String filePath = "";
    TaskQueue taskQueue = null;
    /**
     * Set by FileCheckTask for result 2; PasswordTask verifies and decrypts through it, and
     * toFinish closes it.
     */
    PlainDocument docHandler = null;
    Object gotoPageArg = null;
    Object titleHeightArg = null;
    Object arg15 = null;
    Object arg316 = null;
    Object arg31 = null;
    Object watermarkArg = null;
    /**
     * 0 until openBook sets it from FileTypeDetector; the check task and the ReaderEngine callback
     * overwrite it with 4, and notifyResult reports it by name as realtype.
     */
    private int docType = 0;

    /**
     * The queue runs FileCheckTask and PasswordTask; toFinish quits it.
     */
    public PptxReader()
    {
        taskQueue = new TaskQueue();
    }

    /**
     * openWithEngine passes null for tskcb; that check then reports only through notifyResult and
     * reportError.
     */
    void enqueueOpenTask(ReaderTask.TaskCallback tskcb,String file)
    {
        FileCheckTask task = new FileCheckTask();
        task.filePath = file;
        task.callback = tskcb;
        taskQueue.post(task);
    }

    public void addPlugin(DexClassLoader dexclassloader, String s)
    {
    }

    /**
     * Once an engine exists every action goes straight to it. Before that, codes 3, 7, 15, 31, 316
     * and 11041, and 58 outside the scroll query, only store obj for replay; 309 submits a
     * password; 312, 10000 and 10001 answer through the obj1 Bundle; any other code is ignored.
     */
    public void doAction(int n, Object obj, Object obj1)
    {
        IReader readerinterface = engine;
        if (readerinterface != null)
        {
            readerinterface.doAction(n, obj, obj1);
            return;
        }
        if (n!=3)
        {
            if (n != 7)
            {
                if (n != 15)
                {
                    if (n != 31)
                    {
                        if (n != 58)
                        {
                            if (n != 309)
                            {
                                if (n != 312)
                                {
                                    if (n != 316)
                                    {
                                        if (n != 11041)
                                        {
                                            switch (n)
                                            {
                                                case 10000:
                                                    if (obj1 != null && (obj1 instanceof Bundle))
                                                    {
                                                        ((Bundle) obj1).putString("version", "9.9.9.9999");
                                                    }
                                                    break;
                                                case 10001:
                                                    if (obj1 != null && (obj1 instanceof Bundle))
                                                    {
                                                        ((Bundle) obj1).putString("name", "PPTXReader");
                                                    }
                                                    break;
                                            }
                                        }
                                        else
                                        {
                                            watermarkArg = obj;
                                        }
                                    }
                                    else
                                    {
                                        arg316 = obj;
                                    }
                                }
                                else if (obj1!=null && (obj1 instanceof Bundle))
                                {
                                    ((Bundle)obj1).putBoolean("encryptEnabled", true);
                                }
                            }
                            else if (obj!=null && (obj instanceof Bundle))
                            {
                                String password = ((Bundle) obj).getString("pwd");
                                // Without docHandler no password can be checked, so validpass
                                // false is answered at once; otherwise the answer comes later
                                // through listener action 220.
                                boolean flag = true;
                                if (docHandler!=null)
                                {
                                    flag = false;
                                    submitPassword(password);
                                }
                                if (obj1!=null && (obj1 instanceof Bundle) && flag)
                                    ((Bundle) obj1).putBoolean("validpass", false);
                            }
                        }
                        else
                        {
                            // A capability query is answered in obj1 and returns before storing
                            // obj, so titleHeightArg keeps its earlier value.
                            if (obj!=null
                                    && (obj instanceof Bundle)
                                    && ((Bundle)obj).getBoolean("extra_scroll_query_support")
                                    && obj1!=null && (obj1 instanceof Bundle))
                            {
                                ((Bundle)obj1).putBoolean("extra_supported", true);
                                return;
                            }
                            titleHeightArg = obj;
                        }
                    }
                    else
                    {
                        arg31 = obj;
                    }
                }
                else
                {
                    arg15 = obj;
                }
            }
            else
            {
                gotoPageArg = obj;
            }
        }
        else
        {
            viewSizeArg = obj;
        }
    }

    public String getVersion()
    {
        return null;
    }

    public boolean isDocumentTop()
    {
        boolean flag = false;
        IReader readerinterface = engine;
        if (readerinterface != null)
        {
            flag = readerinterface.isDocumentTop();
        }
        return flag;
    }

    public void openBook(String path, String type)
    {
        // Set first, so every later open and error message uses this path.
        filePath = path;
        File file = new File(filePath);
        // A missing or zero-length file fails before detection, reporting docType as left by any
        // earlier call.
        if (!file.exists() || file.length()<= 0L )
        {
            notifyResult(DocError.ERROR_FILE_MISSING);
            return;
        }
        // Used only on the pptx check path; on the final event it opens with ReaderEngine when
        // FileCheckTask set plainDoc, and otherwise leaves reporting to the task.
        ReaderTask.TaskCallback checkCallback = new ReaderTask.TaskCallback()
        {
            @Override
            public int onTaskEvent(int event, ReaderTask task)
            {
                // The start event is ignored; only the final event acts on the task's result.
                if (event == ReaderTask.EVENT_START)
                    return 0;
                if (((FileCheckTask)task).plainDoc)
                {
                    openWithEngine();
                }
                return 0;
            }
        };
        try
        {
            // Detection errors, and a null type at equalsIgnoreCase, end in the catch below and
            // are reported as a non-PPT format.
            docType = FileTypeDetector.detect(path,extraLibsPath);
            if (docType == 2)
            {
                // An empty key makes loadDocument open filePath with encrypt false.
                loadDocument("",false);
            }
            else if(docType == 1)
            {
                // For type 1 a pptx request is checked first, e.g. openBook(p, "PPTX") queues a
                // FileCheckTask, while any other type opens with ReaderEngine at once.
                if (type.equalsIgnoreCase("pptx"))
                {
                    enqueueOpenTask(checkCallback,path);
                }
                else
                {
                    openWithEngine();
                }
            }
            else if(listener!=null)
            {
                // Reached only with a listener; with none, an unrecognized type is dropped
                // silently.
                reportError(DocError.ERROR_NON_PPT_FORMAT, "open:" + FileUtils2.getFileName(path));
                notifyResult(DocError.ERROR_NON_PPT_FORMAT);
            }
        }
        catch (Throwable th)
        {
            if(listener!=null)
            {
                reportError(DocError.ERROR_NON_PPT_FORMAT, "open:" + FileUtils2.getFileName(path));
                notifyResult(DocError.ERROR_NON_PPT_FORMAT);
            }
        }
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public void setLibsPath(String s, String s1)
    {
        libsPath = s;
        extraLibsPath = s1;
    }

    /**
     * Also pushed to a live engine, so a listener change after opening still reaches it.
     */
    public void setListener(IReaderCallbackListener listener)
    {
        this.listener = listener;
        IReader iloader = engine;
        if (iloader!=null)
        {
            iloader.setListener(listener);
        }
    }

    public void setMainView(View view)
    {
    }

    public void setNightMode(boolean nightMode)
    {
    }

    public void setRootView(View rootView)
    {
        this.rootView = rootView;
    }

    /**
     * Clearing listener first means task callbacks that finish afterwards report nothing; the
     * engine is finished after the queue is quit and then dropped.
     */
    public void toFinish()
    {
        listener = null;
        activity = null;
        rootView = null;
        PlainDocument plainDocument = docHandler;
        if (plainDocument!=null)
        {
            plainDocument.close();
        }
        taskQueue.quit();
        IReader ireaderengine = engine;
        if (ireaderengine!=null)
        {
            ireaderengine.toFinish();
        }
        engine = null;
    }

    /**
     * Sends action 210 with errcode and errmsg and does nothing without a listener; openBook pairs
     * it with notifyResult.
     */
    void reportError(DocError docError, String errmsg)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("errcode", docError.getErrorCode());
        bundle.putString("errmsg", errmsg);
        IReaderCallbackListener callbackListener = listener;
        if (callbackListener != null)
        {
            callbackListener.callbackAction(210, bundle, null);
        }
    }

    /**
     * Sends action 19 with the error bundle plus realtype, passing the numeric code as the third
     * argument.
     */
    private void notifyResult(DocError docError)
    {
        if(listener != null)
        {
            Bundle bundle = docError.toBundle();
            bundle.putString("realtype", FileTypeNames.getName(docType));
            listener.callbackAction(19,bundle,docError.getErrorCode());
        }
    }

    void enqueuePasswordTask(ReaderTask.TaskCallback taskCallback, String password)
    {
        PasswordTask pwdTask = new PasswordTask();
        pwdTask.password = password;
        pwdTask.callback = taskCallback;
        taskQueue.post(pwdTask);
    }

    /**
     * On the final event the callback reports validpass through action 220 and, when valid, loads
     * the document from the decrypted result with encrypt true.
     */
    void submitPassword(String pwd)
    {
        PptxReader.this.enqueuePasswordTask(new ReaderTask.TaskCallback()
        {
            @Override
            public int onTaskEvent(int event,ReaderTask readerTask)
            {
                if(event == ReaderTask.EVENT_START)
                    return 0;
                PptxReader.PasswordTask task = (PasswordTask)readerTask;
                Bundle bundle = new Bundle();
                bundle.putBoolean("validpass", task.passwordValid);
                if(listener!=null)
                    listener.callbackAction(220,bundle,null);
                if(task.passwordValid)
                {
                    loadDocument(task.decryptKey, true);
                }
                return 0;
            }
        }, pwd);
    }

    /**
     * Builds a ProgressListener engine: setters first, then the cached actions in a fixed order,
     * then openBook.
     */
    void loadDocument(String decyptKey, boolean encrypt)
    {
        engine = new ProgressListener();
        ((ProgressListener)engine).docType = docType;
        engine.setLibsPath(libsPath,extraLibsPath);
        engine.setActivity(activity);
        engine.setListener(listener);
        engine.setRootView(rootView);
        engine.doAction(3,viewSizeArg,null);
        engine.doAction(7,gotoPageArg,null);
        engine.doAction(58,titleHeightArg,null);
        engine.doAction(15,arg15,null);
        engine.doAction(11041,watermarkArg,null);
        // An arg316 Bundle is tagged with enc before forwarding, so the engine learns whether this
        // open follows a password.
        Object arg = arg316;
        if(arg316!=null && (arg instanceof Bundle))
        {
            ((Bundle)arg).putBoolean("enc", encrypt);
        }
        engine.doAction(316,arg316,null);
        engine.doAction(31,arg31,null);
        // A non-empty decyptKey replaces filePath as the path opened, e.g. submitPassword passes
        // the PasswordTask's decryptKey here.
        String openPath = TextUtils.isEmpty(decyptKey)?filePath:decyptKey;
        engine.openBook(openPath,"pptx");
    }

    /**
     * Opens through a ReaderEngine as type ppt, replaying the same cached actions as loadDocument
     * except 316 and 31.
     */
    void openWithEngine()
    {
        OpenCallback cb = new OpenCallback()
        {
            @Override
            public void onResult(int i)
            {
                // Result 0, with an activity and engine still present, drops this engine, sets
                // docType 4 and reruns the file check without a callback, so its outcome reaches
                // the host only through listener actions.
                if (i == 0)
                {
                    if (activity != null && engine != null)
                    {
                        docType = 4;
                        engine.toFinish();
                        engine = null;
                        enqueueOpenTask(null, filePath);
                    }
                }
            }
        };
        engine = new ReaderEngine(cb);
        ((ReaderEngine)engine).docType = docType;
        engine.setLibsPath(libsPath,extraLibsPath);
        engine.setActivity(activity);
        engine.setListener(listener);
        engine.setRootView(rootView);
        engine.doAction(3,viewSizeArg,null);
        engine.doAction(7,gotoPageArg,null);
        engine.doAction(58,titleHeightArg,null);
        engine.doAction(15,arg15,null);
        engine.doAction(11041,watermarkArg,null);
        engine.openBook(filePath, "ppt");
    }

    /**
     * postResult is always set here, unlike FileCheckTask, so submitPassword's callback gets its
     * final event; passwordValid stays false and decryptKey empty when docHandler is null.
     */
    class PasswordTask extends ReaderTask
    {
        String password = "";
        boolean passwordValid = false;
        String decryptKey = "";

        PasswordTask()
        {
            postResult = true;
        }

        @Override
        protected void execute()
        {
            PlainDocument doc = docHandler;
            if(doc!=null)
            {
                // Decrypts only after a valid password, passing extraLibsPath; the returned string
                // becomes the path that loadDocument opens.
                passwordValid = doc.verifyPassword(password);
                if(passwordValid)
                    decryptKey = docHandler.decrypt(extraLibsPath);
            }
        }
    }
}
