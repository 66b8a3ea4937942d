/*
 * Shows a no-title dialog saying a caller is requesting the display, with up to three reply
 * buttons and a close button. A reply click sends a numeric message for the caller's jabber id
 * through the shared MainClass object, and every click unregisters the dialog as observer and
 * dismisses it. While registered, a "CLOSE" notice dismisses the dialog and "NAMEUPDATE" redraws
 * the caller line, both routed through a Handler. A timer hides the dialog after ten seconds
 * unless dismiss() cancels the timer first.
 */
package com.CalraDor.collab8.CustomUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class CNotificationDialog extends Dialog implements android.view.View.OnClickListener, Observer {
	private static final String Tag="CNotificationDialog";
	
	/**
	 * Request kinds, numbered 1 to 6 through getValue(); the constructor picks button labels and
	 * visibility from the kind.
	 */
	public enum DisplayRequestType{
		GDARequestShare(1),
		GDARequestShare2(2),
		GDARequestFull(3),
		GDAGrantShare(4),
		GDAGrantShareTwo(5),
		GDAGrantShareFull(6);
		
		private int value;
		private DisplayRequestType(int val){
			this.value = val;		
		}
		public int getValue()
		{
			return this.value;
		}
	}
	
	Button first_Button, second_btnAllow, third_Button;
	TextView userName;
	
	private String userCallerName = "", userJabberId = "";
	Context dialogContext;
	MainClass main;
	Button btnClose;
	DisplayRequestType displayRequestType;
	
	public CNotificationDialog(Context context, String jabberId, String callerName, DisplayRequestType displayrequesttype) {

		super(context);
		
		// Android requires window features to be requested before setContentView, and the
		// findViewById calls below need the content view already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cdialog_common);
		
		dialogContext = this.getContext();

		main = MainClass.getMainObj();
		
		Log.v(" onCreate is Called of ", " CDialogCommonActivity Class ");
		// Registration happens before the buttons are wired, so update() can fire from this point
		// on; the click cases and the timer task remove the registration again.
		main.currentContext = context;

		// For Registering the Observer
		main.addObserver(this);

		userCallerName = callerName;
		userJabberId = jabberId;
		displayRequestType = displayrequesttype;
		
		Log.v(Tag, " Username " + userCallerName);
		Log.v(Tag, " JabberId  " + userJabberId);
		Log.v(Tag, " Display Request Type " + displayRequestType.name());
		//Getting View Id
		first_Button = (Button) findViewById(R.id.button1);					
		second_btnAllow = (Button) findViewById(R.id.button2);
		third_Button = (Button) findViewById(R.id.button3);
		userName = (TextView) findViewById(R.id.editText1);
		btnClose = (Button) findViewById(R.id.btnCloseDlg);
		
		//Setting Text
		String requestingDisplay= CollabUtility.getStringResource(dialogContext.getResources(), R.string.CNOTIFICATIONDIALOG_CALLERUSERNAME_REQUESTING_FOR_DISPLAY); 
		userName.setText(" " + userCallerName + " " +requestingDisplay  );
		
		
		//Setting Listener
		first_Button.setOnClickListener(this);
		second_btnAllow.setOnClickListener(this);
		third_Button.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		
		//visibility cases
		
		if(this.displayRequestType == DisplayRequestType.GDARequestShare){
			
			first_Button.setText(CollabUtility.getStringResource(dialogContext.getResources(), R.string.CNOTIFICATIONDIALOG_ALLOW_FULL));
			first_Button.setVisibility(View.VISIBLE);
			second_btnAllow.setVisibility(View.GONE);
			third_Button.setVisibility(View.VISIBLE);
			third_Button.setText(CollabUtility.getStringResource(dialogContext.getResources(), R.string.CNOTIFICATIONDIALOG_ALLOW_AUTO_POSITION));
	    }
		if(this.displayRequestType == DisplayRequestType.GDAGrantShareTwo){
			first_Button.setVisibility(View.VISIBLE);
			second_btnAllow.setVisibility(View.VISIBLE);
			third_Button.setVisibility(View.VISIBLE);
				
	    }
		if(this.displayRequestType == DisplayRequestType.GDARequestFull){

			first_Button.setVisibility(View.VISIBLE);
			first_Button.setText(CollabUtility.getStringResource(dialogContext.getResources(), R.string.CNOTIFICATIONDIALOG_ALLOW_FULL));
			second_btnAllow.setVisibility(View.GONE);
			third_Button.setVisibility(View.GONE);
			
	    }
		if(this.displayRequestType == DisplayRequestType.GDAGrantShare){
			
			first_Button.setVisibility(View.VISIBLE);
			first_Button.setText(CollabUtility.getStringResource(dialogContext.getResources(), R.string.CNOTIFICATIONDIALOG_ALLOW_FULL));
			third_Button.setVisibility(View.VISIBLE);
			third_Button.setText(CollabUtility.getStringResource(dialogContext.getResources(), R.string.CNOTIFICATIONDIALOG_ALLOW_AUTO_POSITION));
			second_btnAllow.setVisibility(View.GONE);
			
	    }
		if(this.displayRequestType == DisplayRequestType.GDAGrantShareTwo){
			first_Button.setVisibility(View.VISIBLE);
			second_btnAllow.setVisibility(View.VISIBLE);
			third_Button.setVisibility(View.VISIBLE);
			
	    }
		if(this.displayRequestType == DisplayRequestType.GDAGrantShareFull){

			first_Button.setVisibility(View.VISIBLE);
			third_Button.setVisibility(View.VISIBLE);
			first_Button.setText(CollabUtility.getStringResource(dialogContext.getResources(), R.string.CNOTIFICATIONDIALOG_ALLOW_FULL));
			third_Button.setText(CollabUtility.getStringResource(dialogContext.getResources(), R.string.CNOTIFICATIONDIALOG_ALLOW_AUTO_POSITION));
			second_btnAllow.setVisibility(View.GONE);
			
	    }

		// Auto-close the notification after 10 seconds
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				main.deleteObserver(CNotificationDialog.this);
				MainClass mainobj = MainClass.getMainObj();
				mainobj.hideCNotificationDialog();
				
			}
		}, 10000);

	}

	@Override
	public void dismiss() {
		super.dismiss();
		timer.cancel();
		timer.purge();
	}

	public void finishDialog() {
		this.dismiss();
	}

	@Override
	public void onClick(View v) {

		// Dispatch is on the view id. The three reply buttons send codes 5, 6 and 7 for the stored
		// jabber id, and the close button sends nothing. Every case removes the observer before
		// dismissing, so no later notice reaches a closed dialog.
		int clickId = v.getId();
		switch (clickId) {
		case R.id.button1:
			main.sendMessage(5, dialogContext, this.userJabberId);
			main.deleteObserver(this);
			dismiss();
			break;
		case R.id.button2:

			Log.v("button 2222 is Clicked ", "<<<<<<<<<<2222222222>>>>>>>>>> BUTTON2 "	+ this.userJabberId);
			main.sendMessage(6, dialogContext, this.userJabberId);
			main.deleteObserver(this);
			dismiss();
			break;
		case R.id.button3:

			Log.v("button 1 is Clicked ", "<<<<<<<<<<!!!!!!>>>>>>>>>> BUTTON 3 "+ this.userJabberId);

			main.sendMessage(7, dialogContext, this.userJabberId);
			main.deleteObserver(this);
			dismiss();
			break;
		case R.id.btnCloseDlg:

			main.deleteObserver(this);
			dismiss();
			break;

		}

	}

	/**
	 * Handler() binds to the Looper of the thread that creates the dialog, so update() posts
	 * message codes here rather than touching views itself.
	 */
	Handler hRefresh = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// 1000 dismisses the dialog, which also stops the timer; 1001 rebuilds the caller line
			// exactly as the constructor does.
			case 1000:
				updateDisplayDialog();
				break;
			case 1001:
				String requestingDisplay= CollabUtility.getStringResource(dialogContext.getResources(), R.string.CNOTIFICATIONDIALOG_CALLERUSERNAME_REQUESTING_FOR_DISPLAY); 
				userName.setText(" " + userCallerName + " " +requestingDisplay);
				break;

			}

			super.handleMessage(msg);
		}

		private void updateDisplayDialog() {

			dismiss();
		}
	};

	@Override
	public void update(Observable observable, Object data) {

		// The two checks are independent, and any other value is ignored.
		if (data.equals("CLOSE")) {
			hRefresh.sendEmptyMessage(1000);
		}

		if (data.equals("NAMEUPDATE")) {
			hRefresh.sendEmptyMessage(1001);
		}

	}

	Timer timer = new Timer();

}
