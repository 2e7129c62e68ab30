package net.ot24.et.utils;

import android.os.Environment;

public final class MemoryUtil {
	/**
	 * 手机存储（data 分区）可用空间的下限
	 */
	static final long ENOUGH_SIZE = 10L * 1024 * 1024;

	private MemoryUtil() {
	}

	/**
	 * 手机存储可用空间是否足够
	 */
	public static boolean isEnoughSize() {
		return Environment.getDataDirectory().getUsableSpace() >= ENOUGH_SIZE;
	}
}
