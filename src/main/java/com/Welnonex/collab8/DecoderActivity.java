package com.Welnonex.collab8;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Base64;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

/**
 * This Activity class used to Decode the IP code from a QRCode and pass it on to the login screen.
 */
public class DecoderActivity extends Activity implements QRCodeReaderView.OnQRCodeReadListener {

	private QRCodeReaderView mydecoderview;
	MainClass mainClass;
	String finalReversedecodedString="";
	/**
	 * Starts as Invalid, so only the first read stops the preview and opens the login screen.
	 * After that it stays Scanfinished.
	 */
	EScanStatus eScanStatus = EScanStatus.Invalid;
	public enum EScanStatus{
		Invalid, Scanning, Scanfinished;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_decoder);	
		mainClass = MainClass.getMainObj();
		mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
		mydecoderview.setOnQRCodeReadListener(this);
		mydecoderview.getCameraManager().startPreview();


	
	}

	@Override
	public void onQRCodeRead(String text, PointF[] points) {
		// All three Base64 decodes must succeed before autoLoginFromScannerIp is set.
		try{
			// Base64 decode, reverse, decode again, reverse again and decode a final time
			byte[] decodedBytes= Base64.decode(text, 0);
			String decodedString = new String(decodedBytes);

			StringBuffer stringBuffer = new StringBuffer(decodedString);
			String reverse = stringBuffer.reverse().toString();
			byte[] afterReversedecodedBytes= Base64.decode(reverse, 0);
			String afterReversedecodedString = new String(afterReversedecodedBytes);

			StringBuffer afterReverseStringBuffer = new StringBuffer(afterReversedecodedString);
			String finalReverseReverse = afterReverseStringBuffer.reverse().toString();	
			byte[] finalReversedecodedBytes= Base64.decode(finalReverseReverse, 0);
			finalReversedecodedString = new String(finalReversedecodedBytes);


			//Setting the flag as true to autologin successfully  in IP scanner mode.
			mainClass.autoLoginFromScannerIp=true;
		}catch(Exception e) {
			// On failure a toast is shown, but the login screen still opens with the string from
			// the last successful read, which is empty if there was none.
			e.printStackTrace();
			CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.GENERAL_NETWORK_TIMEOUT));
		}

		if(eScanStatus == EScanStatus.Invalid){
			mydecoderview.getCameraManager().stopPreview();
			// The first read, failed or not, starts CLoginActivity with the result in the "ipcode" extra.
			eScanStatus = EScanStatus.Scanfinished;
			Intent in = new Intent(DecoderActivity.this, CLoginActivity.class);
			in.putExtra("ipcode",finalReversedecodedString);
			startActivity(in);
		}

	}

	@Override
	public void cameraNotFound() {

	}

	@Override
	public void QRCodeNotFoundOnCamImage() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The camera preview is stopped whenever the activity leaves the foreground.
		mydecoderview.getCameraManager().stopPreview();
	}
}
