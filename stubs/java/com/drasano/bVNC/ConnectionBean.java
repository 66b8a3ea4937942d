/*
 * Stand-in for the bVNC remote-display library's ConnectionBean class. The renderer is not rebuilt;
 * this plain stand-in keeps the connection settings the project's code sets and persists them in
 * the Database stand-in's connection table.
 */
package com.drasano.bVNC;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ConnectionBean {

	static final String TABLE = "CONNECTION_BEAN";
	static final String ID = "_id";
	static final String CONNECTION_TYPE = "CONNECTIONTYPE";
	static final String ADDRESS = "ADDRESS";
	static final String PORT = "PORT";
	static final String NICKNAME = "NICKNAME";
	static final String USER_NAME = "USERNAME";
	static final String PASSWORD = "PASSWORD";
	static final String KEEP_PASSWORD = "KEEPPASSWORD";
	static final String USE_LOCAL_CURSOR = "USELOCALCURSOR";
	static final String USE_REPEATER = "USEREPEATER";
	static final String VIEW_ONLY = "VIEWONLY";

	private long id;
	private int connectionType;
	private String address;
	private int port;
	private String nickname;
	private String userName;
	private String password;
	private boolean keepPassword;
	private boolean useLocalCursor;
	private boolean useRepeater;
	private boolean viewOnly;

	/**
	 * The context is ignored and no default settings are filled in, so the port reads 0 and the
	 * address null until they are set. bVNC's own constructor fills in default settings.
	 */
	public ConnectionBean(Context context) {
	}

	public void setViewOnly(boolean viewOnly) {
		this.viewOnly = viewOnly;
	}

	public void setConnectionType(int connectionType) {
		this.connectionType = connectionType;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setKeepPassword(boolean keepPassword) {
		this.keepPassword = keepPassword;
	}

	public void setUseLocalCursor(boolean useLocalCursor) {
		this.useLocalCursor = useLocalCursor;
	}

	public void setUseRepeater(boolean useRepeater) {
		this.useRepeater = useRepeater;
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	/** The row id; 0 until the bean is first saved. */
	public long get_Id() {
		return id;
	}

	/** The bean's settings as column values, its row id included. */
	public ContentValues Gen_getValues() {
		ContentValues values = new ContentValues();
		values.put(ID, id);
		values.put(CONNECTION_TYPE, connectionType);
		values.put(ADDRESS, address);
		values.put(PORT, port);
		values.put(NICKNAME, nickname);
		values.put(USER_NAME, userName);
		values.put(PASSWORD, password);
		values.put(KEEP_PASSWORD, keepPassword);
		values.put(USE_LOCAL_CURSOR, useLocalCursor);
		values.put(USE_REPEATER, useRepeater);
		values.put(VIEW_ONLY, viewOnly);
		return values;
	}

	/** Takes the settings from column values, as Gen_getValues gives them. */
	public void Gen_populate(ContentValues values) {
		id = values.getAsLong(ID);
		connectionType = values.getAsInteger(CONNECTION_TYPE);
		address = values.getAsString(ADDRESS);
		port = values.getAsInteger(PORT);
		nickname = values.getAsString(NICKNAME);
		userName = values.getAsString(USER_NAME);
		password = values.getAsString(PASSWORD);
		keepPassword = values.getAsBoolean(KEEP_PASSWORD);
		useLocalCursor = values.getAsBoolean(USE_LOCAL_CURSOR);
		useRepeater = values.getAsBoolean(USE_REPEATER);
		viewOnly = values.getAsBoolean(VIEW_ONLY);
	}

	/** Inserts the bean as a new row the first time, updates its row afterwards. */
	public void save(SQLiteDatabase db) {
		ContentValues values = Gen_getValues();
		if (id == 0) {
			values.remove(ID);
			id = db.insertOrThrow(TABLE, null, values);
		} else {
			db.update(TABLE, values, ID + " = ?", new String[] { Long.toString(id) });
		}
	}
}
