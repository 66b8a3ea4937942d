/*
 * Downloads one Dropbox file in the background into a folder under external storage. Before the
 * download it marks the matching listing entry as downloading and adds the info to MainClass's
 * downloading list. During the download a progress listener turns byte counts into a percentage
 * and pushes it to MainClass. Afterwards it sets status 100, takes the info off the downloading
 * list, clears the flag and, on success, adds the saved file to the media list. Listing entries
 * are found with a path-only DropBox probe. The observer is told "DOWNLOADINGFILE" only while a
 * CDropboxActivity is the current context.
 */
package com.garsato.cloud.dropbox;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.Welnonex.collab8.CDropboxActivity;
import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.FileDownloadingInfo;
import com.garsato.cloud.PojoCloudFile;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SaveDropBoxFileToSdCard extends AsyncTask<String, Integer, String> {
	private static final String TAG = "CNOTIFICATIONDIALOGDROPBOX";
	private FileDownloadingInfo fileInfo;
	MainClass mainClass;
	File sdCard;
	File drivefolder;
	Context context;
	
	public SaveDropBoxFileToSdCard(Context context,FileDownloadingInfo file)
	{
		this.fileInfo = file;
		this.mainClass = MainClass.getMainObj();
		this.context = context;
		sdCard = Environment.getExternalStorageDirectory();
		// Target folder is the external storage path followed by a resource string. It is created
		// when missing, and the result of mkdirs is not checked.
		drivefolder = new File(sdCard.getAbsolutePath() + CollabUtility.getResourceString(mainClass.currentContext,R.string.DROP_BOX_FILE_PATH));
		if(!drivefolder.exists())
			drivefolder.mkdirs();
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		PojoCloudFile temp  = new PojoCloudFile(PojoCloudFile.DriveType.DropBox);
		temp.setFilePath(fileInfo.getFilePath());
		// The probe carries only the path, so indexOf finds the entry by path.
		if(mainClass.listOfCloudFile.contains(temp)) {
			int itempos  = mainClass.listOfCloudFile.indexOf(temp);
			PojoCloudFile temp1 = mainClass.listOfCloudFile.get(itempos);
			temp1.setIsDownloading(true);
			mainClass.listOfCloudFile.set(itempos, temp1);
			updateProgress();
		}
		
		// Registration and the "UpdateFileList" notice run whether or not a listing entry matched.
		mainClass.addFileDownloadingList(fileInfo,PojoCloudFile.DriveType.DropBox);
		mainClass.notifyObserver("UpdateFileList");
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		super.onPostExecute(result);
		// result is the downloaded revision, null when the download failed.
		if(result != null)
			CollabUtility.showToastLong(context,fileInfo.getFileName()+ CollabUtility.getResourceString(context,R.string.DROPBOX_DOWNLOAD_SUCCESSFULLY));
		PojoCloudFile temp  = new PojoCloudFile(PojoCloudFile.DriveType.DropBox);
		temp.setFilePath(fileInfo.getFilePath());
		// Set before removal and whatever the result, so the info leaves the downloading list as
		// finished in both cases.
		fileInfo.setDownloadStatus(100);
		
		mainClass.removeFileDownloadingList(fileInfo,PojoCloudFile.DriveType.DropBox);
		if(mainClass.listOfCloudFile.contains(temp)) {
			int itempos  = mainClass.listOfCloudFile.indexOf(temp);
			PojoCloudFile temp1 = mainClass.listOfCloudFile.get(itempos);
			temp1.setIsDownloading(false);
			mainClass.listOfCloudFile.set(itempos, temp1);
		}
		File fileSdPath = new File(drivefolder, fileInfo.getFileNameWithExt());
		// After a successful download the file is added to the media list, if it exists and resolves
		// inside drivefolder.
		if(result != null && fileSdPath.exists() && isInsideDownloadFolder(fileSdPath)) mainClass.addPathToMediaFiles(fileSdPath);
		updateProgress();

	}
	@Override
	protected String doInBackground(String... params) {
		String fileName1 = fileInfo.getFileNameWithExt();
		// The file name is appended to the folder and canonicalised by the check below. A name
		// such as "../x" resolves outside the folder and is refused, and onPostExecute then treats
		// the null result as a failure.
		File file = new File(drivefolder + "/" + fileName1);
		if (!isInsideDownloadFolder(file)) {
			Log.e(TAG, "Invalid file name for download: " + fileName1);
			return null;
		}
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		DropboxAPI.DropboxFileInfo info;
		try {

			FileProgressListener fileProgressListener=new FileProgressListener();
			fileProgressListener.setFile(fileInfo);
			// With no client, nothing is fetched and the method falls through to return null.
			if (CDropBoxAuthentication.dropBoxApi != null) {
				
					info = CDropBoxAuthentication.dropBoxApi.getFile(fileInfo.getFilePath(), null,out,fileProgressListener);
					
					// On success the result is the revision string from the downloaded file's
					// metadata.
					return info.getMetadata().rev;
				
			}
		} catch (DropboxException e) {
			Log.e("DbExampleLog", "Something went wrong while downloading.");
			e.printStackTrace();
			// Only a Dropbox failure deletes the partly written file; other exceptions leave it in
			// place.
			file.delete();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally {
			// flush the buffered data into the file
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	
	/**
	 * Holds the info whose progress it reports. The default instance is replaced through setFile
	 * before the download starts.
	 */
	public class FileProgressListener extends ProgressListener {

		FileDownloadingInfo file = new FileDownloadingInfo(PojoCloudFile.DriveType.DropBox);

		public FileProgressListener() {
		}

		public FileDownloadingInfo getFile() {
			return file;
		}

		public void setFile(FileDownloadingInfo file) {
			this.file = file;
		}

		@Override
		public void onProgress(long complete, long total) {

			// Example: 512 of 2048 bytes gives 0.25 × 100 = 25. When complete and total are both
			// 0, the division yields NaN, which the int cast turns into 0.
			int progressStatus = (int) ((double)complete/total*100);
			
			file.setDownloadStatus(progressStatus);
			file.setFileSize(total);
			
			mainClass.updateFileDownloadingList(file,PojoCloudFile.DriveType.DropBox);
			
			PojoCloudFile temp  = new PojoCloudFile(PojoCloudFile.DriveType.DropBox);
			
			temp.setFilePath(file.getFilePath());
			
			// The observer is notified only when the listing still has an entry with this path.
			if(mainClass.listOfCloudFile.contains(temp)) {
				updateProgress();
			}
			
		}

	}
	
	/**
	 * Compares canonical paths, adding a trailing separator to the base so that a sibling folder
	 * whose name merely starts with the folder's name does not match. An IOException counts as
	 * outside.
	 */
	private boolean isInsideDownloadFolder(File file) {
		try {
			String base = drivefolder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void updateProgress() {
		if(mainClass.currentContext instanceof CDropboxActivity) {
			mainClass.notifyObserver("DOWNLOADINGFILE");
		}
	}
	

}
