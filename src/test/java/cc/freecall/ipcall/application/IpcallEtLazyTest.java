/*
 * Runs Et.initLazy with the app's IpcallEtLazy on prepared stored settings, then checks the stored
 * last version and the update-notice fields in AppPreference.
 */
package cc.freecall.ipcall.application;

import static org.junit.Assert.assertEquals;

import net.ot24.et.Et;
import net.ot24.et.EtBuildConfig;
import net.ot24.et.db.EtSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Et.initLazy with the app's EtLazy: a first run keeps what is stored, an upgrade drops the old update notice. */
@RunWith(RobolectricTestRunner.class)
public class IpcallEtLazyTest {

	@Test
	public void firstRunStoresTheVersionAndKeepsTheNotice() {
		EtSetting.setEtAppFirstInit(false);
		AppPreference.putNewVersionMsg("2.1.6");
		Et.initLazy(new IpcallEtLazy(RuntimeEnvironment.getApplication()));
		// In both tests the current build version ends up stored as the last one.
		assertEquals(EtBuildConfig.VER, EtSetting.getLastAppVer());
		// The notice set before the call is still there unchanged.
		assertEquals("2.1.6", AppPreference.getNewVersionMsg());
	}

	@Test
	public void upgradeDropsTheUpdateNotice() {
		// A stored version that differs from EtBuildConfig.VER is what this test uses as an
		// upgrade; it relies on VER not being 2.1.4.
		EtSetting.setLastAppVer("2.1.4");
		AppPreference.putNewVersionMsg("2.1.5");
		AppPreference.putNewVersionUrl("http://127.0.0.1/ipcall.apk");
		Et.initLazy(new IpcallEtLazy(RuntimeEnvironment.getApplication()));
		assertEquals(EtBuildConfig.VER, EtSetting.getLastAppVer());
		// Both notice fields end up as empty strings, not null.
		assertEquals("", AppPreference.getNewVersionMsg());
		assertEquals("", AppPreference.getNewVersionUrl());
	}
}
