/*
 * Uploads one local file to Google Drive on a background thread and reports its progress through
 * the shared MainClass object. onPreExecute resets the entry's status to 0 and adds it to the
 * uploading list. doInBackground runs a resumable, minimum-chunk-size insert whose listener writes
 * percentages into the same FileUploadingInfo and refreshes that list. The entry leaves the list
 * either when the uploader reports completion or, on a null result, in onPostExecute. Observers
 * are notified only while the current context is a CMultimediaActivity.
 */
package com.garsato.cloud.googledrive;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.Welnonex.collab8.CMultimediaActivity;
import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.FileUploadingInfo;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class AsyncGoogleDriveFileUploading extends AsyncTask<String, String, File> {
        Context context;
        protected static final String TAG = AsyncGoogleDriveFileUploading.class.getSimpleName();
        private FileUploadingInfo fileInfo;
        private MainClass main;

    public  AsyncGoogleDriveFileUploading(Context context1, FileUploadingInfo file){
        this.fileInfo = file;
        this.context = context1;
        this.main = MainClass.getMainObj();
    }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The status starts at 0 before the entry is listed, so the first refresh shows no
            // progress.
            fileInfo.setUploadStatus(0);
            updateProgress();
            this.main.addFileUploadingList(this.fileInfo);


        }
        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);
            // result is null when the upload failed; the entry then leaves the uploading list here.
            if (result != null)
                CollabUtility.showThreadFreeToastLong(context,fileInfo.getFileNameWithExt()+" "+CollabUtility.getResourceString(context, R.string.GOOGLE_DRIVE_UPLOADED_SUCCESSFULLY));
            else
                main.removeFileUploadingList(fileInfo);

        }

        @Override
        protected File doInBackground(String... params) {
            // Stays null when uploadFile throws an IOException, and onPostExecute treats null as a
            // failure.
            File result = null;
            try {
                result=uploadFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
        private File uploadFile() throws IOException {

            java.io.File file = new java.io.File(fileInfo.getFilePath());
            // A missing local file returns null without contacting Drive, so onPostExecute removes
            // the entry.
            if(file.exists()){
                String mimetype = CollabUtility.getMimeType(file.getAbsolutePath());

                File googlefile =new File();
                googlefile.setTitle(fileInfo.getFileNameWithExt());
                googlefile.setMimeType(mimetype);
                InputStreamContent mediaContent = new InputStreamContent(mimetype, new BufferedInputStream(new FileInputStream(file)));
                // The length is read from the file on disk, the same total that the progress
                // listener divides by.
                mediaContent.setLength(file.length());

                // Resumable (chunked) upload so progress can be reported
                Drive.Files.Insert insert = this.main.googleDrive.getDrive().files().insert(googlefile, mediaContent);
                MediaHttpUploader uploader = insert.getMediaHttpUploader();
                // With direct upload disabled, the resumable protocol sends the file in chunks, so
                // the listener fires after each chunk and not only at the end.
                uploader.setDirectUploadEnabled(false);
                uploader.setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE);
                uploader.setProgressListener(mediaHttpUploaderProgressListener);
                return insert.execute();
            }
            else
                return null;

        }

        /**
         * Called from insert.execute() inside doInBackground, so it runs on the background thread.
         */
        MediaHttpUploaderProgressListener mediaHttpUploaderProgressListener=new MediaHttpUploaderProgressListener() {
            @Override
            public void progressChanged(MediaHttpUploader uploader) throws IOException {
                switch (uploader.getUploadState()) {
                    case MEDIA_IN_PROGRESS:
                        java.io.File file = new java.io.File(fileInfo.getFilePath());
                        long send_bytes = uploader.getNumBytesUploaded();
                        // The total is read from the file again on each call, not taken from the
                        // uploader.
                        long totalBytes = file.length();
                        // Example: 262144 of 1048576 bytes gives 25.
                        int progressStatus = (send_bytes==0) ? 0: computePercentCompleted(totalBytes,send_bytes);
                        fileInfo.setUploadStatus(progressStatus);
                        Log.v(TAG, "progress " + progressStatus);
                        main.updateFileUploadingList(fileInfo);
                        break;
                    case MEDIA_COMPLETE:
                        fileInfo.setUploadStatus(100);
                        // On completion the entry leaves the uploading list (a failure: onPostExecute).
                        main.removeFileUploadingList(fileInfo);
                        break;
                }

                updateProgress();
            }
        };

        /**
         * When another screen is current, the status changes stay in fileInfo and no observer is
         * told.
         */
        private void updateProgress() {
            if (this.main.currentContext instanceof CMultimediaActivity) {
                this.main.notifyObserver("UPLOADINGFILE");
            }
        }
        /**
         * The fraction is truncated toward zero, so 999 of 1000 bytes gives 99, not 100.
         */
        private int computePercentCompleted (long totalBytes, long bytesSent) {
            double value = (double)bytesSent / totalBytes * 100.0;
            return (int) value;
        }
    }
