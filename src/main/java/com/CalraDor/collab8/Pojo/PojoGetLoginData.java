package com.CalraDor.collab8.Pojo;

/**
 * One saved login (a LoginTable row): gateway location, user name, password, login type and the
 * selected flag.
 */
public class PojoGetLoginData {

	String location;
	String user_Name;
	String password;
	int login_Type;
	int selected;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getUser_Name() {
		return user_Name;
	}

	public void setUser_Name(String user_Name) {
		this.user_Name = user_Name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getLogin_Type() {
		return login_Type;
	}

	public void setLogin_Type(int login_Type) {
		this.login_Type = login_Type;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}
}
