package net.ot24.et.log;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cc.freecall.ipcall.application.TestIpcallApplication;
import net.ot24.et.Et;
import net.ot24.et.etinterface.EtLazy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CrashHandlerTest.CrashApp.class)
public class CrashHandlerTest {

	/** The app's start with a handler already in place, that Et.init's crash handler must keep. */
	public static class CrashApp extends TestIpcallApplication {
		static Throwable passedOn;

		@Override
		public void onCreate() {
			EtLogBaseImpl.instance = null; // a fresh process: Et.init installs its handler again
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread t, Throwable e) {
					passedOn = e;
				}
			});
			super.onCreate();
		}
	}

	@After
	public void tearDown() {
		Et.Lazy = null;
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void crashIsWrittenToItsLogAndPassedOn() throws Exception {
		Et.Lazy = new EtLazy() {
			public Class getMainActivityClass() { return null; }
			public Class getCallServiceClass() { return null; }
			public void toRegisterManuActivity() { }
			public void toLoginActivity() { }
			public void toCallSetting() { }
			public Intent showCallActivity() { return null; }
			public Intent getMissCallIntent(Context context) { return null; }
			public String getBaseUrl() { return "http://127.0.0.1"; }
			public void appFirstInit() { }
		};
		RuntimeException crash = new IllegalStateException("boom");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		assertSame(crash, CrashApp.passedOn);
		File log = new File(Environment.getExternalStorageDirectory(), ".cc.freecall.ipcall/UncaughtException.log");
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("java.lang.IllegalStateException: boom:boom"));
	}
}
