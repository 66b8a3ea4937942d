/*
 * Manages a local SQLite file that holds chat messages and saved logins. The constructor records
 * the database path in static fields. createDb then uses checkversion and checkDb to decide
 * whether to overwrite that file with the copy bundled in assets, which is where the ChatStore and
 * LoginTable tables come from. Most read and write methods share one static SQLiteDatabase through
 * openDataBase, which reopens it when it is null or closed; each method closes it again when done
 * and keeps its cursor in the shared cur field. Chat queries push their results into MainClass
 * state and observers rather than only returning them.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.PojoGetChatData;
import com.CalraDor.collab8.Pojo.PojoGetLoginData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;

public class Mydb extends SQLiteOpenHelper {
	
	private static final String TAG = "Mydb";
	public static final String DB_NAME = "recent.sqlite";
    /**
     * DB_PATH and DB_FULL_PATH are filled in only by the constructor, so the static deleteDb and
     * openDataBase need a Mydb to have been built first; before that DB_PATH is null and the path
     * becomes "nullrecent.sqlite".
     */
    public static String DB_PATH ;
   public static String DB_FULL_PATH = "";
    private static final int DATABASE_VERSION = 1;
    /**
     * One connection shared by every instance and method; methods reassign it and usually close it
     * at the end, which is why openDataBase checks isOpen before reusing it.
     */
    private static SQLiteDatabase db;
    private static final String TB_CHAT_DETAILS = "ChatStore";
    private static final String CHAT_DATE = "Date";
    private static final String CHAT_TIME = "Time";
    private static final String CHAT_MEFROM = "MeFrom";
    private static final String CHAT_METO = "MeTo";
    private static final String CHAT_MESSAGE= "Message";
    private static final String CHAT_STATUS= "MessageRead";
    
    private static final String TB_LOGIN_DETAILS = "LoginTable";
    	
	Context context;
	String branch_name= null;
	    
	public ArrayList<String> mydbPList= new ArrayList<String>();
	MainClass main;

	
    public Mydb(Context context) {

        super(context, DB_NAME, null, DATABASE_VERSION);
        this.context = context;
       // The parent directory of the app's standard database location, plus a slash, forms the
       // prefix used by every file operation here.
       DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        DB_FULL_PATH = DB_PATH + DB_NAME;
        main=MainClass.getMainObj();
    }
	public static void deleteDb(){
		try{
		// Deletes the file directly, bypassing any open connection; only an exception is reported,
		// not a false result from delete.
		File dbFile = new File(DB_PATH+DB_NAME); 
		dbFile.delete();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	//check the version
	public boolean checkversion(){
		// Compares the installed versionName with the one saved in MiscPrefsFile and always saves
		// the current one, so only the first call after an install or update returns true, and a
		// second call in the same run returns false. With no saved value, strPrevVersion is null
		// and the result is true; a NameNotFoundException leaves it false.
		boolean versionChanged = false;
		String MISC_PREFS = "MiscPrefsFile";
		try{
		Context ctx = main.currentContext.getApplicationContext();
		PackageManager pManager = ctx.getPackageManager();
		PackageInfo info = pManager.getPackageInfo(ctx.getPackageName(), 0);
		String Versionname =  info.versionName;
		SharedPreferences versionPref=
		main.currentContext.getSharedPreferences(MISC_PREFS, Context.MODE_PRIVATE);
		String strPrevVersion= versionPref.getString("Current Version", null);
		versionPref.edit().putString("Current Version", Versionname).commit();
		if(!Versionname.equals(strPrevVersion)){
		versionChanged= true;
		}
		else{
		versionChanged = false;
		}
		}catch(PackageManager.NameNotFoundException e){
		e.printStackTrace();
		}
		
		return versionChanged;
	}
	
	
	public void createDb(boolean versionChanged) {
		Log.v(TAG, "Value of chkerres  CreateDb method is Called ");
		// The passed flag is replaced by checkversion's result, and that call also records the
		// current version, so this decision can be made only once per version change.
		versionChanged = checkversion(); 
		boolean rslt = checkDb();
		
		// The bundled file is copied when the existing one cannot be opened or the app version
		// differs; copying overwrites the whole file, so locally stored chat and login rows are
		// replaced too.
		if (rslt && versionChanged == false) {
			
			return;
		}

		this.copyDataBase();

	}
	
	 public boolean checkDb() {
	    	// Probes by opening the file without CREATE_IF_NECESSARY, so a missing file makes
	    	// openDatabase throw, db stays null and the result is false. The probe connection is
	    	// closed at once, but the static db keeps that closed reference, which openDataBase
	    	// later replaces because it is not open.
	    	boolean result=false;
	    	db= null;
	    	try{
	    	db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
	    			SQLiteDatabase.NO_LOCALIZED_COLLATORS);

	    	}catch (Exception e) {
				e.printStackTrace();
			}
	    	if(db!=null)
				db.close();
	    	// This closes whatever cursor another method left in cur, including one handed out by
	    	// getAllDBInfo.
	    	if(cur!=null)
	    		cur.close();
	    	if(db!=null){
	    		result=true;
	    	}
	    	
	        return result;
	    	}	
	 
	    /**
	     * Returns the shared connection, opening the file (and creating it if needed) when db is
	     * null or was closed by an earlier method. If opening fails, the exception is printed and
	     * the previous value of db, possibly null or closed, is returned.
	     */
	    public static SQLiteDatabase openDataBase() throws SQLException {
	    	try{
	    	if(db==null)
	    		db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	    	else
				if(!db.isOpen())
					{
					db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
					}
	    	}catch (Exception e) {
				e.printStackTrace();
			}
	    	return db;
	    	}

	    public void copyDataBase()  {
	    	InputStream in = null;
	       	OutputStream os = null;
	    	try {
	    		in = context.getAssets().open(DB_NAME);
	    		File f= new File(DB_PATH);
	    		if(!f.exists()){
	    			// mkdir creates only the last directory level, so the parent of DB_PATH must
	    			// already exist.
	    			f.mkdir();
	    		}
	    		os = new FileOutputStream( DB_PATH + DB_NAME);
	    		byte[] b= new byte[1024];
	    		int length;
	    		while((length = in.read(b))>0){
	    			os.write(b, 0, length);
	    		}
	    		os.flush();
	    		in.close();
	    		os.close();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}    
	    	}
	
	
	/**
	 * Cursor shared by all query methods; each stores its cursor here so that its finally block
	 * can close it.
	 */
	Cursor cur;
	int cnt;
	String final_userName;
	
//	Delete previous user data from offline db
	public void deletePrevUserEntries(){
		// Uses the helper-managed connection rather than the static db, and deletes every
		// ChatStore row whichever user wrote it.
		SQLiteDatabase smd = this.getWritableDatabase();
		String s= "DELETE FROM "+TB_CHAT_DETAILS;
		smd.execSQL(s);
		smd.close();
		
	}
	public void addUserData(PojoGetChatData pojoCustom)
	{
		// Inserts one chat row. insert returns -1 on failure, which is turned into an exception
		// that is only printed, so callers get no signal; the shared connection is closed
		// afterwards, so the next caller reopens it.
		try {
			Log.v(TAG, "addUserData  method is called");
			db = this.openDataBase();
			ContentValues values = new ContentValues();
			
			values.put(CHAT_DATE, pojoCustom.getDate());
			values.put(CHAT_TIME, pojoCustom.getTime());
			values.put(CHAT_MEFROM, pojoCustom.getMeFrom());
			values.put(CHAT_METO, pojoCustom.getMeTo());
			values.put(CHAT_MESSAGE, pojoCustom.getMessage());
			values.put(CHAT_STATUS, pojoCustom.getNoOfMessRead());
			
			long rslt = db.insert(TB_CHAT_DETAILS, null, values);
			if (rslt < 0)				
				throw new Exception("Chat data not inserted!");
			if (cur != null)
				cur.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public void addLoginData(PojoGetLoginData pojoCustom)
	{
		// Stores one LoginTable row; getUserLoginDetails() later reads only the row with the
		// highest ID, so the latest call becomes the current saved login.
		try {
			
			db = this.openDataBase();
			ContentValues values = new ContentValues();
			Log.v("addLocation is ", ""+	pojoCustom.getLocation());
			values.put("Location", pojoCustom.getLocation());
			values.put("UserName", pojoCustom.getUser_Name());
			values.put("Password", pojoCustom.getPassword());
			values.put("LoginType", pojoCustom.getLogin_Type());
			values.put("Selected", pojoCustom.getSelected());
		
			long rslt = db.insert(TB_LOGIN_DETAILS, null, values);
			if (rslt < 0)				
				throw new Exception("Login data not inserted!");
			db.close();
			if (cur != null)
				cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public Vector<PojoGetChatData> getUserChatMessageFromParticipant(String senderName,String nthUser,String date){
		
		// Results are delivered only through main.senderMessage, which is cleared first; the
		// returned vector stays empty.
		if(main.senderMessage!=null){
			main.senderMessage.clear();
		}
		Vector<PojoGetChatData>arr = new Vector<PojoGetChatData>();
		try {
			db = this.openDataBase();
			arr.clear();
			// Example: senderName "a", nthUser "b" and date d match rows a→b and b→a on d, but not
			// a→c or rows on other dates.
			String q = "select "+CHAT_MEFROM+","+CHAT_METO+","+CHAT_MESSAGE+" from ChatStore where ((MeFrom = ? AND MeTo = ?) OR(MeFrom = ? AND MeTo = ?)) AND Date = ?";
			Cursor c = cur = db.rawQuery(q, new String[]{String.valueOf(senderName), String.valueOf(nthUser),
					String.valueOf(nthUser), String.valueOf(senderName), String.valueOf(date)});
			if (c.moveToNext()){
				do{

					PojoGetChatData pojo = new PojoGetChatData();
					pojo.setMeFrom(c.getString(0));
					pojo.setMeTo(c.getString(1));
					pojo.setMessage(c.getString(2));
					main.senderMessage.add(pojo);
				} while (c.moveToNext());
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (db != null)
				db.close();
			if (cur != null)
				cur.close();
		}
		return arr;
	}
	/**
	 * Sets MessageRead for every row sent from senderName to sender, in that one direction only.
	 * The shared connection is left open, so getUpdateUserChatMessage can keep querying on it
	 * straight after this call.
	 */
	public void updateChatStatusData(String senderName,String sender,String status){
		try {
			db = this.openDataBase();
			String where= "MeFrom=? AND MeTo=?";
			ContentValues cv = new ContentValues();
		    cv.put(CHAT_STATUS, status);
		    db.update(TB_CHAT_DETAILS, cv,where,new String[]{senderName,sender} );       
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public Vector<PojoGetChatData> getUpdateUserChatMessage(String senderName,String nthUser,String date){
		// Marks messages from senderName to nthUser with "0", which drops them from the '1'-only
		// queries in getOffLineUserChatMessage and getUserOfflineChatCount. It then reloads the
		// day's conversation into main.senderMessage with sender and text only, without MeTo.
		if(main.senderMessage!=null){
			main.senderMessage.clear();
		}
		Vector<PojoGetChatData>arr = new Vector<PojoGetChatData>();
		try {
			main.senderMessage.clear();
			db = this.openDataBase();
			//Update status when user open chat box
			try{
				updateChatStatusData(senderName, nthUser, "0");			
			}catch (Exception e) {
				e.printStackTrace();
			}
			arr.clear();
			
			String q = "select "+CHAT_MEFROM+","+CHAT_MESSAGE+" from ChatStore where ((MeFrom = ? AND MeTo = ?) OR(MeFrom = ? AND MeTo = ?)) AND Date = ?";
			Log.v("Select Query is ", "" + q);
			Cursor c = cur = db.rawQuery(q, new String[]{String.valueOf(senderName), String.valueOf(nthUser),
					String.valueOf(nthUser), String.valueOf(senderName), String.valueOf(date)});
			if (c.moveToNext()){
				do{
					PojoGetChatData pojo = new PojoGetChatData();
					pojo.setMeFrom(c.getString(0));
					pojo.setMessage(c.getString(1));
					main.senderMessage.add(pojo);
				} while (c.moveToNext());
			}
				
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (db != null)
				db.close();
			if (cur != null)
				cur.close();
		}
		// Runs after the finally block, so observers get "UpdateMessage" even when the query
		// failed.
		main.notifyObserver("UpdateMessage");
		return arr;
	}
	public void clearChatDataOnLogout(){
		try {
			// The result of openDataBase is replaced by the helper's writable connection, so the
			// delete and the close both act on that connection.
			db = this.openDataBase();
			db = this.getWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(db!=null){
		try{
			db.delete(TB_CHAT_DETAILS, null,null);
		}catch (Exception e) {
			e.printStackTrace();
		}
		}
		if(db!=null)
			db.close();
		
	}
	public Vector<PojoGetChatData> getOffLineUserChatMessage(String senderName,String nthUser,String date,Boolean isChatOpen){
		Vector<PojoGetChatData>arr = new Vector<PojoGetChatData>();
		try{
			db = this.openDataBase();
			arr.clear();
			// Only rows whose MessageRead is '1' are returned, in both directions for the date;
			// the list goes to main.chatBoxUpdate as well as back to the caller.
			String q = "select "+CHAT_MEFROM+","+CHAT_METO+","+CHAT_MESSAGE+" from "+TB_CHAT_DETAILS+" where ((MeFrom = ? AND MeTo = ?) OR(MeFrom = ? AND MeTo = ?)) AND Date = ? And "+CHAT_STATUS+"='1'";
			Cursor c = cur = db.rawQuery(q, new String[]{String.valueOf(senderName), String.valueOf(nthUser),
					String.valueOf(nthUser), String.valueOf(senderName), String.valueOf(date)});
			if (c.moveToNext()){
				do{
					PojoGetChatData pojo = new PojoGetChatData();
					pojo.setMeFrom(c.getString(0));
					pojo.setMeTo(c.getString(1));
					pojo.setMessage(c.getString(2));	
					arr.add(pojo);
				} while (c.moveToNext());
			}
				main.chatBoxUpdate(arr);
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (db != null)
				db.close();
			if (cur != null)
				cur.close();
		}
		return arr;
	}
	public int getUserOfflineChatCount(String Username){
		int chatOfflineCount=0;
		try{
			db = this.openDataBase();
		String usernameNameIp= Username+"@"+main.appVariable.mstrLocationIp;	
		String q = "select count(*) from "+TB_CHAT_DETAILS+" where "+CHAT_MEFROM+" = ? AND "+CHAT_STATUS+ "='1'";
		Cursor c = cur = db.rawQuery(q, new String[]{usernameNameIp});
			// count(*) always yields exactly one row, so the loop reads it once; on any failure
			// the count stays 0.
			if (c.moveToNext()){
				do{
					chatOfflineCount=c.getInt(0);	
				} while (c.moveToNext());
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (db != null)
				db.close();
			if (cur != null)
				cur.close();
		}
		return chatOfflineCount;
	}
	public Vector<PojoGetLoginData> getUserLoginDetails(){
		Vector<PojoGetLoginData> arr= new Vector<PojoGetLoginData>();
		try {
			db = openDataBase();
			arr.clear();
			// The subquery picks the largest ID, so at most the newest saved login is returned; an
			// empty table gives a NULL MAX, no rows and an empty vector.
			String q = "SELECT * FROM "+TB_LOGIN_DETAILS+" WHERE ID = (SELECT MAX(ID) FROM "+TB_LOGIN_DETAILS+")";
			Cursor c = cur = db.rawQuery(q, null);
			if (c.moveToLast()){
				do{
					PojoGetLoginData pojo = new PojoGetLoginData();
					// Columns are read by position 1 to 5, which requires column 0 to be ID and
					// the rest to follow the order Location, UserName, Password, LoginType,
					// Selected.
					pojo.setLocation(c.getString(1));
					pojo.setUser_Name(c.getString(2));
					pojo.setPassword(c.getString(3));
					pojo.setLogin_Type(c.getInt(4));
					pojo.setSelected(c.getInt(5));
					arr.add(pojo);
					
				}while(c.moveToNext());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (db != null)
				db.close();
			if (cur != null)
				cur.close();
		}
		
		return arr;
	}
	public PojoGetLoginData getUserLoginDetails(String locationName){
		PojoGetLoginData pojo= null;
		try {
			db = openDataBase();
			
			String q = "SELECT * FROM "+TB_LOGIN_DETAILS+" WHERE Location = ?";
			Cursor c = cur = db.rawQuery(q, new String[]{String.valueOf(locationName)});
			// When several rows share the location, the last one in the cursor's order wins; no
			// match leaves pojo null for the caller to handle.
			if (c.moveToLast()){
					 pojo = new PojoGetLoginData();
					pojo.setLocation(c.getString(1));
					pojo.setUser_Name(c.getString(2));
					pojo.setPassword(c.getString(3));
					pojo.setLogin_Type(c.getInt(4));
					pojo.setSelected(c.getInt(5));
				
			}	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (db != null)
				db.close();
			if (cur != null)
				cur.close();
		}
		
		return pojo;
	}

	public Cursor getAllDBInfo()
	
	{
		
		// Returns an open cursor over all LoginTable rows; the caller must close it. Because it is
		// also stored in cur, a later checkDb, addUserData or addLoginData call closes it.
		db = this.getReadableDatabase();
		cur = db.rawQuery("select * from "+TB_LOGIN_DETAILS, new String[] {});
		return cur;
	
		
}
	
/**
 * No tables are created here, so ChatStore and LoginTable must already exist in the file copied by
 * copyDataBase.
 */
@Override
public void onCreate(SQLiteDatabase database) {
	
	
}

/**
 * Nothing is migrated here; instead, the file is replaced by copyDataBase when the app version
 * changes.
 */
@Override
public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	
	
}
}
