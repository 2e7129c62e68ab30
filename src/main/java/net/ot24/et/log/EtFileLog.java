/*
 * Stores tagged log entries as database rows, either on a single background executor or directly
 * on the caller's thread, and later sends recent rows to a server as one gzipped file. The shared
 * instance from getInstance holds the database, date format, last-purge time and main-thread
 * handler, and EtFileLogSaveTask and EtFileLogUploadThread read and write these fields directly.
 * upload records the thread it starts in runingThread, so a second upload while one is running
 * only reports err. The upload thread clears that field and dismisses the dialog when it ends.
 */
package net.ot24.et.log;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.ot24.et.EtApplication;
import net.ot24.et.EtBuildConfig;
import net.ot24.et.db.DB;
import net.ot24.et.entity.FileLogEntity;
import net.ot24.et.utils.DateUtil;
import net.ot24.et.utils.EtDboUtil;
import cc.freecall.ipcall.util.Exceptions;
import net.ot24.et.utils.NetUtil;

public class EtFileLog {

    SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Millisecond time of the last history purge; 0 until the first asynchronous save, and only
     * read and updated by EtFileLogSaveTask.
     */
    long lastCleanTime = 0;
    /**
     * Non-null while an upload runs; volatile so that callers of upload see the upload thread
     * reset it to null.
     */
    volatile Thread runingThread = null;
    /**
     * Bound to the main looper so upload callbacks posted from the background thread run on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    String mProcessMessage = "upload log...";
    DB logDB;
    /**
     * A single worker runs asynchronous saves one at a time, in the order they were submitted.
     */
    ExecutorService logThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Days of history that delHistory keeps and that the short upload overload sends.
     */
    public static final int UPLOAD_DAY = 3;

    private EtFileLog() {
        logDB = DB.getInstance(EtApplication.getContext(), "EtFileLog", 2, null);
    }

    /**
     * Stored rows keep only the ordinal, and LogDebug maps its own enum onto this one by index, so
     * the first six constants must keep this order.
     */
    public enum FileLogType {
        Http, Push, Sip, Flow, BSK, Call, AppInfo,Err
    }

    /**
     * 记录日志
     *
     * @param asyn 是否异步
     */
    public void log(FileLogType type, String log, boolean asyn) {
        // Taken at call time so an asynchronous entry carries the moment it was logged, not the
        // moment the executor runs it.
        Date time = new Date();
        if (asyn) {
            logThreadPool.execute(new EtFileLogSaveTask(this, time, type, log));
        } else {
            // Uses the same text layout as EtFileLogSaveTask, but this path never triggers the
            // daily purge.
            FileLogEntity fileLogEntity = new FileLogEntity();
            fileLogEntity.setSaveTime(time);
            fileLogEntity.setType(type.ordinal());
            fileLogEntity.setLog("\nType:" + type.name() + "\n" + sm.format(time) + "\n" + log + "\n");
            logDB.save(fileLogEntity);
        }
    }

    public void log(FileLogType type, String log) {
        log(type, log, true);
    }

    /**
     * 上传日志
     *
     * @param showUploading 是否显示上传提示框
     */
    public void upload(final Context context, FileLogUpLoadCallBack callback, boolean showUploading) {
        upload(context, callback, showUploading, UPLOAD_DAY,false);
    }

    /**
     * @param callback        完成回调
     * @param showUploading   显示进度
     * @param day             上传最近多少的日志
     * @param onlyUpWifi 只有在wifi下才上传日志
     */
    public void upload(final Context context, FileLogUpLoadCallBack callback, boolean showUploading, int day, boolean onlyUpWifi) {
        // Returns without calling the callback when Wi-Fi is required but not connected.
        if (onlyUpWifi && !NetUtil.isWifi(context)) {
            return;
        }
        // While an upload runs, the new callback gets err at once on the caller's thread, and
        // mCallback still points to the running upload's callback.
        if (runingThread != null) {
            if (callback != null) {
                callback.err();
            }
            if (showUploading) {
                showProcess(context);
            }
            return;
        }
        // Set before the thread starts so that the thread's result goes to this callback.
        mCallback = callback;
        // The name is the agent, the channel and the current time joined by hyphens, with a ".z"
        // suffix for the gzipped content.
        String filename = EtDboUtil.getAgent(context) + "-" + EtBuildConfig.CHANNEL
                + "-" + sm.format(new Date()) + ".z";
        runingThread = new EtFileLogUploadThread(this, day, filename);
        runingThread.start();
        if (showUploading) {
            showProcess(context);
        }
    }

    FileLogUpLoadCallBack mCallback;

    private void showProcess(Context mContext) {
        // Drops any earlier dialog so that mProcess holds at most one.
        dismissProgress();
        mProcess = new ProgressDialog(mContext);
        mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProcess.setMessage(mProcessMessage);
        mProcess.setCancelable(false);
        mProcess.setCanceledOnTouchOutside(false);
        mProcess.show();
    }

    private ProgressDialog mProcess;

    public void setProcessMessage(String processMessage) {
        mProcessMessage = processMessage;
    }

    public void dismissProgress() {
        if (null != mProcess) {
            try {
                mProcess.dismiss();
            } catch (Exception e) {
                // A failed dismiss is ignored, and the finally block still clears the reference.
                Exceptions.ignore(e);
            } finally {
                mProcess = null;
            }

        }
    }

    /**
     * The upload thread posts these through handler, so they run on the main thread. err400 means
     * the server answered 400 and the uploaded rows were deleted anyway.
     */
    public interface FileLogUpLoadCallBack {
        public void success();

        public void err();

        public void err400();
    }

    public void delHistory(){
        Date beginDate = DateUtil.getRelativityDate(0,0,-UPLOAD_DAY,0,0,0);
        // Deletes every row saved before a cutoff that DateUtil builds with -UPLOAD_DAY as its
        // third offset.
        logDB.deleteByWhere(FileLogEntity.class, "saveTime < " + beginDate.getTime());
    }

    static private EtFileLog fileLog;

    /**
     * Synchronized so that two threads calling it first at the same time cannot create two
     * instances and two databases.
     */
    static synchronized public EtFileLog getInstance() {
        if (fileLog == null) {
            fileLog = new EtFileLog();
        }

        return fileLog;
    }
}
