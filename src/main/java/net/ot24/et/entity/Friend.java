package net.ot24.et.entity;

/**
 * 好友标记：号码为好友时 isFriend 为 true（库中为 'true'）
 */
public class Friend {
	private String phone;
	private boolean isFriend;

	public String getPhone() {
		return phone;
	}
}
