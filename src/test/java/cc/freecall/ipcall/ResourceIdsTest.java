/*
 * Reflects over the nested type classes of both R classes and compares each int field with the id
 * that the runtime resource table gives the same type and name.
 */
package cc.freecall.ipcall;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.res.Resources;

/** Every resource that the resource table defines has the id that the committed R.java gives it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void resourceTableKeepsTheIdsOfR() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (Class<?> r : new Class<?>[] { R.class, net.ot24.et.R.class }) {
			for (Class<?> type : r.getDeclaredClasses()) {
				for (Field f : type.getFields()) {
					// Skips fields that are not int, such as styleable arrays.
					if (f.getType() != int.class) {
						continue;
					}
					int id = res.getIdentifier(f.getName(), type.getSimpleName(), "cc.freecall.ipcall");
					// Zero means the table lacks that name, so such fields are not compared.
					if (id != 0) {
						assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
					}
				}
			}
		}
	}
}
