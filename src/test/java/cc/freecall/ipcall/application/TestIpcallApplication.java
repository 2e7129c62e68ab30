package cc.freecall.ipcall.application;

/**
 * Robolectric starts this in place of IpcallApplication (its "Test" naming rule) for every test.
 * The app's statics outlive a test in Robolectric's class loader: they are cleared here, as on a
 * fresh process, before the real onCreate runs.
 */
public class TestIpcallApplication extends IpcallApplication {

	@Override
	public void onCreate() {
		Settings.prefer = null;
		super.onCreate();
	}
}
