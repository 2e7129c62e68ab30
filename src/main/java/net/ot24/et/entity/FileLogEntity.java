/*
 * Row type for DB: id is the autoincrement key, saveTime is stored as milliseconds, type as an
 * integer and log as text.
 */
package net.ot24.et.entity;

import java.util.Date;

/**
 * EtFileLog 的一条日志
 */
public class FileLogEntity {
	private int id;
	private Date saveTime;
	/**
	 * EtFileLog.FileLogType 的序号
	 */
	private int type;
	private String log;

	public int getId() {
		return id;
	}

	public void setSaveTime(Date saveTime) {
		this.saveTime = saveTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}
}
