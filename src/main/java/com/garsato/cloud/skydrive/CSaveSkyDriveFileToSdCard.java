/*
 * Downloads one drive file into a folder on external storage and reports progress through the
 * shared listing singleton. The constructor creates the target folder. onPreExecute flags the
 * matching listing entry as downloading and registers the record in the downloading list, and
 * doInBackground only starts the asynchronous download. The inner listener updates the record's
 * percentage as bytes arrive. On completion it marks the record done, registers the file as media,
 * removes it from the downloading list and clears the listing flag, with observers told to redraw
 * only while the drive activity is current.
 */
package com.garsato.cloud.skydrive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.Welnonex.collab8.CSkyDriveActivity;
import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.FileDownloadingInfo;
import com.garsato.cloud.PojoCloudFile;
import com.microsoft.live.LiveDownloadOperation;
import com.microsoft.live.LiveDownloadOperationListener;
import com.microsoft.live.LiveOperationException;

import java.io.File;

public class CSaveSkyDriveFileToSdCard extends AsyncTask<String, Integer, String> {

	MainClass mainClass;
	private FileDownloadingInfo fileInfo;
	CGetSkyDriveRootList cGetSkyDriveRootList;
	Context context;
	 File sdCard ;
	 File drivefolder ;

	public CSaveSkyDriveFileToSdCard(Context context, FileDownloadingInfo file) {

		this.fileInfo = file;
		this.mainClass = MainClass.getMainObj();
		this.context = context;
		this.cGetSkyDriveRootList = CGetSkyDriveRootList.getSkyDriveRootList();
		
		sdCard = Environment.getExternalStorageDirectory();
        // The target is the external storage root plus a path read from resources; mkdirs also
        // creates any missing parent folders.
        drivefolder = new File(sdCard.getAbsolutePath()+ CollabUtility.getResourceString(mainClass.currentContext, R.string.SKY_DRIVE_SDCARD_PATH));
        if(!drivefolder.exists())
        	drivefolder.mkdirs();
		
	}

	protected void onPreExecute() {
		super.onPreExecute();
		// A probe carrying only the file path; contains and indexOf locate the listed entry
		// through PojoCloudFile's equals.
		PojoCloudFile temp = new PojoCloudFile(PojoCloudFile.DriveType.SkyDrive);
		temp.setFilePath(fileInfo.getFilePath());
		if (cGetSkyDriveRootList.listOfSkyDrive.contains(temp)) {

			int itempos = cGetSkyDriveRootList.listOfSkyDrive.indexOf(temp);
			PojoCloudFile temp1 = cGetSkyDriveRootList.listOfSkyDrive
					.get(itempos);
			temp1.setIsDownloading(true);
			cGetSkyDriveRootList.listOfSkyDrive.set(itempos, temp1);
			updateProgress();
		}
		// Skipped if an equal record is already in the downloading list.
		cGetSkyDriveRootList.addFileDownloadingList(fileInfo,
				PojoCloudFile.DriveType.SkyDrive);

		mainClass.notifyObserver("UpdateFileList");
	}

	/**
	 * The file may not be written yet here; onDownloadCompleted registers it as media.
	 */
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		updateProgress();
	}

	/**
	 * downloadAsync returns at once and the listener reports the outcome, so this returns null
	 * before the file is written.
	 */
	protected String doInBackground(String... params) {

		String fileName1 = fileInfo.getFileNameWithExt();
		// Saved under its full name with extension, inside the folder made by the constructor.
		File myFile = new File(drivefolder + "/" + fileName1);

		try {
			FileProgressListener fListener = new FileProgressListener();
		    // Replaces the listener's default empty record with this task's record, so progress
		    // updates the same object held in the downloading list.
		    fListener.setFile(fileInfo);
			if (CGetSkyDriveRootList.liveConnectClient != null) {
				String fileId = fileInfo.getFileFolderID();
				CGetSkyDriveRootList.liveConnectClient
						.downloadAsync(fileId + "/content", myFile, fListener);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Percent of bytes received, truncated: a total of 200 with 50 remaining gives 150 / 200 * 100
	 * = 75. A total of 0 makes the float division NaN, which casts to 0.
	 */
	private int computePercentCompleted(int totalBytes, int bytesRemaining) {
		/* compute completed percentage based upon the total and remaining bytes */
		return (int) ((float) (totalBytes - bytesRemaining) / totalBytes * 100.0f);
	}

	private void updateProgress() {
		if (mainClass.currentContext instanceof CSkyDriveActivity) {
			mainClass.notifyObserver("DOWNLOADINGFILE");
		}
	}

	public class FileProgressListener implements
			LiveDownloadOperationListener {

		private FileDownloadingInfo file = new FileDownloadingInfo(
				PojoCloudFile.DriveType.SkyDrive);

		public FileDownloadingInfo getFile() {
			return file;
		}

		public void setFile(FileDownloadingInfo file) {
			this.file = file;
		}

		public void onDownloadCompleted(LiveDownloadOperation operation) {
			String message = CollabUtility.getStringResource(
					context.getResources(),
					R.string.SKYDRIVE_DOWNLOAD_SUCCESSFULLY);
			CollabUtility.showToastLong(context, fileInfo.getFileName()
					+ message);

			PojoCloudFile temp = new PojoCloudFile(PojoCloudFile.DriveType.SkyDrive);
			temp.setFilePath(fileInfo.getFilePath());
			// Status becomes 100 before the record is removed from the downloading list outright,
			// without going through updateFileDownloadingList.
			fileInfo.setDownloadStatus(100L);
			mainClass.addPathToMediaFiles(new File(drivefolder, fileInfo.getFileNameWithExt()));
			updateProgress();
			cGetSkyDriveRootList
					.removeFileDownloadingList(fileInfo, PojoCloudFile.DriveType.SkyDrive);

			if (cGetSkyDriveRootList.listOfSkyDrive.contains(temp)) {
				int itempos = cGetSkyDriveRootList.listOfSkyDrive.indexOf(temp);
				PojoCloudFile temp1 = cGetSkyDriveRootList.listOfSkyDrive
						.get(itempos);
				temp1.setIsDownloading(false);
				cGetSkyDriveRootList.listOfSkyDrive.set(itempos, temp1);

			}
			updateProgress();

		}

		/**
		 * Only a toast is shown; the record stays in the downloading list and the listing entry
		 * stays flagged as downloading.
		 */
		public void onDownloadFailed(LiveOperationException exception,
				LiveDownloadOperation operation) {
			CollabUtility.showToastLong(context, " "
					+ exception.getMessage().toString());
		}

		public void onDownloadProgress(int totalBytes, int bytesRemaining,
				LiveDownloadOperation operation) {

			int percentCompleted = computePercentCompleted(totalBytes,
					bytesRemaining);
			file.setDownloadStatus(percentCompleted);
			// The total byte count is stored as the file size on every progress call.
			file.setFileSize(totalBytes);

			// Moves the record to the end of the downloading list, or drops it once it reports
			// completion.
			cGetSkyDriveRootList.updateFileDownloadingList(file,
					PojoCloudFile.DriveType.SkyDrive);

			PojoCloudFile temp = new PojoCloudFile(PojoCloudFile.DriveType.SkyDrive);
			temp.setFilePath(file.getFilePath());

			if (cGetSkyDriveRootList.listOfSkyDrive.contains(temp)) {
				updateProgress();
			}

		}

	}

}
