package com.garsato.cloud.skydrive;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.Welnonex.collab8.CMultimediaActivity;
import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.FileUploadingInfo;
import com.garsato.cloud.PojoCloudFile;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveUploadOperationListener;
import com.microsoft.live.OverwriteOption;

import java.io.File;

/**
 * Starts a OneDrive upload for one FileUploadingInfo and reports its progress through that object
 * and the upload list shared with CGetSkyDriveRootList.
 */
public class UploadFileToSkyDrive extends AsyncTask<String, Integer, String> {
	private FileUploadingInfo fileInfo;
	private CGetSkyDriveRootList cGetSkyDriveRootList;
	MainClass mainClass;
	Context context;
	PojoCloudFile.DriveType driveType; 
	public UploadFileToSkyDrive(Context context,FileUploadingInfo file,
			PojoCloudFile.DriveType driveType) {
		this.fileInfo = file;
		this.mainClass = MainClass.getMainObj();
		this.context=context;
		this.driveType=driveType;
		this.cGetSkyDriveRootList=CGetSkyDriveRootList.getSkyDriveRootList();
	}
	public final String TAG="UploadFileToDropBox";

	/**
	 * Notify the registered Observer for updating the Collaborated Multimedia
	 * Feature with the current progress bar view
	 */
	private void updateProgress() {
		// check current context
		if (mainClass.currentContext instanceof CMultimediaActivity) {
			// notify the observer
			mainClass.notifyObserver("UPLOADINGFILE");
		}
	}

	@Override
	protected String doInBackground(String... s) {
		// uploadAsync returns at once, so this method and onPostExecute finish before the upload
		// does. Progress, failure and completion arrive later through the listener.
		String filePath = fileInfo.getFilePath();
		File file = new File(filePath);
		FileProgressListenerForSkyDrive fileProgressListenerSkyDrive = new FileProgressListenerForSkyDrive(
				fileInfo);
		// If the client is null or the upload cannot start, nothing is uploaded, and onPostExecute
		// takes the entry added in onPreExecute off the list.
		if(cGetSkyDriveRootList.liveConnectClient!=null)
	   {
		try {
			//upload file to onedrive 
			cGetSkyDriveRootList.liveConnectClient.uploadAsync(
					CollabUtility.getResourceString(mainClass.currentContext,R.string.SKYDRIVE_ROOT_FOLDER), file.getName(), file,
					OverwriteOption.Overwrite, fileProgressListenerSkyDrive,
					"upload");
			return filePath;
		} catch (Exception e) {
			e.printStackTrace();
		}
	   }
		
		return null;
	}

	/**
	 * Runs on the UI thread before doInBackground. The entry is listed at 0 percent so the
	 * progress view can show it before the first progress callback.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		fileInfo.setUploadStatus(0);
		updateProgress();
		cGetSkyDriveRootList.addFileUploadingList(fileInfo);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			cGetSkyDriveRootList.removeFileUploadingList(fileInfo);
			updateProgress();
		}
	}

	/**
	 * Example: total 2000 and remaining 500 give 1500 / 2000 = 0.75, so 75. The float cast avoids
	 * integer division. A total of 0 gives NaN, and casting NaN to int gives 0.
	 */
	private int computePercentCompleted(int total, int remaining) {
		return (int) (((total - remaining) / ((float) total)) * 100);
	}

	
	/**
	 * Built with the same FileUploadingInfo as the outer task, so info and fileInfo are the same
	 * object.
	 */
	public class FileProgressListenerForSkyDrive implements
	LiveUploadOperationListener {
FileUploadingInfo info = null;

public FileProgressListenerForSkyDrive(FileUploadingInfo fileInfo) {

info = fileInfo;
}

/**
* Called each time progress is reported.
* 
* @param total
*            - the total number of bytes to be uploaded.
* @param remaining
*            - the number of bytes still to be uploaded.
* @param operation
*            - the upload operation.
*/
@Override
public void onUploadProgress(int total, int remaining,
	LiveOperation operation) {
	// Each call replaces the list entry and sets the file size from the byte total reported by the
	// upload.
	int percent = computePercentCompleted(total, remaining);
	info.setUploadStatus(percent);
	info.setFileSize(total);
	Log.v(TAG, " value of progressStatus " + percent);
	cGetSkyDriveRootList.updateFileUploadingList(info);
	updateProgress();
}

/**
* Called if the upload operation fails.
* 
* @param exception
*            - the exception that occurred.
* @param operation
*            - the upload operation.
*/
@Override
public void onUploadFailed(LiveOperationException exception,
	LiveOperation operation) {
	CollabUtility.showToastLong(context, " "+exception.getMessage());
	// A failed upload leaves the uploading list, as a finished one does.
	cGetSkyDriveRootList.removeFileUploadingList(fileInfo);
	updateProgress();
}

/**
* Called when the upload operation completes.
* 
* @param operation
*            - the upload operation.
*/

@Override
public void onUploadCompleted(LiveOperation operation) {
	CollabUtility.showToastLong(context, fileInfo.getFileNameWithExt()+
			CollabUtility.getResourceString(context,R.string.SKYDRIVE_UPLOADED_SUCCESSFULLY));
	// The entry is removed before the observer is notified, so the refreshed view no longer shows
	// this file as uploading.
	fileInfo.setUploadStatus(100);
	cGetSkyDriveRootList.removeFileUploadingList(fileInfo);
	updateProgress();
    
	mainClass.notifyObserver("SKYDRIVEADAPTERUPDATE");
}
}

}
