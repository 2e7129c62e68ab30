package cc.freecall.ipcall.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.Manifest;

@RunWith(RobolectricTestRunner.class)
public class AppPreferenceTest {

	@Test
	public void settersNamedOtherwiseWriteWhatTheirGettersRead() {
		AppPreference.isOpenCall(true);
		assertTrue(AppPreference.getIsOpenCall());
		assertTrue(AppPreference.isFirstBoot());
		AppPreference.finishFirstBoot(false);
		assertFalse(AppPreference.isFirstBoot());
		AppPreference.setCallLogRecord(true);
		assertTrue(AppPreference.isCallLogRecord());
		AppPreference.putSm("显号说明");
		assertEquals("显号说明", AppPreference.getM());
	}

	@Test
	public void stringGettersGiveEmptyNotNull() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		for (String s : new String[] { AppPreference.getUserId(), AppPreference.getAccount(),
				AppPreference.getMyNum(), AppPreference.getS(), AppPreference.getImei(), AppPreference.getImsi() }) {
			assertEquals("", s);
		}
	}
}
