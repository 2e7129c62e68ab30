/*
 * Routes app log entries through a bitmask scheme. Each LogAction gets a bit of 2^(ordinal-1),
 * each GroupType's id is the OR of its actions' bits, and a tactics integer from EtSetting decides
 * which actions are uploaded or saved. Subclasses implement the three-argument log to do the
 * actual storage or sending. The helpers err, log and the onEvent calls all funnel into it, and
 * event timing pairs onEventBegin with onEventEnd by name through eventMap. Constructing any
 * subclass also installs an uncaught-exception handler.
 */
package net.ot24.et.etinterface;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ot24.et.db.EtSetting;
import net.ot24.et.exception.EtBaseUncaughtExceptionWriteAndSendAndSystemCatch;
import net.ot24.et.utils.D;

public abstract class EtLog {

    /**
     * 事件map，key事件名称,long 开始时间
     */
    Map<String, Long> eventMap = new HashMap<String, Long>();
    /**
     * 日志行为
     */
    public enum LogAction {
        err,
        onResume,
        mainOnDestroy,
        dialog,
        onStop,
        dialogClick,
        http,
        info,
        open,
        sipException,
        systemOverException,
        sipLog,
        httpLog,
        debugLog,
        pushLog,
        httpException,
        pushException,
        otherException,
        event,
        callInfo,
        callHistory, /*通话记录日志*/
    }

    public enum UploadType {
        now,
        delayed5sec,
        firstExit_AfterExit10sec,
        delayed60sec,
    }

    /**
     * 日志分组
     */
    public enum GroupType {
        err, jumpGroup,
        developGroup,
        exceptionGroup,
        eventGroup,    /*行为分析、通话记录日志组*/
    }

    // 组对应日志，日志对应属于的组
    public static Map<GroupType, UploadType> sGroupUploadTypMap = new HashMap<GroupType, UploadType>();

    static {
        // Each group's upload timing; err has no entry here, so a lookup for it yields null.
        sGroupUploadTypMap.put(GroupType.jumpGroup, UploadType.firstExit_AfterExit10sec);
        sGroupUploadTypMap.put(GroupType.developGroup, UploadType.delayed5sec);
        sGroupUploadTypMap.put(GroupType.exceptionGroup, UploadType.now);
        sGroupUploadTypMap.put(GroupType.eventGroup, UploadType.now);
    }

    /**
     * Any action missing from this map (err, http) belongs to no group and adds no bit to any
     * group id.
     */
    public static Map<LogAction, GroupType> sLogGroupMap = new HashMap<LogAction, GroupType>();

    static {
        sLogGroupMap.put(LogAction.open, GroupType.jumpGroup);
        sLogGroupMap.put(LogAction.mainOnDestroy, GroupType.jumpGroup);
        sLogGroupMap.put(LogAction.onResume, GroupType.jumpGroup);
        sLogGroupMap.put(LogAction.onStop, GroupType.jumpGroup);
        sLogGroupMap.put(LogAction.dialog, GroupType.jumpGroup);
        sLogGroupMap.put(LogAction.dialogClick, GroupType.jumpGroup);
        sLogGroupMap.put(LogAction.info, GroupType.jumpGroup);

        sLogGroupMap.put(LogAction.sipLog, GroupType.developGroup);
        sLogGroupMap.put(LogAction.httpLog, GroupType.developGroup);
        sLogGroupMap.put(LogAction.debugLog, GroupType.developGroup);
        sLogGroupMap.put(LogAction.pushLog, GroupType.developGroup);

        sLogGroupMap.put(LogAction.sipException, GroupType.exceptionGroup);
        sLogGroupMap.put(LogAction.systemOverException, GroupType.exceptionGroup);
        sLogGroupMap.put(LogAction.httpException, GroupType.exceptionGroup);
        sLogGroupMap.put(LogAction.pushException, GroupType.exceptionGroup);
        sLogGroupMap.put(LogAction.otherException, GroupType.exceptionGroup);

        sLogGroupMap.put(LogAction.event, GroupType.eventGroup);
        sLogGroupMap.put(LogAction.callInfo, GroupType.eventGroup);
        sLogGroupMap.put(LogAction.callHistory, GroupType.eventGroup);
    }

    public Context mContext;

    public EtLog(Context context) {
        this(context, null);
    }

    /**
     * When no handler is passed, the write-send-and-catch handler is used, and init is called with
     * the context either way.
     */
    public EtLog(Context context, EtUncaughtException etUncaughtException) {
        mContext = context;
        ///设置uncaughtException接管
        if (etUncaughtException == null)
            etUncaughtException = new EtBaseUncaughtExceptionWriteAndSendAndSystemCatch();
        etUncaughtException.init(context);
    }

    public abstract void launcherOpenApp(Activity activity, Bundle savedInstanceState);

    public abstract void mainOnDestory();

    /**
     * A second begin under the same name overwrites the stored start time, so only the latest
     * start is measured.
     */
    public void onEventBegin(Context context, String fuctionEngName) {
        eventMap.put(fuctionEngName, System.currentTimeMillis());
    }

    public void onEventEnd(Context context, String fuctionEngName) {
        // The entry is removed after logging, so a second end for the same name reaches the error
        // branch and logs nothing.
        Long beginTime = eventMap.get(fuctionEngName);
        if (beginTime != null) {
            long spend = System.currentTimeMillis() - beginTime;
            log(LogAction.event, fuctionEngName, spend);
            eventMap.remove(fuctionEngName);
        } else {
            D.e("未调用onEventBegin");
        }
    }

    public void onEvent(Context context, String fuctionEngName) {
        log(LogAction.event, fuctionEngName, 0);
    }

    /**
     * The message is the exception text, its message and the stack trace, logged with a time value
     * of 0.
     */
    public void err(LogAction logActions, Throwable e) {
        String elog = e.toString() + ":" + e.getMessage() + "\n" + D.getStackTraceElements(e.getStackTrace());
        log(logActions, elog, 0);
    }

    public void log(LogAction logActions, String log) {
        log(logActions, log, 0);
    }

    public abstract void log(LogAction logActions, String log, long when);

    public enum OtherLogAction {onResume, onPause}

    @SuppressWarnings("unused")
    public void otherLog(Context context, OtherLogAction otherLogAction, String... log) {

    }

    /**
     * Indexed by GroupType ordinal; filled by the static block below, which must stay after the
     * sLogGroupMap block, or the map would not be assigned yet when the loop runs.
     */
    static int[] groupId;

    public static int getGroupId(GroupType groupType) {
        return groupId[groupType.ordinal()];
    }

    // 初始化group：每组的值为其所含日志位的并集
    static {
        // Worked values: jumpGroup = 1+2+4+8+16+64+128 = 223, developGroup = 1024+2048+4096+8192 =
        // 15360, exceptionGroup = 256+512+16384+32768+65536 = 115456, eventGroup =
        // 131072+262144+524288 = 917504, err group = 0.
        groupId = new int[GroupType.values().length];
        for (Map.Entry<LogAction, GroupType> e : sLogGroupMap.entrySet()) {
            // For err (ordinal 0), Math.pow gives 0.5, which casts to 0, so err contributes no
            // bit.
            groupId[e.getValue().ordinal()] |= (int) Math.pow(2, e.getKey().ordinal() - 1);
        }
    }
    /**
     * 获取当前需上传的日志
     */
    public static List<LogAction> getNowLogAction() {
        // Scans every action against the current tactics. Because err's id is 0, err passes the
        // test under any tactics value and is always in the list.
        List<LogAction> re = new ArrayList<LogAction>();
        for (LogAction logs : LogAction.values()) {
            if (isNeedUpload(logs))
                re.add(logs);
        }
        return re;
    }

    /**
     * 日志策略改变
     */
    public void logTacticsChange(int logTactics) {

    }

    /*****************以下为单机测试使用*******************/
    public static void main(String[] args) {

        // Prints the same group table the static block builds, then picks jumpGroup and
        // exceptionGroup, giving 223 | 115456 = 115679.
        System.out.println(Arrays.toString(groupId));

        GroupType[] selectGroupType = {GroupType.jumpGroup, GroupType.exceptionGroup};

        int[] type = new int[GroupType.values().length];
        for (Map.Entry<LogAction, GroupType> logs : sLogGroupMap.entrySet()) {
            type[logs.getValue().ordinal()] |= (int) Math.pow(2, logs.getKey().ordinal() - 1);

        }
        System.out.println("各组数值：");
        for (int i = 0; i < type.length; i++) {
            if (GroupType.values()[i] != GroupType.err) {
                System.out.println(toFullBinaryString(type[i]) + "\t\t\t\t" + padRight(15, "" + type[i]) + "\t\t" + padRight(30, GroupType.values()[i].name()));
            }
        }


        int re = 0;
        StringBuffer sb = new StringBuffer();
        for (GroupType gt : selectGroupType) {
            sb.append(gt.name()).append("  ");
            re |= type[gt.ordinal()];
        }
        System.out.println("选择组的数值：");
        System.out.println(toFullBinaryString(re) + "\t\t" + "\t\t" + re + "\t\t\t" + sb.toString());
        for (GroupType group : GroupType.values()) {
            // A group is listed for deletion when some of its bits are outside the selection, so
            // with 115679 developGroup and eventGroup are printed, while the err group (id 0)
            // never is.
            if ((getGroupId(group) & re) != getGroupId(group)) {
                System.out.println("删除：" + group);
            }
        }



        System.out.println("具体数值：");
        System.out.println("二进制\t\t\t\t\t\t\t\t\t排序\t\t十进制值\t\t\t当前\t\t描述");
        for (LogAction logs : LogAction.values()) {
            int logId = (int) Math.pow(2, logs.ordinal() - 1);
            if (logs != LogAction.err) {
                System.out.println(toFullBinaryString(logId) + "\t\t" + logs.ordinal() + "\t\t" + padRight(15, logId + "") +
                        "\t\t" + isNeedUpload(re, logs) + "\t\t" + padRight(30, logs.name()));
            }
        }

    }

    /**
     * Appends spaces until the length reaches n; a string already at least n long comes back
     * unchanged.
     */
    private static String padRight(int n, String re) {
        while (re.length() < n) {
            re += " ";
        }
        return re;
    }

    public static String toFullBinaryString(int x) {
        // Writes bit i into position 31-i, so the most significant bit comes first, and all 32
        // bits are shown; for example, -1 gives thirty-two '1' characters.
        char[] buffer = new char[32];
        for (int i = 0; i < 32; i += 1)
            buffer[32 - 1 - i] = (char) ('0' + ((x >> i) & 1));

        return new String(buffer);
    }


    /**
     * 日志策略为负数时全部保存，否则按上报策略
     */
    public static boolean isNeedSave(LogAction logAction) {
        // A negative tactics saves every action even when its upload bit is clear; otherwise
        // saving follows the upload mask.
        return EtSetting.getLogTactics() < 0 || isNeedUpload(logAction);
    }

    private static boolean isNeedUpload(int logTactics, LogAction logAction) {
        //－1 全开
        int logId = (int) Math.pow(2, logAction.ordinal() - 1);

        // An action is selected only if its single bit is set in the tactics; for example, tactics
        // 223 selects onResume (1) and open (128) but not sipLog (1024).
        return (logTactics & logId) == logId;
    }

    /**
     * Reads the tactics afresh from EtSetting on each call, so a change takes effect on the next
     * check.
     */
    public static boolean isNeedUpload(LogAction logAction) {
        return isNeedUpload(EtSetting.getLogTactics(), logAction);

    }

}
