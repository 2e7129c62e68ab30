/*
 * Plain mutable record of one call: an id, a date, a numeric call type and a duration, each read
 * and written through its own getter and setter.
 */
package cc.freecall.ipcall.record;

import java.util.Date;

public class CallItem {    
	long id=0;	
	/**
	 * Stays null until setDate is called.
	 */
	Date date = null;
	int callTpye = 0;
	long duration =0;
	
	
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	
	
	public int getCallTpye() {
		return callTpye;
	}
	public void setCallTpye(int callTpye) {
		this.callTpye = callTpye;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long durtion) {
		this.duration = durtion;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
}
