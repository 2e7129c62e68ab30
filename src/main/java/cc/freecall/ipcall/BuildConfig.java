package cc.freecall.ipcall;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
