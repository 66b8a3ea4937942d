/*
 * Recursively scans a root folder, given as the execute argument, for video, image and PDF files.
 * New finds are added to MainClass's all-files list as CGetAllTypesFile entries, and entries whose
 * files are gone are removed. A loading dialog is created before the scan and dismissed
 * afterwards; it is shown only if the all-files screen is current. New entries are buffered on the
 * UI thread and moved in batches of six or more, with notices to that screen. onPostExecute moves
 * the rest of the buffer and always sends "UpdateList". pauseTask defers flushes and the pruning
 * pass for two seconds.
 */
package com.CalraDor.collab8;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.Welnonex.collab8.CGetAllFilesActivity;
import com.Welnonex.collab8.R;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FilenameUtils;

public class AsyncAllMediaFileLoading extends AsyncTask<File, AsyncAllMediaFileLoading.MediaFileInfo, Void> {
    private static final String TAG = "AsyncMediaListLoading";

    /**
     * isBusy is set in onPreExecute and cleared in onPostExecute or onCancelled. Only wait is
     * volatile, because the worker spins on it while a Timer thread clears it.
     */
    public Boolean isBusy = false;
    volatile Boolean wait = false;
    Timer timer;
    MainClass mainClass;
    ArrayList<CGetAllTypesFile> temp_All_Filelist = new ArrayList<CGetAllTypesFile>();
    ArrayList<String> filterpath = new ArrayList<String>(Arrays.asList("Android/data", "Android/obb"));
    /**
     * Rejects any path containing Android/data or Android/obb, and any directory named cache in
     * any case.
     */
    FileFilter folderFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            for (String filtertext : filterpath) {
                if (file.getAbsolutePath().contains(filtertext)) {
                    Log.v("file skipped", file.getAbsolutePath() + "");
                    return false;
                }
            }
            if (file.isDirectory() && file.getName().toLowerCase().equals("cache")) {
                Log.v("file skipped", file.getAbsolutePath() + "");
                return false;
            } else
                return true;
        }
    };

    public AsyncAllMediaFileLoading(Context context) {
        Log.v(TAG, "Loading file list");
        mainClass = MainClass.getMainObj();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isBusy = true;

        temp_All_Filelist.clear();
        // The dialog is stored in MainClass so that onPostExecute can reach it again through
        // getShowDial.
        Showdial showDial = new Showdial(mainClass.currentContext, 0);
        MainClass.getMainObj().setShowDial(showDial);
        MainClass.getMainObj().getShowDial().setMessage(CollabUtility.getResourceString(mainClass.currentContext, R.string.DRIVE_ADAPTER_LOADING_PLEASE_WAIT));
        if (mainClass.currentContext instanceof CGetAllFilesActivity)
            MainClass.getMainObj().getShowDial().show();

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        isBusy = false;
    }

    /**
     * Each call schedules its own 2000 ms Timer, and the earliest pending timer clears wait.
     */
    public void pauseTask() {
        wait = true;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                resumeTask();
            }
        }, 2000);
    }

    public void resumeTask() {
        wait = false;
    }

    /**
     * Depth-first, skipping hidden entries, with the extension lowercased before it is checked
     * against the video, image and PDF sets. Each match is published right away as an add message.
     */
    public void walkdir(File dir) {
        File listFile[] = dir.listFiles(folderFilter);
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory() && !listFile[i].isHidden()) {
                    walkdir(listFile[i]);
                } else if (!listFile[i].isHidden()) {
                    String ext = FilenameUtils.getExtension(listFile[i].getName());
                    Log.d("file", listFile[i].getAbsolutePath() + "");
                    if (CollabUtility.supportedVideoFileTypes.contains(ext.toLowerCase()) || CollabUtility.supportedImageFileTypes.contains(ext.toLowerCase())
                            || CollabUtility.supportedPdfFile.contains(ext.toLowerCase())) {
                        Log.d("file", listFile[i].getAbsolutePath() + "");
                        MediaFileInfo fileInfo = new MediaFileInfo(MediaFileType.All, listFile[i], true);
                        publishProgress(fileInfo);
                        System.gc();
                    }
                }
            }
        }
    }

    @Override
    protected Void doInBackground(File... params) {
        try {
            // If execute is called with no File, params[0] throws inside the try. The exception is
            // printed, no scan happens, and onPostExecute still runs.
            walkdir(params[0]);
            while (wait) {
            } // waiting
            // Removes entries whose files are missing and publishes removals. onProgressUpdate
            // ignores isAdd=false here, so these changes appear only with the final "UpdateList".
            Iterator<CGetAllTypesFile> itimage = mainClass.listOfAllFiles.iterator();
            while (itimage.hasNext()) {
                CGetAllTypesFile value = itimage.next();
                File garbFile = new File(value.filePath);
                if (!garbFile.exists()) {
                    itimage.remove();
                    MediaFileInfo fileInfo = new MediaFileInfo(MediaFileType.All, garbFile, false);
                    publishProgress(fileInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(MediaFileInfo... values) {
        super.onProgressUpdate(values);

        MediaFileInfo fileInfo = values[0];
        if (fileInfo.isAdd) {
            if (fileInfo.fileType == MediaFileType.All) {
                CGetAllTypesFile imageinfo = new CGetAllTypesFile(fileInfo.Fileinfo.getName(), fileInfo.Fileinfo.getAbsolutePath());
                // Deduplication relies on CGetAllTypesFile's equality, against both the shared
                // list and the buffer.
                if (!mainClass.listOfAllFiles.contains(imageinfo)) {
                    if (!temp_All_Filelist.contains(imageinfo))
                        temp_All_Filelist.add(imageinfo);
                }
                // For example, once six new files are buffered, all six are moved and the buffer
                // is emptied. While paused, the flush is deferred.
                if (temp_All_Filelist.size() > 5 && !wait) {
                    // Notify the observers
                    mainClass.listOfAllFiles.addAll(temp_All_Filelist);
                    temp_All_Filelist.clear();
                    if (mainClass.currentContext instanceof CGetAllFilesActivity) {
                        mainClass.notifyObserver("UpdateList");
                    }
                }
            } else if (fileInfo.fileType != MediaFileType.NA) {
                if (mainClass.currentContext instanceof CGetAllFilesActivity) {
                    mainClass.notifyObserver("UpdateList");
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Dismisses only when the dialog is showing, since it was never shown if another screen
        // was current. On cancellation this method does not run and the dialog is left as it is.
        if (MainClass.getMainObj().getShowDial().isShowing()) {
            MainClass.getMainObj().getShowDial().dismiss();
        }

        mainClass.setUIChanged(true);
        // Moves the remaining buffered entries, then notifies observers whatever the current
        // context.
        mainClass.listOfAllFiles.addAll(temp_All_Filelist);
        temp_All_Filelist.clear();
        mainClass.notifyObserver("UpdateList");
        isBusy = false;
    }

    /**
     * Progress message: isAdd is true for a found file and false for a removed stale entry.
     */
    public class MediaFileInfo {
        public MediaFileType fileType;
        public File Fileinfo;
        public Boolean isAdd;

        public MediaFileInfo(MediaFileType filetype, File file, Boolean addFlag) {
            this.fileType = filetype;
            this.Fileinfo = file;
            this.isAdd = addFlag;
        }
    }
}
