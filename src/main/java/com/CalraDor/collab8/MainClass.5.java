package com.CalraDor.collab8;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import com.Welnonex.collab8.CChatActivity;
import com.Welnonex.collab8.CFileTransferActivity;
import com.Welnonex.collab8.CSelectedPhotoAlbumViewActivity;
import com.Welnonex.collab8.CSkyDriveActivity;
import com.Welnonex.collab8.CThirdPartyShortcutActivity;
import com.Welnonex.collab8.R;
import com.Welnonex.collab8.bVNC.RemoteCanvasActivity;
import com.Connection.collab8.LoginConnection;
import com.Connection.collab8.Media.MediaController;
import com.Connection.collab8.XMPPLoginConfig;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Pojo.PojoGetChatData;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.PojoCloudFile;
import com.garsato.cloud.googledrive.GoogleDriveController;
import com.database.Mydb;
import java.io.File;
import java.util.Calendar;
import java.util.Observable;
import java.util.Vector;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Session-wide state and screen routing, reached through the static mainObj. Logout swaps mainObj
 * for a fresh instance, so any reference kept to the old object goes stale. It also receives every
 * stanza from the XMPP connection as a StanzaListener.
 */
public class MainClass extends Observable implements StanzaListener{
	private static MainClass mainObj = null;
	private static final String Tag = MainClass.class.getName();
	
	public static String ExitModeLogout = "ExitModeLogout";

	
	
	public LoginConnection lc;
	public XMPPLoginConfig login;

	public boolean nick_Room_Code = false;
	/**
	 * isItemFeaturable reads 1 as HDMI1 and PIP only, 2 as HDMI1, HDMI2 and PIP, and -1 as none of
	 * them. The default 0, or any other value, also enables none of them.
	 */
	public int p2Status = 0;
	public boolean mbNameChk = false;
	public Context currentContext = null;
	public AppVariables appVariable = new AppVariables();
	public String roomCode = "";
	
	private boolean isLoggedin = false;
	private boolean stopWriteData = false;
	public boolean mbDisplayMe = false;
	public boolean stopWriteDataPause = false;

	public boolean chatStatus = false;
	public String chatSelectedUser = "";

	// Google Drive
	public GoogleDriveController googleDrive;
	public boolean pdfOpenSelectedStatus = false;
	public String albumRootFolderPath;
	/**
	 * Defaults to Windows. Only a Windows gateway gets ViewGateway and any screen-share action;
	 * Linux turns them off.
	 */
	public OSType gatewayOperatingSystem = OSType.Windows;
	public boolean isShareScreenPending = false;
	public boolean isOutOfContext = false;
	
	public MediaController  mediaController =null;
	public enum OSType {
		Windows, Linux
	};

	Mydb db;
	Showdial dial;
	ChatInfoDialog dlgChatInfoDialog;
	AlertDialog shareScreenDialog;

	/**
	 * The context must be an Activity or the cast throws. It is finished before the next screen
	 * starts, so back navigation does not return to it.
	 */
	public void showSelectedAlbumImageActivity(Context context, String folderPath){
		albumRootFolderPath = folderPath;
		Intent galleryview = new Intent(context,CSelectedPhotoAlbumViewActivity.class);
		((Activity) context).finish();
		context.startActivity(galleryview);
	}
	
	public void showCFileTransferActivity(Context context){
		Intent fileTransferIntent = new Intent(context,CFileTransferActivity.class);
		((Activity) context).finish();
		context.startActivity(fileTransferIntent);
	}
	
	public void showThirdPartyShortcutActivity(Context context){
		Intent fileTransferIntent = new Intent(context,CThirdPartyShortcutActivity.class);
		((Activity) context).finish();
		context.startActivity(fileTransferIntent);
	}

	/**
	 * Dialogs must be created on the UI thread, so currentContext must be a live Activity when
	 * this runs.
	 */
	public void openDialogForChat(final String message,
			final String senderAddress) {

		((Activity) currentContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Observers get the plain event first and the sender-tagged one second.
				notifyObserver("MESSAGECOME");
				final String sender = login
						.getBareUsername(senderAddress);
				chatSelectedUser = sender;
				chatStatus = true;
				notifyObserver("MESSAGECOME@" + sender);

				try {
					// Closes any previous popup first, so a new message replaces it and at most
					// one is open.
					if (dlgChatInfoDialog != null) {
						if (dlgChatInfoDialog.isShowing()) {
							dlgChatInfoDialog.dismiss();
						}
						dlgChatInfoDialog = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dlgChatInfoDialog = new ChatInfoDialog(currentContext,
						sender + " : " + message);
				dlgChatInfoDialog.show();

			}
		});

	}

	/**
	 * HOUR is the 12-hour field with no AM/PM marker and no zero padding. 13:05:09 becomes
	 * "1:5:9", the same text as 01:05:09.
	 */
	public String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		int mhour = c.get(Calendar.HOUR);
		int mmin = c.get(Calendar.MINUTE);
		int msec = c.get(Calendar.SECOND);
		String currentTime = "" + mhour + ":" + mmin + ":" + msec;
		return currentTime;
	}

	/**
	 * MONTH is zero-based and fields are not padded, so a March date gives 2 in the first field.
	 * The order is month:day:year.
	 */
	public String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		int mmonth = c.get(Calendar.MONTH);
		int mdate = c.get(Calendar.DATE);
		int myear = c.get(Calendar.YEAR);
		String currentDate = "" + mmonth + ":" + mdate + ":" + myear;
		return currentDate;

	}

	/**
	 * Loads today's chat between the two users from the chat database.
	 */
	public void getChatMessage(Context context, String user1, String user2) {
		// The chat query is keyed on this month:day:year string, so only messages stored under
		// today's value are found.
		db = new Mydb(context);
		db.getUserChatMessageFromParticipant(user1, user2, getCurrentDate());
	}

	public void getChatUpdateMessage(Context context, String user1, String user2) {
		db = new Mydb(context);
		db.getUpdateUserChatMessage(user1, user2, getCurrentDate());
	}

	/**
	 * Reads mainObj.currentContext, not this instance's, to resolve the folder resource for each
	 * drive type.
	 */
	public Boolean checkFileExists(String name, PojoCloudFile.DriveType driveType) {
		Boolean isFileExists = false;
		File sdCard = Environment.getExternalStorageDirectory();
		String cloudRootFolder =null;
		switch(driveType){
			case DropBox:
				cloudRootFolder =CollabUtility.getResourceString(mainObj.currentContext, R.string.DROP_BOX_FILE_PATH);
				break;
			case SkyDrive:
				cloudRootFolder =CollabUtility.getResourceString(mainObj.currentContext, R.string.SKY_DRIVE_SDCARD_PATH);
				break;
			case GoogleDrive:
				cloudRootFolder = CollabUtility.getResourceString(mainObj.currentContext, R.string.GOOGLE_DRIVE_SDCARD_PATH);
				break;
			default:
				break;
		}
		File cloudfile = new File(sdCard.getAbsolutePath() + cloudRootFolder + "/"
				+ name);
		// A zero-length file counts as absent, so a partly created download is not reported as
		// present.
		isFileExists = (cloudfile.exists() && cloudfile.length() > 0) ? true : false;
		return isFileExists;
	}

	/**
	 * @param vc
	 *            update to chat window
	 */
	public void chatBoxUpdate(Vector<PojoGetChatData> vc) {
		try {
			String message = "";
			String sender = "";
			// Only the last entry's message and sender are left after the loop, so a batch
			// produces one popup. Any exception, such as a null message, is printed and ends the
			// update.
			if (vc != null) {
				for (int i = 0; i < vc.size(); i++) {

					PojoGetChatData object = vc.get(i);
					message = object.getMessage().toString().trim();
					sender = object.getMeFrom().toString().trim();
					Log.v("Value of mess is ", " in chatBoxUpdate " + message);
					Log.v("Value of sender is ", " in chatBoxUpdate " + sender);
				}
				Log.v("Inside if for chat ", " user is selected ");
				// No popup while the chat screen is in front.
				if ((Activity) mainObj.currentContext instanceof CChatActivity) {

				} else {
					openDialogForChat(message, sender);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void registerPacketListener() {
		if (lc != null && getLcBConnected() && login != null && login.connection != null) {
			// The filter accepts every stanza, and processPacket sorts them by type. Nothing is
			// registered unless lc reports connected and a connection exists.
			login.connection.addAsyncStanzaListener(this, new StanzaFilter() {
				
				@Override
				public boolean accept(Stanza arg0) {
					return true;
				}
			});
		}

	}

	public boolean isItemFeaturable(PojoFeature featureItem) {
		boolean isFeatured = false;
		switch (featureItem.geteFeature()) {
			case Chat:
				isFeatured = true;
				break;
			case CloudFileTransfer:
				isFeatured = true;
				break;
			case FileTransfer:
				isFeatured = true;
				break;
			case Collaboration:
				// Needs server app version 13 or later. A non-numeric version string makes
				// parseInt throw NumberFormatException.
				isFeatured = (Integer.parseInt(LoginConnection.srvrServerAppVersion) < 13) ? false : true;
				break;

			case HDMI1:
				if (p2Status == 1)
					isFeatured = true;
				if (p2Status == 2)
					isFeatured = true;
				if (p2Status == -1)
					isFeatured = false;
				break;
			case HDMI2:
				if (p2Status == 1)
					isFeatured = false;
				if (p2Status == 2)
					isFeatured = true;
				if (p2Status == -1)
					isFeatured = false;
				break;
			case Multimedia:
				isFeatured = true;
				break;
			case PIP:
				if (p2Status == 1)
					isFeatured = true;
				if (p2Status == 2)
					isFeatured = true;
				if (p2Status == -1)
					isFeatured = false;
				break;
			case ViewGateway:
				if (gatewayOperatingSystem == OSType.Windows) {
					isFeatured = true;
				} else if (gatewayOperatingSystem == OSType.Linux) {
					isFeatured = false;
				}
				break;
			case WebBrowser:
				isFeatured = true;
				break;

			case WhiteBoard:
				isFeatured = true;
				break;
			case DropBox:
				isFeatured = true;
				break;
			case GoogleDrive:
				isFeatured = true;
				break;
			case OneDrive:
				isFeatured = true;
				break;

			case PhotoAlbum:
				isFeatured = true;
				break;
			
			case ThirdPartyApps:
				isFeatured = true;
				break;
			default:
				break;
		}
		return isFeatured;
	}

	public void setLogOutView(final Context context) {
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.LogoutDialogTitle).setMessage(R.string.LogoutDialogText)
				.setPositiveButton(R.string.LogoutDialogPositive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// logout swaps mainObj, so the login view is opened through this old
						// instance.
						logout(context);
						setExitPrefs(context, ExitModeLogout);
						setLoginView(context);
					}
				}).setNegativeButton(R.string.LogoutDialogNegative, null).show();
		
	}
	
	public void xmppDisconnect(){
		try{
			if (login != null && login.connection != null) {
				login.connection.disconnect();

			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Both the connection flag on lc and the local login flag must be true; a null lc always gives
	 * false.
	 */
	public Boolean isLoggedIn(){
		return (lc == null) ? false : ((getLcBConnected() && isLoggedin) ? true : false);
	}
	
	public Boolean getLcBConnected(){
		return (lc == null) ? false : lc.getbConnected();
	}
	
	public void setLcBConnected(boolean value){
		if(lc != null)
			lc.setbConnected(value);
	}
	
	public void setLoggedin(boolean isLoggedin) {
		this.isLoggedin = isLoggedin;
	}
	
	/**
	 * Teardown order: the connected flag drops first, then local state, the chat rows and dialogs
	 * are cleared. The XMPP logout is next and the socket is closed last. login is nulled even if
	 * its logout throws.
	 */
	public void logout(Context conext) {
		setExitPrefs(conext, ExitModeLogout);
		Log.v(MainClass.class.getSimpleName(), " logout ");
		isLoggedin = false;
		mbNameChk = false;
		if (lc != null) {
			lc.setbConnected(false);
		}
		if (mbDisplayMe) {
			disconnectDisplayME();
		}
		CollabUtility.cancelDisplayMeNotification(currentContext);
		
		if(googleDrive != null){
			try {
				googleDrive.logOut(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (appVariable != null) {
			appVariable.roomCode = "";
			appVariable.user_Nick_Name = "";
			appVariable.password = "";
		}
		nick_Room_Code =false;
		if(db != null){
			db.clearChatDataOnLogout();
			db = null;
		}
		
		if (dial != null) {
			dial.dismiss();
			dial = null;
		}
		try {
			if (login != null) {
				login.logout();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		login = null;
		if (appVariable != null) {
			// A fresh AppVariables replaces the cleared one, unless appVariable was already null.
			appVariable = new AppVariables();
		}
		try {
			if (mainObj!= null && lc != null) {
				lc.closeConnection();				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The next session starts from a blank singleton; fields of this object are not reset.
		mainObj = new MainClass();
	}

	public void exitPrefLoginView(Context context) {
		// Logs out before finishing the Activity, so the exit preference is stored while the
		// context is still valid.
		logout(context);
		((Activity) context).finish();
		this.setLoginView(context);
	}

	/**
	 * Runs on the UI thread because dialogs can only be dismissed there. currentContext must be an
	 * Activity.
	 */
	public void hideAllSystemDialogs(){
		((Activity) currentContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideDlgChatInfoDialog();
				hideShowDial();
				hideCNotificationDialog();
				hideCNotificationDialogDropBox();
			}
		});
	}
	
	public void stopScreenMessage(){
		hideAllSystemDialogs();
		isShareScreenPending = false;
		
		// Inside the remote canvas, leaving is done through its back handling. Elsewhere only a
		// pending share dialog is closed.
		if ((Activity) currentContext instanceof RemoteCanvasActivity) {
			((RemoteCanvasActivity) currentContext).onBackPressed();
		 } else { 
			 ((Activity) currentContext).runOnUiThread(new Runnable() {
				 @Override 
				 public void run() { 
					 if(shareScreenDialog!=null){
						 if(shareScreenDialog.isShowing()){
							 shareScreenDialog.cancel();
							 shareScreenDialog.dismiss(); 
							 }
						 shareScreenDialog = null;
						 }
					 } 
				 });
		}
	}
	
	/**
	 * mediaController must be non-null, since it is read first. Nothing happens while the remote
	 * canvas is in front. When isOutOfContext is set, the request is marked pending before the
	 * dialog is offered. A non-Windows gateway either gets a not-supported toast or nothing.
	 */
	public void shareScreenMessage() {
		if (mediaController.multIsPlaying) {
			Log.v("Current CONTEXT ", (((Activity) currentContext).getClass().getName()));
			
			    // While media is playing, the user is always asked through the dialog rather than
			    // switched directly.
			    if(!isOutOfContext){
			    	if ((Activity) currentContext instanceof RemoteCanvasActivity) {
					}else { 
						if(gatewayOperatingSystem == OSType.Windows){
							hideAllSystemDialogs(); openShareScreenDialog();
						}
					}
			    }else{
			    	isShareScreenPending = true;
			    	if ((Activity) currentContext instanceof RemoteCanvasActivity) {
					}else if((Activity) currentContext instanceof CSkyDriveActivity){

					}
					else{ 
						if(gatewayOperatingSystem == OSType.Windows){
							hideAllSystemDialogs(); openShareScreenDialog();
						}
					}
			    }
		} else if (!mbDisplayMe && !stopWriteData) {
			Log.v(Tag, "currentContext "+  (((Activity) currentContext).getClass().getName()));
			
			if(!isOutOfContext){
				if ((Activity) currentContext instanceof RemoteCanvasActivity) {
					
				}else{ 
					if(gatewayOperatingSystem == OSType.Windows){
						// Set before the switch to the main view, which is then taken without
						// asking.
						pdfOpenSelectedStatus = true; 
						hideAllSystemDialogs();
						setViewMainActivity(currentContext);
					}else{
						toastLong(CollabUtility.getResourceString(currentContext, R.string.GENERAL_FEATURE_NOT_SUPPORTED));
					}
				}
			}else{
				isShareScreenPending = true;
				if ((Activity) currentContext instanceof RemoteCanvasActivity) {
				}else{ 
					if(gatewayOperatingSystem == OSType.Windows){
						hideAllSystemDialogs(); openShareScreenDialog();
					}
				}
			}

		} else if (!mbDisplayMe && stopWriteData) {
			Log.v("Current CONTEXT ", (((Activity) currentContext).getClass().getName()));
			if(!isOutOfContext){
				if ((Activity) currentContext instanceof RemoteCanvasActivity) {
				}else{
					if(gatewayOperatingSystem == OSType.Windows){
						pdfOpenSelectedStatus = true; 
						hideAllSystemDialogs();
						setViewMainActivity(currentContext);
					}
					else{
						toastLong(CollabUtility.getResourceString(currentContext, R.string.GENERAL_FEATURE_NOT_SUPPORTED));
					}
				}
			}else{
				isShareScreenPending = true;
				if ((Activity) currentContext instanceof RemoteCanvasActivity) {
				}else{ 
					if(gatewayOperatingSystem == OSType.Windows){
						hideAllSystemDialogs(); openShareScreenDialog();
					}
				}
			}
			 
		} else if (mbDisplayMe && !stopWriteData) {

			// With displayMe active, a paused write asks through the dialog, while an unpaused one
			// switches directly like the non-displayMe cases.
			if (stopWriteDataPause) {
				Log.v("Current CONTEXT ", (((Activity) currentContext).getClass().getName()));
				if(!isOutOfContext){
					if ((Activity) currentContext instanceof RemoteCanvasActivity) { 
						
					}else { 
						if(gatewayOperatingSystem == OSType.Windows){
							 hideAllSystemDialogs(); openShareScreenDialog();
						}
					}
					 
				}else{
					isShareScreenPending=true;
					if ((Activity) currentContext instanceof RemoteCanvasActivity) {
					}else if((Activity) currentContext instanceof CSkyDriveActivity){

					}
					else{ 
						if(gatewayOperatingSystem == OSType.Windows){
							hideAllSystemDialogs(); openShareScreenDialog();
						}
					}
				}
				
			} else {
				Log.v("Current CONTEXT ", (((Activity) currentContext).getClass().getName()));
				if(!isOutOfContext){
					if ((Activity) currentContext instanceof RemoteCanvasActivity) { 
						
					}else{ 
						if(gatewayOperatingSystem == OSType.Windows){
							pdfOpenSelectedStatus = true; 
							hideAllSystemDialogs();
							setViewMainActivity(currentContext);
						}
						else{
							toastLong(CollabUtility.getResourceString(currentContext, R.string.GENERAL_FEATURE_NOT_SUPPORTED));
						}
					}
				}else{
					isShareScreenPending=true;
					if ((Activity) currentContext instanceof RemoteCanvasActivity) {
		
					}else{ 
						if(gatewayOperatingSystem == OSType.Windows){
							hideAllSystemDialogs(); openShareScreenDialog();
						}
					}
				}
			}

		} else if (mbDisplayMe && stopWriteData) {
			Log.v("Current CONTEXT ", (((Activity) currentContext).getClass().getName()));
			if(!isOutOfContext){
				if ((Activity) currentContext instanceof RemoteCanvasActivity) { 

				} else { 
					if(gatewayOperatingSystem == OSType.Windows){
						hideAllSystemDialogs(); openShareScreenDialog();
					}
				}
			}else{
				
				isShareScreenPending=true;
				if ((Activity) currentContext instanceof RemoteCanvasActivity) {
				}else if((Activity) currentContext instanceof CSkyDriveActivity){

				}
				else{ 
					if(gatewayOperatingSystem == OSType.Windows){
						hideAllSystemDialogs(); openShareScreenDialog();
					}
				}
			}
		}
	}

	/**
	 * Presence and Message stanzas go to their handlers; the IQ branch takes no action.
	 */
	@Override
	public void processPacket(final org.jivesoftware.smack.packet.Stanza packet) {

		if (packet instanceof Presence) {
			processPresenceStanza((Presence) packet);
		} else if (packet instanceof Message) {
			processMessageStanza((Message) packet);
		} else if (packet instanceof IQ) {
			IQ iqMessage = (IQ) packet;
			iqMessage.getChildElementName();
		}
	}

}
