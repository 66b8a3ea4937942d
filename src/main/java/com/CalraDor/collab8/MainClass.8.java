package com.CalraDor.collab8;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.Welnonex.collab8.R;
import com.Connection.collab8.XMPPLoginConfig;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.database.Mydb;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;

/**
 * Shared app state for the session, DND, chat counters and background loaders. It is Observable so
 * screens can react to changes, and a StanzaListener so it can receive XMPP packets.
 */
public class MainClass extends Observable implements StanzaListener{

	private static MainClass mainObj;
	Mydb db;
	public XMPPLoginConfig login;
	public ArrayList<PojoFeature> featureList = new ArrayList<PojoFeature>();
	public boolean chkDisplayWaitingStatus = false;
	public Context currentContext = null;
	public AppVariables appVariable = new AppVariables();
	public Boolean isDNDEnabled = false;
	
	public String DNDModerator = "";
	public Boolean isDNDFeatureEnabled = false;
	public boolean showDND = false;
	public boolean mbDisplayMe = false;
	public boolean stopWriteDataPause = false;
	public ArrayList<String> listOfChatUser = new ArrayList<String>();
	public  ArrayList<String> listOfChatCount = new ArrayList<String>();
	/**
	 * Keyed by user name. fetchChatCount stores how many times a name occurs in listOfChatUser,
	 * while fetchDBChatCount stores the offline count read from the database.
	 */
	public HashMap<String, Integer> map =  new HashMap<String, Integer>();
	
	public enum OSType{
		Windows, Linux
	};
	public OSType gatewayOperatingSystem = OSType.Windows;
	public boolean isGatewayViewOn = false;  ///an user starting a gateway view
	
	//// Async Req Photo Album Loading
	public AsyncAlbumListLoading asyncAlbumListLoading;
	public String albumRootFolderPath;
	public ArrayList<String> folderNameList = new ArrayList<String>();
	public ArrayList<MediaImageInformation> folderContainingImageList = new ArrayList<MediaImageInformation>();
	
	public AsyncMediaListLoading asyncMediaListLoading;
	/**
	 * Starts a scan from external storage root if no scan exists or the last one finished. A scan
	 * that is still busy is paused rather than joined by a second one.
	 */
	public void loadMediaFiles()
	{
		File root = Environment.getExternalStorageDirectory();
		if(asyncMediaListLoading == null)
		{
			asyncMediaListLoading = new AsyncMediaListLoading();
			asyncMediaListLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, root);
		}
		else
		{
			if(!asyncMediaListLoading.isBusy)
			{
				asyncMediaListLoading = new AsyncMediaListLoading();
				asyncMediaListLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, root);
			}
			else
			{
				if(asyncMediaListLoading.isBusy)
				{
					asyncMediaListLoading.pauseTask();                            
				}
			}
		}
		 
	}
	
	public void loadMediaFiles(File dir)
	{
		if(asyncMediaListLoading == null)
		{
			asyncMediaListLoading = new AsyncMediaListLoading();
			asyncMediaListLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dir);
		}
		else
		{
			if(!asyncMediaListLoading.isBusy)
			{
				asyncMediaListLoading = new AsyncMediaListLoading();
				asyncMediaListLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dir);
			}
			else
			{
				if(asyncMediaListLoading.isBusy)
				{
					asyncMediaListLoading.pauseTask();                            
				}
			}
		}
		 
	}

	/**
	 * The path is stored on the instance before the task starts, because the album task gets no
	 * arguments (new Void[0]) and has to read it from here.
	 */
	public void loadMediaFilesForPhotoAlbum(String albumRootFolderPath)
	{
		this.albumRootFolderPath = albumRootFolderPath;
		if(asyncAlbumListLoading == null)
		{
			asyncAlbumListLoading = new AsyncAlbumListLoading();
			asyncAlbumListLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		else
		{
			if(!asyncAlbumListLoading.isBusy)
			{
				asyncAlbumListLoading = new AsyncAlbumListLoading();
				asyncAlbumListLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
			else
			{
				if(asyncAlbumListLoading.isBusy)
				{
					asyncAlbumListLoading.pauseTask();                            
				}
			}
		}
		 
	}
	
	public void clearAllPhotoAlbumArrayList()
	{
		folderNameList.clear();
		folderContainingImageList.clear();
	}
	

	
	public AsyncAllMediaFileLoading asyncAllMediaFileLoading;
	public void loadAllFilesFromGallery(Context context)
	{
		File root = Environment.getExternalStorageDirectory();
		if(asyncAllMediaFileLoading == null)
		{
			asyncAllMediaFileLoading = new AsyncAllMediaFileLoading(context);
			asyncAllMediaFileLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, root);
		}
		else
		{
			if(!asyncAllMediaFileLoading.isBusy)
			{
				asyncAllMediaFileLoading = new AsyncAllMediaFileLoading(context);
				asyncAllMediaFileLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, root);
			}
			else
			{
				if(asyncAllMediaFileLoading.isBusy)
				{
					asyncAllMediaFileLoading.pauseTask();                            
				}
			}
		}
		 
	}
	
	public AsyncThirdPartyAppListLoading asynchThirdPartyAppLoading;
	public void loadThirdPartyApp(Context context, String thirdPartyXmlData){
		if(asynchThirdPartyAppLoading == null)
		{
			asynchThirdPartyAppLoading = new AsyncThirdPartyAppListLoading(context);
			asynchThirdPartyAppLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thirdPartyXmlData);
		}
		else
		{
			if(!asynchThirdPartyAppLoading.isBusy)
			{
				asynchThirdPartyAppLoading = new AsyncThirdPartyAppListLoading(context);
				asynchThirdPartyAppLoading.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thirdPartyXmlData);
			}
			else
			{
				if(asynchThirdPartyAppLoading.isBusy)
				{
					asynchThirdPartyAppLoading.pauseTask();                            
				}
			}
		}
	}
	
	/**
	 * Only the "mms" and "android.gm" handlers become extra chooser targets. A handler whose
	 * package contains "android.email" is instead pinned as the package of emailIntent. sendIntent
	 * is used only to query handlers and is never launched.
	 */
	public static void shareAllFiles(Context context, String filePath)
	{
		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(""));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Share link");
		emailIntent.setType("message/rfc822");
		
		PackageManager pm = context.getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
			
		
		Intent openInChooser = Intent.createChooser(emailIntent, CollabUtility.getResourceString(context, R.string.MAINCLASS_SEND_MAIL));
		

		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();        
		for (int i = 0; i < resInfo.size(); i++) {
			// Repackage SMS and Gmail targets in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			if(packageName.contains("android.email")) {
				emailIntent.setPackage(packageName);
			} else if(packageName.contains("mms") || packageName.contains("android.gm")) {
				Intent targetIntent = new Intent();
				targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				targetIntent.setAction(Intent.ACTION_SEND);
				targetIntent.setType("text/plain");
				if(packageName.contains("mms")) {
					targetIntent.putExtra(Intent.EXTRA_TEXT, "Share Sms");
				}
				else if(packageName.contains("android.gm")) {
					targetIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(""));
					targetIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Link");
					targetIntent.setType("message/rfc822");
				}
				intentList.add(new LabeledIntent(targetIntent, packageName, ri.loadLabel(pm), ri.icon));
			}
		}
		// The chooser opens only when at least one extra target was found. With none, a toast asks
		// the user to configure a mail client, even if an "android.email" handler was matched.
		if(intentList.size() > 0){
			LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
			openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
			context.startActivity(openInChooser);
		}else{
			CollabUtility.showThreadFreeToastLong(mainObj.currentContext, context.getString(R.string.PLEASE_CONFIGURE_A_MAIL_CLIENT_TO_SEND_MAIL));
		}
	}
	
	public void openBrowserWithURL(String url)
	{
		try
		{
			Intent browseintent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			// With 0 handlers the user gets a toast, with exactly 1 it opens directly, and with
			// more a chooser is shown. ActivityNotFoundException is still caught in case
			// resolution changes before launch.
			List<ResolveInfo> activities = currentContext.getPackageManager().queryIntentActivities(browseintent, 0);
			int actCount = activities.size();
			if(actCount <= 0){
				CollabUtility.showThreadFreeToastLong(currentContext,CollabUtility.getResourceString(currentContext, R.string.FILE_TRANSFER_No_App_To_open));
			}else{
				if(actCount>1){
					Intent chooser = Intent.createChooser(browseintent, CollabUtility.getResourceString(currentContext, R.string.FILE_TRANSFER_OPEN_URL_WITH));
					currentContext.startActivity(chooser);
				}else{
					currentContext.startActivity(browseintent);
				}
			}
		}catch(ActivityNotFoundException e)
		{
			e.printStackTrace();
			CollabUtility.showThreadFreeToastLong(currentContext,CollabUtility.getResourceString(currentContext, R.string.FILE_TRANSFER_No_App_To_open));
		}
	}
	public void updateProcessRequest(Context context)
	{
		new AlertDialog.Builder(context)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.title_activity_cdialog)
	    .setMessage(R.string.PresentRequestText)
	    .setPositiveButton(R.string.PresentAccept, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	// On accept, the display flags are reset before getStatusForMultimedia() runs.
	        	// While a gateway view is active, observers get "GATEWAYVIEWING" and the flags
	        	// stay unchanged.
	        	if(!isGatewayViewOn){
					stopWriteDataPause = false;
					mbDisplayMe = true;
					chkDisplayWaitingStatus = false;
	
					getStatusForMultimedia();
	        	}else{
	        		notifyObserver("GATEWAYVIEWING");
	        	}
	        	
	        }
   	
	    })
	    .setNegativeButton(R.string.PresentReject, new DialogInterface.OnClickListener() {

	    	@Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	
	        	sendMessage(8);
	        	Log.v("Reject Button","is Clicked");
	        }
	    }).show();
	}
	
	/**
	 * Rebuilds both lists from map, so their order follows HashMap iteration and not the previous
	 * list order. Index i of listOfChatUser always pairs with index i of listOfChatCount, and
	 * counts of zero or less show as "".
	 */
	public void syncUserChatCount(){
		listOfChatCount.clear();
		listOfChatUser.clear();
		for(Map.Entry<String, Integer> entry : map.entrySet()) {
			  String key = entry.getKey();
			  Integer value = entry.getValue();
			  listOfChatUser.add(key);
			  if(value <= 0) {
					listOfChatCount.add("");
				}else{
					listOfChatCount.add(Integer.toString(value));
				}
		}
	}
	
	/**
	 * The count list is rebuilt in the same order as listOfChatUser, from database counts. The map
	 * is cleared and refilled with occurrences, so a name listed twice maps to 2.
	 */
	public void fetchChatCount(){
		listOfChatCount = new ArrayList<String>();
		map.clear();
		int count=0;
		for(String userName : listOfChatUser){
			count = db.getUserOfflineChatCount(userName);
			if(count <= 0){
				listOfChatCount.add("");
			}else{
				listOfChatCount.add(Integer.toString(count));
			}
			if(map.size() == 0) {
				map.put(userName, 1);
			} else if(map.size() > 0) {
				if(map.containsKey(userName) == false){
					map.put(userName, 1);
		        }else if(map.containsKey(userName) == true){
		        	int chatCount = map.get(userName);
		        	chatCount = chatCount+1;
		        	map.put(userName, chatCount);
		        }
			}
		}
	}
	
	/**
	 * With isAdd the count is appended. Otherwise index must already exist in list, since set()
	 * overwrites in place. The map always receives the raw database count, including zero.
	 */
	public void fetchDBChatCount(String userName,int index, List<String> list, Boolean isAdd){
		int count = db.getUserOfflineChatCount(userName);
		if(isAdd){
			if(count <= 0){
				list.add("");
			}else{
				list.add(Integer.toString(count));
			}
		}else{
			if(count <= 0 ){
				list.set(index, "");
			}else{
				list.set(index, Integer.toString(count));
			}
		}
		map.put(userName, count);		
	}
	
	/**
	 * Two passes over the file. The first only fills outWidth and outHeight without allocating
	 * pixels, and the second decodes at the reduced size.
	 */
	public Bitmap decodeSampledBitmapFromUri(String imgPath, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(imgPath, options);
	}
	
	/**
	 * The ratio comes from the shorter side. For example, 4000x3000 against 1000x1000 gives
	 * round(3000/1000) = 3. A very thin image can round to 0, as 2000x100 against 1000x1000 gives
	 * round(0.1) = 0, and BitmapFactory treats values below 1 as 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
			// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			if (width > height) {

				inSampleSize = Math.round((float)height / reqHeight);
			} else {

				inSampleSize = Math.round((float)width / reqWidth);
			}
		}
		return inSampleSize;
	}
	
	public Boolean isDNDModerator()
	{
		// An empty moderator means nobody holds DND. The method then returns false without
		// touching login.connection.
		if("".equals(DNDModerator)){
			return false;
		}else{
		// Compares bare user names, so the connection must have a logged-in user at this point.
		return DNDModerator.equals(login.getBareUsername(login.connection.getUser().toString()));
		}
	}

	/**
	 * Blocks only non-moderators, and only while DND is on.
	 */
	public boolean blockedForDND(){
		boolean blockedfordnd = false;
		if(isDNDEnabled){
			if(isDNDModerator()){
				blockedfordnd = false;
			}else{
				blockedfordnd = true;
			}
		}
		return blockedfordnd;
	}
	
	/**
	 * Unlike blockedForDND, this returns true for everyone while DND is on. The moderator
	 * additionally gets a toast explaining why.
	 */
	public boolean blockedForDNDForPlist(){
		boolean blockedfordnd = false;
		if(isDNDEnabled){
			if(isDNDModerator()){
				blockedfordnd = true;
				CollabUtility.showThreadFreeToastLong(currentContext, currentContext.getString(R.string.PARTICIPANTLIST_DND_IS_ENABLED_AND_THIS_FEATURE_CANT_BE_USED));
			}else{
				blockedfordnd = true;
			}
		}
		return blockedfordnd;
	}
	
	public void updateNonDNDModertorStatus(TextView tvDNDModerator, TextView tv_Display_Status, TextView tv_gateway_text, LinearLayout switcherLeft, LinearLayout switcherCenter, LinearLayout switcherRight, ImageButton displaMe )
	{
		if(isDNDEnabled)
		{
				// A moderator name containing "Exam Coordinator" gets the exam-specific text
				// instead of being prefixed to the generic message.
				if(DNDModerator.contains("Exam Coordinator"))
				{
					tvDNDModerator.setVisibility(View.VISIBLE);
					String dndString = CollabUtility.getResourceString(currentContext, R.string.EEXAM_HIGHLIGHT_EXAM_HAS_ENABLED_DND);
					tvDNDModerator.setText(dndString);
				}
				else
				{
					tvDNDModerator.setVisibility(View.VISIBLE);
					String dndString = DNDModerator + " " + CollabUtility.getResourceString(currentContext, R.string.DND_HIGHLIGHT_USER_HAS_ENABLED_DND);
					tvDNDModerator.setText(dndString);
				}
			
			    // A Linux gateway always disables display. On Windows, the gateway text (child 1)
			    // is shown only when the moderator is not an exam coordinator and featureList
			    // contains ViewGateway.
			    if(gatewayOperatingSystem == OSType.Linux)
			    {
			    	showChild0(switcherCenter);
			    	displaMe.setEnabled(false);
			    	tv_Display_Status.setVisibility(TextView.VISIBLE);
			    	tv_gateway_text.setVisibility(TextView.GONE);
			    }
			    else       //for windows gateway
			    {
			    	if(DNDModerator.contains("Exam Coordinator"))
					{
			    		showChild0(switcherCenter);
				    	displaMe.setEnabled(false);
				    	tv_Display_Status.setVisibility(TextView.VISIBLE);
				    	tv_gateway_text.setVisibility(TextView.GONE);
					}
					else // for dnd moderator
					{
						if(!featureList.contains(new PojoFeature(EFeature.ViewGateway)))
						{
							showChild0(switcherCenter);
					    	displaMe.setEnabled(false);
					    	tv_Display_Status.setVisibility(TextView.VISIBLE);
					    	tv_gateway_text.setVisibility(TextView.GONE);
						}
						else
						{
							showChild1(switcherCenter);
							tv_gateway_text.setVisibility(TextView.VISIBLE);
				    		tv_Display_Status.setVisibility(TextView.GONE);
						}
					}
			    }
				
				showChild1(switcherLeft);
		}
		else
		{
			// 4 is View.INVISIBLE, which keeps the view's layout space, unlike GONE.
			tvDNDModerator.setVisibility(4);
			showChild0(switcherCenter);
	    	displaMe.setEnabled(true);
			showChild0(switcherLeft);
			
			tv_Display_Status.setVisibility(TextView.VISIBLE);
	    	tv_gateway_text.setVisibility(TextView.GONE);
		}
		
	}
	
	/**
	 * Both DND states reset the moderator's own screen to the same default layout.
	 */
	public void updateDNDModertorStatus(TextView tvDNDModerator, TextView tv_Display_Status, TextView tv_gateway_text, LinearLayout switcherCenter, LinearLayout switcherRight, LinearLayout switcherLeft)
	{
		if(isDNDEnabled)
		{
			    tvDNDModerator.setVisibility(4);			
			showChild0(switcherCenter);
			showChild0(switcherLeft);
			
			tv_Display_Status.setVisibility(TextView.VISIBLE);
	    	tv_gateway_text.setVisibility(TextView.GONE);
	    }
		else
		{
			tvDNDModerator.setVisibility(4);
			showChild0(switcherCenter);
	    	
			showChild0(switcherLeft);
			
			tv_Display_Status.setVisibility(TextView.VISIBLE);
	    	tv_gateway_text.setVisibility(TextView.GONE);
		}
		
	}
	
	public void updateDNDButton(LinearLayout switcherRight, ToggleButton toggleDnd)
	{
		// The toggle is offered only to NONPRESENTATION and PRESENTATION_ADMIN users when showDND
		// is set. PRESENTATION_USER never sees it. setUIChanged runs in every case.
		if(isDNDFeatureEnabled)
		{
			switch(appVariable.userType)
			{
				case NONPRESENTATION:
				{
					if(showDND)
					{
						showChild1(switcherRight);
						toggleDnd.setEnabled(true);
						toggleDnd.setVisibility(View.VISIBLE);
						toggleDnd.setChecked(isDNDEnabled);
					}
					else
					{
						showChild0(switcherRight);
					}
					break;
				}
				
				case PRESENTATION_ADMIN:
				{
					if(showDND)
					{
						showChild1(switcherRight);
						toggleDnd.setEnabled(true);
						toggleDnd.setVisibility(View.VISIBLE);
						toggleDnd.setChecked(isDNDEnabled);
					}
					else
					{
						showChild0(switcherRight);
					}
					break;
				}
				
				case PRESENTATION_USER:
				{
					showChild0(switcherRight);
					toggleDnd.setEnabled(false);
					toggleDnd.setVisibility(View.INVISIBLE);
					break;
				}				
			}
		}
		else
		{
			showChild0(switcherRight);
		}
		setUIChanged(true, true);
	}
	
	public void stopDisplayNonDNDModerator(ImageButton displayME, TextView tv_Display_Status, ImageButton fullScreen, ImageButton pauseScreen)
	{
		if(isDNDEnabled)
		{
			// Only an active display is disconnected, but the stop-display UI and hidden buttons
			// are applied whenever DND is on.
			if(mbDisplayMe)
			{
				disconnectDisplayME();
			}
			setStopDisplay(displayME, tv_Display_Status,currentContext);
			fullScreen.setVisibility(4);
			pauseScreen.setVisibility(4);
		}
	}
	
	public void noDNDFeature(TextView tvDNDModerator, TextView tv_Display_Status, TextView tv_gateway_text, LinearLayout switcherCenter, LinearLayout switcherRight, LinearLayout switcherLeft)
	{
		tvDNDModerator.setVisibility(4);
		showChild0(switcherCenter);
		showChild0(switcherRight);
		showChild0(switcherLeft);
		
		tv_Display_Status.setVisibility(TextView.VISIBLE);
    	tv_gateway_text.setVisibility(TextView.GONE);
	}
	
	/**
	 * Sends a "Command" chat message to the admin at mstrLocationIp. If the connection is down the
	 * exception is only logged, so the command is dropped without notice.
	 */
	public void disableChat()
	{
		String adminName = appVariable.getAdminName(true);
		Message msg = new Message(adminName + "@" + appVariable.mstrLocationIp, Message.Type.chat);
		msg.setSubject("Command");
		msg.setBody("ChatDisabled");
		try {
			login.connection.sendPacket(msg);
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same message shape as disableChat, with body "ChatEnabled". A send failure is likewise only
	 * logged.
	 */
	public void enableChat()
	{
		String adminName = appVariable.getAdminName(true);
		Message msg = new Message(adminName + "@" + appVariable.mstrLocationIp, Message.Type.chat);
		msg.setSubject("Command");
		msg.setBody("ChatEnabled");
		try {
			login.connection.sendPacket(msg);
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
	}

}
