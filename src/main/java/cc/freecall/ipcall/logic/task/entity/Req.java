/*
 * Holds the req part of a request as plain string fields with getters and setters and no checks.
 * Every field stays null until a request class sets it, so each request carries only the fields it
 * filled.
 */
package cc.freecall.ipcall.logic.task.entity;

/**
 * 请求的第二部分req：类型t和各请求用到的字段，每个*Request只填自己那几项。
 */
public class Req {
	private String t;
	private String name;
	private String account;
	private String pwd;
	private String caller;
	private String called;
	private String num;
	private String m;
	private String s;
	private String oldPwd;
	private String newPwd;

	/**
	 * Setters store the value as given, null included; getters return the last value set, or null.
	 */
	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getCaller() {
		return caller;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}

	public String getCalled() {
		return called;
	}

	public void setCalled(String called) {
		this.called = called;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getM() {
		return m;
	}

	public void setM(String m) {
		this.m = m;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	public String getOldPwd() {
		return oldPwd;
	}

	public void setOldPwd(String oldPwd) {
		this.oldPwd = oldPwd;
	}

	public String getNewPwd() {
		return newPwd;
	}

	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}
}
