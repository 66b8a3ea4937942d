package com.CalraDor.collab8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;
import com.Welnonex.collab8.CChatActivity;
import com.Welnonex.collab8.CCollaborateActivity;
import com.Welnonex.collab8.CDocumentViewerActivity;
import com.Welnonex.collab8.CFeatureActivity;
import com.Welnonex.collab8.CGalleryImageActivity;
import com.Welnonex.collab8.CLoginActivity;
import com.Welnonex.collab8.CMultimediaActivity;
import com.Welnonex.collab8.CParticipantListActivity;
import com.Welnonex.collab8.DecoderActivity;
import com.Welnonex.collab8.MuPDFActivity;
import com.Welnonex.collab8.R;
import com.Connection.collab8.LoginConnection;
import com.Connection.collab8.XMPPLoginConfig;
import com.CalraDor.collab8.Pojo.PojoGetChatData;
import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.artifex.mupdfdemo.MuPDFCore;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.io.FileUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

public class MainClass extends Observable implements StanzaListener{

	private static final String Tag = MainClass.class.getName();
	private static MainClass mainObj;

	public ArrayList<PojoGetParticipantListUser> ListOfParticipants = new ArrayList<PojoGetParticipantListUser>();
	
	/**
	 * Screen reopened by setLastView.
	 */
	public Activity lasActivity;

	public AppVariables appVariable = new AppVariables();

	

	public boolean isThirdPartyAppCall=false;

	/**
	 * ctx must be an Activity, since it is finished here. The same holds for every set...View
	 * method below.
	 */
	public void setQRScanActivity(Context ctx) {

		Intent qrscanIntent=new Intent(ctx,DecoderActivity.class);
		((Activity)ctx).finish();
		ctx.startActivity(qrscanIntent);
		
		
	}
	/**
	 * Unlike the other screen switches, this starts the new screen before finishing the current
	 * one.
	 */
	public void setLoginView(Context ctx) {

		Intent loginIntent=new Intent(ctx,CLoginActivity.class);
	
		ctx.startActivity(loginIntent);
		((Activity)ctx).finish();
		
	}
	/**
	 * Stores the value under "EXIT" in default preferences. commit writes synchronously, so the
	 * value is saved before this returns.
	 */
	public void setExitPrefs(Context context,String str)
	{
		
		SharedPreferences isFirstRun = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = isFirstRun.edit();
		ed.putString("EXIT", str);
		ed.commit();
		
	}	
	
	public void setFeatureView(Context ctx) {

		Intent loginIntent=new Intent(ctx,CFeatureActivity.class);
		((Activity)ctx).finish();
		ctx.startActivity(loginIntent);
		
		
	}
	

	public void setCollaborateView(Context ctx) {

		Intent collaborate=new Intent(ctx,CCollaborateActivity.class);
		((Activity)ctx).finish();
		ctx.startActivity(collaborate);
		
		
	}
	public void setChatView(Context ctx) {

		Intent chatIntent = new Intent(ctx, CChatActivity.class);
		((Activity) ctx).finish();
		ctx.startActivity(chatIntent);

	}

	public void setMultimediaView(Context ctx) {
		Intent multimediaIntent=new Intent(ctx,CMultimediaActivity.class);
		((Activity)ctx).finish();
		ctx.startActivity(multimediaIntent);
	}
	

/**
 * Set by setPdfView just before the document viewer is started.
 */
public String strFilePathPDF="";
public Uri uriPDFFile=null;
public String strPDFTitle="";

	

	/**
	 * Opens the document viewer only if the file exists, is non-empty and MuPDF reports at least
	 * one page. Otherwise a corrupt-file toast is shown. Exceptions are only printed, with no
	 * toast. The viewer intent carries no extras; path, URI and title are left in the fields
	 * above.
	 */
	public void  setPdfView(Context ctx,String path,String str)
	 {
		 
		 
			File f= new File(path);
			
			if(f.exists() && f.length()>0)
			{
				try {
					
				Uri uri=Uri.parse(path);
					// The path is parsed as a URI and its encoded path is decoded, so
					// "/docs/a%20b.pdf" opens as "/docs/a b.pdf".
					MuPDFCore core=new MuPDFActivity().openFile(Uri.decode(uri.getEncodedPath()));
					if (core != null && core.countPages() == 0)
						core = null;
				
					if (core != null)
					{
						
						// This uses currentContext, not ctx, so currentContext must be set before
						// this call.
						File AppFolder = currentContext.getFilesDir();
						    String mPath =
						    		AppFolder.getAbsolutePath() + "/.previewcache/";
						    File mCacheDirectory = new File(mPath);
						   
					
						    // Clear the cache folder
						    if (mCacheDirectory.exists()) {
						        try {
						        	FileUtils.deleteDirectory(mCacheDirectory);
						        } catch (IOException e) {
						            e.printStackTrace();
						        }
						    }
						    try {
						        mCacheDirectory.mkdir();
						    } catch (Exception e) {
						        e.printStackTrace();
						    }
     	Intent intent=new Intent(ctx,CDocumentViewerActivity.class);
		
		intent.setAction(Intent.ACTION_VIEW);
		strFilePathPDF=path;
		uriPDFFile=uri; 
		 strPDFTitle=str;
	
		((Activity) ctx).finish();
		ctx.startActivity(intent);
					}
					else
					{
					toastLong(CollabUtility.getResourceString(ctx, R.string.CDOCUMENT_VIEWER_PDF_FILE_CORRUPT));
					}
					}
				
				
			   catch (Exception e) {
				e.printStackTrace();
			}
		    }
			else
			{
			toastLong(CollabUtility.getResourceString(ctx, R.string.CDOCUMENT_VIEWER_PDF_FILE_CORRUPT));
			}
	
		
	   }
	public void setGalleryImageControlView(Context ctx,String strfilename) {
		Intent GalleryControl=new Intent(ctx,CGalleryImageActivity.class);
	((Activity)ctx).finish();
	ctx.startActivity(GalleryControl);
	}
	
	

	/** 
	* @Method Name      : showHelpActivity
	* @Description      : This method redirect to help web page.
	* @return           : void.
	*/
	public void showHelpActivity(){
		
		String url =appVariable.mstrLocationIpForParticipant.toString();

		String urlToLaunch = "https://"+url+"/faqs.php";

		Log.v(Tag, urlToLaunch+"");
		Intent myWebLink = new Intent(Intent.ACTION_VIEW);        
		myWebLink.setData(Uri.parse(urlToLaunch));
		currentContext.startActivity(myWebLink);	
	}
	

	
	
	
	
	/**
	 * 
	 * @Method Name      : sendMessage
	 * @Description      : This method sends the XMPP msg like request to 
							permission Display,Change stream for display,Launch application
	 * @param            : int button ID,String IP Name.
	 * @return           : nil.
	 */
	public void sendMessage(int cnt,String str)
	{
		Log.v(Tag, "sendMessage cnt "+cnt+" id "+str);
		if (cnt==8) {
			String userName = appVariable.getAdminName(true);
			Message msg=new Message(userName+"@"+appVariable.mstrLocationIp);
			msg.setSubject("GrantDisplay");
			msg.setBody(str);
			try{
				login.connection.sendPacket(msg);
			}catch(SmackException.NotConnectedException e)
			{
				
				e.printStackTrace();
			}
		
		}

		if (cnt == 9) {
			String userName = appVariable.getAdminName(true);
			Message msg = new Message(userName+"@"+appVariable.mstrLocationIp, Message.Type.chat);
			msg.setSubject("CommandIp");
			msg.setBody(str );
			try{
				login.connection.sendPacket(msg);
			}
			catch(SmackException.NotConnectedException e)
			{
				e.printStackTrace();
				
			}
		}
		
		if(cnt==10 )
		{
			String userName = appVariable.getAdminName(true);
		Message msg=new Message(userName+"@"+appVariable.mstrLocationIp, Message.Type.chat);
		msg.setSubject("LaunchApp");
		msg.setBody(str);
		try{
			login.connection.sendPacket(msg);
		}
		catch(SmackException.NotConnectedException e)
		{
			e.printStackTrace();
			
		}
		}
	}
	
	/**
	 * 
	 * @Method Name      : sendMessage
	 * @Description      : This method sends the XMPP msg like request to 
							permission Display,Change stream for display,Launch application
	 * @param            : int button ID.
	 * @return           : nil.
	 */

	public void sendMessage(int cnt)
	{
		Log.v(Tag, "sendMessage cnt "+cnt);
		
		String userName = appVariable.getAdminName(true);
		Message msg=new Message(userName+"@"+appVariable.mstrLocationIp, Message.Type.chat);
		if(cnt==0)
		{
			msg.setSubject("Command");
			msg.setBody("CaptureCard");
			try{
				login.connection.sendPacket(msg);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}else if(cnt==1)
		{
			pipStatus=true;

			getStatusForMultimedia();
		}else if(cnt==2)
		{
			pipStatus=false;
			msg.setSubject("Command");
			msg.setBody("PIPMode");
			try {
				login.connection.sendPacket(msg);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
			
		}else if(cnt==3)
		{

			msg.setSubject("Command");
			msg.setBody("CaptureCard1");
			try{
				
				login.connection.sendPacket(msg);
			}catch(SmackException.NotConnectedException e)
			{
				e.printStackTrace();
			}

		}else if(cnt==4)
		{

			msg.setSubject("Command");
			msg.setBody("GrantDisplayMe");
			try{
				
				login.connection.sendPacket(msg);
			}catch(SmackException.NotConnectedException e)
			{
				e.printStackTrace();
			}
			
		}
		else if(cnt==8)
		{
			Log.v("", "CNT 8 is Called ");
			msg.setSubject("Command");
			msg.setBody("PresentRejected");
			try {
				login.connection.sendPacket(msg);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
	
	}

	/**
	 * 
	 * @Method Name      : sendMessage
	 * @Description      : This method sends the display permission messages for the given jabber id.
	 * @param            : int button ID, Context, String jabber id.
	 * @return           : nil.
	 */
	public void sendMessage(int cnt, Context ctx, String jabberID)
	{
		Log.v(Tag, "sendMessage cnt "+cnt+" jabberID "+jabberID);
		String userName = appVariable.getAdminName(true);
		Message msg=new Message(userName+"@"+appVariable.mstrLocationIp, Message.Type.chat);
		if(cnt==5)
		{
			Log.v("cnt 5", ""+jabberID);
			msg.setSubject("GDAllowedOne");
			msg.setBody(jabberID);
			try{
				login.connection.sendPacket(msg);
			}catch(SmackException.NotConnectedException e)
			{
				e.printStackTrace();
			}
		}
		else if(cnt==6)
		{
			Log.v("cnt 6", ""+jabberID);
			msg.setSubject("GDAllowedTwo");
			Log.v("count 6 ", ""+jabberID);
			msg.setBody(jabberID);
			try{
				login.connection.sendPacket(msg);
			}catch(SmackException.NotConnectedException e)
			{
				e.printStackTrace();
			}
			notifyObserver("PPMODE");
		}
		else if(cnt==7)
		{
			Log.v("count 7 ", ""+jabberID);
			msg.setSubject("GDAllowedShare");
			msg.setBody(jabberID);
			try{
				login.connection.sendPacket(msg);
			}catch(SmackException.NotConnectedException e)
			{
				e.printStackTrace();
			}
			notifyObserver("PPMODE");
		}
	}


	/**
	 * Used by toastLong, showHelpActivity, setPdfView and notifyObserver. It is cast to Activity
	 * or Observer there.
	 */
	public Context currentContext=null;
	
	/**
	 * 
	 * @param mess
	 * @Method Name      : toastLong
	 * @Description      : This method displays a long red toast message.
	 * @return           : void.
	 */
	public void toastLong(final String mess) {
		((Activity) currentContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				 handler = new Handler();
				 handler.post(new Runnable() {
					
					@Override
					public void run() {
						final Toast tag = Toast.makeText(currentContext, mess, Toast.LENGTH_LONG);

						ViewGroup v1 = (ViewGroup) tag.getView();
						TextView tv = (TextView) v1.getChildAt(0);
						tv.setTextColor(Color.RED);
						tag.setGravity(Gravity.CENTER, 0, 100);
						tag.show();

						new CountDownTimer(5000, 1000) {
							public void onTick(long millisUntilFinished) {
								tag.show();
							}

							public void onFinish() {
							}
						};
					}
				});
			}
		});
	}


	public LoginConnection lc;
	
	Handler handler=null;

	
	public void setParticipantView(Context ctx) {

		Intent participantIntent = new Intent(ctx,
				CParticipantListActivity.class);
		((Activity) ctx).finish();
		ctx.startActivity(participantIntent);
	}

	/**
	 * Creates the connection only once. Later calls with another context keep the first one.
	 */
	public void logConnection(Context ctx) {
		if (lc == null)
			lc = new LoginConnection(ctx);
	}
	
	/**
	 * 
	 * @param IncMessage
	 * @Method Name      : notifyObserver
	 * @Description      : This method sends the msg to notify the IncMessage has received.
	 * @return           : void.
	 */
	public void notifyObserver(String IncMessage) {
		try {
			Log.v(Tag, "notifyObserver message "+IncMessage);
			
			if (IncMessage.equals("FullScreen")) {
				uiChanged.setUichanged(true);
				fullScreenDisplay = true;

			}else {
				if(IncMessage.equals("NOTFULL")) {
					fullScreenDisplay = false;
				}
				else if(IncMessage.equals("SkypeConfigured")) {

				}
				else if(IncMessage.equals("SkypeClientOnLine")) {

				}
				else if(IncMessage.equals("7|Full Screen")) {

				}
			}
			
			// With no observers registered, the current screen is added as the observer. It must
			// then implement Observer.
			if (mainObj.countObservers() <= 0) {
				mainObj.addObserver((Observer) currentContext);
			}
			setChanged();
			notifyObservers(IncMessage);
		} catch (Exception etc) {
			etc.printStackTrace();
		}
	}
	
	/**
	 * Starts a new instance of the remembered activity's class. lasActivity must be set.
	 */
	public void setLastView(Context ctx) {
		Log.e("lasActivity", lasActivity.getClass().toString());

		Intent collaborate = new Intent(ctx, lasActivity.getClass());
		((Activity) ctx).finish();
		ctx.startActivity(collaborate);
		
		
	}

	/**
	 * Set by "FullScreen" and cleared by "NOTFULL" in notifyObserver.
	 */
	public boolean fullScreenDisplay = false;

	public XMPPLoginConfig login;
	/**
	 * A nickname made only of whitespace, e.g. " \t", is rejected with an error text and false,
	 * without contacting the server. Otherwise nickname and location are stored before the login
	 * attempt, so they remain even if login fails. The login config is created once and reused.
	 */
	public Boolean checkLoginSuccess(String Location,String NickName) throws Exception {
		Boolean result = false;
		String loc = Location;
		String nick_name = NickName;
		
		if (NickName.replaceAll("\\s", "").equalsIgnoreCase("")) {
			appVariable.mstrLoginError = "Please provide a nickname to start";
			result = false;
		} else {

			appVariable.mstrNickName = NickName;
			appVariable.mstrLocationIp = Location;

			if(login==null)
			{
				login = new XMPPLoginConfig();
			}
			Log.v(MainClass.class.getSimpleName(), "checkLoginSuccess "+loc+nick_name);
				result = login.isXMPPLogin(loc, nick_name,this);
			Log.v(MainClass.class.getSimpleName(), "checkLoginSuccess result "+result);
			
		}
		return result;
	}
	
	/**
	 * 
	 * @param context
	 * @Method Name      : hideVirtualKeyboard
	 * @Description      : This method hide the key pad.
	 * @return           : nil.
	 */
	public void hideVirtualKeyboard(Context context) {
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput (InputMethodManager.SHOW_IMPLICIT, 0); 
	}

	public void preloadRosterEntries()
	{
		Log.v(Tag, "preloadRosterEntries");
		if(login!=null)
		{
			login.getRosterEntries();
		}
	}
	
	/**
	 * Unlike preloadRosterEntries, this requires login to be set.
	 */
	public void reloadRosterEntries()
	{
		login.getRosterEntries();
		findModerator();
	}
	
	
	
	public void refreshRosterCommand(Context ctx)
	{
		Log.v(Tag, "refreshRosterCommand");
		// Skipped when there is no login or when its connection is down.
		if(login!=null && login.connection.isConnected())
			{
			login.reloadRosters();
			}
	}
	public void startRosterListener(Context ctx)
	{
		Log.v(Tag, "startRosterListener");
		if(login!=null)
			{	
			login.startClient();
			}
	}
	
	/**
	 * Set to true by sendMessage(1) and to false by sendMessage(2).
	 */
	public boolean pipStatus = false;
	
	
	/**
	 * Sends only when login exists and its connection is connected. Otherwise nothing happens and
	 * nothing is reported.
	 */
	public void getFeatureListXMPP()
	{
		Log.e(Tag, "getFeatureListXMPP");

		String userName = appVariable.getAdminName(false);
		Message msg=new Message(userName+"@"+appVariable.mstrLocationIp);
		msg.setSubject("Command");
		msg.setBody("GetClntFeature");
		try{
			if(login!=null){
				Log.e(Tag, "getFeatureListXMPP Login is not null");
				if(login.connection.isConnected()){
					Log.e(Tag, "getFeatureListXMPP Login connection is connected is not null");
					login.connection.sendPacket(msg);
				}
			}
			
		}catch(SmackException.NotConnectedException e)
		{
			e.printStackTrace();
		}
	}
	
	public void getThirdPartyShortcutList()
	{
		// The flag is set before sending, so it stays true even when the send fails.
		isThirdPartyAppCall=true;
		Log.e(Tag, "getThirdPartyShortcutList");
		String userName = appVariable.getAdminName(true);
		Message msg=new Message(userName+"@"+appVariable.mstrLocationIp);
		msg.setSubject("Command");
		msg.setBody("GetTPApps");
		try {
					login.connection.sendPacket(msg);
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles roster presence. For unavailable, the user leaves the participant list, the chat
	 * list and any moderator state. For available, an existing entry gets new icons, or a new
	 * entry is added. Matching uses PojoGetParticipantListUser.equals, so the temporary object
	 * built here is only a lookup key.
	 */
	public void InCommingMsg(Presence presence) {
		try {

			Log.v(Tag, "InComingMsg");
			String availableUser = login.getBareUsername(presence.getFrom());
				if (presence.getType() == Presence.Type.unavailable) {
					Log.v(Tag, "User "+availableUser+">>unavailable<<");
					PojoGetParticipantListUser temp_user=new PojoGetParticipantListUser(availableUser, presence.getFrom(), 0, 0, 0);
					
					if(ListOfParticipants.contains(temp_user))
					{
						ListOfParticipants.remove(ListOfParticipants.get(ListOfParticipants.indexOf(temp_user)));
					}
										
					if(currentContext instanceof CParticipantListActivity)
					{
						notifyObserver("LISTUPDATE");
					}
					if(removeSelectedUserFromChat(availableUser)){
					}
					// The empty-string check covers the case of no selected chat user. Only when
					// the leaving user was the open chat partner are the messages cleared and the
					// first remaining chat user selected.
					if(!"".equals(chatSelectedUser) && chatSelectedUser.equals(availableUser)){
						senderMessage.clear();
						if(listOfChatUser.size()>0){
							chatSelectedUser=listOfChatUser.get(0);
							String sender = chatSelectedUser;
							map.put(sender, 0);
			    		   	sender = sender + "@"+appVariable.mstrLocationIp;

			       		   	
			    			String userName = login.connection.getUser();
			    			
			    			getChatUpdateMessage(currentContext,sender, userName);
							
						}
					}

					if(currentContext instanceof CChatActivity){
						notifyObserver("CHATLISTUPDATE");
						}
					
					removeModeratorStatus(presence, availableUser, presence.getType());
					
				} else if (presence.getType() == Presence.Type.available) {
					appVariable.setAdmin(availableUser);
					
					PojoGetParticipantListUser temp_user=new PojoGetParticipantListUser(availableUser, presence.getFrom(), 0, 0, 0);
					
					int iUserposition=-1;
					
					if(ListOfParticipants.contains(temp_user))
					{
						iUserposition=ListOfParticipants.indexOf(temp_user);
					}
					 
					
					if(iUserposition!=-1)
				  {
						
					Log.v(Tag, "User "+availableUser+">>available<< >>UPDATE<< "+iUserposition);
						
						XMPPLoginConfig.PresenceStatusDetails presenceStatusDetails=login.parsePresenceStatus(presence.getStatus());
						
						Log.v(Tag, " >>UPDATE<<User "+availableUser+" Position "+iUserposition+" Display status "+presenceStatusDetails.getDisplayCondition());
						
						Log.v(" USER POSITION IS ",""+iUserposition);
						
							// These three checks are separate ifs, but the conditions are distinct
							// strings, so at most one matches. Comparison ignores case.
							if(presenceStatusDetails.getDisplayCondition().equalsIgnoreCase(Presence_Status_Presenting))
							{
								
								PojoGetParticipantListUser tempuser=ListOfParticipants.get(iUserposition);
								tempuser.setStatusImage(R.drawable.presentonsmall);
								tempuser.setPresence(presence);
								ListOfParticipants.set(iUserposition, tempuser);
								
								
								notifyObserver("LISTUPDATE");
								 
								}
							 if(presenceStatusDetails.getDisplayCondition().equalsIgnoreCase(Presence_Status_Not_Presenting))
							{
								 
								 PojoGetParticipantListUser tempuser=ListOfParticipants.get(iUserposition);
									tempuser.setStatusImage(R.drawable.displaysmallactive);
									tempuser.setPresence(presence);
									ListOfParticipants.set(iUserposition, tempuser);
								 
									 notifyObserver("LISTUPDATE");
								
								 
								}
							
							 if(presenceStatusDetails.getDisplayCondition().equalsIgnoreCase(Presence_Status_Waiting))
									 
							 {
								 
								 PojoGetParticipantListUser tempuser=ListOfParticipants.get(iUserposition);
									tempuser.setStatusImage(R.drawable.displaysmallwaiting);
									tempuser.setPresence(presence);
									ListOfParticipants.set(iUserposition, tempuser);
								 
									 notifyObserver("LISTUPDATE");
								 
								 
							 }
							
							
				  }
					else{
						
					
					XMPPLoginConfig.PresenceStatusDetails presenceStatusDetails=login.parsePresenceStatus(presence.getStatus());
				    Log.v("MainClassssssss", " User Jabber Iddddddddddd "+presence.getFrom()+" || Type "+presence.getType().toString()+"|| isOnline "+presence.isAvailable()+"|| presenceStatus "+presence.getStatus());
				    
				    // A new user whose presence has an empty display condition is neither listed
				    // nor given moderation status.
				    if(!presenceStatusDetails.getDisplayCondition().equals(""))
					{				    	
				    Log.v(Tag, " >>ADD<<User "+availableUser+" Display status "+presenceStatusDetails.getDisplayCondition());
				    
				
					
						 if(presenceStatusDetails.getDisplayCondition().equalsIgnoreCase(Presence_Status_Presenting))
						 {
							 if(!ListOfParticipants.contains(temp_user)){
							 
							 // ADD HERE IF PRESENTER
							PojoGetParticipantListUser tempuser=new PojoGetParticipantListUser(availableUser, presence.getFrom(), R.drawable.chatsmallactive, R.drawable.presentonsmall, R.drawable.filetransferactive);
							tempuser.setPresence(presence);
							ListOfParticipants.add(tempuser);
							
							 }
							 notifyObserver("LISTUPDATE");
						
						 }
						 else if(presenceStatusDetails.getDisplayCondition().equalsIgnoreCase(Presence_Status_Not_Presenting)){
					            if(!ListOfParticipants.contains(temp_user))
					            {
					            	// ADD HERE IF ACTIVE
							PojoGetParticipantListUser tempuser=new PojoGetParticipantListUser(availableUser, presence.getFrom(), R.drawable.chatsmallactive, R.drawable.displaysmallactive, R.drawable.filetransferactive);
							tempuser.setPresence(presence);
							ListOfParticipants.add(tempuser);
					            }
							 notifyObserver("LISTUPDATE");
						 
						 }
						 else if(presenceStatusDetails.getDisplayCondition().equalsIgnoreCase(Presence_Status_Waiting)){
							 if(!ListOfParticipants.contains(temp_user))
					            {
					            	// ADD HERE IF WAITING
					        	  PojoGetParticipantListUser tempuser=new PojoGetParticipantListUser(availableUser, presence.getFrom(), R.drawable.chatsmallactive, R.drawable.displaysmallwaiting, R.drawable.filetransferactive);
								tempuser.setPresence(presence);
								ListOfParticipants.add(tempuser);
					            }
							 notifyObserver("LISTUPDATE");
							 
							 
						 }
						 
						 
						 // Moderation status is set only when a user is first seen. Status changes
						 // for listed users update only their icon.
						 setModerationStatus(presenceStatusDetails,availableUser, presence.getType());
						 
						 

						}
					
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private UIChanged uiChanged = new UIChanged(false);

	/**
	 * These are compared case-insensitively against the display condition parsed from a presence
	 * status.
	 */
	public static String Presence_Status_Presenting = "Presenting";
	public static String Presence_Status_Not_Presenting = "NotPresenting";
	public static String Presence_Status_Waiting = "Waiting";
	// For Chat Purpose
	public ArrayList<String> listOfChatUser = new ArrayList<String>();
	public ArrayList<PojoGetChatData> senderMessage = new ArrayList<PojoGetChatData>();
	public String chatSelectedUser = "";
	public HashMap<String, Integer> map = new HashMap<String, Integer>();

}
