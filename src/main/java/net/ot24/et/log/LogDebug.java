/*
 * Debug log front end. Every log call is also saved through Et.FileLog. When the debug flag is on,
 * the entry is also kept in capped in-memory lists (one per type plus a combined one), appended to
 * a per-type file on external storage or in app-private storage, and passed to an optional
 * listener. The flag is worked out once, on the first log or flowLog call, and cached. flowLog
 * records the app's traffic byte counts as a Flow entry through the same path.
 */
package net.ot24.et.log;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.ot24.et.Et;
import net.ot24.et.EtApplication;
import net.ot24.et.EtBuildConfig;
import net.ot24.et.utils.EtR;
import net.ot24.et.utils.FileUtil;
import net.ot24.et.utils.Runtimes;

public class LogDebug {

    public enum LogType {
        Http, Push, Sip, Flow, BSK, Call
    }

    /**
     * Null until first needed, then fixed for the life of the process.
     */
    static Boolean debug;
    /**
     * Combined history of every type, trimmed to 1000 entries.
     */
    static List<String> alllist = new ArrayList<String>();
    /**
     * One list per LogType, indexed by ordinal and each trimmed to 500 entries; the static block
     * below fills every slot.
     */
    static List<String>[] list = new List[LogType.values().length];

    static {
        for (int i = 0; i < LogType.values().length; i++) {
            list[i] = new ArrayList<String>();
        }
    }

    static LogListener logListener = null;

    public static void setListener(LogListener listener) {
        logListener = listener;
    }

    public static interface LogListener {
        public void addlog(LogType type, String log);
    }


    public static void log(LogType logType, String log) {

        //also record in EtFileLog
        Et.FileLog.log(EtFileLog.FileLogType.values()[logType.ordinal()],log);

        if (debug == null) {
            // Debug is true only when the configured debug channel equals the build channel.
            debug = Et.config_debug_activity_channel().equals(EtBuildConfig.CHANNEL);
        }

        if (debug) {
            SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String showLog = sm.format(new Date()) + "\n" + log;
            list[logType.ordinal()].add(showLog);
            // The file is named after the type, for example "Http", and each entry is followed by
            // a blank line.
            if (checkSDCard()){
                // 将日志写入到sd卡中
                writeLogToSdCard(logType.name(), showLog + "\n\n");
            }else{
                // 将日志写入到手机中
                writeLogToPhone(logType.name(),showLog + "\n\n");
            }

            alllist.add(showLog);

            // Every call trims all the lists, not only the one just appended to.
            for (List<String> l : list) {
                limit(l, 500);
            }

            limit(alllist, 1000);

            if (logListener != null) {
                logListener.addlog(logType, showLog);
            }
        }

    }

    /**
     * 将日志记录在sd卡中
     */
    private static void writeLogToSdCard(String type, String msg) {
        // sd卡目录
        File sdDir = Environment.getExternalStorageDirectory();
        // 隐藏目录
        Context context = EtApplication.getContext();
        // Falls back to the runtime context when the application context is not yet set.
        if (context == null) {
            context = Runtimes.getContext();
        }
        // The leading dot hides the folder, so a path looks like "<external
        // root>/.<package>/Http".
        String hiddenFile = "." + context.getPackageName();
        File mFile = new File(sdDir.getAbsoluteFile() + File.separator
                + hiddenFile + File.separator + type);
        try {
            // Opened in append mode; a write failure is only printed and the entry still stays in
            // memory.
            FileUtil.writeTxtFile(mFile, true, msg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null type returns the combined list. Entries are separated by blank lines.
     */
    public static String getLog(LogType type) {
        StringBuffer sb = new StringBuffer();
        List<String> tlist;

        if (type == null) {
            tlist = alllist;
        } else {
            tlist = list[type.ordinal()];
        }

        for (String str : tlist) {
            sb.append(str);
            sb.append("\n\n");
        }

        return sb.toString();
    }

    /**
     * A null type clears the combined list and every per-type list.
     */
    public static void clearLog(LogType type) {
        if (type == null) {
            alllist.clear();
            for (List<String> l : list) {
                l.clear();
            }
        } else {
            list[type.ordinal()].clear();
        }
    }

    @TargetApi(8)
    public static void flowLog(Context context) {
        if (debug == null) {
            debug = Et.config_debug_activity_channel().equals(EtBuildConfig.CHANNEL);
        }
        if (debug) {
            int uid = getUid(context);
            long rxbytes = 0, txbytes = 0;
            // TrafficStats is used only on Froyo or later; older devices report 0 for both counts.
            if (Runtimes.Sdk.getVersionCode() >= Build.VERSION_CODES.FROYO) {
                rxbytes = TrafficStats.getUidRxBytes(uid);
                txbytes = TrafficStats.getUidTxBytes(uid);
            }
            // Kilobytes use integer division, so 1500 bytes shows as "1500b (1K)".
            String flowlog = "Uid : " + uid + "\n" +
                    Runtimes.getContext().getString(EtR.getStringId("logdebug_yes")) + rxbytes + "b   (" + rxbytes / 1024 + "K)\n" +
                    Runtimes.getContext().getString(EtR.getStringId("logdebug_send")) + txbytes + "b   (" + txbytes / 1024 + "K)\n";
            log(LogType.Flow, flowlog);
        }

    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getUid(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ai != null ? ai.uid : 0;
    }

    /**
     * Removes only the oldest item. Each log adds at most one entry per list, so one removal keeps
     * it at the limit: a 501st entry gives size 501, which drops back to 500.
     */
    private static void limit(List<String> list, int limit) {

        if (list.size() > limit) {
            list.remove(0);
        }
    }

    /**
     * True only for MEDIA_MOUNTED (read and write); a read-only card makes log write to phone
     * storage instead.
     */
    public static boolean checkSDCard() {
        String flag = Environment.getExternalStorageState();
        if (flag.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }


    private static void writeLogToPhone(String type,String log){
        OutputStream out = null;
        try {
            // Appends to a private app file named after the type; each call opens and closes the
            // stream.
            out = Runtimes.getContext().openFileOutput(type, Context.MODE_APPEND);
            out.write(log.getBytes(Charset.defaultCharset()));
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
