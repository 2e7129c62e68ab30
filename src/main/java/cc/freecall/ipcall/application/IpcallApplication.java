package cc.freecall.ipcall.application;

import net.ot24.et.Et;
import net.ot24.et.EtApplication;
import net.ot24.et.EtBuildConfig;
import net.ot24.et.contact.ContactLoader;
import net.ot24.et.db.DB;

/**
 * The app's Application: sets up the settings and the runtime before the first screen reads them,
 * then starts the framework (net.ot24.et): its log, crash handler, call, dialogs, store, contacts and
 * the app's hooks (IpcallEtLazy: screens, base URL, first-run and upgrade).
 */
public class IpcallApplication extends EtApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		Settings.init(this);
		Runtimes.init(this);
		Et.init(this);
		Et.initDB(DB.getInstance(this, "Et", EtBuildConfig.DB_VER, null));
		Et.initContact(ContactLoader.getInstance());
		Et.initLazy(new IpcallEtLazy(this));
	}
}
