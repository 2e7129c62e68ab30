package net.ot24.et.log;

import java.util.Date;

import net.ot24.et.entity.FileLogEntity;

class EtFileLogSaveTask implements Runnable {
    final Date nowTime;
    final EtFileLog.FileLogType type;
    final String log;
    final EtFileLog outer;

    EtFileLogSaveTask(EtFileLog of,Date nowTime,EtFileLog.FileLogType type,String log) {
        this.outer = of;
        this.nowTime = nowTime;
        this.type = type;
        this.log = log;
    }

    @Override
    public void run() {
        if (outer.lastCleanTime == 0 || nowTime.getTime() - outer.lastCleanTime > 1000 * 60 * 60 * 24) {
            outer.lastCleanTime = nowTime.getTime();
            outer.delHistory();
        }

        final String showLog = "\nType:" + type.name() + "\n" + outer.sm.format(nowTime) + "\n" + log + "\n";

        FileLogEntity fileLogEntity = new FileLogEntity();

        fileLogEntity.setLog(showLog);
        fileLogEntity.setSaveTime(nowTime);
        fileLogEntity.setType(type.ordinal());

        outer.logDB.save(fileLogEntity);
    }
}
