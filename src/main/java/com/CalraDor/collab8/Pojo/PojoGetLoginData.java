package com.CalraDor.collab8.Pojo;

/**
 * One saved login (a LoginTable row): gateway location, user name, password, login type and the
 * selected flag.
 */
public class PojoGetLoginData {

	String location;
	String user_Name;
	String password;
	int login_Tpe;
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

	public int getLogin_Tpe() {
		return login_Tpe;
	}

	public void setLogin_Tpe(int login_Tpe) {
		this.login_Tpe = login_Tpe;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}
}
