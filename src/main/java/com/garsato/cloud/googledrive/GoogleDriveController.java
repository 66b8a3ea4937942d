/*
 * Keeps one Google Drive session for the app through the getObj singleton. signIn must run first,
 * off the UI thread, and builds the Drive client. AsyncRetrieveFileList then pages through a
 * folder with that client on a background thread, swaps the result into cloudFileList on the UI
 * thread and tells MainClass observers with UpdateFileList. The download and upload lists are
 * shared state that other code keeps through the add, update and remove methods. logOut clears the
 * session and drops the singleton, so callers must call getObj again afterwards rather than keep
 * the old instance.
 */
package com.garsato.cloud.googledrive;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.Welnonex.collab8.R;
import com.garsato.cloud.FileUploadingInfo;
import com.garsato.cloud.PojoCloudFile;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import org.apache.commons.io.FilenameUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * The Google Drive session of the app: sign-in state and the listing of the current folder.
 * Signing in with a device account gives the Drive v2 client; folderStack holds the ids of the
 * folders opened from the root, its top being the folder cloudFileList shows.
 */
public class GoogleDriveController {

    private static final String TAG = "GoogleDriveController";
    /**
     * System property naming the root URL of the Drive service to use instead of Google's (the
     * local stand-in in tests and runs here).
     */
    public static final String ROOT_URL = "googledrive.root";
    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    private static GoogleDriveController obj;

    private Drive drive;
    private boolean isAuthenticated;

    /**
     * Files and folders of the folder shown.
     */
    public List<PojoCloudFile> cloudFileList = new ArrayList<>();

    /**
     * Drive files being downloaded.
     */
    public List<PojoCloudFile> downloadingFileList = new ArrayList<>();

    /**
     * Local files being uploaded to the drive.
     */
    public List<FileUploadingInfo> uploadingFileList = new ArrayList<>();

    public Stack<String> folderStack = new Stack<>();

    /**
     * Creates the instance on the first call and again after logOut has dropped it, so a new
     * session always starts signed out with empty lists.
     */
    public static GoogleDriveController getObj() {
        if (obj == null) {
            obj = new GoogleDriveController();
        }
        return obj;
    }

    public boolean getIsAuthenticated() {
        return isAuthenticated;
    }

    public Drive getDrive() {
        return drive;
    }

    /**
     * Signs in with a Google account on the device: its Drive access token is fetched (blocking, so
     * off the UI thread), then the Drive client is built on it and the root folder is the one shown.
     */
    public void signIn(Context context, String accountName) throws IOException, GoogleAuthException {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context.getApplicationContext(),
                Collections.singleton(DriveScopes.DRIVE));
        credential.setSelectedAccountName(accountName);
        // Fetching the token here makes a wrong account or missing consent fail inside signIn with
        // GoogleAuthException. Because it comes first, such a failure leaves drive, folderStack
        // and isAuthenticated as they were.
        credential.getToken();
        Drive.Builder builder = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setApplicationName(CollabUtility.getResourceString(context, R.string.app_name));
        String rootUrl = System.getProperty(ROOT_URL);
        // The service address changes only when the property is set; otherwise the client's
        // built-in Google address stays.
        if (rootUrl != null) {
            builder.setRootUrl(rootUrl);
        }
        drive = builder.build();
        // Resetting the stack to the single entry root, Drive's alias for the user's top folder,
        // makes the first listing start there whatever was browsed before.
        folderStack.clear();
        folderStack.push("root");
        isAuthenticated = true;
    }

    public void addFileDownloadingList(PojoCloudFile file) {
        // Skips an entry the list already holds by its equals test, so repeated starts of one
        // download keep a single entry.
        if (!downloadingFileList.contains(file)) {
            downloadingFileList.add(file);
        }
    }

    public void removeFileDownloadingList(PojoCloudFile file) {
        downloadingFileList.remove(file);
    }

    /**
     * A known entry is moved to the end, or dropped once its download is complete; an unknown
     * entry is not added.
     */
    public void updateFileDownloadingList(PojoCloudFile file) {
        if (downloadingFileList.contains(file)) {
            // Removing at the found index and then appending the passed object leaves the list
            // holding the caller's object, not the one first added, even when the two are only
            // equal.
            downloadingFileList.remove(downloadingFileList.indexOf(file));
            if (!file.isDownloadComplete()) {
                downloadingFileList.add(file);
            }
        }
    }

    /**
     * Signs out and forgets the listing; the next getObj starts a new session.
     */
    public void logOut(boolean showMessage) {
        drive = null;
        isAuthenticated = false;
        cloudFileList.clear();
        downloadingFileList.clear();
        folderStack.clear();
        // Callers still holding this instance keep working on the cleared state, while getObj
        // hands out a new one.
        obj = null;
        if (showMessage) {
            // The toast uses the context MainClass currently holds rather than one passed in, so
            // logOut needs no context of its own.
            Context context = MainClass.getMainObj().currentContext;
            CollabUtility.showThreadFreeToastLong(context, CollabUtility.getResourceString(context, R.string.GOOGLE_DRIVE_LOGOUT));
        }
    }

    /**
     * Lists the folder with the given id into cloudFileList: its folders and the files the app can
     * show (images, PDFs, videos). The size is a plain byte count, blank for a folder. With
     * showProgress a wait dialog shows while it loads.
     */
    public class AsyncRetrieveFileList extends AsyncTask<String, String, List<PojoCloudFile>> {

        private final Context context;
        private final PojoCloudFile.DriveType driveType;
        private final boolean showProgress;

        public AsyncRetrieveFileList(Context context, PojoCloudFile.DriveType driveType, boolean showProgress) {
            this.context = context;
            this.driveType = driveType;
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress && context instanceof Activity) {
                Showdial showDial = new Showdial(context, 0);
                MainClass.getMainObj().setShowDial(showDial);
                showDial.setMessage(CollabUtility.getResourceString(context, R.string.DRIVE_ADAPTER_LOADING_PLEASE_WAIT));
                showDial.setCancelable(true);
                showDial.show();
            }
        }

        @Override
        protected List<PojoCloudFile> doInBackground(String... params) {
            List<PojoCloudFile> files = new ArrayList<>();
            try {
                // The query asks for the non-trashed children of the folder whose id is params[0].
                // The id is placed between single quotes as given.
                Drive.Files.List request = drive.files().list()
                        .setQ("'" + params[0] + "' in parents and trashed = false");
                do {
                    // Each execute fetches one page. The loop follows nextPageToken until the
                    // service returns none or an empty one, so a folder of any size is read whole.
                    FileList page = request.execute();
                    for (File item : page.getItems()) {
                        String title = item.getTitle();
                        String ext = FilenameUtils.getExtension(title);
                        // Folders are recognised by Drive's folder mime type and always kept,
                        // whatever their title. Other items pass only when their lowercased
                        // extension is in one of the supported lists, so a.JPG counts as jpg.
                        boolean isDir = FOLDER_MIME_TYPE.equals(item.getMimeType());
                        if (isDir || CollabUtility.supportedImageFileTypes.contains(ext.toLowerCase())
                                || CollabUtility.supportedPdfFile.contains(ext.toLowerCase())
                                || CollabUtility.supportedVideoFileTypes.contains(ext.toLowerCase())) {
                            // getFileSize is null for folders and other items with no stored
                            // content, which gives an empty size rather than the text null.
                            String size = item.getFileSize() == null ? "" : String.valueOf(item.getFileSize());
                            // The position argument is the entry's index in the returned list,
                            // because files.size() is read before the entry is added.
                            PojoCloudFile file = new PojoCloudFile(item.getId(), title, isDir ? "" : ext, size, null,
                                    title, files.size(), driveType, -1, -1);
                            file.setIsDir(isDir);
                            files.add(file);
                        }
                    }
                    request.setPageToken(page.getNextPageToken());
                } while (request.getPageToken() != null && request.getPageToken().length() > 0);
            } catch (IOException e) {
                Log.e(TAG, "Could not list folder " + params[0], e);
                // Returning null rather than a partial list tells onPostExecute the listing
                // failed, so pages read before the error are dropped.
                return null;
            }
            return files;
        }

        /** A failed listing keeps the one shown. */
        @Override
        protected void onPostExecute(List<PojoCloudFile> files) {
            super.onPostExecute(files);
            MainClass main = MainClass.getMainObj();
            if (showProgress) {
                main.hideShowDial();
            }
            if (files != null) {
                cloudFileList.clear();
                cloudFileList.addAll(files);
            }
            // Observers are told even after a failure, so they redraw from the unchanged list.
            main.notifyObserver("UpdateFileList");
        }
    }
}
