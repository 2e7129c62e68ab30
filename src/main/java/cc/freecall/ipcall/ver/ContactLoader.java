/*
 * Loads the device's phone contacts in the background into one shared list sorted by pinyin, then
 * answers lookups, keypad-style searches and sync payloads from that list. startLoad resets the
 * shared maps and starts LoadContactTask. For each row the task normalises the number, derives the
 * name's pinyin, its initials and their keypad-digit forms, then sorts the list. It then marks
 * friends and fills the letter indexers, and onPostExecute sets CONTACT_FINISH and calls the
 * listeners. Until that state is reached, nearly every query returns empty results, and the
 * loader, getModifyData, getContactMD5 and matcherNew lock mPhoneList while they read or change
 * it.
 */
package cc.freecall.ipcall.ver;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.ot24.et.Et;
import net.ot24.et.entity.Friend;
import net.ot24.et.log.EtFileLog;
import net.ot24.et.utils.D;
import net.ot24.et.utils.MD5;
import net.ot24.et.utils.PinyinUtil;
import net.ot24.et.utils.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContactLoader {
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	static ContactLoader instance;
	static HashMap<Long, List<ContactEntity>> contactMap;
	/**
	 * Master list, filled and sorted by the background task; the positions stored in the indexers
	 * are indexes into this sorted order.
	 */
	static final List<ContactEntity> mPhoneList = new ArrayList<ContactEntity>();
	/**
	 * Copy handed out by getContacts; the same list object is returned every time and refilled in
	 * place.
	 */
	private static final List<ContactEntity> mContactList = new LinkedList<ContactEntity>();
	private static final List<ContactEntity> firendList = Collections
			.synchronizedList(new ArrayList<ContactEntity>());

	/**
	 * Maps the raw number as read from the cursor, before digits are filtered, to its contact id.
	 */
	static Map<String, Long> mapId = null;

	Listener listener;
	Context ctx;

	/**
	 * Sort key to the lowest position in mPhoneList that has that key.
	 */
	Map<String, Integer> firstIndexer = null;
	/**
	 * Sort key, then first character of the name, to every position in mPhoneList with both.
	 */
	Map<String, HashMap<String, List<Integer>>> secondIndexer = null;

	public static final int CONTACT_INIT = 0;
	public static final int CONTACT_LOAD = 1;
	public static final int CONTACT_FINISH = 2;

	int mLoadState = CONTACT_INIT;
	/**
	 * True only while getContacts is copying; startLoad and getFirendlist back off while it is
	 * set.
	 */
	private boolean refeshContactList = false;
	/**
	 * Phone keypad table used by mapingToDigit.
	 */
	private Map<String, String> letterMap = new HashMap<String, String>();
	/**
	 * Volatile so a stopLastMatcher call from another thread is seen by a running matcher loop.
	 */
	volatile boolean needStopMatch = false;

	public synchronized static ContactLoader getInstance() {
		if (instance == null) {
			instance = new ContactLoader();
		}
		return instance;
	}

	/**
	 * Fills the keypad table: upper and lower case letters go to keys 2 to 9 as on a phone dial
	 * pad, digits map to themselves, '+' maps to 0, and '*' and '#' map to themselves.
	 */
	ContactLoader() {
		letterMap.put("1", "1");
		letterMap.put("2", "2");
		letterMap.put("a", "2");
		letterMap.put("b", "2");
		letterMap.put("c", "2");
		letterMap.put("A", "2");
		letterMap.put("B", "2");
		letterMap.put("C", "2");
		letterMap.put("3", "3");
		letterMap.put("d", "3");
		letterMap.put("e", "3");
		letterMap.put("f", "3");
		letterMap.put("D", "3");
		letterMap.put("E", "3");
		letterMap.put("F", "3");
		letterMap.put("4", "4");
		letterMap.put("g", "4");
		letterMap.put("h", "4");
		letterMap.put("i", "4");
		letterMap.put("G", "4");
		letterMap.put("H", "4");
		letterMap.put("I", "4");
		letterMap.put("5", "5");
		letterMap.put("j", "5");
		letterMap.put("k", "5");
		letterMap.put("l", "5");
		letterMap.put("J", "5");
		letterMap.put("K", "5");
		letterMap.put("L", "5");
		letterMap.put("6", "6");
		letterMap.put("m", "6");
		letterMap.put("n", "6");
		letterMap.put("o", "6");
		letterMap.put("M", "6");
		letterMap.put("N", "6");
		letterMap.put("O", "6");
		letterMap.put("7", "7");
		letterMap.put("p", "7");
		letterMap.put("q", "7");
		letterMap.put("r", "7");
		letterMap.put("s", "7");
		letterMap.put("P", "7");
		letterMap.put("Q", "7");
		letterMap.put("R", "7");
		letterMap.put("S", "7");
		letterMap.put("8", "8");
		letterMap.put("t", "8");
		letterMap.put("u", "8");
		letterMap.put("v", "8");
		letterMap.put("T", "8");
		letterMap.put("U", "8");
		letterMap.put("V", "8");
		letterMap.put("9", "9");
		letterMap.put("w", "9");
		letterMap.put("x", "9");
		letterMap.put("y", "9");
		letterMap.put("z", "9");
		letterMap.put("W", "9");
		letterMap.put("X", "9");
		letterMap.put("Y", "9");
		letterMap.put("Z", "9");
		letterMap.put("*", "*");
		letterMap.put("0", "0");
		letterMap.put("+", "0");
		letterMap.put("#", "#");
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public int getLoadState() {
		return mLoadState;
	}

	void notifyListener() {
		if (listener != null && mLoadState == CONTACT_FINISH) {
			listener.onContactLoaded();
		}
	}

	/**
	 * Before loading finishes this returns the list unchanged, which is empty at first; after,
	 * each call copies the current mPhoneList into it.
	 */
	public List<ContactEntity> getContacts() {
		if (mLoadState == CONTACT_FINISH) {
			refeshContactList = true;
			mContactList.clear();
			mContactList.addAll(mPhoneList);
			refeshContactList = false;
		}
		return mContactList;
	}

	/**
	 * Rebuilt on each call from the isFriend flags that handlerFriendFlag set during loading.
	 */
	public List<ContactEntity> getFirendlist() {
		getContacts();
		if (mLoadState == CONTACT_FINISH && mContactList != null
				&& !refeshContactList) {
			firendList.clear();
			for (ContactEntity c : mContactList) {
				if (c.isFriend) {
					firendList.add(c);
				}
			}
		}
		return firendList;
	}

	public Map<String, Integer> getFirstIndexer() {
		return firstIndexer;
	}

	public static Map<String, Long> getMapId() {
		return mapId;
	}

	public Map<String, HashMap<String, List<Integer>>> getSecondIndexer() {
		return secondIndexer;
	}

	/**
	 * Calls made while a load is already running are ignored. The indexers and mapId are replaced
	 * before the task starts, so getters return new empty maps until loading completes.
	 * AsyncTask.execute must be called on the main thread, where onPostExecute later runs.
	 */
	public synchronized void startLoad(Context ctx, int defultImg) {
		if (mLoadState == CONTACT_LOAD || refeshContactList) {
			return;
		}
		mLoadState = CONTACT_LOAD;
		initPhoneList();
		contactMap = new HashMap<Long, List<ContactEntity>>();
		firstIndexer = new HashMap<String, Integer>();
		secondIndexer = new HashMap<String, HashMap<String, List<Integer>>>();
		mapId = new HashMap<String, Long>();
		LoadContactTask task = new LoadContactTask(ctx, defultImg);
		task.execute();

	}

	private void initPhoneList() {
		synchronized (mPhoneList) {
			mPhoneList.clear();
		}

	}

	/**
	 * Turns space-separated pinyin into initials and offsets. For "zhang san feng" the result is
	 * name "zsf" and position [0, 3, 7]: 0, then 0 + len("san"), then 3 + len("feng"). An empty
	 * input returns null. An empty segment from a double space leaves a '\0' initial and position
	 * 0.
	 */
	public static Map<String, Object> getNameFirst(String pinyinSpace) {
		Map<String, Object> map;
		if (pinyinSpace.equals("")) {
			map = null;
		} else {
			map = new HashMap<String, Object>();
			String[] firstArray = pinyinSpace.split(" ");
			int[] positionArray = new int[firstArray.length];
			char[] name = new char[firstArray.length];
			for (int i = 0; i < firstArray.length; i++) {
				if (firstArray[i].length() > 0) {

					name[i] = firstArray[i].charAt(0);
					if (i == 0) {
						positionArray[i] = 0;
					} else {
						positionArray[i] = positionArray[i - 1]
								+ firstArray[i].length();
					}
				}
			}
			String firstName = new String(name);
			map.put("name", firstName);
			map.put("position", positionArray);
		}
		return map;
	}

	void onLoadFinish() {
		notifyListener();
	}

	/**
	 * Maps each character through the keypad table. For "li si" this gives "54 74". Null or empty
	 * input yields "".
	 */
	private String mapingToDigit(String pinYin) {
		String s = "";
		if (pinYin == null || pinYin.length() == 0) {
		} else {
			String[] arrayS = pinYin.split("");
			StringBuilder digit = new StringBuilder();
			// Each character becomes its keypad digit. A character with no key, such as the space
			// between syllables, becomes a space instead of being dropped.
			for (int i = 0; i < arrayS.length; i++) {
				String letterDigit = letterMap.get(arrayS[i]);
				if (letterDigit != null) {
					digit.append(letterDigit);
				} else {
					digit.append(" ");
				}
			}
			s = digit.toString();
		}
		return s;

	}

	public interface MatcherListener {
		void matcherComplete(List<ContactEntity> list);

	}

	public interface ContactLoadListener {
		void ContactLoadComplete(List<ContactEntity> list);
	}

	public interface Listener {
		public void onContactLoaded();
	}

	/**
	 * Deduplicated phone numbers as a JSON array, in HashSet order; empty before loading finishes.
	 */
	public JSONArray getInitData() {
		HashSet<String> phoneSet = new HashSet<String>();
		JSONArray initArry = new JSONArray();
		if (mLoadState == CONTACT_FINISH && mPhoneList != null) {
			for (ContactEntity temp : mPhoneList) {
				phoneSet.add(temp.getPhone());
			}
			for (String phone : phoneSet) {
				initArry.put(phone);
			}
		}
		return initArry;
	}

	/**
	 * One {number: name} object per distinct number; when several contacts share a number, the
	 * last one in sorted order supplies the name.
	 */
	public JSONArray getContactData() {
		HashMap<String, String> phoneMap = new HashMap<String, String>();
		JSONArray initArry = new JSONArray();
		if (mLoadState == CONTACT_FINISH && mPhoneList != null) {
			for (ContactEntity temp : mPhoneList) {
				phoneMap.put(temp.getPhone(), temp.getName());
			}
			Set<String> phones = phoneMap.keySet();
			for (String phone : phones) {
				JSONObject ContactItem = new JSONObject();
				try {
					ContactItem.put(phone, phoneMap.get(phone));
					initArry.put(ContactItem);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return initArry;
	}

	/**
	 * Compares the loaded numbers with friendsNum: result[0] holds numbers on the phone but not in
	 * friendsNum, result[1] the reverse. With phone {A, B} and friendsNum [B, C], this gives add
	 * [A] and delete [C]. A value repeated in friendsNum and absent from the phone is put in the
	 * delete array once per repeat. Both arrays stay empty before loading finishes.
	 */
	public JSONArray[] getModifyData(List<String> friendsNum) {
		JSONArray[] result = new JSONArray[2];
		JSONArray addArry = new JSONArray();
		JSONArray deleteArry = new JSONArray();
		HashSet<String> newSet = new HashSet<String>();
		HashSet<String> oldSet = new HashSet<String>();
		result[0] = addArry;
		result[1] = deleteArry;
		if (mLoadState == CONTACT_FINISH) {
			synchronized (mPhoneList) {
				for (ContactEntity temp : mPhoneList) {
					newSet.add(temp.getPhone());
				}
			}

			for (String temp : friendsNum) {
				oldSet.add(temp);
				if (!newSet.contains(temp))

					deleteArry.put(temp);
			}
			synchronized (newSet) {
				for (String temp0 : newSet) {
					if (!oldSet.contains(temp0))
						addArry.put(temp0);
				}
			}
		}
		return result;

	}

	/**
	 * MD5 of the distinct numbers joined in HashSet iteration order; "" before loading finishes.
	 */
	public String getContactMD5() {
		String md5 = "";
		if (mPhoneList != null && mLoadState == CONTACT_FINISH) {
			String info = "";
			HashSet<String> phoneSet = new HashSet<String>();
			synchronized (mPhoneList) {
				for (ContactEntity temp : mPhoneList) {
					phoneSet.add(temp.getPhone());
				}
			}

			for (String temp0 : phoneSet) {
				info = info + temp0;
			}
			md5 = MD5.getMD5((info).getBytes());
		}
		return md5;
	}

	/**
	 * Linear scan that returns the first match in pinyin order, or "" when there is no match or
	 * the load is not finished.
	 */
	public String getNameByPhone(String phone) {
		if (mLoadState == CONTACT_FINISH && mPhoneList != null) {
			for (ContactEntity temp : mPhoneList) {
				if (phone.equals(temp.getPhone()))
					return temp.getName();
			}
		}
		return "";
	}

	public ContactEntity getContactEntityByPhone(String phone) {
		if (mLoadState == CONTACT_FINISH && mPhoneList != null) {
			for (ContactEntity temp : mPhoneList) {
				if (phone.equals(temp.getPhone()))
					return temp;
			}
		}
		return null;
	}

	/**
	 * Runs on the caller's thread. The stop flag is reset on entry, so a stop requested before the
	 * call has no effect. If stopped midway, the partial list is returned unsorted.
	 */
	public List<ContactEntity> matcher(String text) {
		needStopMatch = false;
		List<ContactEntity> list = new ArrayList<ContactEntity>();
		if (mPhoneList == null || mPhoneList.isEmpty()
				|| mLoadState != CONTACT_FINISH) {
			return list;
		}
		for (ContactEntity c : mPhoneList) {
			if (needStopMatch) {
				return list;
			}
			if (c.isMatcher(text)) {
				list.add(c);
			}
		}
		if (!needStopMatch) {
			Collections.sort(list);
		}
		return list;
	}

	public void stopLastMatcher() {
		needStopMatch = true;
	}

	private ContactLoadListener loaderListener = null;

	/**
	 * If loading is already finished the listener is called at once; otherwise onPostExecute calls
	 * it later.
	 */
	public void contactLoader(ContactLoadListener lis) {
		loaderListener = lis;
		if (mLoadState == CONTACT_FINISH) {
			loaderListener.ContactLoadComplete(getContacts());
		}
	}

	/**
	 * Result list reused by every matcherNew search; it is cleared at the start of each run.
	 */
	List<ContactEntity> list = new ArrayList<ContactEntity>();
	/**
	 * One worker thread, created on first use, so searches run one at a time in the order
	 * submitted.
	 */
	private ExecutorService single = null;

	/**
	 * The search runs on the executor thread, and matcherComplete is called on that thread, not
	 * the main thread. If loading is not finished, nothing is called.
	 */
	public void matcherNew(final String text, final MatcherListener listener) {
		if (single == null)
			single = Executors.newSingleThreadExecutor();
		single.execute(new Runnable() {

			@Override
			public void run() {

				if (mPhoneList == null || mPhoneList.isEmpty()
						|| mLoadState != CONTACT_FINISH) {
					return;
				}
				list.clear();
				synchronized (mPhoneList) {
					for (ContactEntity c : mPhoneList) {
						if (c.isMatcher(text)) {
							list.add(c);
						}
					}
				}
				Collections.sort(list);
				if (listener != null) {
					D.i("matcher ok == " + text.length() + "    "
							+ listener);
					listener.matcherComplete(list);
				}
			}
		});

	}

	/**
	 * Orders contacts by their pinyin string.
	 */
	static class PinYinSortComparator implements Comparator<Object> {

		@Override
		public int compare(Object lhs, Object rhs) {
			ContactEntity left = (ContactEntity) lhs;
			ContactEntity right = (ContactEntity) rhs;
			return left.getPinYin().compareTo(right.getPinYin());
		}

	}

	/**
	 * The constructor stores the context in the outer ctx field, which the pinyin lookup later
	 * uses.
	 */
	class LoadContactTask extends AsyncTask<Void, Void, String> {
		int defultImg;

		public LoadContactTask(Context c, int defultRes) {
			ctx = c;
			defultImg = defultRes;
		}

		/**
		 * Any exception is written to the file log and the method still returns normally, so
		 * onPostExecute marks loading finished with whatever rows were read.
		 */
		public String doInBackground(Void... params) {
			try {
				contactMap.clear();
				long dTime2 = System.currentTimeMillis();
				// Holds the list lock while clearing, filling and sorting, so getModifyData,
				// getContactMD5 and matcherNew, which lock the same list, never see it changing.
				synchronized (mPhoneList) {
					mPhoneList.clear();
					loaderContact();

					D.i("dTime11 end == "
							+ (System.currentTimeMillis() - dTime2));
				}
				// Runs after the lock is released. It needs the final sorted order because the
				// positions it records are indexes into that order.
				handlerFriendFlag();
				D.i("dTime11 end == " + (System.currentTimeMillis() - dTime2));
			} catch (Exception e) {
				Et.FileLog.log(EtFileLog.FileLogType.AppInfo,
						D.getStackTraceElements(e.getStackTrace()));
			}
			return "";
		}

		private

		void loaderContact() {
			ContactLookup lookup = ContactLookup.create(ctx);
			long time = System.currentTimeMillis();
			Cursor cursor = lookup.queryAll();
			D.i("dTime1333   =  " + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
			try {
			if (cursor != null && cursor.getCount() > 0) {
				do {
					try {
					String id = cursor.getString(lookup.indexId);
					String name = cursor.getString(lookup.indexName);
					String number = cursor.getString(lookup.indexNumber);
					String phone = handlerNumber(number);
					// Rows whose number has no digits are skipped. A row that throws is also
					// skipped, and the loop goes on to the next one.
					if (phone.length() != 0) {
						ContactEntity temp = new ContactEntity();
						temp.setContactId(Long.parseLong(id));
						temp.setPhone(phone);
						temp.setContactUri(lookup.getPhotoUri(id));
						setEntityName(temp, name);
						mapId.put(number, Long.valueOf(id));
						mPhoneList.add(temp);
					}
					} catch (Exception e) {
						// 这一行读取失败时跳过它，继续读取其余的行
					}
				} while (cursor.moveToNext());
			}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			D.i("dTime133333   =  " + (System.currentTimeMillis() - time));
			// Sorting happens after all rows are read; the navigation indexes are built from this
			// order.
			sortContact();
			D.i("dTime13333333   =  " + (System.currentTimeMillis() - time));
		}

		private void sortContact() {
			
			PinYinSortComparator pinyinSort = new PinYinSortComparator();
			Collections.sort(mPhoneList, pinyinSort);
		}

		/**
		 * Position i counts up through sorted mPhoneList, so each stored position equals the
		 * contact's list index. The getContacts call also refreshes mContactList.
		 */
		private void handlerFriendFlag() {
			HashSet<String> friendset = getFriendSet();
			List<ContactEntity> listd = getContacts();
			int i = 0;
			if (listd != null) {
				for (ContactEntity c : mPhoneList) {
					setNavigation(friendset, c, i);
					i++;
				}
			}
		}

		/**
		 * Keeps only the digits, then puts back a leading '+'. For "+1 (555) 010-99", this gives
		 * "+155501099".
		 */
		private String handlerNumber(String number) {
			StringBuilder sb = new StringBuilder();
			if (Strings.notEmpty(number)) {
				char[] chars = number.toCharArray();
				for (char c : chars) {
					if ('0' <= c && c <= '9') {
						sb.append(c);
					}
				}
				if (chars[0] == '+') {
					sb.insert(0, '+');
				}
			}
			return sb.toString();
		}

		private String handerNamePinyin(String name) {
			String pinyin = PinyinUtil.toPinyin(ctx, name);
			return pinyin;
		}

		/**
		 * A non-empty pinyin result sets isChinese. An empty one falls back to the name folded to
		 * plain ASCII letters by getAZ. The sort key is set only when non-empty, so an empty key
		 * leaves the entity's previous value in place.
		 */
		private ContactEntity setEntityName(ContactEntity temp, String name) {

			String pinyin = handerNamePinyin(name);
			pinyin = checkPolyphones(name, pinyin);
			boolean isChinese = false;
			pinyin = pinyin.toLowerCase();
			name = name == null ? "" : name;
			if (pinyin.equals("")) {
				pinyin = getAZ(name).trim().toLowerCase();
			}else{
				isChinese = true;
			}
			Map<String, Object> map = getNameFirst(pinyin);
			String firsterOfPinYin = "";
			if (map == null) {
				firsterOfPinYin = "";
			} else {
				firsterOfPinYin = (String) map.get("name");
			}
			String mapingPinYin = mapingToDigit(pinyin);
			String mapingFirsterPinYin = mapingToDigit(firsterOfPinYin);
			temp.setNameAndPinyinAll(name, pinyin, firsterOfPinYin,
					mapingPinYin, mapingFirsterPinYin,isChinese);
			String sortKey = handlerSortKey(pinyin, name);
			if(Strings.notEmpty(sortKey)){
				temp.setSortKey(sortKey);
			}
			return temp;
		}

		/**
		 * Starts from the first pinyin letter, or "#" when there is no pinyin. A name whose first
		 * character code lies from 192 to 687 uses that character run through getAZ instead, and a
		 * leading '0' to '9' gives "#". For example, "li si" gives "L" and a name "123" gives "#".
		 * The result is upper-cased.
		 */
		private String handlerSortKey(String pinyin, String name) {
			String sortKey;
			if (pinyin.equals("")) {
				sortKey = "#";
			} else {
				sortKey = pinyin.substring(0, 1);
			}
			if (name != null && name.length() > 0) {
				char namefirst = name.charAt(0);
				if ((int) namefirst <= 687 && (int) namefirst >= 192) {
					sortKey = "" + namefirst;
					sortKey = getAZ(sortKey);
				} else if ((int) namefirst >= 48 && (int) namefirst <= 57) {
					sortKey = "#";
				}
			}
			if(Strings.notEmpty(sortKey)){
				sortKey = sortKey.toUpperCase();
			}
			return sortKey;
		}

		/**
		 * Phones of the Friend rows in the local database whose isFriend field matches 'true'.
		 */
		private HashSet<String> getFriendSet() {
			long time = System.currentTimeMillis();
			List<Friend> friendList = Et.DB.findAllByWhere(Friend.class,
					"isFriend like 'true'");
			D.i("dTime14   =  " + (System.currentTimeMillis() - time));
			HashSet<String> friendSet = new HashSet<String>();
			for (Friend f : friendList) {
				friendSet.add(f.getPhone());
			}
			D.i("dTime1444   =  " + (System.currentTimeMillis() - time));
			return friendSet;
		}

		/**
		 * Positions arrive in increasing order, so the first position seen for a key is kept as
		 * its minimum. For contacts at positions 3 and 5 with key "Z" and names starting with the
		 * same character c, secondIndexer["Z"][c] becomes [3, 5]. A contact with an empty name
		 * still creates the empty map for its key, then returns.
		 */
		private void setNavigation(HashSet<String> friendset,
				ContactEntity entity, int position) {

			String sortKey = entity.getSortKey();
			Integer firstIndexposition = firstIndexer.get(sortKey);
			if (firstIndexposition == null) {
				firstIndexer.put(sortKey, position);
			} else {
				if (position < firstIndexposition) {
					firstIndexer.put(sortKey, position);
				}
			}

			if (friendset.contains(entity.getPhone())) {
				entity.setFriend(true);
			}
			entity.getSortKey();
			new HashSet<String>();

			HashMap<String, List<Integer>> secondMap = secondIndexer
					.get(entity.getSortKey());

			if (secondMap == null) {
				secondMap = new HashMap<String, List<Integer>>();
				secondIndexer.put(entity.getSortKey(), secondMap);
			}
			String name = entity.getName();
			if (Strings.isEmpty(name)) {
				return;
			}
			char firstChar = name.charAt(0);
			char[] chars = { firstChar };
			String firstName = new String(chars);
			List<Integer> secondList = secondMap.get(firstName);

			if (secondList == null) {
				secondList = new ArrayList<Integer>();
				secondMap.put(firstName, secondList);
			}

			secondList.add(position);
		}

		// Surnames whose reading differs from the default pinyin
		private String checkPolyphones(String name, String pinyin) {
			// Only names whose first character is one of the cases below change, and only the
			// first occurrence of the syllable in the pinyin is replaced.
			if (Strings.notEmpty(name)) {
				char first = name.charAt(0);
				switch (first) {
				case '\u8d32':
					pinyin = pinyin.replaceFirst("bi", "ben");
					break;
				case '\u7f2a':
					pinyin = pinyin.replaceFirst("mou", "miao");
					break;
				case '\u6298':
					pinyin = pinyin.replaceFirst("zhe", "she");
					break;
				case '\u90c7':
					pinyin = pinyin.replaceFirst("xun", "huan");
					break;
				case '\u5355':
					pinyin = pinyin.replaceFirst("dan", "shan");
					break;
				case '\u4e50':
					pinyin = pinyin.replaceFirst("le", "yue");
					break;
				case '\u66fe':
					pinyin = pinyin.replaceFirst("ceng", "zeng");
					break;
				case '\u77bf':
					pinyin = pinyin.replaceFirst("ju", "qu");
					break;
				case '\u67e5':
					pinyin = pinyin.replaceFirst("cha", "zha");
					break;
				case '\u53ec':
					pinyin = pinyin.replaceFirst("zhao", "shao");
					break;
				case '\u4e5c':
					pinyin = pinyin.replaceFirst("mie", "nie");
					break;
				case '\u4ec7':
					pinyin = pinyin.replaceFirst("chou", "qiu");
					break;
				case '\u6734':
					pinyin = pinyin.replaceFirst("po", "piao");
					break;
				case '\u5c09':
					pinyin = pinyin.replaceFirst("wei", "yu");
					break;
				case '\u89e3':
					pinyin = pinyin.replaceFirst("jie", "xie");
					break;
				default:
					break;
				}
			}
			return pinyin;
		}

		/**
		 * Replaces each character in a bracket with the letter given after it. Any character
		 * outside ASCII letters, digits and space is then removed, so the result can be empty.
		 */
		private String getAZ(String sortKey) {
			sortKey = sortKey.replaceAll(
					"[\u00C0\u00C1\u00C2\u00C3\u00C4\u00C5\u00C6\u00E0\u00E1\u00E2\u00E3\u00E4\u00E5\u0100\u0101\u0102\u0103\u0104\u0105]", "a");
			sortKey = sortKey.replaceAll(
					"[\u00c7\u00e7\u0106\u0107\u0108\u0109\u010a\u010b\u010c\u010d]", "c");
			sortKey = sortKey.replaceAll("[\u010e\u010f\u0110\u0111]", "d");
			sortKey = sortKey.replaceAll(
					"[\u00C8\u00C9\u00CA\u00CB\u00E8\u00E9\u00EA\u00EB\u0112\u0113\u0114\u0115\u0116\u0117\u0118\u0119\u011A\u011B]",
					"e");
			sortKey = sortKey.replaceAll(
					"[\u011c\u011d\u011e\u011f\u0120\u0121\u0122\u0123]", "g");
			sortKey = sortKey.replaceAll("[\u0124\u0125\u0126\u0127]", "h");
			sortKey = sortKey.replaceAll(
					"[\u00CC\u00CD\u00CE\u00CF\u00EC\u00ED\u00EE\u00EF\u0128\u0129\u012A\u012B\u012C\u012D\u012E\u012F\u0130\u0131\u0132\u0133]", "i");
			sortKey = sortKey.replaceAll("[\u0134\u0135]", "j");
			sortKey = sortKey.replaceAll("[\u0136\u0137\u0138]", "k");
			sortKey = sortKey
					.replaceAll(
							"[\u0139\u013A\u013B\u013C\u013D\u013E\u013F\u0140\u0141]",
							"l");
			sortKey = sortKey.replaceAll("[\u0142]", "i");
			sortKey = sortKey
					.replaceAll(
							"[\u00D1\u00F1\u0143\u0144\u0145\u0146\u0147\u0148\u0149\u014A\u014B]",
							"n");
			sortKey = sortKey
					.replaceAll(
							"[\u00D2\u00D3\u00D4\u00D5\u00D6\u00F2\u00F3\u00F4\u00F5\u00F6\u014C\u014D\u014E\u014F\u0150\u0151\u0152\u0153]",
							"o");
			sortKey = sortKey.replaceAll("[\u0154\u0155\u0156\u0157\u0158\u0159]", "r");
			sortKey = sortKey.replaceAll("[\u015A\u015B\u015C\u015D\u015E\u015F\u0160\u0161]", "s");
			sortKey = sortKey.replaceAll("[\u0162\u0163\u0164\u0165\u0166\u0167]", "t");
			sortKey = sortKey
					.replaceAll(
							"[\u00D9\u00DA\u00DB\u00DC\u00F9\u00FA\u00FB\u00FC\u0168\u0169\u016A\u016B\u016C\u016D\u016E\u016F\u0170\u0171\u0172\u0173]",
							"u");
			sortKey = sortKey.replaceAll("[\u0174\u0175]", "w");
			sortKey = sortKey.replaceAll("[\u00DD\u0176\u0177\u0178]", "y");
			sortKey = sortKey.replaceAll("[\u0179\u017A\u017B\u017C\u017D\u017E]", "z");
			sortKey = sortKey.replaceAll("[^A-Za-z0-9 ]", "");
			return sortKey;
		}

		/**
		 * Runs on the main thread and sets CONTACT_FINISH even when cancelled. In that case the
		 * Listener is skipped, but loaderListener is still called with the refreshed contact list.
		 */
		public void onPostExecute(String result) {
			mLoadState = CONTACT_FINISH;
			if (!isCancelled()) {
				onLoadFinish();
			}
			if (loaderListener != null) {
				loaderListener.ContactLoadComplete(getContacts());
			}
		}

	}

}
