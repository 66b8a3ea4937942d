/*
 * Sets up the Dropbox client for the running app. It builds an AndroidAuthSession from a fixed app
 * key pair plus any access token pair saved in the "prefs" SharedPreferences file, checks that an
 * app key and a handler for the Dropbox URL scheme are present, and saves or clears the token
 * pair. Each branching method asks getAppPackageName for the package, which reads
 * MainClass.getMainObj().currentContext, so that context must be set before any call.
 * buildSessionForDropBox also sets MainClass's isOutOfContext flag to show whether a saved token
 * was found. The static dropBoxApi is the client that the transfer tasks read, and it is assigned
 * outside this class.
 */
package com.garsato.cloud.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/**
 * Dropbox session setup and token storage. Preference keys are kept separately for the packages
 * com.Welnonex.collab8 and com.Welnonex.VIA; any other package name matches no branch.
 */
public class CDropBoxAuthentication {

	/**
	 * Name of the shared preferences file holding the saved token pair. It is opened with mode 0,
	 * which is MODE_PRIVATE.
	 */
	private static final String ACCOUNT_PREFS_NAME_FOR_DROPBOX = "prefs";
	
	/**
	 * Asks for full Dropbox access rather than an app-folder-only session.
	 */
	private static final Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;
	
	/**
	 * Static client shared by the download and upload tasks. Both do nothing while it is null.
	 */
	public static DropboxAPI<AndroidAuthSession> dropBoxApi;
	/**
	 * Static, and overwritten with the current package name on every getAppPackageName call.
	 */
	public static String appPackageName;
	boolean mLoggedIn = false;
	MainClass mainClass;
	
	/**
	 * Requests metadata for the path with list set to true, so a folder's entry includes its
	 * children. Requires dropBoxApi to be set. Any DropboxException is printed and null is
	 * returned, so callers must check for null.
	 */
	public DropboxAPI.Entry getDropBoxDataPath(String path)
	{
		DropboxAPI.Entry dropBoxDir= null;
		try {
			dropBoxDir = dropBoxApi.metadata(path, 0, null, true, null);
		} catch (DropboxException e) {

			e.printStackTrace();
		}
		
		return dropBoxDir;		
	}
	
	/**
	 * Resolves the package from the application context of MainClass's current context and stores
	 * it in the static field before returning it.
	 */
	private String getAppPackageName()
	{
		mainClass=MainClass.getMainObj();
		appPackageName=mainClass.currentContext.getApplicationContext().getPackageName();
		return appPackageName;
		
	}
	
	/**
	 * Returns the saved token key for the matching package. It returns null if that package has
	 * none saved, and "" if the package matches neither branch.
	 */
	public String checkPreference(Context context)
	{
		SharedPreferences mySharedPreferences;
		mySharedPreferences = context.getSharedPreferences(ACCOUNT_PREFS_NAME_FOR_DROPBOX, 0);
		String appKey="";

		if((getAppPackageName()).equals("com.Welnonex.collab8"))
		{
			 appKey = mySharedPreferences.getString("YOUR_COLLAB8_DROPBOX_APP_KEY",null);
		}
		
		else if((getAppPackageName()).equals("com.Welnonex.VIA"))
		{
		    appKey = mySharedPreferences.getString("YOUR_VIA_DROPBOX_APP_KEY",null);	
		}
		
		return appKey;
	}
	
	/**
	 * Runs in two stages. First it checks whether the literal key or secret starts with "CHANGE".
	 * Only then does it check that some activity can handle the Dropbox URL scheme. Any failure
	 * shows a toast, finishes the context and returns early. The context is cast to Activity, so
	 * it must be one.
	 */
	public void checkAppKeySetup(Context context) {
		
		// Check to make sure that we have a valid app key
		if((getAppPackageName()).equals("com.Welnonex.collab8"))
		{
			if ( "YOUR_COLLAB8_DROPBOX_APP_KEY".startsWith("CHANGE") || "YOUR_COLLAB8_DROPBOX_APP_SECRET".startsWith("CHANGE")) {

				String mess="You must apply for an app key and secret from developers.dropbox.com, and add them to the DBRoulette ap before trying it.";
				CollabUtility.showToastLong(context, mess);
				((Activity)context).finish();
				return;
			}
		}
		
		else if((getAppPackageName()).equals("com.Welnonex.VIA"))
		{
			if ( "YOUR_VIA_DROPBOX_APP_KEY".startsWith("CHANGE") || "YOUR_VIA_DROPBOX_APP_SECRET".startsWith("CHANGE")) {

				String mess="You must apply for an app key and secret from developers.dropbox.com, and add them to the DBRoulette ap before trying it.";
				CollabUtility.showToastLong(context, mess);
				((Activity)context).finish();
				return;
			}
		}
			
			// Check if the app has set up its manifest properly.
			// the aap key is different in each package 
		 if((getAppPackageName()).equals("com.Welnonex.collab8"))
		 {
			 	Intent testIntent = new Intent(Intent.ACTION_VIEW);
			 	// Builds, for example, "db-" plus the key plus "://1/test". An empty result from
			 	// queryIntentActivities means no installed activity is registered for that scheme.
			 	String scheme = "db-" + "YOUR_COLLAB8_DROPBOX_APP_KEY";
			 	String uri = scheme + "://" + 1 + "/test";
			 	Log.v("","Value of uri is "+uri);
			 	testIntent.setData(Uri.parse(uri));
			 	PackageManager pm = ((Activity)context).getPackageManager();
			 	
			 	if (pm.queryIntentActivities(testIntent, 0).size() == 0) {
			 		String mess="URL scheme in your app's manifest is not set up correctly. You should have a " +
			 				"com.dropbox.client2.android.AuthActivity with the " +
			 				"scheme: " + scheme;

			 		CollabUtility.showToastLong(context, mess);
					((Activity)context).finish();
					return;
			 	}
		 }
		 else if((getAppPackageName()).equals("com.Welnonex.VIA"))
		 {
			 Intent testIntent = new Intent(Intent.ACTION_VIEW);
			 	String scheme = "db-" + "YOUR_VIA_DROPBOX_APP_KEY";
			 	String uri = scheme + "://" + 1 + "/test";
			 	Log.v("","Value of uri is "+uri);
			 	testIntent.setData(Uri.parse(uri));
			 	PackageManager pm = ((Activity)context).getPackageManager();
			 	
			 	if (pm.queryIntentActivities(testIntent, 0).size() == 0) {
			 		String mess="URL scheme in your app's manifest is not set up correctly. You should have a " +
			 				"com.dropbox.client2.android.AuthActivity with the " +
			 				"scheme: " + scheme;

			 		CollabUtility.showToastLong(context, mess);
					((Activity)context).finish();
					return;
			 	}
		}
	}
	
	/**
	 * Writes the token pair under the package's own names and uses commit, which writes
	 * synchronously. A package matching neither branch stores nothing.
	 */
	public void storeKeys(String key, String secret,Context context) {
		// Save the access key for later
		if((getAppPackageName()).equals("com.Welnonex.collab8"))
		{
			SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS_NAME_FOR_DROPBOX, 0);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("YOUR_COLLAB8_DROPBOX_APP_KEY", key);
			edit.putString("YOUR_COLLAB8_DROPBOX_APP_SECRET", secret);
			
			edit.commit();
			
		}
		
		else if((getAppPackageName()).equals("com.Welnonex.VIA"))
		{
			SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS_NAME_FOR_DROPBOX, 0);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("YOUR_VIA_DROPBOX_APP_KEY", key);
			edit.putString("YOUR_VIA_DROPBOX_APP_SECRET", secret);
			
			edit.commit();
			
			
		}
	}
	
	/**
	 * Clears the whole "prefs" file. This removes the saved pairs for both packages and anything
	 * else stored there.
	 */
	public void clearKeys(Context context) {
		
		SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS_NAME_FOR_DROPBOX, 0);
		if(prefs!=null)
			prefs.edit().clear().commit();
	}


	public void setLoggedIn(boolean loggedIn) {
		mLoggedIn = loggedIn;
	}
	
	
	
	
	
	/**
	 * If a saved pair exists, the session is built already holding that access token and
	 * isOutOfContext is set to false. Otherwise the session has no token and the flag is set to
	 * true. For any other package it returns null and leaves the flag unchanged.
	 */
	public  AndroidAuthSession buildSessionForDropBox(Context context) {
		
		AndroidAuthSession session=null;
		
		if((getAppPackageName()).equals("com.Welnonex.collab8"))
		{
			AppKeyPair appKeyPair = new  AppKeyPair("YOUR_COLLAB8_DROPBOX_APP_KEY", "YOUR_COLLAB8_DROPBOX_APP_SECRET");
			
			String[] stored = getKeys(context);
			
			if (stored != null) {
			 AccessTokenPair accessToken = new 	AccessTokenPair(stored[0], stored[1]);
			    MainClass.getMainObj().isOutOfContext=false;
			    session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
			    
			    
			} else {
				MainClass.getMainObj().isOutOfContext=true;
			    session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
			}
		}
		
		else if((getAppPackageName()).equals("com.Welnonex.VIA"))
		{
			AppKeyPair appKeyPair = new  AppKeyPair("YOUR_VIA_DROPBOX_APP_KEY", "YOUR_VIA_DROPBOX_APP_SECRET");
			
			String[] stored = getKeys(context);
			
			if (stored != null) {
				 AccessTokenPair accessToken = new 	AccessTokenPair(stored[0], stored[1]);
				    MainClass.getMainObj().isOutOfContext=false;
				    session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
				    
				    
				} else {
					MainClass.getMainObj().isOutOfContext=true;
				    session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
				}
		}
		
		return session;
	}
	
	
	// Get the saved access keys
	private String[] getKeys(Context context) {
		String[] ret = new String[2];
		
		if( (getAppPackageName()).equals("com.Welnonex.collab8"))
		{
			SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS_NAME_FOR_DROPBOX, 0);
			String key = prefs.getString("YOUR_COLLAB8_DROPBOX_APP_KEY", null);
			String secret = prefs.getString("YOUR_COLLAB8_DROPBOX_APP_SECRET", null);
			if (key != null && secret != null) {
				ret[0] = key;
				ret[1] = secret;
			} else {
				ret = null;
			}
		}
		else if( (getAppPackageName()).equals("com.Welnonex.VIA"))
		{
			SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS_NAME_FOR_DROPBOX, 0);
			String key = prefs.getString("YOUR_VIA_DROPBOX_APP_KEY", null);
			String secret = prefs.getString("YOUR_VIA_DROPBOX_APP_SECRET", null);
			if (key != null && secret != null) {
				ret[0] = key;
				ret[1] = secret;
			} else {
				ret = null;
			}
			
		}
		return ret;
	}
		
}
