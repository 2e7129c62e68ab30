/*
 * Holds one phone entry from the contacts together with its name's spelled forms, and matches
 * keypad or text searches against them. setNameAndPinyinAll fills the name and all four spellings
 * at once. nameMatch then tries initials, then runs of the full spelling that begin at a word,
 * then the plain name, and maps a hit to a character span in the name. Sorting uses sortKey, while
 * equals and hashCode use only the contact id and phone.
 */
package net.ot24.et.contact;

import java.io.Serializable;

/**
 * 通讯录里的一个号码：姓名、拼音（以空格分字）、首字母，以及它们在拨号键盘上的数字。
 * 按索引字母（sortKey）排序；联系人 id 和号码都相同时视为同一个。
 */
public class ContactEntity implements Serializable, Comparable<ContactEntity> {
	private static final long serialVersionUID = 1L;

	private long contactId;
	private String name;
	private String phone;
	private String contactUri;
	private String sortKey;
	boolean isFriend;
	/**
	 * The spelling fields start as empty strings rather than null. Their digit counterparts hold
	 * the keypad digits of the same letters.
	 */
	private String pinYin = "";
	private String pinYinFirst = "";
	private String digitPinYin = "";
	private String digitPinYinFirst = "";
	private boolean isChinese;

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getContactUri() {
		return contactUri;
	}

	public void setContactUri(String contactUri) {
		this.contactUri = contactUri;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public String getPinYin() {
		return pinYin;
	}

	/**
	 * 例如 "张三"：pinyin "zhang san"，首字母 "zs"，数字 "94264 726" 和 "97"
	 */
	public void setNameAndPinyinAll(String name, String pinYin, String pinYinFirst, String digitPinYin,
			String digitPinYinFirst, boolean isChinese) {
		this.name = name;
		this.pinYin = pinYin;
		this.pinYinFirst = pinYinFirst;
		this.digitPinYin = digitPinYin;
		this.digitPinYinFirst = digitPinYinFirst;
		this.isChinese = isChinese;
	}

	/**
	 * 号码或姓名包含 input，首字母（数字或字母）包含 input，或者从某个字的开头起
	 * 全拼（数字或字母）连续等于 input。"张三"：97、942647、726、zs、san 都匹配，2647 不匹配。
	 */
	public boolean isMatcher(String input) {
		// The phone is searched with the raw input. The name side needs a non-null input, because
		// nameMatch lowercases it.
		return (phone != null && phone.contains(input)) || nameMatch(input) != null;
	}

	/**
	 * 姓名中与 input 匹配的字符 {开始, 结束}：首字母覆盖的字、全拼覆盖到的字，或姓名本身的一段；
	 * 只有号码匹配时为 null。"张三"：97 和 942647 是 {0, 2}，726 是 {1, 2}。
	 */
	public int[] nameMatch(String input) {
		String lower = input.toLowerCase();
		// The initials hold one character per word, so the index found is the first matched word
		// and the match covers input.length() words; for example, "97" in "97" gives words {0, 2}.
		// An empty input is found at 0, so every entry with a name set matches.
		int word = digitPinYinFirst.indexOf(input);
		if (word < 0) {
			// Digits are tried exactly as typed, while letters are compared in lowercase, so "ZS"
			// also finds "zs".
			word = pinYinFirst.indexOf(lower);
		}
		int[] words = word < 0 ? startsAtWord(digitPinYin, input) : new int[] { word, word + input.length() };
		if (words == null) {
			// The letter spelling is checked only when neither the initials nor the digit spelling
			// matched.
			words = startsAtWord(pinYin, lower);
		}
		if (words != null) {
			return chars(words[0], words[1]);
		}
		// Last resort: the name itself, searched case-sensitively with the raw input. For example,
		// "三" in "张三" reaches this step and gives {1, 2}.
		int at = name == null ? -1 : name.indexOf(input);
		return at < 0 ? null : new int[] { at, at + input.length() };
	}

	/** 字 [from, to) 在姓名中的位置：中文名一个字一个音节，其他名字按拼写（以空格分词）中的位置 */
	private int[] chars(int from, int to) {
		// For Chinese names each spelled word is one character, so word indexes are character
		// indexes, capped at the name's length.
		if (isChinese) {
			return new int[] { from, Math.min(to, name.length()) };
		}
		// Other names: the code walks the space-separated spelling, adding each word's length plus
		// one for the space. For example, "Tom Lee" (spelling "tom lee") with words {1, 2} gives
		// start 4 and end 7.
		String[] words = pinYin.split(" ");
		int start = 0;
		for (int w = 0; w < from; w++) {
			start += words[w].length() + 1;
		}
		// end starts one below start so the space counted after the last covered word is removed.
		// Words {0, 1} on "tom lee" give {0, 3}.
		int end = start - 1;
		for (int w = from; w < to; w++) {
			end += words[w].length() + 1;
		}
		return new int[] { start, Math.min(end, name.length()) };
	}

	/** 从某个字的开头起连续等于 input 时，返回覆盖到的字 {第一个, 最后一个之后}，否则 null */
	private static int[] startsAtWord(String spaced, String input) {
		String all = spaced.replace(" ", "");
		String[] words = spaced.split(" ");
		// start counts characters in the spaceless text up to the beginning of word w, so a match
		// can only begin at a word boundary.
		int start = 0;
		for (int w = 0; w < words.length; w++) {
			if (all.startsWith(input, start)) {
				int end = w;
				// Adds whole words until their lengths cover the input; for example, "942647" on
				// "94264 726" adds 5, then 3, and ends at word 2. The loop cannot run past the
				// last word, because startsWith has already shown that the input fits in the
				// remaining text.
				for (int covered = start; covered < start + input.length(); end++) {
					covered += words[end].length();
				}
				return new int[] { w, end };
			}
			start += words[w].length();
		}
		return null;
	}

	/**
	 * Compares sortKey strings in UTF-16 code unit order, so uppercase letters sort before
	 * lowercase ones.
	 */
	@Override
	public int compareTo(ContactEntity another) {
		// 没有索引字母的排在最前
		return (sortKey == null ? "" : sortKey).compareTo(another.sortKey == null ? "" : another.sortKey);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ContactEntity)) {
			return false;
		}
		ContactEntity other = (ContactEntity) o;
		// Entries are equal when they have the same contact id and the same phone, with two null
		// phones counting as equal. Name, spellings and sortKey are ignored.
		return contactId == other.contactId && (phone == null ? other.phone == null : phone.equals(other.phone));
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, with the id narrowed to int first, so equal entries
		// always get equal hashes.
		return (int) contactId * 31 + (phone == null ? 0 : phone.hashCode());
	}

	@Override
	public String toString() {
		return name + " " + phone;
	}
}
