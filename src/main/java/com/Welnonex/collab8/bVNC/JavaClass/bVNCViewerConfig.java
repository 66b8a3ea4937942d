/*
 * Builds a view-only VNC connection to the collaboration server and opens the remote canvas for
 * it. The constructor records the device IP, creates the connection bean and database helper, then
 * either starts a listener thread or calls canvasStart at once, depending on the server version.
 * canvasStart leads to start. start fills the bean with the participant address and chosen port,
 * saves it and the most-recent record in one transaction, then replaces the current Activity with
 * RemoteCanvasActivity. The listener thread shares the static RfbProto server and client sockets.
 */
package com.Welnonex.collab8.bVNC.JavaClass;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.Welnonex.collab8.bVNC.RemoteCanvasActivity;
import com.Connection.collab8.LoginConnection;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.drasano.bVNC.ConnectionBean;
import com.drasano.bVNC.Database;
import com.drasano.bVNC.MainConfiguration;
import com.drasano.bVNC.MostRecentBean;
import com.drasano.bVNC.RfbProto;
import com.drasano.bVNC.Utils;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;

public class bVNCViewerConfig implements MainConfiguration {
	
	/**
	 * Set only on the listener path, when the server version is at or below the projection
	 * threshold.
	 */
	Thread myCommsThread= null;
	Thread myCommsMouseThread= null;
	boolean flag = false;
	int serverVersionNumber = 0;
    
    /**
     * The context must be an Activity, because start casts it to finish it before launching the
     * canvas.
     */
    public bVNCViewerConfig(Context context) {
    	System.gc();
    	currentContext = context;
    	main = MainClass.getMainObj();
    	main.currentContext = currentContext;
    	main.deviceIPForViewMainDisplay = main.appVariable.getLocalIP(currentContext);
    	main.sendMessage(9, main.deviceIPForViewMainDisplay);
    	data = new ConnectionBean(currentContext);
    	data.setViewOnly(true);
        database = new Database(currentContext);
    	serverVersionNumber=Integer.parseInt(LoginConnection.srvrServerAppVersion);       
    	Log.v(TAG," serverVersionNumber<<>>"+serverVersionNumber);
        // Servers at version 13 or lower must first connect to this device on listenerPort, so a
        // listener thread waits for them. Newer servers are reached directly on directPort. A
        // non-numeric version string makes parseInt throw here.
        if (serverVersionNumber <= CollabUtility.ProjectionServerVersion) {
            myCommsThread = new Thread (new CustomViewListener());
            myCommsThread.start();
        } else if (serverVersionNumber > CollabUtility.ProjectionServerVersion) {
        	canvasStart(directPort);            
        } 
    }
    
    public void arriveOnPage() {
    }
       
    public Database getDatabaseHelper() {
        return database;
    }
    
    /**
     * The port string is parsed before the try block, so a non-numeric value throws out of this
     * method, not into the catch below.
     */
    private void updateSelectedFromView(String obtainedPort) {      
        if (data != null) {
        	int portNumber = Integer.parseInt(obtainedPort);
        	data.setConnectionType (selectedConnType);            
            data.setAddress(main.appVariable.mstrLocationIpForParticipant);
           
            try {
                data.setPort(portNumber);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            
            data.setNickname("");
            data.setUserName("");
            data.setPassword("");
            data.setKeepPassword(false);
            data.setUseLocalCursor(false);
           
            if (repeaterTextSet)
                data.setUseRepeater(true);
            else
                data.setUseRepeater(false);
        }
    }
 
    /**
     * Save the current connection, and write the most-recently-used connection.
     */
    public void saveAndWriteRecent() {
        // Both writes share one transaction, so the saved connection and the most-recent pointer
        // change together. If anything throws first, endTransaction rolls back because
        // setTransactionSuccessful was not reached, and the database is closed either way.
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            data.save(db);

            
            // Only one most-recent row is kept. It is inserted when the table is empty and
            // otherwise updated to point at this connection.
            MostRecentBean mbean = getMostRecent(db);
            if (mbean == null) {
                mbean = new MostRecentBean ();
                mbean.setConnectionId(data.get_Id());
                mbean.Gen_insert(db);
            } else {
                mbean.setConnectionId(data.get_Id());
                mbean.Gen_update(db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
    
    /**
     * Returns the most recent connection for an arbitrary database.
     */
    public static MostRecentBean getMostRecent (SQLiteDatabase db) {
        // Any further rows are ignored and only the first is returned. An empty table yields null,
        // which saveAndWriteRecent treats as the insert case.
        ArrayList<MostRecentBean> recents = new ArrayList<MostRecentBean>(1);
        MostRecentBean.getAll (db, "MOST_RECENT", recents, MostRecentBean.GEN_NEW);
        if (recents.size() == 0) return null;
        return recents.get(0);
    }

  
    private void start(String obtainPort) {
    	Log.v(TAG," Start method is Called ");
        isConnecting = true;
        
        // The bean is filled and saved before it is serialized into the intent, so the canvas
        // receives the stored values.
        updateSelectedFromView(obtainPort);
        saveAndWriteRecent();
	  
		Intent myIntent = new Intent (currentContext, RemoteCanvasActivity.class);
        // The bean's values travel as an extra under this key for RemoteCanvasActivity to read.
        myIntent.putExtra ("com.drasano.bVNC.CONNECTION", data.Gen_getValues());
		((Activity)currentContext).finish();
		currentContext.startActivity (myIntent);
    }
	
	private void canvasStart(String obtainPort) {
        if (data != null) {
            // Low memory only triggers a garbage collection hint. The connection starts whether or
            // not memory is low.
            ActivityManager.MemoryInfo memInfo = Utils.getMemoryInfo (currentContext);
            if (memInfo.lowMemory) {
            	System.gc(); 
            }
            start(obtainPort);
		
        }
    }

    /**
     * Runs on its own thread because accept blocks until the server connects to listenerPort.
     */
    class CustomViewListener implements Runnable {			
		public void run()
    	{		
			try 
			{
				// Opening the port fails with an IOException if it is already bound, for example
				// by an earlier listener that was never closed; the feature grid then opens again.
				RfbProto.serverSocket = new ServerSocket(Integer.parseInt(listenerPort));						
				// If a client socket already exists, neither an accept nor a canvas start happens,
				// and the new server socket stays bound.
				if (RfbProto.clientSocket == null)
				{
					RfbProto.clientSocket = RfbProto.serverSocket.accept();					
					if (RfbProto.clientSocket ==  null)
					{
						main.setFeatureView(main.currentContext);					
					}else
					{
						// The canvas is given listenerPort, so the saved connection records the
						// port the server came in on.
						canvasStart(listenerPort);
					}
				}
			}
			catch (IOException e)
			{
				Log.d("bvnc Listener", "CustomViewListener");
				e.printStackTrace();
				main.setFeatureView(main.currentContext);
			}					
		}
	}

    
    Context currentContext;
    MainClass main;
    private Database database;

    private int selectedConnType;
    private static final String TAG = "bVNCViewerConfig";
    
    private ConnectionBean data;

    private boolean isConnecting = false;   
    private boolean repeaterTextSet; 

    /**
     * Used when the server version is above the threshold and is reached without a listener.
     */
    private String directPort = "9992";
    private String listenerPort = "9990";
}
