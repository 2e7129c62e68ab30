/*
 * Compares usable bytes on the partition holding the app's files with a floor of 10485760 bytes
 * (10 MiB); exactly the floor passes.
 */
package net.ot24.et.utils;

public final class MemoryUtil {
	/**
	 * 手机存储（应用数据所在分区）可用空间的下限
	 */
	static final long ENOUGH_SIZE = 10L * 1024 * 1024;

	private MemoryUtil() {
	}

	/**
	 * 手机存储可用空间是否足够（Runtimes.init 之后可用）
	 */
	public static boolean isEnoughSize() {
		return Runtimes.getContext().getFilesDir().getUsableSpace() >= ENOUGH_SIZE;
	}
}
