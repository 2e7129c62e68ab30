/*
 * Crash handler that appends a timestamped report to UncaughtException.log in a hidden folder on
 * external storage. The report holds a fixed version tag, the build channel and the stack trace,
 * and the handler sends nothing.
 */
package net.ot24.et.exception;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Date;

import net.ot24.et.EtBuildConfig;
import net.ot24.et.etinterface.EtUncaughtException;
import net.ot24.et.utils.D;
import net.ot24.et.utils.DateUtil;
import net.ot24.et.utils.FileUtil;
import net.ot24.et.utils.Runtimes;

public class EtBaseUncaughtExceptionWriteAndQuiet extends EtUncaughtException {
    @Override
    protected boolean handleException(Context context, Throwable ex) {
        try {
            Runtimes.init(context);
            String pname = context.getPackageName();
            // Everything from the last colon on is removed, so "a.b:push" becomes "a.b" and every
            // process writes to one folder; a name without a colon is kept whole.
            int colIndex = pname.lastIndexOf(":");
            pname = pname.substring(0, colIndex == -1 ? pname.length() : colIndex);
            // 去掉进程名后缀，各进程写入同一个异常文件
            File file = new File(Environment.getExternalStorageDirectory(), "." + pname + "/UncaughtException.log");
            FileUtil.writeTxtFile(file, true, DateUtil.DateToStr("yyyy-MM-dd HH:mm:ss", new Date()) + "\nVER:2.1.5\nCHANNEL:" + EtBuildConfig.CHANNEL + "\n" + ex.toString() + ":" + ex.getMessage() + "\n" + D.getStackTraceElements(ex.getStackTrace()) + "\n\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is false only when the build channel is exactly "1000", and true for every
        // other channel.
        return !"1000".equals(EtBuildConfig.CHANNEL);
    }
}
