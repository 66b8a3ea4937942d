/*
 * Pairs a chat user's name with a chat count held as a string; the empty constructor leaves both
 * null for the setters to fill.
 */
package com.CalraDor.collab8.Pojo;

public class PojoGetUserListChat {

	String userChatName;
	String userChatCount;
	public PojoGetUserListChat(String user_name,String chat_count)
	{
		this.userChatName =user_name;
		this.userChatCount =chat_count;
	}
	
	public PojoGetUserListChat() {

	}

	public String getUserChatName() {
		return userChatName;
	}

	public void setUserChatName(String userChatName) {
		this.userChatName = userChatName;
	}

	public String getUserChatCount() {
		return userChatCount;
	}

	public void setUserChatCount(String userChatCount) {
		this.userChatCount = userChatCount;
	}
	
		
}
