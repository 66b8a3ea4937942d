/*
 * Stand-in for the bVNC remote-display library's MostRecentBean class. The renderer is not rebuilt;
 * this plain stand-in keeps the pointer to the most recently used connection in the Database
 * stand-in's MOST_RECENT table.
 */
package com.drasano.bVNC;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class MostRecentBean {

	static final String TABLE = "MOST_RECENT";
	static final String ID = "_id";
	static final String CONNECTION_ID = "CONNECTION_ID";

	/** The prototype passed to getAll for the kind of bean to read. */
	public static final MostRecentBean GEN_NEW = new MostRecentBean();

	private long id;
	private long connectionId;

	public void setConnectionId(long connectionId) {
		this.connectionId = connectionId;
	}

	public void Gen_insert(SQLiteDatabase db) {
		id = db.insertOrThrow(TABLE, null, values());
	}

	public void Gen_update(SQLiteDatabase db) {
		db.update(TABLE, values(), ID + " = ?", new String[] { Long.toString(id) });
	}

	/** Reads every row of the named table into the list, as new beans. */
	public static void getAll(SQLiteDatabase db, String table, ArrayList<MostRecentBean> list, MostRecentBean prototype) {
		Cursor cursor = db.query(table, new String[] { ID, CONNECTION_ID }, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				MostRecentBean bean = new MostRecentBean();
				bean.id = cursor.getLong(0);
				bean.connectionId = cursor.getLong(1);
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
	}

	private ContentValues values() {
		ContentValues values = new ContentValues();
		values.put(CONNECTION_ID, connectionId);
		return values;
	}
}
