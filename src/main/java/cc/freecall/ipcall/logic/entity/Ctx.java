/*
 * Holds the client, account and device fields sent as the ctx part of each request, as plain
 * getters and setters with no checks. String fields stay null until set, and the int field stays
 * 0.
 */
package cc.freecall.ipcall.logic.entity;

/**
 * 请求的第一部分ctx：客户端版本、系统、帐号和设备信息，由BaseRequest逐项填入后写成JSON。
 */
public class Ctx {
	private String ver;
	private String os;
	private String uid;
	private String pwd;
	private String phone;
	private String imei;
	private String imsi;
	private String chan;
	/**
	 * Unlike the other fields this is an int, so an unset value is 0 rather than null.
	 */
	private int mver;
	private String serial;

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getChan() {
		return chan;
	}

	public void setChan(String chan) {
		this.chan = chan;
	}

	public int getMver() {
		return mver;
	}

	public void setMver(int mver) {
		this.mver = mver;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}
}
