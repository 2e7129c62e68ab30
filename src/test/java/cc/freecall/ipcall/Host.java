package cc.freecall.ipcall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.server.CallbackServer;
import cc.freecall.ipcall.util.HttpManager;

/**
 * The host that a test runs the app in, as a JUnit rule: the server stand-in on loopback with the app
 * pointed at it, and the manifest's permissions granted as a device grants them at install.
 */
public class Host extends ExternalResource {

	public CallbackServer server;

	@Override
	protected void before() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		if (asked != null) {
			shadowOf(app).grantPermissions(asked);
		}
		server = CallbackServer.start();
		HttpManager.setHost(server.getHost());
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** An account on the server with the given balance (cents), stored in the app as the logged-in user. */
	public String signIn(String phone, String pwd, int balanceCents) {
		String uid = server.addAccount(phone, pwd, balanceCents);
		AppPreference.putUserId(uid);
		AppPreference.putAccount(phone);
		AppPreference.putPassword(pwd);
		AppPreference.putMyNum(phone);
		return uid;
	}

	/** Runs the main looper until the condition holds (background tasks call back there). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("condition not met in 10 s", condition.call());
	}
}
