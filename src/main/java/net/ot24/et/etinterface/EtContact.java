/*
 * Contract for the contact service: startLoad reads contacts, getLoadState or the listener tells
 * when loading is done, and the other methods give lists, letter indexes, name lookup, photo
 * loading and pinyin or digit matching.
 */
package net.ot24.et.etinterface;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ot24.et.contact.ContactEntity;
import net.ot24.et.contact.ContactLoader;

/**
 * 联系人服务（Et.Contact），由 ContactLoader 实现
 */
public interface EtContact {

	/**
	 * 开始加载系统联系人，正在加载时忽略
	 */
	void startLoad(Context context);

	/**
	 * 0 尚未加载，1 正在加载，2 加载完毕
	 */
	int getLoadState();

	/**
	 * 加载完毕后回调
	 */
	void setListener(ContactLoader.Listener listener);

	List<ContactEntity> getContacts();

	List<ContactEntity> getFriendList();

	/**
	 * <字母索引,出现位置>
	 */
	Map<String, Integer> getFirstIndexer();

	/**
	 * <字母索引,<名字索引,出现位置>>
	 */
	Map<String, HashMap<String, List<Integer>>> getSecondIndexer();

	/**
	 * 号码对应的联系人姓名，没有时为""
	 */
	String getNameByPhone(String phone);

	/**
	 * 把联系人头像载入 view，photoUri 为 null 时显示默认头像
	 */
	void loadPhoto(ImageView view, Uri photoUri, int requestedExtent, boolean darkTheme);

	void pauseLoadPhoto();

	void resumeLoadPhoto();

	/**
	 * 清空头像缓存
	 */
	void refreshCache();

	/**
	 * Registering and unregistering take an observer object, so the one passed here must be kept
	 * to undo it later.
	 */
	void registerContentObserver(Context context, ContentObserver observer);

	void unRegisterContentObserver(Context context, ContentObserver observer);

	/**
	 * 匹配输入（拨号数字或拼音）的联系人，按拼音排序
	 */
	List<ContactEntity> matcher(String match);
}
