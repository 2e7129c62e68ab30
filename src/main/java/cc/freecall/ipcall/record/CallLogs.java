/*
 * Groups the calls made to one number. putPhone keeps phoneList sorted newest first.
 */
package cc.freecall.ipcall.record;

import java.util.ArrayList;

/**
 * 一个号码的通话记录，最新的在前
 */
public class CallLogs {
	String name;
	String phone;
	/**
	 * getPhoneList returns this list itself, so changes a caller makes to it affect this object.
	 */
	ArrayList<CallItem> phoneList = new ArrayList<CallItem>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public ArrayList<CallItem> getPhoneList() {
		return phoneList;
	}

	public void setPhoneList(ArrayList<CallItem> phoneList) {
		// The list is taken as given; putPhone assumes it is already newest first.
		this.phoneList = phoneList;
	}

	/**
	 * 按时间插入，较新的在前
	 */
	public void putPhone(CallItem item) {
		int i = 0;
		// The loop skips items not earlier than the new one, so with dates [10:00, 9:00] a 9:30
		// item stops at index 1, giving [10:00, 9:30, 9:00]; an equal date goes after the existing
		// ones.
		while (i < phoneList.size() && !phoneList.get(i).getDate().before(item.getDate())) {
			i++;
		}
		phoneList.add(i, item);
	}
}
