/*
 * Holds one chat record as strings: date, time, sender, receiver, message text and a read count,
 * set through the six-argument constructor or the setters.
 */
package com.CalraDor.collab8.Pojo;

public class PojoGetChatData {

	String date;
	String time;
	String meFrom;
	String meTo;
	String message;
	String noOfMessRead;

	/**
	 * Arguments map in order to date, time, sender, receiver, message and read count.
	 */
	public PojoGetChatData(String date, String time, String mefrom,String meto, String mess, String messNoOfRead) {

		this.date = date;
		this.time = time;
		this.meFrom = mefrom;
		this.meTo = meto;
		this.message = mess;
		this.noOfMessRead = messNoOfRead;
	}

	/**
	 * Leaves all six fields null until the setters fill them.
	 */
	public PojoGetChatData() {

	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMeFrom() {
		return meFrom;
	}

	public void setMeFrom(String meFrom) {
		this.meFrom = meFrom;
	}
	
	public String getMeTo() {
		return meTo;
	}

	public void setMeTo(String meTo) {
		this.meTo = meTo;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNoOfMessRead() {
		return noOfMessRead;
	}

	public void setNoOfMessRead(String noOfMessRead) {
		this.noOfMessRead = noOfMessRead;
	}
}
