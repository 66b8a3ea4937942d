/*
 * Stand-in for the bVNC remote-display library's Database class. The renderer is not rebuilt; this
 * plain stand-in is a real SQLiteOpenHelper holding the tables of the beans the project's code
 * persists (ConnectionBean, MostRecentBean).
 */
package com.drasano.bVNC;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

	private static final String NAME = "VncDatabase";
	private static final int VERSION = 1;

	public Database(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + ConnectionBean.TABLE + " ("
				+ ConnectionBean.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ConnectionBean.CONNECTION_TYPE + " INTEGER, "
				+ ConnectionBean.ADDRESS + " TEXT, "
				+ ConnectionBean.PORT + " INTEGER, "
				+ ConnectionBean.NICKNAME + " TEXT, "
				+ ConnectionBean.USER_NAME + " TEXT, "
				+ ConnectionBean.PASSWORD + " TEXT, "
				+ ConnectionBean.KEEP_PASSWORD + " INTEGER, "
				+ ConnectionBean.USE_LOCAL_CURSOR + " INTEGER, "
				+ ConnectionBean.USE_REPEATER + " INTEGER, "
				+ ConnectionBean.VIEW_ONLY + " INTEGER)");
		db.execSQL("CREATE TABLE " + MostRecentBean.TABLE + " ("
				+ MostRecentBean.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MostRecentBean.CONNECTION_ID + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only one schema version exists.
	}
}
