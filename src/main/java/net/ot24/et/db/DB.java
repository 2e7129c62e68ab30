/*
 * Maps plain Java objects to SQLite rows by reflection. fields supplies one column list for every
 * operation, so table shape, inserts and reads agree on names. open issues a CREATE TABLE the
 * first time this instance touches a class. save flattens an object's fields into ContentValues
 * and inserts them, and findAllByWhere rebuilds objects column by column. Public operations are
 * synchronized on the instance, which also guards the set of created tables.
 */
package net.ot24.et.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.ot24.et.etinterface.EtDb;

/**
 * 实体类存储在 SQLite 上：每个类一张表（表名为类名，列为其字段），id 为自增主键，int/long 为整数，
 * Date 存为毫秒，其余（String、boolean 即 'true'/'false'）存为文本。表在第一次用到时建立。where/orderBy 为调用方给出的 SQL 片段。
 */
public class DB implements EtDb {

	/**
	 * 数据库版本变化时回调；为 null 时删除所有表，用到时按类重建
	 */
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private final SQLiteOpenHelper helper;
	/**
	 * Classes whose CREATE TABLE has already run on this object; it lives only in memory, so a new
	 * DB reissues CREATE TABLE IF NOT EXISTS once per class, which leaves an existing table as it
	 * is.
	 */
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private DB(Context context, String name, int version, final DbUpdateListener listener) {
		// onCreate does nothing because tables are created per class on first use in open.
		helper = new SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
					return;
				}
				// Lists every table except SQLite's internal ones and Android's locale table, so
				// only entity tables are dropped; the next open for each class recreates its table
				// from the current fields.
				Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
				try {
					while (c.moveToNext()) {
						db.execSQL("DROP TABLE IF EXISTS \"" + c.getString(0) + "\"");
					}
				} finally {
					c.close();
				}
			}
		};
	}

	/**
	 * @param name 数据库文件名
	 * @param listener 可为 null
	 */
	public static DB getInstance(Context context, String name, int version, DbUpdateListener listener) {
		// Each call makes a separate instance with its own helper, created-table set and lock.
		return new DB(context, name, version, listener);
	}

	/**
	 * 插入一条；id 为 0 时由数据库生成，并写回对象
	 */
	public synchronized void save(Object entity) {
		SQLiteDatabase db = open(entity.getClass());
		ContentValues values = new ContentValues();
		Field idField = null;
		try {
			for (Field f : fields(entity.getClass())) {
				Object v = f.get(entity);
				if ("id".equals(f.getName())) {
					idField = f;
					// A null or 0 id is left out so SQLite assigns the next AUTOINCREMENT value; a
					// nonzero id is inserted as given, and one already in use makes insertOrThrow
					// throw.
					if (v == null || ((Number) v).longValue() == 0) {
						continue;
					}
				}
				// Dates go in as epoch milliseconds and every Number as a long; anything else,
				// booleans included, goes through String.valueOf, so true is stored as the text
				// 'true'.
				if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Date) {
					values.put(f.getName(), ((Date) v).getTime());
				} else if (v instanceof Number) {
					values.put(f.getName(), ((Number) v).longValue());
				} else {
					values.put(f.getName(), String.valueOf(v));
				}
			}
			// With id as INTEGER PRIMARY KEY the returned rowId is the id, so an object saved with
			// id 0 that lands in row 5 gets id 5 written back, cast to int for int fields.
			long rowId = db.insertOrThrow(table(entity.getClass()), null, values);
			if (idField != null && (idField.getType() == int.class || idField.getType() == Integer.class)) {
				idField.set(entity, (int) rowId);
			} else if (idField != null) {
				idField.set(entity, rowId);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return findAllByWhere(clazz, where, null);
	}

	public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
		SQLiteDatabase db = open(clazz);
		List<T> list = new ArrayList<T>();
		// where and orderBy go into the SQL as given, with no bound arguments; null for either
		// means all rows and no ordering.
		Cursor c = db.query(table(clazz), null, where, null, null, null, orderBy);
		try {
			List<Field> fields = fields(clazz);
			while (c.moveToNext()) {
				// Needs an accessible no-argument constructor; a reflective failure is rethrown as
				// a RuntimeException.
				T entity = clazz.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					// Fields with no matching column and NULL values are skipped, leaving the
					// field at whatever the constructor set.
					if (i >= 0 && !c.isNull(i)) {
						f.set(entity, read(c, i, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	public synchronized void deleteByWhere(Class<?> clazz, String where) {
		// A null where deletes every row of the class's table.
		open(clazz).delete(table(clazz), where, null);
	}

	/**
	 * Mirrors save: Date from milliseconds, int and long from the integer column, boolean by
	 * parsing the text so only 'true' in any case gives true, everything else as text.
	 */
	private static Object read(Cursor c, int i, Class<?> type) {
		if (type == Date.class) {
			return new Date(c.getLong(i));
		} else if (type == int.class || type == Integer.class) {
			return c.getInt(i);
		} else if (type == long.class || type == Long.class) {
			return c.getLong(i);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(c.getString(i));
		}
		return c.getString(i);
	}

	private static String table(Class<?> clazz) {
		return clazz.getSimpleName();
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		// Walks from the class up to, but not including, Object, so inherited fields become
		// columns too; static, transient and synthetic fields, such as an inner class's outer
		// reference, are left out.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
					// Lets save and findAllByWhere get and set private fields.
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	private SQLiteDatabase open(Class<?> clazz) {
		// Getting the database first lets the helper run any pending onUpgrade before the table
		// check, so tables it dropped are recreated below.
		SQLiteDatabase db = helper.getWritableDatabase();
		if (!tables.contains(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table(clazz))
					.append("\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : fields(clazz)) {
				// id is declared once above as the AUTOINCREMENT key, whatever type the field has.
				if ("id".equals(f.getName())) {
					continue;
				}
				Class<?> t = f.getType();
				// Dates and whole numbers get INTEGER, the rest TEXT; for Friend this builds
				// CREATE TABLE "Friend" (id INTEGER PRIMARY KEY AUTOINCREMENT, "phone" TEXT,
				// "isFriend" TEXT).
				String type = (t == Date.class || t == int.class || t == Integer.class || t == long.class || t == Long.class)
						? "INTEGER" : "TEXT";
				sql.append(", \"").append(f.getName()).append("\" ").append(type);
			}
			db.execSQL(sql.append(")").toString());
			tables.add(clazz);
		}
		return db;
	}
}
