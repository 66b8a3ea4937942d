package com.CalraDor.collab8;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.Welnonex.collab8.CCollaborateActivity;
import com.Welnonex.collab8.CGalleryImageActivity;
import com.Welnonex.collab8.MuPDFActivity;
import com.Welnonex.collab8.R;
import com.Connection.collab8.LoginConnection;
import com.Connection.collab8.Media.MediaController;
import com.Connection.collab8.Projection.ProjectionController;
import com.Connection.collab8.ScreenClientsocket;
import com.Connection.collab8.XMPPLoginConfig;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;

/**
 * This Observable holds display-me, DND and presence state. Observers receive plain string events.
 */
public class MainClass extends Observable implements StanzaListener {

	private static final String Tag = MainClass.class.getName();
	private static MainClass mainObj;

	private UIChanged uiChanged = new UIChanged(false);
	public XMPPLoginConfig login;
	public AppVariables appVariable = new AppVariables();
	public Context currentContext = null;
	public ScreenClientsocket mcScreenSend;
	public LoginConnection lc;
	public ProjectionController projectionController;
	
	// Presence Status
	public static String Presence_Status_Not_Presenting = "NotPresenting";
	public static String Presence_Status_Presenting = "Presenting";
	public Boolean isDNDEnabled = false;
	public String DNDModerator = "";
	public static String Presence_Status_Waiting = "Waiting";
	public boolean chkDisplayWaitingStatus = false;
	private boolean stopWriteData = false;
	public String p3FinalStatus = "-999";
	public int displayCount = 0;
	public boolean showDND = false;
	public boolean mbDisplayMe = false;
	public boolean stopWriteDataPause = false;
	public boolean fullScreenDisplay = false;
	public boolean pipStatus = false;
	public static String ScreenNumberNew = "0";
	public boolean mbNameChk = false;
	public boolean chkMediaPlay = false;

	Timer timer;
	CountDownTimer uiChangedTimer;
	CountDownTimer cancelUIChangedTimer;
	OnProjection onProjectionListener;

	public MediaController mediaController = null;
	public boolean isGatewayViewOn=false;

	/**
	 * The codes run from 2014 to 2018, but observers are notified with getName(), not the value.
	 */
	public enum DND_EVENT {

		NonDNDModeratorUpdate (2014),
		DNDModeratorUpdate (2015),
		UpdateDNDButton (2016),
		SetDNDAdmin (2017),
		UnSetDNDAdmin (2018);

		private int value;

		public String getName() {
			return this.name();
		}

		public int getValue() {
			return this.value;
		}

		DND_EVENT(int value) {
			this.value=value;
		}
	}

	public void AlertDialogBox() {
		Log.v(MainClass.class.getSimpleName()," AlertDialogBox");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentContext);
		alertDialogBuilder.setTitle(CollabUtility.getResourceString(currentContext, com.tordarex.wind.R.string.app_name));
		alertDialogBuilder.setMessage(CollabUtility.getResourceString(currentContext,R.string.DIALOG_WANT_TO_SAVE_WITHOUT_ANY_NOTE)).setCancelable(false)
				.setPositiveButton(CollabUtility.getResourceString(currentContext,R.string.DIALOG_YES),new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				})
				.setNegativeButton(CollabUtility.getResourceString(currentContext,R.string.DIALOG_NO), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogNew, int id) {
						dialogNew.cancel();
					}
				});
		
		final AlertDialog alertDialogNew = alertDialogBuilder.create();
		alertDialogNew.show();
	}
	
	public void getStatusForMultimedia() {
		Log.v("getStatusForMultimedia ", " method is Called ");
		try
		{
			lc.getPlsCommand();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void captureWindowAndSend() {
		Log.v(MainClass.class.getSimpleName(), "captureWindowAndSend");
		Log.v("ScreenClientsocket","mbDisplayMe "+mbDisplayMe+" stopWriteData "+stopWriteData);
		if (mbDisplayMe && stopWriteData) {
			// The timer is created only once, so repeated calls do not stack capture loops.
			if(timer == null)
			{
				timer = new Timer();
				// The first run is after 1 ms and then every 600 ms. Each run posts to the UI
				// thread because the view is looked up and drawn there.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						((Activity) currentContext).runOnUiThread(new Runnable() {
							public void run() {
								Log.e("uiChanged", ""+uiChanged.getUichanged());
								View view = null;
								// The timer null check lets a tick already posted to the UI thread
								// do nothing once disconnectDisplayME has cleared the timer.
								// Frames are sent only while uiChanged is true, and not while a
								// projection is running, since that path sends its own frames.
								if (timer != null && uiChanged.getUichanged() && isLoggedIn()
										&& (!CollabUtility.isProjectionAPIAvailable() || projectionController.getProjectionStatus() != ProjectionController.EProjectionStatus.ProjectionStarted)) {
									try 
									{
										if ((Activity) currentContext instanceof CCollaborateActivity) {
											view = ((Activity) currentContext).findViewById(R.id.llRoot);
										} else {
											if((Activity) currentContext instanceof CGalleryImageActivity)
											{
												System.gc();
											    view = ((Activity) currentContext).findViewById(R.id.imgView);
											}
											else if((Activity) currentContext instanceof MuPDFActivity)
											{
												System.gc();
												view = ((Activity) currentContext).findViewById(R.id.llDocHolder);
											}
											else
											{
												System.gc();
												view = ((Activity) currentContext).findViewById(R.id.displaypic).getRootView();
											}
										}
											
										if(mbDisplayMe && stopWriteData && view != null)
										createViewBitmap(view);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The null check keeps one 5000 ms countdown at a time instead
									// of restarting it on every 600 ms tick. When it finishes it
									// clears uiChanged, so capture stops after about 5 s unless
									// something sets the flag again.
									if (cancelUIChangedTimer == null) {
										cancelUIChangedTimer = new CountDownTimer(5000, 10) {
											@Override
											public void onTick(long millisUntilFinished) {
					
											}
					
											@Override
											public void onFinish() {
												uiChanged.setUichanged(false);
												cancelUIChangedTimer.cancel();
												cancelUIChangedTimer = null;
											}
										};
										cancelUIChangedTimer.start();
									}
								}

							}

						});
					}
				}, 1, 600);
			}
		System.gc();
		}
	}
		
	public void createViewBitmap(View view)
	{
		// ARGB_8888 uses 4 bytes per pixel, so a 1280x800 view allocates about 4 MB for each
		// frame.
		Bitmap viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas viewCanvas = new Canvas(viewBitmap);
		view.draw(viewCanvas);
		if (view.getWidth() > 0 && view.getHeight() > 0 && mbDisplayMe) {
			sendMyScreen(viewBitmap);
		}
	}

	public void sendMyScreen(Bitmap bitmap)
	{
		if(isLoggedIn())
		{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// JPEG quality 100 gives the largest frame for a given view.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bout);
			// stopWriteData is read again because pauseDisplay or sendDataStatus may clear it
			// between the capture tick and the write.
			if(stopWriteData)
			{
				// length header first, then the JPEG bytes
				mcScreenSend.writeImgLengthToServer(bout.toByteArray().length);
				mcScreenSend.writeImgToServer(bout.toByteArray());
			}
		}
	}

	public void connectScreenDisplaySocket(boolean isprojecting)
	{
		if(mcScreenSend == null)
			mcScreenSend = ScreenClientsocket.getInstance(mainObj);
		// Connect errors are only logged. startDisplayProcess goes on to resumeDisplay even when
		// the connection failed.
		if(!mcScreenSend.socketConnected())
		{
			try {
				Log.v("ScreenClientsocket", "connectScreenDisplaySocket");
				mcScreenSend.Connect(appVariable.mstrLocationIp, isprojecting);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The DND moderator state is cleared before UpdateDNDButton is sent, so observers see the new
	 * state. Flags, timers, the socket and projection are all stopped before presence is reset.
	 */
	public void disconnectDisplayME()
	{
		Log.v(Tag, "disConnectDisplayMe");
		showDND=false;
		if(currentContext!=null)
			CollabUtility.cancelDisplayMeNotification(currentContext);

		// Only the DND moderator turns DND off when display stops.
		if(isDNDEnabled && isDNDModerator())
		{ 
			isDNDEnabled = false;
			DNDModerator="";
			disableDND();
			notifyObserver(MainClass.DND_EVENT.DNDModeratorUpdate.getName());
		}
		notifyObserver(MainClass.DND_EVENT.UpdateDNDButton.getName());
		mbNameChk = false;
		mbDisplayMe = false;
		stopWriteDataPause = false;
		stopWriteData = false;
		fullScreenDisplay = false;
		chkDisplayWaitingStatus = false;
		try
		{
			if(uiChangedTimer!=null)
			{
				uiChangedTimer.cancel();
				uiChangedTimer=null;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		try	{
			if(timer != null)
			{
				timer.cancel();
				timer.purge();
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The timer is cleared outside the try, so the capture task stops even if cancel or purge
		// threw.
		timer = null;
		if(mcScreenSend != null)
		{
			try{
				mcScreenSend.CloseConnection();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if(CollabUtility.isProjectionAPIAvailable() && projectionController!=null) {
			projectionController.setProjectionStatus(ProjectionController.EProjectionStatus.ProjectionStopped);
			projectionController.stopEncoder();
			projectionController.stopMediaProjection();
		}

		// After closing, a fresh instance is taken from getInstance, so the next
		// connectScreenDisplaySocket starts from that instance.
		mainObj.mcScreenSend = null;
		mainObj.mcScreenSend = ScreenClientsocket.getInstance(mainObj);
		Log.v(Tag, "disconnectDisplayMe p3FInalStatus is " + p3FinalStatus);
		Log.v(Tag, "disconnectDisplayMe userType is " + mainObj.appVariable.userType.name());
		// This local value shadows the field, so the status always ends in 0 here.
		int displayCount = 0;
		try {
			switch(mainObj.appVariable.userType)
			{
			case NONPRESENTATION:
				// For NONPRESENTATION and PRESENTATION_ADMIN the status is "NotPresenting|4|0".
				// PRESENTATION_USER uses "|9|" instead.
				login.presence.setStatus(Presence_Status_Not_Presenting +"|4|"+displayCount);
				login.connection.sendPacket(login.presence);
				break;
			case PRESENTATION_ADMIN:
				login.presence.setStatus(Presence_Status_Not_Presenting +"|4|"+displayCount);
				login.connection.sendPacket(login.presence);
				break;
			case PRESENTATION_USER:
				login.presence.setStatus(Presence_Status_Not_Presenting +"|9|"+displayCount);
				login.connection.sendPacket(login.presence);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Media is stopped only for a presentation user with a moderator present and media
		// playing.
		if(appVariable.userType == AppVariables.UserType.PRESENTATION_USER && isModeratorAvailable() && mediaController.multIsPlaying)
		{
			mediaController.stopMultimedia();
		}
	}

	public void setPresenceNotPresenting()
	{
		int displayCount = 0;
		switch(appVariable.userType)
		{
			case NONPRESENTATION:
					login.presence.setStatus(Presence_Status_Not_Presenting +"|4|"+displayCount);
					try {
						login.connection.sendPacket(login.presence);
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					}
			break;
			case PRESENTATION_ADMIN:
					login.presence.setStatus(Presence_Status_Not_Presenting +"|4|"+displayCount);
					try {
						login.connection.sendPacket(login.presence);
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					}
			break;
			case PRESENTATION_USER:
					login.presence.setStatus(Presence_Status_Not_Presenting +"|9|"+displayCount);
					try {
						login.connection.sendPacket(login.presence);
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					}
			break;
			default:
				break;
		}
	}
	
	public void setPresenceWaiting()
	{
		int displayCount = 0;
		switch(mainObj.appVariable.userType)
		{
		case NONPRESENTATION:
				login.presence.setStatus(Presence_Status_Waiting +"|4|"+displayCount);
				try {
					login.connection.sendPacket(login.presence);
				} catch (SmackException.NotConnectedException e1) {
					e1.printStackTrace();
				}
			break;
		case PRESENTATION_ADMIN:
				login.presence.setStatus(Presence_Status_Waiting +"|4|"+displayCount);
				try {
					login.connection.sendPacket(login.presence);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			break;
		case PRESENTATION_USER:
				login.presence.setStatus(Presence_Status_Waiting +"|9|"+displayCount);
				try {
					login.connection.sendPacket(login.presence);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The counter is appended to the status. For example, PRESENTATION_ADMIN with 2 sends
	 * "Presenting|4|2".
	 */
	public void setPresencePresenting(int displayCounter)
	{
		 switch(appVariable.userType)
		{
		case NONPRESENTATION:
				login.presence.setStatus(Presence_Status_Presenting +"|4|"+displayCounter);
				try {
					login.connection.sendPacket(login.presence);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			break;
		case PRESENTATION_ADMIN:
				login.presence.setStatus(Presence_Status_Presenting +"|4|"+displayCounter);
				try {
					login.connection.sendPacket(login.presence);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			break;
		case PRESENTATION_USER:
				login.presence.setStatus(Presence_Status_Presenting +"|9|"+displayCounter);
				try {
					login.connection.sendPacket(login.presence);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			break;
		default:
			break;
		}
		
	}

	/**
	 * This toggles pause and resume. While media plays unpaused it only shows a toast and leaves
	 * the state unchanged.
	 */
	public void pauseDisplayUI(ImageView pauseScreen){
		if(stopWriteDataPause){
			pauseScreen.setImageResource(R.drawable.pausedisp);
			resumeDisplay();
			stopWriteDataPause = false;
		}else{
			if(mediaController.multIsPlaying && (!mediaController.multIsPaused)){
				CollabUtility.showThreadFreeToastLong(currentContext,CollabUtility.getResourceString(currentContext, R.string.MEDIA_PLEASE_USE_MEDIA_PLAYER_BUTTON_TO_PAUSE_MEDIA));
			}else{
				pauseScreen.setImageResource(R.drawable.resumedisp);
				pauseDisplay();
				stopWriteDataPause = true;
			}
		}
	}
	
	public boolean isStopWriteData() {
		return stopWriteData;
	}
	
	/**
	 * The encoder restarts only if it is Paused. The video queue is cleared before writing is
	 * enabled, and uiChanged is set so the next capture tick sends a frame.
	 */
	public void resumeDisplay() {
		if(CollabUtility.isProjectionAPIAvailable() && CollabUtility.isProjectionServerAPIAvailable())
		{
			if(mainObj.getProjectionController().getmEncoderAsyncTask() != null && mainObj.getProjectionController().getmEncoderAsyncTask().getEncoderStatus() == ProjectionController.EncoderStatus.Paused)
			{
				try {
					if(getProjectionController().getEncoderEventListener() != null){
						getProjectionController().getEncoderEventListener().startEncoder();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(mainObj.mcScreenSend != null)
				mainObj.mcScreenSend.clearVideoQueue();
		}
		stopWriteData = true;
		mainObj.uiChanged.setUichanged(true);
	}
	
	/**
	 * stopWriteData is cleared first, so capture and sendMyScreen stop before the encoder is
	 * paused.
	 */
	public void pauseDisplay() {
		stopWriteData = false;
		if(mbDisplayMe && CollabUtility.isProjectionAPIAvailable() && CollabUtility.isProjectionServerAPIAvailable())
		{
			Log.e(Tag, "pause encoder");
			if(getProjectionController().getmEncoderAsyncTask() != null && getProjectionController().getmEncoderAsyncTask().getEncoderStatus() == ProjectionController.EncoderStatus.Running)
			{
				getProjectionController().getmEncoderAsyncTask().setEncoderStatus(ProjectionController.EncoderStatus.Paused);
			}
			Log.e(Tag, "clearVideoQueue");
			if(mcScreenSend != null)
				mcScreenSend.clearVideoQueue();
		}
	}
	
	/**
	 * multiResponse must not be null. "1" stops writing and sets presence to NotPresenting. Any
	 * other value starts display only when the gateway view is off and display-me is on.
	 */
	public void sendDataStatus(String multiResponse){
		Log.v(Tag," sendDataStatus ");
		if(multiResponse.equals("1")){
			stopWriteData = false;
			notifyObserver("MEDIAPLAYING");
			setPresenceNotPresenting();
		}
		else if(!isGatewayViewOn){
			Log.e(Tag, "sendDataStatus mbDisplayMe" +mbDisplayMe);
			if(mbDisplayMe)
			{
				if(CollabUtility.isProjectionAPIAvailable())
				{					
					if(onProjectionListener!=null)
					{
						onProjectionListener.onStartProjection();
					}
				}
				else
				{
					startDisplayProcess(false);
				}
			}
		}else{
			stopWriteData = false;
			notifyObserver("GATEWAYVIEWING");
		}
	}
	
	/**
	 * The socket connect runs on its own thread because Android does not allow network I/O on the
	 * main thread. Display starts only when it is neither paused nor waiting.
	 */
	public void startDisplayProcess(final Boolean isProjecting){
		new Thread(new Runnable() { 

			public void run() { 
				connectScreenDisplaySocket(isProjecting);
				Log.v(Tag,"stopWriteDataPause "+stopWriteDataPause+" chkDisplayWaitingStatus "+chkDisplayWaitingStatus);
				if(!stopWriteDataPause)
				{
					if(!chkDisplayWaitingStatus)
					{
						resumeDisplay();
						notifyObserver("Present");
						uiChanged.setUichanged(true);
						setPresencePresenting(0);
						Log.v(Tag, "captureWindowAndSend start");
						
						// With the projection API, frames come from the projection path, so the
						// capture timer is started only without it.
						if(!CollabUtility.isProjectionAPIAvailable())
						captureWindowAndSend();
					}
				}	
			}
		}).start();
	}
	/**
	 * Shows the display me button in its active (stop display) state.
	*/
	public void setDisplayMeOn(ImageButton displayBtn,TextView textStatus,Context context)
	{
		displayBtn.setImageResource(R.drawable.presenton);
		textStatus.setText(CollabUtility.getResourceString(context, R.string.Header_Icon_Text_Stop_Display));
		textStatus.setTextColor(CollabUtility.getColorResource(context, R.color.primary_text_color_header_icon));
	}

	/**
	 * This method is used to stop display
	*/
	
	public void setStopDisplay(ImageButton displayBtn,TextView textStatus,Context context)
	{
		mainObj.mbDisplayMe = false;
		displayBtn.setImageResource(R.drawable.presentoff);
		textStatus.setText(CollabUtility.getResourceString(context, R.string.Header_Icon_Text_Display_Me));
		textStatus.setTextColor(CollabUtility.getColorResource(context, R.color.primary_text_color_header_icon));
	}

	public void setStopDisplayUI(ImageButton displayBtn,TextView textStatus,Context context)
	{
		displayBtn.setImageResource(R.drawable.presentoff);
		textStatus.setText(CollabUtility.getResourceString(context, R.string.Header_Icon_Text_Display_Me));
		textStatus.setTextColor(CollabUtility.getColorResource(context, R.color.primary_text_color_header_icon));
	}
	
	public void setPresentWaiting(ImageButton displayBtn,TextView textStatus,Context context)
	{
		displayBtn.setImageResource(R.drawable.presentwaiting);
		textStatus.setText(CollabUtility.getResourceString(context, R.string.Header_Icon_Text_Present_Waiting));
		textStatus.setTextColor(CollabUtility.getColorResource(context, R.color.primary_text_color_header_icon_waiting));
	}

	/**
	 * Both the countdown and the user-type request run inside one try, so a failure is only
	 * logged.
	 */
	public void displayME() {
		Log.v(Tag, "displayME p3FInalStatus is " + p3FinalStatus);
		Log.v(Tag, "displayME userType is " + mainObj.appVariable.userType.name());
		try {
			pipStatus = false;
			// This countdown sets uiChanged on every 10 ms tick, so the capture loop keeps sending
			// frames for the first 10 s of a display session.
			uiChangedTimer = new CountDownTimer(10000, 10) {
				@Override
				public void onTick(long millisUntilFinished) {
					uiChanged.setUichanged(true);
				}

				@Override
				public void onFinish() {
					uiChangedTimer.cancel();
					uiChangedTimer = null;
				}
			};
			uiChangedTimer.start();
			
			switch(appVariable.userType)
			{
				case NONPRESENTATION:
						getStatusForMultimedia();
					break;
				case PRESENTATION_ADMIN:
					    getStatusForMultimedia();
					break;
				case PRESENTATION_USER:
						sendMessage(4);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();		
		}
	}

	/**
	 * Only "FULL" and "NOTFULL" act; other values are ignored. "FULL" sets fullScreenDisplay only
	 * while display-me is on, but observers are notified either way.
	 */
	public void setValue(String full) 
	{
		Log.v("setValue ", "method is called "+full);
		if (full.equals("FULL")) 
		{
			if(mbDisplayMe)
				fullScreenDisplay = true;
			notifyObserver("FullScreen");
		}
		else if(full.equals("NOTFULL"))
		{
			fullScreenDisplay = false;
			notifyObserver("NOTFULL");
		}
	}
	
	public void fullScreenMessage() {
		Log.v(Tag, "fullScreenMessage chkMediaPlay");
		// With media playing and screen "1", display is paused instead of asking for full screen.
		if(chkMediaPlay && ScreenNumberNew.equals("1"))
		{
			CollabUtility.showToastLong(currentContext, CollabUtility.getResourceString(currentContext, R.string.GENERAL_WAIT_MEDIA_IS_PLAYING));
			pauseDisplay();
		}
		else
		{
			String adminName = appVariable.getAdminName(true);
			// The message goes to adminName@locationIp as a chat with subject "Command".
			Message toggleToIpad = new Message(adminName+"@" + appVariable.mstrLocationIp, Message.Type.chat);
			toggleToIpad.setSubject("Command");
			toggleToIpad.setBody("FullScreenIpad");
			try {
				login.connection.sendPacket(toggleToIpad);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
			notifyObserver("FULLINVISIBLE");
		}
	}
}
