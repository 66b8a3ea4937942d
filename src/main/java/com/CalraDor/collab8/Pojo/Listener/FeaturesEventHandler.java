/*
 * Turns taps on feature buttons into actions on the shared MainClass object, and prepares those
 * buttons. Each ...ButtonUI method shows a button and its label, sets the icon and text, and
 * stores an EFeature as the button's tag. onClick reads that tag back and switches on it, so a
 * button only works here after one of those methods has tagged it. The handler keeps no state of
 * its own: DND blocking, chat users, media status and the current context are all read from and
 * written to main. Most features return early when blockedForDND() is true, while ViewGateway,
 * HDMI1, HDMI2, PIP and Poll skip that check.
 */
package com.CalraDor.collab8.Pojo.Listener;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.xmppfiletransfer.CXmppFileTransferManager;

import org.jivesoftware.smack.packet.Presence;

public class FeaturesEventHandler implements View.OnClickListener
{

	/**
	 * Singleton fetched once when the handler is created; every branch below reads and changes its
	 * fields directly, so each change made here lands on that shared object.
	 */
	MainClass main=MainClass.getMainObj();

	@Override
	public void onClick(View v) 
	{
		
		// The tag must be an EFeature, as the ButtonUI methods below set it; a view with any other
		// tag type makes this cast throw ClassCastException.
		EFeature featureTag= (EFeature) v.getTag();
		PojoFeature pojoFeature=new PojoFeature(featureTag);
		
		
				 // Each case that opens a screen passes main.currentContext, not the clicked
				 // view's context.
				 switch(pojoFeature.geteFeature()){
				 
				 case CloudFileTransfer:
				 {
					
					 if(main.blockedForDND())return ;
					 main.showCloudOptionDialog();
				 }
				 break;		
				 
				 case WebBrowser:
					{
						if(main.blockedForDND())return;	
						main.showWebBrowserActivity(main.currentContext,MainClass.BrowserActivityType.BrowseHomeUrl);
						
					}
					break;
					
					case Multimedia:
					{
						if(main.blockedForDND())return;	
															
						// The multimedia status is requested only from the Null state; moving to
						// Pending makes later taps skip the request and only show the view again.
						if(main.mediaCheck==MainClass.MediaCheck.Null){								
								main.getStatusForMultimedia();	
								main.mediaCheck=MainClass.MediaCheck.Pending;
						}	
						main.chkMultimedia_pdf=true;
						main.setMultimediaView(main.currentContext);
					}
				break;		
				
				case FileTransfer:
				{
					if(main.blockedForDND())return;	
					CXmppFileTransferManager xmppFileManager=main.getXMPPTransferManager();
					// If fileListForXmpp holds any queued files, the user goes to the transfer
					// activity; with an empty list the participant view opens instead.
					if(xmppFileManager.fileListForXmpp.size()>0)
					{
						main.showCFileTransferActivity(main.currentContext);
					}
					else
					{
						main.setParticipantView(main.currentContext);
						
					}
				}
				break;
				
				case WhiteBoard:
				{
					if(main.blockedForDND())return;
					// Opens the same view as Collaboration; the only difference is that the
					// whiteboard command is issued first.
					main.showWhiteBoardCommand();
					main.setCollaborateView(main.currentContext);
					
				}
				break;
				
				case Collaboration:
					if(main.blockedForDND())return;
					main.setCollaborateView(main.currentContext);
					
				break;
				
				case Chat:
				 {
					 if(main.blockedForDND())return;
					 // The lookup builds a fresh PojoFeature, so contains relies on PojoFeature's
					 // equals; without Chat in featureList, or with chat disabled, nothing
					 // happens, not even the UI-changed flag.
					 if(!main.featureList.contains(new PojoFeature(EFeature.Chat))
								|| !main.isChatEnabled
								)return;			
					 main.setUIChanged(true);
					 // A true chatStatus is reset to whether any chat user is left, so from here
					 // on a true chatStatus implies a non-empty listOfChatUser.
					 if(main.chatStatus)
					 {
						main.chatStatus=main.listOfChatUser.size()>0;
					 }
					 // The condition fails only when chatStatus is still true, which after the
					 // line above means a non-empty list, or when the size is above zero. Either
					 // way the else branch always holds at least one user, so get(0) below stays
					 // in range.
					 if(!main.chatStatus && main.listOfChatUser.size()<=0)
					 {
						 main.setParticipantView(main.currentContext);
						 
					 }else
					  {		
						  String selectedName="";
						  // Keeps the previous selection while that user is still in the list;
						  // otherwise the first user becomes the selection. Example: list [a, b]
						  // and chatSelectedUser c gives selection a.
						  if(main.listOfChatUser.contains(main.chatSelectedUser))
						  {
							  selectedName=main.chatSelectedUser;
						  }else
						  {
							  selectedName=main.listOfChatUser.get(0);
							  main.chatSelectedUser=selectedName;
						  }	
						  // The roster address is the user name followed by "@" and
						  // appVariable.mstrLocationIp; the fallback below rebuilds it in the same
						  // form.
						  String receiverName=selectedName+"@"+main.appVariable.mstrLocationIp;					  
						  
						  // When no admin name is returned, no messages are loaded and no chat
						  // view opens, though the UI-changed flag is still set.
						  if(main.appVariable.getAdminName(true)!=null)
						  {
							  String userName=main.login.connection.getUser();
							  // Messages for the chosen receiver load before the presence check,
							  // and each branch below loads them again after storing the
							  // selection.
							  main.getChatMessage(main.currentContext,receiverName,userName);
							  Presence userPresence;
							  userPresence = main.login.getRoster().getPresence(receiverName);
							  // Presence comes from the Smack roster; any type other than
							  // Presence.Type.available sends control to the fallback.
							  if(userPresence.getType()==Presence.Type.available)
							  {
								  Log.v("inside if ","when user is Available ");
								  main.addSelectedUserForChat(selectedName);
								  main.chatSelectedUser=selectedName;
								  // The position is looked up from the list, so it matches the
								  // selection kept or chosen above.
								  main.chatSelectedPosition=main.listOfChatUser.indexOf(selectedName);										  
								  main.getChatMessage(main.currentContext,receiverName,userName);
								  main.setChatView(main.currentContext);
							  }
							  else
							  {
								  		// selected user is not available, fall back to the first chat user
								  		selectedName=main.listOfChatUser.get(0);								  
								  		// The fallback user's presence is not checked, so when the
								  		// first user is also the unavailable one, the chat view
								  		// still opens for them.
								  		receiverName=selectedName+"@"+main.appVariable.mstrLocationIp;
											  
										main.addSelectedUserForChat(selectedName);
										main.chatSelectedUser=selectedName;
										main.chatSelectedPosition=0;										  
										main.getChatMessage(main.currentContext,receiverName,userName);
										main.setChatView(main.currentContext);
							  }					  
						  }						  
					  	 }					 
					 // The flag is set again after whichever view call ran above, in addition to
					 // the set at the start.
					 main.setUIChanged(true);
					 
				 }
				 break;
				 
				 case OneDrive:
				 {
					 if(main.blockedForDND())return;
					 main.showSkyDriveActivity(main.currentContext);
				 }
				 break;
				 
				case GoogleDrive:
					if(main.blockedForDND())return;	
					Account[] accounts=CollabUtility.getListOfAccounts(main.currentContext);
					// A null or empty account array shows the GOOGLE_REGISTER_ACCOUNT toast
					// instead of opening the drive screen.
					if(accounts!=null && accounts.length>0)
					{
						
						main.showGoogleDriveActivity(main.currentContext);
					}else
					{
						CollabUtility.showThreadFreeToastLong(main.currentContext,CollabUtility.getStringResource(main.currentContext.getResources(),R.string.GOOGLE_REGISTER_ACCOUNT));
					}
				break;
				case PhotoAlbum:
				{	if(main.blockedForDND())return;	
					
					main.showPhotoAlbumActivity(main.currentContext);
				}
				break;	
				
				case DropBox:
				{
					if(main.blockedForDND())return;	
					// cancelledVerify is reset to false on every launch of the cloud activity.
					main.cancelledVerify=false;
					main.showCloudActivity(main.currentContext);
					
					
				}
				break;							
				case ViewGateway:
				{
					// Opening the gateway is refused, in this order, while this device is
					// displaying with isStopWriteData() true, or while media plays.
					// pdfOpenSelectedStatus is set only when both checks pass.
					if(main.mbDisplayMe && main.isStopWriteData())
					{						
						CollabUtility.showToastLong(main.currentContext,CollabUtility.getStringResource(main.currentContext.getResources(), R.string.FEATURE_STOP_DISPLAY));
						
						return;
					}
					
					if(main.mediaController.multIsPlaying)
					{
						CollabUtility.showToastLong(main.currentContext,CollabUtility.getStringResource(main.currentContext.getResources(), R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));						
						return;
					}
					main.pdfOpenSelectedStatus=true;
					main.setViewMainActivity(main.currentContext);
				}
				break;	
				
				case HDMI1:
					
					// HDMI1, HDMI2 and PIP each pass their own fixed code to sendMessage (0, 3 and
					// 1), and they run even when blockedForDND() is true.
					main.sendMessage(0);
								
					break;
				case HDMI2:					
					main.sendMessage(3);
					break;
					
				case PIP:					
					main.sendMessage(1);// send message for PIP
					break;
										
				case Poll:
				{
					// Poll opens the browser in Poll mode without a DND check, unlike WebBrowser
					// above.
					main.showWebBrowserActivity(main.currentContext,MainClass.BrowserActivityType.Poll);
				}
				break;
				
				case ThirdPartyApps:
					
					if(main.blockedForDND())return;
					
					// The shortcut list is requested only while isThirdPartyAppCall is false; the
					// activity opens either way.
					if(main.isThirdPartyAppCall==false)
					{
						main.getThirdPartyShortcutList();
					}
					
					main.showThirdPartyShortcutActivity(main.currentContext);
				break; 
				// Features without a case here are ignored.
				default:
					
				break;
				
				}
			
		
		
	}
	
	/**
	 * Every ButtonUI method follows the same steps: show the button and its label, set the icon,
	 * store the EFeature that onClick switches on, and set the label from a string resource.
	 * Visibility is set to VISIBLE each time, so a button that was hidden is shown again.
	 */
	public void multimediaButtonUI(Context context ,ImageButton btn, TextView tv)
	{
		btn.setVisibility(View.VISIBLE);
		btn.refreshDrawableState();
		
		tv.setVisibility(View.VISIBLE);
		tv.refreshDrawableState();
		
		
		btn.setImageResource(R.drawable.multimedia);
		// This tag selects the Multimedia case in onClick; a button and its tag must stay paired,
		// or a tap runs another feature's action.
		btn.setTag(EFeature.Multimedia);
		
		tv.setText(CollabUtility.getResourceString(context,R.string.MODULE_NAME_MULTIMEDIA));	
	}
	
	public void chatButtonUI(Context context ,ImageButton btn, TextView tv)
	{
		btn.setVisibility(View.VISIBLE);
		btn.refreshDrawableState();
		
		tv.setVisibility(View.VISIBLE);
		tv.refreshDrawableState();
		
		btn.setImageResource(R.drawable.chat);
		// Chat taps still do nothing unless Chat is in featureList and chat is enabled.
		btn.setTag(EFeature.Chat);
		
		tv.setText(CollabUtility.getResourceString(context,R.string.MODULE_NAME_CHAT));	
	}
	
	public void collaborationButtonUI(Context context ,ImageButton btn, TextView tv)
	{
		btn.setVisibility(View.VISIBLE);
		btn.refreshDrawableState();
		tv.setVisibility(View.VISIBLE);
		tv.refreshDrawableState();		
		btn.setImageResource(R.drawable.startcollaboration);
		btn.setTag(EFeature.Collaboration);
		
		tv.setText(CollabUtility.getResourceString(context,R.string.MODULE_NAME_START_COLLOBORATION));	
	}
	
	public void browserButtonUI(Context context ,ImageButton btn, TextView tv)
	{
		btn.setVisibility(View.VISIBLE);
		btn.refreshDrawableState();
		
		tv.setVisibility(View.VISIBLE);
		tv.refreshDrawableState();
		
		
		btn.setImageResource(R.drawable.webbrowser);
		btn.setTag(EFeature.WebBrowser);
		
		tv.setText(CollabUtility.getResourceString(context,R.string.MODULE_NAME_WEB_BROWSER));	
	}
	
	public void photoalbumButtonUI(Context context ,ImageButton btn, TextView tv)
	{
		btn.setVisibility(View.VISIBLE);
		btn.refreshDrawableState();
		
		tv.setVisibility(View.VISIBLE);
		tv.refreshDrawableState();
		
		
		btn.setImageResource(R.drawable.photoalbum);
		btn.setTag(EFeature.PhotoAlbum);
		
		tv.setText(CollabUtility.getResourceString(context,R.string.MODULE_NAME_PHOTO_ALBUM));	
	}
	
	public void gatewayButtonUI(Context context ,ImageButton btn, TextView tv)
	{
		btn.setVisibility(View.VISIBLE);
		btn.refreshDrawableState();
		
		tv.setVisibility(View.VISIBLE);
		tv.refreshDrawableState();
		
		btn.setImageResource(R.drawable.viewmaindisplay);
		// ViewGateway skips the DND check, but onClick refuses it with a toast while media plays
		// or display writing is stopped.
		btn.setTag(EFeature.ViewGateway);
		
		tv.setText(CollabUtility.getResourceString(context,R.string.MODULE_NAME_VIEW_GATEWAY));	
	}
	
	public void skydriveButtonUI(Context context,ImageButton btn, TextView tv)
	{
		btn.setVisibility(View.VISIBLE);
		btn.refreshDrawableState();
		tv.setVisibility(View.VISIBLE);
		tv.refreshDrawableState();		
		btn.setImageResource(R.drawable.skydrive);
		btn.setTag(EFeature.OneDrive);
		
		tv.setText(CollabUtility.getResourceString(context,R.string.MODULE_NAME_SKY_DRIVE));	
	}
	
	public void googledriveButtonUI(Context context ,ImageButton btn, TextView tv)
	{
		btn.setVisibility(View.VISIBLE);
		btn.refreshDrawableState();
		
		tv.setVisibility(View.VISIBLE);
		tv.refreshDrawableState();
		
		
		btn.setImageResource(R.drawable.googledrive);
		btn.setTag(EFeature.GoogleDrive);
		
		tv.setText(CollabUtility.getResourceString(context,R.string.MODULE_NAME_GOOGLE_DRIVE));	
	}
	
	public void dropBoxButtonUI(Context context ,ImageButton btn, TextView tv)
	{
		btn.setVisibility(View.VISIBLE);
		btn.refreshDrawableState();
		
		tv.setVisibility(View.VISIBLE);
		tv.refreshDrawableState();
		
		
		btn.setImageResource(R.drawable.dropbox);
		btn.setTag(EFeature.DropBox);
		
		tv.setText(CollabUtility.getResourceString(context,R.string.MODULE_NAME_DROPBOX));	
	}
	
	public void thirdpartyinput1ButtonUI(Context context,ImageButton btn, TextView tv)
	{
		btn.setVisibility(View.VISIBLE);
		btn.refreshDrawableState();
		tv.setVisibility(View.VISIBLE);
		tv.refreshDrawableState();		
		btn.setImageResource(R.drawable.thirdpartyinput1);
		// Tagged HDMI1, which onClick maps to sendMessage(0).
		btn.setTag(EFeature.HDMI1);
		
		tv.setText(CollabUtility.getResourceString(context,R.string.MODULE_NAME_HDMI_INPUT1));	
	}
	
	public void pipmodeButtonUI(Context context,ImageButton btn, TextView tv)
	{
		btn.setVisibility(View.VISIBLE);
		btn.refreshDrawableState();
		tv.setVisibility(View.VISIBLE);
		tv.refreshDrawableState();		
		btn.setImageResource(R.drawable.pipmode);
		btn.setTag(EFeature.PIP);
		
		tv.setText(CollabUtility.getResourceString(context,R.string.MODULE_NAME_PIP));	
	}
	
	public void thirdpartyinput2ButtonUI(Context context,ImageButton btn, TextView tv)
	{
		btn.setVisibility(View.VISIBLE);
		btn.refreshDrawableState();
		tv.setVisibility(View.VISIBLE);
		tv.refreshDrawableState();		
		btn.setImageResource(R.drawable.thirdpartyinput2);
		btn.setTag(EFeature.HDMI2);
		
		tv.setText(CollabUtility.getResourceString(context,R.string.MODULE_NAME_HDMI_INPUT2));	
	}
	
	public void cloudTransferButtonUI(Context context ,ImageButton btn, TextView tv)
	{
		btn.setVisibility(View.VISIBLE);
		btn.refreshDrawableState();
		tv.setVisibility(View.VISIBLE);
		tv.refreshDrawableState();		
		btn.setImageResource(R.drawable.cloud);
		btn.setTag(EFeature.CloudFileTransfer);
		
		tv.setText(CollabUtility.getResourceString(context,R.string.MODULE_NAME_CLOUD));	
	}
	
	public void fileTransferButtonUI(Context context ,ImageButton btn, TextView tv)
	{
		btn.setVisibility(View.VISIBLE);
		btn.refreshDrawableState();
		tv.setVisibility(View.VISIBLE);
		tv.refreshDrawableState();		
		btn.setImageResource(R.drawable.filetransfer);// file transfer
		// onClick chooses between the transfer activity and the participant view by the queued
		// file count.
		btn.setTag(EFeature.FileTransfer);
		
		tv.setText(CollabUtility.getResourceString(context,R.string.MODULE_NAME_FILE_TRANSFER));	
	}
	
	public void whiteBoardButtonUI(Context context ,ImageButton btn, TextView tv)
	{
		btn.setVisibility(View.VISIBLE);
		btn.refreshDrawableState();
		tv.setVisibility(View.VISIBLE);
		tv.refreshDrawableState();		
		btn.setImageResource(R.drawable.whiteboard);//white board
		btn.setTag(EFeature.WhiteBoard);
		
		tv.setText(CollabUtility.getResourceString(context,R.string.MODULE_NAME_WHITEBOARD));	
	}
	
	public void thirdPartyShortcutButtonUI(Context context,ImageButton btn, TextView tv)
	{
		btn.setVisibility(View.VISIBLE);
		btn.refreshDrawableState();
		tv.setVisibility(View.VISIBLE);
		tv.refreshDrawableState();		
		btn.setImageResource(R.drawable.thirdpartyapps);
		btn.setTag(EFeature.ThirdPartyApps);
		
		tv.setText(CollabUtility.getResourceString(context,R.string.MODULE_NAME_THIRD_PARTY_SHORTCUT));	
	}
	
	public void ePollButtonUI(Context context,ImageButton btn, TextView tv)
	{
		btn.setVisibility(View.VISIBLE);
		btn.refreshDrawableState();
		tv.setVisibility(View.VISIBLE);
		tv.refreshDrawableState();		
		btn.setImageResource(R.drawable.e_poll);
		// Tagged Poll, which onClick opens in the browser without a DND check.
		btn.setTag(EFeature.Poll);
		
		tv.setText(CollabUtility.getResourceString(context,R.string.MODULE_NAME_EPOLL_SHORTCUT));	
	}
	
		
	
}
