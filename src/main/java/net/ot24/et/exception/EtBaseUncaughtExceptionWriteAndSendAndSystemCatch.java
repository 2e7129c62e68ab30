package net.ot24.et.exception;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Date;

import net.ot24.et.Et;
import net.ot24.et.EtBuildConfig;
import net.ot24.et.etinterface.EtLog;
import net.ot24.et.etinterface.EtUncaughtException;
import net.ot24.et.log.EtFileLog;
import net.ot24.et.utils.D;
import net.ot24.et.utils.DateUtil;
import net.ot24.et.utils.FileUtil;

/**
 * Crash handler that appends a report with the app's base URL to UncaughtException.log under the
 * package's hidden external folder, copies the trace into the file log as Err, then logs it
 * through Et.Log as systemOverException, which is in exceptionGroup with immediate upload. The
 * steps run in order inside one try, so a failure in an earlier step skips the later ones.
 */
public class EtBaseUncaughtExceptionWriteAndSendAndSystemCatch extends EtUncaughtException {


    @Override
    protected boolean handleException(Context context, Throwable ex) {
        try {
            // Unlike the quiet handler, the full package name is used without stripping after a
            // colon.
            File file = new File(Environment.getExternalStorageDirectory(), "." + context.getPackageName() + "/UncaughtException.log");
            FileUtil.writeTxtFile(file, true, DateUtil.DateToStr("yyyy-MM-dd HH:mm:ss", new Date()) + "\nVER:2.1.5\nCHANNEL:" + EtBuildConfig.CHANNEL + "\nBaseUrl:" + Et.Lazy.getBaseUrl() + "\n" + ex.toString() + ":" + ex.getMessage() + "\n" + D.getStackTraceElements(ex.getStackTrace()) + "\n\n");
            String elog = ex.toString() + ":" + ex.getMessage() + "\n" + D.getStackTraceElements(ex.getStackTrace());
            Et.FileLog.log(EtFileLog.FileLogType.Err, elog, false);
            Et.Log.err(EtLog.LogAction.systemOverException, ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is false in every case, whether or not the steps above succeeded.
        return false;
    }
}
