/*
 * Exercises the logging layer: the tactics mask that picks which log actions are saved and which
 * are uploaded, an upload run over an empty log table, and the first flowLog call setting the
 * debug flag. Messages carry this instance's hashCode so saved() can pick this test's rows out of
 * a table that other tests share.
 */
package net.ot24.et.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import cc.freecall.ipcall.Host;
import net.ot24.et.Et;
import net.ot24.et.entity.FileLogEntity;
import net.ot24.et.etinterface.EtLog;
import net.ot24.et.etinterface.EtLog.LogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EtLogTest {

	@Test
	public void tacticsMaskDecidesWhatIsSavedAndUploaded() throws Exception {
		Et.Log.logTacticsChange(EtLog.getGroupId(EtLog.GroupType.exceptionGroup));
		assertTrue(EtLog.isNeedUpload(LogAction.httpException));
		assertTrue(EtLog.isNeedUpload(LogAction.err));
		assertFalse(EtLog.isNeedSave(LogAction.event));
		// Only this entry should reach the table, stored as the action name, ":0", a newline, then
		// the message.
		Et.Log.log(LogAction.httpException, "kept " + hashCode());
		Et.Log.log(LogAction.event, "dropped " + hashCode());
		List<String> saved = saved();
		assertEquals(1, saved.size());
		assertTrue(saved.get(0), saved.get(0).contains("httpException:0\nkept "));

		// 负数：全部保存，上报仍按各位
		Et.Log.logTacticsChange(~(1 << (LogAction.event.ordinal() - 1)));
		assertTrue(EtLog.isNeedSave(LogAction.event));
		assertFalse(EtLog.isNeedUpload(LogAction.event));
		assertTrue(EtLog.isNeedUpload(LogAction.callInfo));
	}

	@Test
	public void uploadWithNoEntriesEndsItsThread() throws Exception {
		Et.FileLog.logDB.deleteByWhere(FileLogEntity.class, null);
		Et.FileLog.upload(RuntimeEnvironment.getApplication(), null, false);
		Host.waitFor(() -> Et.FileLog.runingThread == null);
	}

	@Test
	public void flowLogFirstDecidesTheDebugFlag() {
		LogDebug.debug = null;
		LogDebug.flowLog(RuntimeEnvironment.getApplication());
		assertNotNull(LogDebug.debug);
	}

	/** This test's entries in Et.FileLog, once its writer thread is done. */
	private List<String> saved() throws Exception {
		// get() returns once the pool reaches this empty task, so earlier queued writes are done
		// if the pool runs its tasks one at a time in order.
		Et.FileLog.logThreadPool.submit(new Runnable() {
			public void run() {
			}
		}).get();
		List<String> mine = new ArrayList<String>();
		for (FileLogEntity e : Et.FileLog.logDB.findAllByWhere(FileLogEntity.class, null)) {
			if (e.getLog().contains(" " + hashCode())) {
				mine.add(e.getLog());
			}
		}
		return mine;
	}
}
