/*
 * Bridges the host browser's download engine to a small Bundle-driven download API and fans engine
 * events out to registered callbacks. A single instance is built eagerly, and its constructor
 * registers one TaskListener with the engine. Because of that, callbacks added at any time hear
 * every later task event. Queries look up the engine's task by the "url" key, fall back to the
 * database where needed, and copy the task into a DownloadTaskInfo whose status is a name string.
 * Start and pause requests report their outcome as integer codes: 0 means handled and negative
 * values name the failure step.
 */
package com.tencent.tbs.ug.component.service.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.tencent.common.dns.DnsProvider;
import com.tencent.common.http.Apn;
import com.tencent.common.serverconfig.DnsManager;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.download.engine.BaseDownloadServiceManager;
import com.tencent.mtt.browser.download.engine.DownloadErrorDetail;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.engine.DownloadTaskListener;
import com.tencent.mtt.browser.download.engine.IDownloadManager;
import com.tencent.mtt.browser.download.engine.PauseReason;
import com.tencent.mtt.browser.download.engine.RemovePolicy;
import com.tencent.tbs.common.utils.DeviceUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultDownloader implements DownloadService {
  private static final String TAG = "DefaultDownloader";

  /**
   * Synthetic status outside the engine's 0..6 codes, reported when a completed task's file is
   * gone from disk.
   */
  private static final byte FILE_DELETED_STATUS = (byte) 100;

  private static final DefaultDownloader INSTANCE = new DefaultDownloader();

  private static final String HOST_PACKAGE = "com.tencent.mtt";

  public static DefaultDownloader getInstance() {
    return INSTANCE;
  }

  /**
   * Copy-on-write, so callbacks may be added and removed while the engine's threads dispatch.
   */
  private final List<DownloadCallback> callbacks = new CopyOnWriteArrayList<>();

  private DefaultDownloader() {
    // Runs once, from the static INSTANCE initializer, so the engine holds exactly one listener
    // for this class.
    BaseDownloadServiceManager.getDownloadService().addDownloadTaskListener(new TaskListener());
  }


  @Override
  public List<String> clearAbortTask() {
    // Sweeps stored tasks. Status 2 (PROGRESS) is only inspected. Status 5 (FAILED) and 4
    // (TIMEOUT) are deleted together with their files. Any other status, including completed, is
    // deleted once it is older than the age limit. A task with no create time is never aged out.
    List<String> _abortUrls = null;

    try {
      List<DownloadTask> alltasks = BaseDownloadServiceManager.dbHelper().getAllDownloadList();
      for (DownloadTask task : alltasks) {
        String msg = "checkAbortTask :" + task.getTaskUrl() + "(" + task.getTaskId() + ")" + task.getStatus();
        if ((task.getStatus() == 2) && task.getCreateTime() > 0) {
          // Elapsed seconds are compared with 20 times the downloaded megabytes. For example, 10
          // MB gives 200, so the branch is taken after 200 s or more, which is an average below
          // about 50 KB/s.
          long time = (System.currentTimeMillis() - task.getCreateTime()) / 1000;
          long speed = (task.getDownloadedSize() * 20 / 1024 / 1024);
          if (speed <= time) {
            /** 记录异常 */
            String s = "abort task :" + task.getTaskUrl() + "(" + task.getTaskId() + ")" + task.getStatus();
          }
        } else if (task.getStatus() == 5 ||
                task.getStatus() == 4) {
          BaseDownloadServiceManager.getDownloadService().removeDownloadTask(task, RemovePolicy.DELETE_TASK_AND_FILE);

        } else {
          if (task.getCreateTime() > 0 && (System.currentTimeMillis() - task.getCreateTime()) > 1296000000) //15 * 24 * 3600 * 1000
          {
            BaseDownloadServiceManager.getDownloadService().removeDownloadTask(task, RemovePolicy.DELETE_TASK_AND_FILE);
          }


        }

      }

    } catch (Exception e) {
      // Any failure ends the sweep early, and tasks after the failing one are left untouched.
      String msg = "checkAbortTask:" + e.toString();

    }


    return _abortUrls;
  }

  @Override
  public void addCallback(DownloadCallback callback) {
    if (callback == null) return;

    callbacks.add(callback);
  }

  @Override
  public List<DownloadTaskInfo> getAllDownloadList() {
    // A null list from the database gives an empty result, never null.
    List<DownloadTaskInfo> xxxInfos = new ArrayList<>();
    List<DownloadTask> taskList = BaseDownloadServiceManager.dbHelper().getAllDownloadList();
    if (taskList != null) {
      for (DownloadTask task : taskList) {
        DownloadTaskInfo info = toTaskInfo(task);
        if (info != null) {
          xxxInfos.add(info);
        }
      }
    }
    return xxxInfos;
  }

  @Override
  public String getDownloadStatus(Bundle params) {
    String url = params.getString("url");
    DownloadTask task = BaseDownloadServiceManager.getDownloadService().getDownloadTaskByUrl(url);

    if (task == null)
      return "TASK_STATUS_NONE";

    // For status 3 (COMPLETED), checks that the file still exists. An empty path skips the check
    // and reports plain COMPLETED.
    if (task.getStatus() == 3) {
      String strFilePath = task.getFullFilePath();
      if (!TextUtils.isEmpty(strFilePath)) {
        File file = new File(strFilePath);

        if (!file.exists())
          return statusName(FILE_DELETED_STATUS);
      }
    }

    return statusName(task.getStatus());
  }

  @Override
  public File getDownloadedFile(Bundle params) {
    String url = params.getString("url");
    DownloadTask task = BaseDownloadServiceManager.getDownloadService().getDownloadTaskByUrl(url);
    if (task != null) {
      String filePath = task.getFullFilePath();
      if (!TextUtils.isEmpty(filePath)) {
        File file = new File(filePath);
        // A recorded path whose file has been removed yields null, the same as an unknown URL.
        if (file.exists())
          return file;
        else
          return null;

      }
    }

    return null;
  }

  @Override
  public long getDownloadedSize(Bundle params) {
    String url = params.getString("url");
    DownloadTask task = BaseDownloadServiceManager.getDownloadService().getDownloadTaskByUrl(url);
    if (task != null) {
      // Only tasks the engine currently holds are consulted. Database-only tasks report 0.
      return task.getDownloadedSize();


    }
    return 0;
  }

  @Override
  public DownloadTaskInfo getTask(Bundle params) {
    String url = params.getString("url");
    DownloadTask task = BaseDownloadServiceManager.getDownloadService().getDownloadTaskByUrl(url);
    // Tasks the engine no longer holds, such as finished ones, are looked up in the database by
    // URL.
    if (null == task) {
      task = BaseDownloadServiceManager.dbHelper().getDownloadedTask(url);
    }

    return toTaskInfo(task);
  }

  @Override
  public DownloadTaskInfo getTaskById(int taskid) {
    // Negative ids are rejected up front. Id 0 still goes to the engine and the database.
    if (taskid < 0) return null;

    DownloadTask task = BaseDownloadServiceManager.getDownloadService().getDownloadTaskByTaskId(taskid);
    if (null == task) {
      task = BaseDownloadServiceManager.dbHelper().getDownloadTask(taskid);
    }
    return toTaskInfo(task);
  }

  @Override
  public DownloadTaskInfo getTaskByUrl(String url) {
    if (url == null) return null;

    DownloadTask task = BaseDownloadServiceManager.getDownloadService().getDownloadTaskByUrl(url);
    if (null == task) {
      task = BaseDownloadServiceManager.dbHelper().getDownloadedTask(url);
    }
    return toTaskInfo(task);
  }

  @Override
  public long getTotalSize(Bundle params) {
    String url = params.getString("url");
    DownloadTask task = BaseDownloadServiceManager.getDownloadService().getDownloadTaskByUrl(url);
    if (task != null) {
      return task.getTotalSize();
    }

    return 0;
  }

  @Override
  public int pauseDownload(Bundle params) {
    // Return codes: 0 when the pause was requested, -1 when no task exists for the URL, -2 when
    // the task has no positive id.
    int ret = 0;
    String url = params.getString("url");
    DownloadTask _dTask = BaseDownloadServiceManager.getDownloadService().getDownloadTaskByUrl(url);
    if (_dTask != null) {

      if (_dTask.getTaskId() > 0) {
        BaseDownloadServiceManager.getDownloadService().pauseDownloadTask(url, PauseReason.MANUAL);
        String msg = "pauseDownload 2 url=" + url;

      } else {
        ret = -2;
      }

    } else {
      ret = -1;
    }


    return ret;
  }

  @Override
  public void removeCallback(DownloadCallback callback) {
    if (callback == null) return;

    callbacks.remove(callback);
  }

  @Override
  public void removeDownloadTask(Bundle params) {
    // A missing "taskId" defaults to -1, so the call does nothing unless a positive id is
    // supplied.
    int taskId = params.getInt("taskId", -1);
    if (taskId > 0) {
      BaseDownloadServiceManager.getDownloadService().removeDownloadTask(taskId, RemovePolicy.DELETE_TASK_AND_FILE);


    }
  }


  @Override
  public int startDownload(Bundle params) {
    // Return codes: 0 when resumed, already running or newly started, -10 for an empty URL, -11
    // when the engine creates no task, -12 on any exception, including a null params Bundle.
    try {
      String url = params.getString("url");
      String filename = params.getString("filename");
      String fileFolderPath = params.getString("fileFolderPath");
      String filesize = params.getString("filesize");
      boolean onWifiDownload = params.getBoolean("onWifiDownload");
      String pkgname = params.getString("pkgName");

      // 防止重复新建task,先检查是否已经在下载了
      DownloadTask task = BaseDownloadServiceManager.getDownloadService().getDownloadTaskByUrl(url);

      if (task != null && task.getTaskId() > 0) {
        // Only manual or no-network pauses are resumed. A task paused for another reason, or in
        // any state other than 0, 1 or 2, falls through and a new task is requested for the same
        // URL.
        if (task.getPauseReason() == PauseReason.MANUAL || task.getPauseReason() == PauseReason.NO_NETWORK) {
          BaseDownloadServiceManager.getDownloadService().resumeDownloadTask(task);

          return 0;
        }

        if (task.getStatus() == 0 ||
            task.getStatus() == 2 ||
            task.getStatus() == 1) {
          String s = "startDownload: " + task.getStatus();

          return 0;
        }

      }

      String msg = "startDownload url:" + url;
      if (TextUtils.isEmpty(url))
        return -10;

      IDownloadManager _downloader = BaseDownloadServiceManager.getDownloadService();
      DownloadInfo _dInfo = new DownloadInfo();
      _dInfo.url = url;

      // A size that is non-numeric or not positive is ignored, and the engine keeps its own
      // default.
      if (filesize != null) {
        try {
          long size = Long.parseLong(filesize);
          if (size > 0) {
            _dInfo.fileSize = size;
          }
        } catch (NumberFormatException e) {
        }

      }

      if (TextUtils.isEmpty(filename)) {
        try {
          Uri _uri = Uri.parse(url);
          _dInfo.fileName = _uri.getLastPathSegment();
        } catch (Throwable e) {
        }

      } else {
        _dInfo.fileName = filename;

      }
      // Last fallback: takes the text after the final '/' and cuts it at the first '?', so
      // "file.apk?x=1" becomes "file.apk". A '?' at position 0 is left in place.
      if (TextUtils.isEmpty(_dInfo.fileName)) {
        _dInfo.fileName = url.substring(url.lastIndexOf('/') + 1);
        int pos = _dInfo.fileName.indexOf('?');
        if (pos > 0) {
          _dInfo.fileName = _dInfo.fileName.substring(0, pos);
        }
      }

      _dInfo.pkgName = pkgname;
      _dInfo.fileFolderPath
              = TextUtils.isEmpty(fileFolderPath) ?
              getDownloadDir().getAbsolutePath() : fileFolderPath;
      _dInfo.flag |= 0;

      // Unless the caller asks for Wi-Fi-only, flag bit 4 is set. A long toast is posted to the
      // main looper because this method may run off the UI thread.
      if (!onWifiDownload) {
        _dInfo.flag |= 4;
        if (Apn.isNetworkAvailable() && Apn.isCharge()) {
          Handler handler = new Handler(Looper.getMainLooper());
          handler.post(new Runnable() {
            public void run() {
              Toast.makeText(ContextHolder.getAppContext(), "正在使用移动网络下载", Toast.LENGTH_LONG).show();
            }
          });

        }
      }


      DownloadTask newTask = _downloader.startDownloadTask(_dInfo);
      if (newTask != null) {
        // The create time is stamped here so clearAbortTask can age and rate-check the task later.
        newTask.setCreateTime(System.currentTimeMillis());
        DnsProvider.setDnsResolver(DnsManager.getInstance());


      } else {
        return -11;

      }
      msg = "create task:" + newTask.getTaskUrl() + "(" + newTask.getTaskId() + ")";


    } catch (Exception e) {
      Log.d(TAG, "startDownload: ", e);
      return -12;
    }
    return 0;

  }

  /**
   * Returns Downloads/.<own package> under the SD card directory, creating it. Any failure returns
   * a fixed /sdcard/Download/ path instead.
   */
  private File getDownloadDir() {
    File file = FileUtils.getSDcardDir(ContextHolder.getAppContext());
    try {
      file = new File(file, Environment.DIRECTORY_DOWNLOADS);
      file = new File(file, "." + ContextHolder.getAppContext().getPackageName());
      FileUtils.forceMkdir(file);
    } catch (Throwable ex) {
      String msg = "getDownloadDir: " + ex;
      return new File("/sdcard/Download/");
    }
    return file;
  }

  /**
   * Copies the fields at call time, so the returned info is a snapshot that later engine progress
   * does not update. A null task gives null.
   */
  private DownloadTaskInfo toTaskInfo(DownloadTask task) {
    if (task == null) return null;
    DownloadTaskInfo info = new DownloadTaskInfo();
    info.setDownloadedSize(task.getDownloadedSize());
    info.setTotalSize(task.getTotalSize());
    info.setUrl(task.getUrl());
    info.setId(task.getTaskId());
    info.setPackageName(task.getPackageName());
    info.setErrorCode(task.getErrorCode());
    info.setStatus(statusName(task.getStatus()));
    info.setFilePath(task.getFullFilePath());


    return info;

  }


  /**
   * The host package gets Downloads/.cu/.log, which is created. Any other package gets
   * Downloads/.<this app's package>, which is not created. Errors fall back to /sdcard/Download/.
   */
  private String getPackageDownloadDir(String pkg) {
    Context ctx = ContextHolder.getAppContext();

    File file = FileUtils.getSDcardDir(ctx);
    File ret;
    try {
      file = new File(file, Environment.DIRECTORY_DOWNLOADS);
      if (HOST_PACKAGE.equals(pkg)) {
        file = new File(file, ".cu");
        ret = new File(file, ".log");
        ret.mkdirs();
        return ret.getAbsolutePath();
      } else {
        ret = new File(file, "." + ctx.getPackageName());
        return ret.getAbsolutePath();

      }
    } catch (Throwable ex) {
      String msg = "getDownloadDir: " + ex;
      return "/sdcard/Download/";
    }
  }

  /**
   * Translates engine events into DownloadCallback calls. Created, removed and waiting events are
   * dropped.
   */
  private class TaskListener implements DownloadTaskListener {

    public void onTaskCompleted(DownloadTask task) {

      // Each event converts the task once and then passes the same info object to every callback.
      DownloadTaskInfo dlTask = toTaskInfo(task);
      if (dlTask != null) {
        for (DownloadCallback callback : callbacks) {
          if (callback == null) continue;

          Bundle bundle = new Bundle();
          bundle.putString("url", task.getUrl());
          // Re-reads the task by URL for each callback. A completion whose file is missing on disk
          // is reported to listeners as a failure.
          File file = getDownloadedFile(bundle);   //检测

          if (file == null) {
            callback.onTaskFailed(dlTask);

          } else {
            callback.onTaskCompleted(dlTask);

          }
        }
      }

    }

    public void onTaskCreated(DownloadTask task) {
    }

    public void onTaskFailed(DownloadTask task, DownloadErrorDetail detail) {
      DownloadTaskInfo dlTask = toTaskInfo(task);
      if (dlTask != null) {
        for (DownloadCallback callback : callbacks) {
          if (callback == null) continue;
          callback.onTaskFailed(dlTask);
        }
      }
    }

    public void onTaskPaused(DownloadTask task, PauseReason reason) {
      DownloadTaskInfo dlTask = toTaskInfo(task);
      if (dlTask != null) {
        for (DownloadCallback callback : callbacks) {
          if (callback == null) continue;
          callback.onTaskPaused(dlTask);
        }
      }
    }

    public void onTaskProgress(DownloadTask task) {
      DownloadTaskInfo dlTask = toTaskInfo(task);
      if (dlTask != null) {
        for (DownloadCallback callback : callbacks) {
          if (callback == null) continue;

          callback.onTaskProgress(dlTask);
        }
      }
    }

    public void onTaskRemoved(DownloadTask task) {

    }

    public void onTaskStarted(DownloadTask task) {
      DownloadTaskInfo dlTask = toTaskInfo(task);
      if (dlTask != null) {
        for (DownloadCallback callback : callbacks) {
          if (callback == null) continue;
          callback.onTaskStarted(dlTask);
        }
      }

    }

    public void onTaskWaiting(DownloadTask task) {
    }

  }

  /**
   * Codes 0 to 6 map to engine states. Any other code, and the absent-task case, map to
   * TASK_STATUS_NONE.
   */
  private String statusName(int status) {
    switch (status) {
      case 0:
        return "TASK_STATUS_CREATED";
      case 1:
        return "TASK_STATUS_STARTED";
      case 2:
        return "TASK_STATUS_PROGRESS";
      case 3:
        return "TASK_STATUS_COMPLETED";
      case 6:
        return "TASK_STATUS_CANCELED";
      case 5:
        return "TASK_STATUS_FAILED";
      case 4:
        return "TASK_STATUS_TIMEOUT";
      case FILE_DELETED_STATUS:
        return "TASK_STATUS_FILE_HAS_DELETED";

    }

    return "TASK_STATUS_NONE";
  }

  private static final String DOWNLOADING_FILE_NAME = "qsa?.log";

  /**
   * For the host package, the '?' in the template is replaced by the last five characters of
   * "00000" plus the IMEI hash. For example, a hash of -123 gives "0-123". If the IMEI lookup
   * throws, "00000" is used. Other packages get "<pkg>_<guessed name>", with "tmp" used when no
   * name can be guessed.
   */
  private String buildFileName(String url, String pkgname) {

    if (HOST_PACKAGE.equals(pkgname)) {
      try {
        String randomString = "00000";
        try {
          String imei = DeviceUtils.getIMEI(ContextHolder.getAppContext());
          randomString = randomString + imei.hashCode();

          randomString = "" + randomString.substring(randomString.length() - 5);
        } catch (Exception e) {
          Log.d(TAG, "getRandomString error", e);
        }

        String msg = "getRandomString random=" + randomString;
        return DOWNLOADING_FILE_NAME.replaceAll("\\?", randomString);
      } catch (Exception e) {
        Log.d(TAG, "getDownloadFileName error", e);
      }

    }
    String _fileName = URLUtil.guessFileName(url, null, null);
    if (TextUtils.isEmpty(_fileName))
      _fileName = "tmp";

    _fileName = pkgname + "_" + _fileName;
    return _fileName;
  }

  /**
   * Adds URLs with the host replaced by resolved addresses, but only when both resolvers return an
   * address and the task holds at most three retry URLs. Returns true only when URLs were added.
   */
  private boolean tryAddRetryUrl(DownloadTask task) {//尝试多个域名作为备用url下载
    boolean ret = false;
    try {
      String url = task.getTaskUrl();

      URL _innerUrl = new URL(url);
      String host = _innerUrl.getHost();
      String ip1 = DnsProvider.resolveIPAddress(host);
      String ip2 = DnsManager.getInstance().resolveDomain(host);
      String msg = "addRetryUrl ip1:" + ip1 + " ip2:" + ip2;

      if (!TextUtils.isEmpty(ip1) && !TextUtils.isEmpty(ip2)) {
        List<String> retryUrls = task.getRetryUrls();

        if (retryUrls == null)
          retryUrls = new ArrayList<String>();


        if (retryUrls.size() > 3) {
          return ret;

        }

        // String.replace swaps every occurrence of the host text in the URL, not only the
        // authority.
        if (!TextUtils.isEmpty(ip1))
          retryUrls.add(url.replace(host, ip1));
        if (!TextUtils.isEmpty(ip2))
          retryUrls.add(url.replace(host, ip2));

        task.setRetryUrls(retryUrls);

        msg = "addRetryUrl " + retryUrls;
        ret = true;//ip地址添加

      }


    } catch (Exception e) {
      String msg = "addRetryUrl failed:" + e.toString();
    }


    return ret;
  }

  @Override
  public ArrayList<String> getRetryUrls(Bundle params) {
    return null;
  }

  @Override
  public void setRetryUrls(Bundle params) {

  }
}
