package cc.freecall.ipcall.application;

import android.app.Application;

/**
 * The app's Application: sets up the settings and the runtime before the first screen reads them.
 */
public class IpcallApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Settings.init(this);
		Runtimes.init(this);
	}
}
