/*
 * Shows a chat message in a dialog with an alert icon and a fixed title. The dialog cannot be
 * closed by touching outside it or by going back, so the OK button is the only way out. Pressing
 * it passes the same message string to main.notifyObserver and then dismisses the dialog.
 */
package com.CalraDor.collab8;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.Utils.CollabUtility;

public class ChatInfoDialog extends Dialog implements View.OnClickListener {

	private Context currentContext;
	private Button ok;
	private TextView tvChatData;
	MainClass main;
	private String strMessage;

	public ChatInfoDialog(Context activity, String disp_message) {
		super(activity);
		this.currentContext = activity;
		this.strMessage = disp_message;
		main = MainClass.getMainObj();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The left-icon feature must be requested before setContentView; the icon drawable is set
		// afterwards through getWindow.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dialogchatnotification);
		setTitle(CollabUtility.getResourceString(currentContext,
				R.string.CHATINFODIALOG_ALERT_MESSAGE));
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				android.R.drawable.ic_dialog_alert);
		setCanceledOnTouchOutside(false);
		tvChatData = (TextView) findViewById(R.id.txtChatInfo);
		tvChatData.setText(strMessage);
		setCancelable(false);
		ok = (Button) findViewById(R.id.btnOk);

		ok.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		// Only the OK button is handled; the message is sent to observers before the dialog
		// closes.
		if (view.getId() == R.id.btnOk) {
			main.notifyObserver(strMessage);
			dismiss();
		}
	}
}
