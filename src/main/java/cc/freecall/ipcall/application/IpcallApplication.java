package cc.freecall.ipcall.application;

import net.ot24.et.EtApplication;

/**
 * The app's Application: sets up the settings and the runtime before the first screen reads them.
 */
public class IpcallApplication extends EtApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		Settings.init(this);
		Runtimes.init(this);
	}
}
