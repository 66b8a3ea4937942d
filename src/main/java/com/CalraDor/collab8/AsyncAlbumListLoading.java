/*
 * Scans the album root folder in the background and adds the image files it finds to MainClass's
 * grid list. Afterwards it removes grid entries whose files no longer exist. The walk runs on the
 * worker thread and sends each match to onProgressUpdate on the UI thread. That method buffers new
 * entries and moves them into the shared list in batches, sending "UpdateList" when the album view
 * is the current context. onPostExecute moves whatever is left in the buffer. pauseTask holds off
 * batch flushes, and the stale-entry pass, for two seconds.
 */
package com.CalraDor.collab8;

import android.os.AsyncTask;
import android.util.Log;

import com.Welnonex.collab8.CSelectedPhotoAlbumViewActivity;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FilenameUtils;

public class AsyncAlbumListLoading extends AsyncTask<Void, AsyncAlbumListLoading.MediaFileInfo, Void> {
    private static final String TAG = "AsyncMediaListLoading";
    /**
     * isBusy is true from onPreExecute until onPostExecute or onCancelled. wait is written by the
     * Timer thread and read by the worker's spin loop, which needs volatile.
     */
    volatile Boolean isBusy = false, wait = false;
    Timer timer;

    ArrayList<MediaImageInformation> temp_photo_albumlist = new ArrayList<>();
    private MainClass main;
    /**
     * These are substrings of the absolute path, so any path containing them anywhere is rejected,
     * along with everything below it.
     */
    ArrayList<String> filterpath = new ArrayList<String>(Arrays.asList("Android/data", "Android/obb"));
    /**
     * For example, ".../Android/obb/x.jpg" is rejected, and so is a directory named "Cache". A
     * plain file named "cache" is accepted.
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

    public AsyncAlbumListLoading() {
        Log.v(TAG, "Loading file list");
        this.main = MainClass.getMainObj();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isBusy = true;
        main.setUIChanged(true);

        temp_photo_albumlist.clear();
        main.setUIChanged(true);

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        isBusy = false;
    }

    /**
     * Each call starts a new Timer that clears wait after 2000 ms. If it is called at 0 s and
     * again at 1.5 s, the first timer still clears wait at 2 s.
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
     * Depth-first walk. listFiles returns null for an unreadable entry or one that is not a
     * directory, and nothing is done then. Hidden entries are neither entered nor published. The
     * extension is lowercased first, so "IMG.JPG" is checked as "jpg".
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
                    if (CollabUtility.supportedImageFileTypes.contains(ext.toLowerCase())) {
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
    protected Void doInBackground(Void... params) {
        // A null albumRootFolderPath makes the File constructor throw here, outside the try.
        String pathWithoutFileName = main.albumRootFolderPath;
        Log.v("pathWithoutFileName", pathWithoutFileName + "");
        File file = new File(pathWithoutFileName);
        walkdir(file);
        // Busy-waits so that stale entries are pruned only after a pause has ended.
        while (wait) {
        } // waiting
        try {
            // Removes each entry whose file is gone and sends an isAdd=false message so the view
            // refreshes. Any exception is printed and ends the pass early.
            Iterator<MediaImageInformation> italbumimage = main.mediaImageListForGridView.iterator();
            while (italbumimage.hasNext()) {
                MediaImageInformation value = italbumimage.next();
                File garbFile = new File(value.getImagePath());
                if (!garbFile.exists()) {
                    italbumimage.remove();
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
        // publishProgress is always called with a single value here, so only the first one is
        // read.
        MediaFileInfo fileInfo = values[0];
        if (fileInfo.isAdd) {
            if (fileInfo.fileType == MediaFileType.All) {
                MediaImageInformation imageinfo = new MediaImageInformation(fileInfo.Fileinfo.getName(), fileInfo.Fileinfo.getAbsolutePath());
                // Skips images already in the grid list or already buffered. Both checks rely on
                // MediaImageInformation's equality.
                if (!main.mediaImageListForGridView.contains(imageinfo)) {
                    if (!temp_photo_albumlist.contains(imageinfo))
                        temp_photo_albumlist.add(imageinfo);
                }
                // Flushes once the buffer holds six or more. For example, the sixth new image
                // moves all six into the list. While paused, the buffer keeps growing until the
                // next update after resume, or until onPostExecute.
                if (temp_photo_albumlist.size() > 5 && !wait) {
                    // Notify the observers
                    main.mediaImageListForGridView.addAll(temp_photo_albumlist);
                    temp_photo_albumlist.clear();
                    if (main.currentContext instanceof CSelectedPhotoAlbumViewActivity || main.currentContext instanceof CSelectedPhotoAlbumViewActivity) {
                        main.notifyObserver("UpdateList");
                    }
                }
            } else if (fileInfo.fileType == MediaFileType.NA) {
            }
        } else {
            // file removed
            if (main.currentContext instanceof CSelectedPhotoAlbumViewActivity) {
                main.notifyObserver("UpdateList");
            }
        }
        main.setUIChanged(true);
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Moves the remaining buffer, which holds five or fewer entries unless a pause held back a
        // flush. On cancellation onCancelled runs instead, so buffered entries are never added.
        main.mediaImageListForGridView.addAll(temp_photo_albumlist);
        temp_photo_albumlist.clear();

        if (main.currentContext instanceof CSelectedPhotoAlbumViewActivity) {
            main.notifyObserver("UpdateList");
        }

        main.setUIChanged(true);
        isBusy = false;
    }

    /**
     * Progress message: isAdd is true for a newly found file and false for a stale entry that was
     * removed.
     */
    public class MediaFileInfo {
        public MediaFileType fileType;
        public File Fileinfo;
        public Boolean isAdd;

        public MediaFileInfo(MediaFileType filetype, File file, Boolean baseAdd) {
            this.fileType = filetype;
            this.Fileinfo = file;
            this.isAdd = baseAdd;
        }
    }
}
