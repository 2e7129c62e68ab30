/*
 * Handles an uncaught throwable by writing a timestamped report to a hidden per-package file on
 * external storage, logging it through the Et error log, and returning false.
 */
package net.ot24.et.exception;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Date;

import net.ot24.et.Et;
import net.ot24.et.etinterface.EtLog;
import net.ot24.et.etinterface.EtUncaughtException;
import net.ot24.et.utils.D;
import net.ot24.et.utils.DateUtil;
import net.ot24.et.utils.FileUtil;

/**
 * 捕获系统不支持的未知异常
 * @see net.ot24.et.etinterface.EtUncaughtException
 * 
 */
public class EtBaseUncaughtException extends EtUncaughtException {
	
	@Override
    protected boolean handleException(Context ctx,Throwable ex) {
        try {
        	// The directory name is a dot followed by the app's package name, placed at the
        	// external storage root.
        	File f = new File(Environment.getExternalStorageDirectory(),
        					  "."+ctx.getPackageName()+"/UncaughtException.log");
        	// Each entry holds a timestamp, fixed version and channel labels, the base URL, the
        	// throwable and its message, and the stack trace, and ends with a blank line.
        	String content = DateUtil.DateToStr("yyyy-MM-dd HH:mm:ss", new Date())+ "\nVER:2.1.3\nCHANNEL:3\nBaseUrl:"+ Et.Lazy.getBaseUrl() +"\n"
        					+ ex.toString() + ":"
        				    +ex.getMessage() + "\n"
        				    +D.getStackTraceElements(ex.getStackTrace()) + "\n\n";
        	FileUtil.writeTxtFile(f,true,content);
        	
        	Et.Log.err(EtLog.LogAction.systemOverException,ex);
        } catch (Exception e) {
            // A failure while writing or logging is only printed, so this handler never rethrows
            // it.
            e.printStackTrace();
        }
        // Returns false whether or not the report was written.
        return false;
    }
}
