/*
 * Shows the locally stored files in a grid, lets the user switch into an edit mode to select and
 * delete files, and starts the upload flow when wifi has an address. The grid's adapter is backed
 * by the shared MainClass object's listOfAllFiles, and the activity registers as an observer of
 * that object. Notifications are posted to a Handler, so the grid refresh and upload button
 * changes run on the thread that created the activity. onCreate clears the list, starts the HTTP
 * media server if none exists, then asks MainClass to reload the files. onDestroy and back press
 * both cancel HTTP/FTP processes.
 */
package com.Welnonex.collab8;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.Adapter.CCustomAllFilesAdapter;
import com.Connection.collab8.Media.HttpMultimediaServer;
import com.CalraDor.collab8.AsyncAllMediaFileLoading;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
  * Shows all the files on the file screen
  */
public class CGetAllFilesActivity extends Activity implements Observer{
	
	protected static final String TAG = "CGetAllFilesActivity";
	Button cancel_btn,edit_btn,file_upload,file_delete;
	MainClass main;
	GridView gridviewfiles;
	CCustomAllFilesAdapter allFilesAdapter;
	AsyncAllMediaFileLoading asyncAllMediaFileLoading;
	
	/** 
	 * This method is called when activity gets first created
	 * Sets up the buttons and the grid of files, starts the HTTP media server
	 * if it is not running yet and loads all the files from the gallery
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_cget_all_files);
		main = MainClass.getMainObj();
		main.currentContext = this;
		main.chkcurrentActivity = this;
		// Registers before the list is cleared and reloaded, so notifications raised during
		// loading reach update().
		main.addObserver(CGetAllFilesActivity.this);
		// Empties the shared list so entries from an earlier visit are not shown before the reload
		// at the end of onCreate.
		main.listOfAllFiles.clear();
		gridviewfiles = (GridView)findViewById(R.id.gridviewfiles);
		cancel_btn = (Button)findViewById(R.id.btn_cancel);
		edit_btn = (Button)findViewById(R.id.btn_edit);
		file_upload = (Button)findViewById(R.id.file_upload);
		file_delete = (Button)findViewById(R.id.file_delete);
		
		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				main.logout(CGetAllFilesActivity.this);
				// finish only schedules destruction, so the cleanup and login view calls below
				// still run in this handler.
				finish();
				main.cancelFileHttpFtpProcess(CGetAllFilesActivity.this);
				main.setLoginView(CGetAllFilesActivity.this);
			}
		});
		
		edit_btn.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Entering edit mode unchecks every file so no earlier selection is deleted by
				// accident, and upload stays disabled while delete is offered; leaving restores
				// the upload button and hides delete.
				if(!main.chkBoxStatusForFtp)
				{
					int len = main.listOfAllFiles.size();
					for (int i = 0; i < len; i++) {
						if (main.listOfAllFiles.get(i).selection) {
							main.listOfAllFiles.get(i).selection = false;
						}				
					}
					main.chkBoxStatusForFtp = true;
					file_delete.setVisibility(View.VISIBLE);		
					file_upload.setBackgroundColor(Color.GRAY);	
					file_upload.setEnabled(false);
					edit_btn.setText(CollabUtility.getStringResource(getResources(),R.string.CGetALLFILESACTIVITY_DONE));
					// Message 1000 makes the adapter redraw the grid for the new mode.
					hRefresh.sendEmptyMessage(1000);
				}
				else
				{
					edit_btn.setText(CollabUtility.getStringResource(getResources(),R.string.CGETALLFILESACTIVITY_EDIT));
					main.chkBoxStatusForFtp =  false;
					file_upload.setBackgroundResource(R.drawable.loginbtn);	
					file_upload.setEnabled(true);
					file_delete.setVisibility(View.INVISIBLE);
					hRefresh.sendEmptyMessage(1000);
				}
			}
		});
		
		/**
		 * Starts the FTP server and shows the upload popup only when wifi is connected
		 */
		file_upload.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				main.uploadEnabled = true;
				if(CollabUtility.getWifiFormatterIPStatus(CGetAllFilesActivity.this).equalsIgnoreCase("0.0.0.0"))
				{
					CollabUtility.showToastLong(CGetAllFilesActivity.this, CollabUtility.getStringResource(getResources(), R.string.LOGIN_NO_WIFI_CONNECTION));
				}
				else 
				{
					main.startStopFtpServer(CGetAllFilesActivity.this);
					main.ftpDialog = true;
					main.showUploadPopUpWindow(CGetAllFilesActivity.this);
				}
			}
		});
		
		/**
		 * Delete all the selected files from the local storage
		 * When no file is selected it gives a toast message regarding the same 
		 * It then clears the files list and reloads it
		 * by calling loadAllFilesFromGallery method
		 */
		file_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(allFilesAdapter != null)
				{
					// Counts and deletes each selected file; if the count stays zero the user is
					// told to select at least one.
					int len =  main.listOfAllFiles.size();
					Log.v(getClass().toString(),""+len);
					int cnt = 0;
					for (int i = 0; i < len; i++) {
						if (main.listOfAllFiles.get(i).selection) {
							cnt++;
							String selectFilePath = main.listOfAllFiles.get(i).getFilePath();
							Log.v(getClass().toString(),""+selectFilePath);
							File file = new File(selectFilePath);	
							file.delete();
						}				
					}
					if(cnt==0)
					{
						CollabUtility.showToastLong(CGetAllFilesActivity.this, CollabUtility.getStringResource(getResources(),R.string.GETALLFILES_TOAST_PLEASE_SELECT_AT_LEAST_ONE_IMAGE));
					}
				}
				// The list is cleared and reloaded whether or not anything was deleted, so removed
				// files drop out of the grid.
				main.listOfAllFiles.clear();
				main.loadAllFilesFromGallery(CGetAllFilesActivity.this);
			}
		});
		
		allFilesAdapter = new CCustomAllFilesAdapter(this);
		gridviewfiles.setAdapter(allFilesAdapter);
		
		try
		{
			// The server lives on the shared mediaController, so it is created and started only
			// once and reused by later visits; a startup failure is only printed and file loading
			// still goes ahead.
			if(main.mediaController.httpServer == null)
			{
				main.mediaController.httpServer = new HttpMultimediaServer();
				main.mediaController.httpServer.start();
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		main.loadAllFilesFromGallery(CGetAllFilesActivity.this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		main = MainClass.getMainObj();
		main.currentContext = this;
		// Observable.addObserver ignores an observer that is already registered, so re-adding on
		// each resume does not cause duplicate notifications.
		main.addObserver(CGetAllFilesActivity.this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		main.deleteObserver(this);
		main.cancelFileHttpFtpProcess(this);
		main.hideShowDial();
	}
	
	/**
	 * Message codes: 1000 refreshes the grid, 1001 disables upload and 1002 enables it.
	 */
	Handler hRefresh = new Handler() 
	{
		 public void handleMessage(Message msg) {
			 switch (msg.what) 
			 {
				case 1000:
					allFilesAdapter.notifyDataSetChanged();
					break;
					
				case 1001:
					file_upload.setEnabled(false);
					break;
					
				case 1002:
					file_upload.setEnabled(true);
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}			
	};

	@Override
	public void update(Observable observable, Object data) {
		hRefresh.sendEmptyMessage(1000);
		if(data.equals("FileUploadDisable"))
		{
			hRefresh.sendEmptyMessage(1001);
		}
		else if(data.equals("FileUploadEnable"))
		{
			hRefresh.sendEmptyMessage(1002);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		main.cancelFileHttpFtpProcess(this);
	}

}
