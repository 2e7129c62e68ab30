package net.ot24.et.etinterface;

import java.util.List;

/**
 * 实体类的存储（Et.DB），由 net.ot24.et.db.DB 实现
 */
public interface EtDb {

	/**
	 * @param where SQL 条件，如 "isFriend like 'true'"
	 */
	<T> List<T> findAllByWhere(Class<T> clazz, String where);
}
