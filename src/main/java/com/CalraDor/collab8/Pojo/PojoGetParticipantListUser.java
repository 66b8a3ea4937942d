/*
 * One participant in a list: display name, full jabber id, three int image values and an optional
 * Smack Presence. Sorting and equality both go by user name, so a sorted list orders participants
 * by name.
 */
package com.CalraDor.collab8.Pojo;

import org.jivesoftware.smack.packet.Presence;

public class PojoGetParticipantListUser implements Comparable<PojoGetParticipantListUser> {

	public String userName;
	String jabberID;
	int img;
	int statusImage;
	int fileStatusImage;
	
	//ADD presence obj in POJO class
	private Presence presence;

	/**
	 * The constructor does not set the presence, so it stays null until this is called.
	 */
	public void setPresence(Presence p) {
		this.presence = p;		
	}

	public Presence getPresence() {
		return presence;
	}

	public PojoGetParticipantListUser(String user_Name,String fullJabberId, int image, int status, int fileStatus)
	{
		userName  = user_Name;
		jabberID = fullJabberId;
		img = image;
		statusImage = status;
		fileStatusImage = fileStatus;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getJabberID() {
		return jabberID;
	}

	public void setJabberID(String jabberID) {
		this.jabberID = jabberID;
	}

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public int getStatusImage() {
		return statusImage;
	}

	public void setStatusImage(int statusImage) {
		this.statusImage = statusImage;
	}

	public int getFileStatusImage() {
		return fileStatusImage;
	}

	public void setFileStatusImage(int fileStatusImage) {
		this.fileStatusImage = fileStatusImage;
	}
	
	 /**
	  * Two entries are equal when their user names are equal; the jabber id is not compared.
	  */
	 @Override
	    public boolean equals(Object o) {
	       PojoGetParticipantListUser ptr = (PojoGetParticipantListUser) o;
	        return this.userName.equals(ptr.getUserName());
	    }

	/**
	 * Uses String.compareTo, so ordering is case-sensitive: "Bob" sorts before "alice".
	 */
	@Override
	public int compareTo(PojoGetParticipantListUser another) {
		return userName.compareTo(another.userName);
	}
}
