/*
 * Runs one upload in the background. It reads the rows saved within the last day days, ordered by
 * id, joins their text, gzips it and posts it as a file field named "log". On success, or on an
 * HTTP 400, it deletes the rows up to the highest uploaded id; on other failures it keeps them. It
 * reports the result through EtFileLog's handler on the main thread. Its finally block always
 * clears runingThread and dismisses the dialog, which allows the next upload to start.
 */
package net.ot24.et.log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

import net.ot24.et.entity.FileLogEntity;
import net.ot24.et.http.HttpFileUploadUtil;
import net.ot24.et.http.ZipUtil;
import net.ot24.et.utils.DateUtil;
import net.ot24.et.utils.Lists;

class EtFileLogUploadThread extends Thread {
    final int day;
    final String filename;
    final EtFileLog fileLog;

    EtFileLogUploadThread(EtFileLog fileLog,int day,String filename) {
        this.fileLog = fileLog;
        this.day = day;
        this.filename = filename;
    }

    @Override
    public void run() {
        // Stays 0 if an error happens before the rows are read, so a delete in the 400 branch
        // would then use "id <= 0".
        long maxid = 0;
        try {

            Date beginDate = DateUtil.getRelativityDate(0,0,-day,0,0,0);

            // The rows are ordered by id, so the last element holds the highest id in the batch.
            List<FileLogEntity> list = fileLog.logDB.findAllByWhere(FileLogEntity.class, "saveTime > " + beginDate.getTime(),"id");

            //没有日志可以上传
            if (list == null || list.size() == 0) {
                // With nothing to send, no callback runs, but the finally block still resets the
                // upload state.
                return;
            }

            // Deleting up to this id leaves rows saved during the upload, which get higher ids. It
            // also removes any older rows that fell outside the window.
            maxid = list.get(list.size() - 1).getId();

            StringBuffer sb = new StringBuffer();
            for (FileLogEntity r : list) {
                sb.append(r.getLog());
            }

            byte[] z = ZipUtil.gZip(sb.toString());

            HttpFileUploadUtil.upload(new URL("http://log.client.example:4234/debug/log/upload")
                    , Lists.of(new HttpFileUploadUtil.UpLoadFile("log", filename, z)), null);

            // Rows are removed only after the upload call returns without an exception.
            fileLog.logDB.deleteByWhere(FileLogEntity.class, "id <= " + maxid);
            if (fileLog.mCallback != null) {
                //callback
                fileLog.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileLog.mCallback.success();
                    }
                });
            }
        } catch (HttpFileUploadUtil.CodeException e) {
            // A 400 response counts as final: the batch is dropped and err400 is reported. Any
            // other code keeps the rows so a later upload sends them again.
            if (e.getCode() == HttpURLConnection.HTTP_BAD_REQUEST){
                fileLog.logDB.deleteByWhere(FileLogEntity.class, "id <= " + maxid);
                if (fileLog.mCallback != null) {
                    //callback
                    fileLog.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fileLog.mCallback.err400();
                        }
                    });
                }
            }else {
                if (fileLog.mCallback != null) {
                    //callback
                    fileLog.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fileLog.mCallback.err();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any other failure, such as a network or gzip error, keeps the rows and reports err.
            e.printStackTrace();
            if (fileLog.mCallback != null) {
                //callback
                fileLog.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileLog.mCallback.err();
                    }
                });
            }
        } finally {
            fileLog.runingThread = null;
            fileLog.dismissProgress();
        }

    }
}
