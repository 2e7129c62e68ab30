/*
 * Saves two FileLogEntity rows with DB, then checks that a raw where clause on saveTime finds the
 * later row and that deleting by id leaves only that row.
 */
package net.ot24.et.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import net.ot24.et.entity.FileLogEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBTest {

	@Test
	public void savesFindsByDateAndDeletes() {
		DB db = DB.getInstance(RuntimeEnvironment.getApplication(), "test", 1, null);
		FileLogEntity old = log(1000, "old"), recent = log(3000, "recent");
		db.save(old);
		db.save(recent);
		// Saving assigns ids, and the later save gets the larger one.
		assertTrue(recent.getId() > old.getId());

		// new Date(2000).getTime() is 2000, so the clause is "saveTime > 2000", and only the row
		// saved at 3000 passes.
		List<FileLogEntity> found = db.findAllByWhere(FileLogEntity.class, "saveTime > " + new Date(2000).getTime(), "id");
		assertEquals(1, found.size());
		assertEquals("recent", found.get(0).getLog());

		// Deletes every row whose id is at most old's, which here is old alone.
		db.deleteByWhere(FileLogEntity.class, "id <= " + old.getId());
		// A null where clause returns all rows.
		found = db.findAllByWhere(FileLogEntity.class, null);
		assertEquals(1, found.size());
		assertEquals(recent.getId(), found.get(0).getId());
	}

	private static FileLogEntity log(long time, String text) {
		FileLogEntity e = new FileLogEntity();
		e.setSaveTime(new Date(time));
		e.setLog(text);
		return e;
	}
}
