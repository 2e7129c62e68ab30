/*
 * Holds one eagerly created instance with no state or behaviour of its own.
 */
package net.ot24.et.db;

/**
 * 单例，Et.MDB 持有
 */
public class MDB {
	private static MDB instance = new MDB();

	private MDB() {
	}

	public static MDB getInstance() {
		return instance;
	}
}
