/*
 * Saves one log entry on EtFileLog's single-thread executor, first purging rows older than the
 * retention window if no purge has run in the past day.
 */
package net.ot24.et.log;

import java.util.Date;

import net.ot24.et.entity.FileLogEntity;

class EtFileLogSaveTask implements Runnable {
    final Date nowTime;
    final EtFileLog.FileLogType type;
    final String log;
    final EtFileLog fileLog;

    EtFileLogSaveTask(EtFileLog fileLog,Date nowTime,EtFileLog.FileLogType type,String log) {
        this.fileLog = fileLog;
        this.nowTime = nowTime;
        this.type = type;
        this.log = log;
    }

    @Override
    public void run() {
        // The purge runs on the first asynchronous save, because lastCleanTime is 0, and after
        // that only when more than 86,400,000 ms (24 h) have passed since the last purge.
        if (fileLog.lastCleanTime == 0 || nowTime.getTime() - fileLog.lastCleanTime > 1000 * 60 * 60 * 24) {
            fileLog.lastCleanTime = nowTime.getTime();
            fileLog.delHistory();
        }

        // Same layout as the synchronous path: a type line, a timestamp line, then the message.
        final String showLog = "\nType:" + type.name() + "\n" + fileLog.sm.format(nowTime) + "\n" + log + "\n";

        FileLogEntity fileLogEntity = new FileLogEntity();

        fileLogEntity.setLog(showLog);
        fileLogEntity.setSaveTime(nowTime);
        fileLogEntity.setType(type.ordinal());

        fileLog.logDB.save(fileLogEntity);
    }
}
