/*
 * Downloads one Drive file in the background into a folder under external storage, and mirrors its
 * progress into the shared googleDrive lists of MainClass. The constructor resolves the folder and
 * creates it if needed. onPreExecute marks the matching cloudFileList entry as downloading and
 * adds it to the downloading list. doInBackground checks that the target path resolves inside the
 * folder, then hands it to HttpDownloadManager with a listener that writes percentages into
 * fileInfo. onPostExecute clears the downloading flag and removes the entry, and on success
 * registers the saved file as a media file. Observers hear "DOWNLOADINGFILE" only while a
 * CGoogleDriveActivity is current.
 */
package com.garsato.cloud.googledrive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.Welnonex.collab8.CGoogleDriveActivity;
import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.PojoCloudFile;

import java.io.File;
import java.io.IOException;

public class SaveGoogleFileToSdCard extends AsyncTask<String, Integer, Boolean> {

    private static final String TAG = "FileStreamToSDCard";
    private PojoCloudFile fileInfo;
    MainClass mainClass;
    File sdCard;
    File drivefolder;
    HttpDownloadManager.FileDownloadProgressListener fileDownloadProgressListener;

    Context context;

    public SaveGoogleFileToSdCard(Context context, PojoCloudFile file) {
        this.fileInfo = file;
        mainClass = MainClass.getMainObj();
        this.context = context;
        sdCard = Environment.getExternalStorageDirectory();
        // The folder is the external storage path plus a resource string, resolved through
        // mainClass.currentContext and not through the passed context.
        drivefolder = new File(sdCard.getAbsolutePath()+ CollabUtility.getResourceString(mainClass.currentContext, R.string.GOOGLE_DRIVE_SDCARD_PATH));
        if (!drivefolder.exists())
            drivefolder.mkdirs();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(mainClass.googleDrive.cloudFileList.contains(fileInfo)) {
            int itempos = mainClass.googleDrive.cloudFileList.indexOf(fileInfo);
            // fileInfo is swapped for the list's own equal instance, so later status writes land
            // on the object that cloudFileList holds.
            fileInfo = mainClass.googleDrive.cloudFileList.get(itempos);
            fileInfo.setIsDownloading(true);
            mainClass.googleDrive.cloudFileList.set(itempos, fileInfo);

            fileInfo.setDownloadStatus(0);
            updateProgress();
        }
        // The entry joins the downloading list even when it is not in cloudFileList.
        mainClass.googleDrive.addFileDownloadingList(fileInfo);
        this.mainClass.notifyObserver("UpdateFileList");
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);
        String message = CollabUtility.getStringResource(context.getResources(), R.string.GOOGLE_DRIVE_DOWNLOAD_SUCCESSFULLY);
        // success is null or false when the download failed.
        if (Boolean.TRUE.equals(success))
            CollabUtility.showToastLong(context, fileInfo.getFileName() + message);
        // Status 100 and removal from the downloading list happen whether or not the download
        // succeeded.
        fileInfo.setDownloadStatus(100);
        mainClass.googleDrive.removeFileDownloadingList(fileInfo);

        if(mainClass.googleDrive.cloudFileList.contains(fileInfo)) {
            int itempos = mainClass.googleDrive.cloudFileList.indexOf(fileInfo);
            fileInfo = mainClass.googleDrive.cloudFileList.get(itempos);
            fileInfo.setIsDownloading(false);
            mainClass.googleDrive.cloudFileList.set(itempos, fileInfo);
        }

        // After a successful download the file joins the media files, if it exists and resolves
        // inside the Drive folder.
        File fileSdPath = new File(drivefolder,fileInfo.getFileNameWithExt());
        // Success alone is not enough: the file must exist and its path must still resolve inside
        // the Drive folder.
        if (Boolean.TRUE.equals(success) && fileSdPath.exists() && isInsideDriveFolder(fileSdPath))
            mainClass.addPathToMediaFiles(fileSdPath);
        updateProgress();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Stays null on any exception, including a rejected name, so onPostExecute shows no toast
        // and registers nothing.
        Boolean result = null;
        try {
            File target = new File(drivefolder,fileInfo.getFileNameWithExt());
            // A name such as "../x" resolves outside the folder and is rejected before any network
            // call.
            if (!isInsideDriveFolder(target)) {
                throw new IOException("Invalid file name: " + fileInfo.getFileNameWithExt());
            }
            HttpDownloadManager downloader = new HttpDownloadManager(fileInfo, target);
            fileDownloadProgressListener = new HttpDownloadManager.FileDownloadProgressListener() {
                @Override
                public void downloadProgress(long numBytes, long totalBytes) {
                    Log.i("progressdebug", ""+totalBytes);
                    Log.i("progressdebug", ""+numBytes);
                    // Example: 512 of 2048 bytes gives 25. A total of 0 gives 0 instead of
                    // dividing by zero.
                    int progressStatus = (totalBytes==0) ? 0: (int) (numBytes*100.0/(double)totalBytes);
                    fileInfo.setDownloadStatus(progressStatus);
                    Log.v(TAG, " value of progressStatus " + progressStatus);
                    Log.v(TAG, " value of fileName " + fileInfo.getFileName());
                    Log.v(TAG, " value of filePath " + fileInfo.getFilePath());

                    mainClass.googleDrive.updateFileDownloadingList(fileInfo);
                    // The screen is refreshed only when the entry is still in cloudFileList.
                    if(mainClass.googleDrive.cloudFileList.contains(fileInfo)) {

                        updateProgress();
                    }
                }

                @Override
                public void downloadFinished() {
                    fileInfo.setDownloadStatus(100);
                    mainClass.googleDrive.updateFileDownloadingList(fileInfo);

                    if(mainClass.googleDrive.cloudFileList.contains(fileInfo)) {
                        updateProgress();
                    }
                }

                @Override
                public void downloadFailedWithError(Exception e) {

                }
            };
            downloader.setListener(fileDownloadProgressListener);
            result = downloader.download(mainClass.googleDrive.getDrive());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Canonical paths resolve ".." and links. The base must be followed by a separator, so a
     * sibling folder whose name starts with the base name does not match, and neither does the
     * folder itself. Any IOException while resolving counts as outside.
     */
    private boolean isInsideDriveFolder(File target) {
        try {
            String base = drivefolder.getCanonicalPath();
            return target.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void updateProgress() {
        // Progress is stored in fileInfo regardless, but observers are notified only while the
        // Drive screen is current.
        if (mainClass.currentContext instanceof CGoogleDriveActivity) {
            mainClass.notifyObserver("DOWNLOADINGFILE");
        }
    }
}
