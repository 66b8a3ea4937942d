/*
 * Uploads one local file to the root of Dropbox in the background, replacing any file of the same
 * name there. Before the upload it resets the upload status to 0 and adds the info to MainClass's
 * uploading list. A progress listener then stores each percentage and notifies the observer.
 * Afterwards it sets status 100 and removes the info from the list. Notices of "UPLOADINGFILE" go
 * out only while a CMultimediaActivity is the current context.
 */
package com.garsato.cloud.dropbox;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.Welnonex.collab8.CMultimediaActivity;
import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.FileUploadingInfo;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class UploadFileToDropBox extends AsyncTask<String, Integer, String> {
	
	public static final String TAG="UploadFileToDropBox";

	MainClass mainClass;
	Context context;
	private FileUploadingInfo fileInfo;

	public UploadFileToDropBox(Context context, FileUploadingInfo file)
	{
		this.fileInfo = file;
		this.mainClass = MainClass.getMainObj();
		this.context = context;
		
	}
	
	private void updateProgress() {
		if(mainClass.currentContext instanceof CMultimediaActivity) {
			mainClass.notifyObserver("UPLOADINGFILE");
		}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Reset to 0 before registering, so the list does not show a status left over from an
		// earlier use of the same info.
		fileInfo.setUploadStatus(0);
		updateProgress();
		
		mainClass.addFileUploadingList(fileInfo);

	}
	
	@Override
	protected String doInBackground(String... params) {
		
		String fileName = fileInfo.getFileNameWithExt();
		
		String filePath=fileInfo.getFilePath();
		
		File file = new File(filePath);
		DropboxAPI.Entry newEntry;
		try {
			FileProgressListener fileProgressListener=new FileProgressListener(fileInfo);
			
			if(CDropBoxAuthentication.dropBoxApi!=null)
			{
				// Only the name is kept, so "/data/x/report.pdf" with name "report.pdf" is
				// uploaded as "/report.pdf".
				String dropBoxPath="/"+fileName+"";
				
				FileInputStream fileInputStream = new FileInputStream(file);

				// Overwrites any existing entry at that path. The declared length comes from the
				// local file, and the name of the new entry is returned.
				newEntry = CDropBoxAuthentication.dropBoxApi.putFileOverwrite(dropBoxPath, fileInputStream, file.length(),fileProgressListener);

				Log.v(TAG,""+newEntry.fileName());
				return newEntry.fileName();
			  
			}
			
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (DropboxException e1) {
			e1.printStackTrace();
		} 
		
		
		// Reached when there is no client or when opening or uploading the file threw.
		return null;
		
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		super.onPostExecute(result);
		// result is the uploaded file's name, null when the upload failed.
		if(result != null)
			CollabUtility.showThreadFreeToastLong(context,fileInfo.getFileNameWithExt()+ CollabUtility.getStringResource(mainClass.currentContext.getResources(),R.string.DROPBOX_UPLOADED_SUCCESSFULLY));
		
		// Status 100 and removal happen whether or not result is null.
		fileInfo.setUploadStatus(100);
		mainClass.removeFileUploadingList(fileInfo);
		updateProgress();

	}
	
public class FileProgressListener extends ProgressListener {

	FileUploadingInfo info=null;
	

	public FileProgressListener(FileUploadingInfo uploadingInfo) {
		this.info = uploadingInfo;
		
	}

		
		@Override
		public void onProgress(long complete, long total) {

		// Same percentage rule as the download: for example, 300 of 1200 bytes gives 25.
		int progressStatus = (int) ((double) complete / total * 100);

			info.setUploadStatus(progressStatus);
			info.setFileSize(total);

			mainClass.updateFileUploadingList(info);

			// Notifies on every progress callback, with no check on the listing.
			updateProgress();
		

	}

}
}
