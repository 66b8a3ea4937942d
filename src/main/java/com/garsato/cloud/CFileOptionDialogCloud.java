/*
 * Shows a dialog without a title, named after one cloud file, and runs the chosen action after
 * dismissing itself. Dropbox and SkyDrive files come as a FileDownloadingInfo, Google Drive files
 * as a PojoCloudFile. Each branch reads only the one it expects, so the constructor used must
 * match driveType. Downloads and link lookups run as AsyncTasks. main.checkFileExists decides both
 * whether Open can go ahead and whether Download first asks before overwriting.
 */
package com.garsato.cloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.Welnonex.collab8.R;
import com.garsato.cloud.dropbox.CDropBoxAuthentication;
import com.garsato.cloud.dropbox.SaveDropBoxFileToSdCard;
import com.garsato.cloud.skydrive.CGetSkyDriveRootList;
import com.garsato.cloud.skydrive.CSaveSkyDriveFileToSdCard;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.garsato.cloud.googledrive.SaveGoogleFileToSdCard;

import java.io.File;

/**
 * The Open / Download / Share choices for one file of a cloud drive. Open views the downloaded
 * copy, Download saves the file into the drive's download folder (asking before it overwrites a
 * copy), Share mails a link to the file. Each drive is one branch of the switches on driveType.
 */
public class CFileOptionDialogCloud extends Dialog implements View.OnClickListener {

    private static final String TAG = "CFileOptionDialogCloud";

    /**
     * Set by the first constructor and null with the second; the Dropbox and SkyDrive branches
     * read it.
     */
    FileDownloadingInfo fileInfo;
    /**
     * Set only by the second constructor; the Google Drive branches read its id.
     */
    PojoCloudFile cloudFile;
    PojoCloudFile.DriveType driveType;
    Context context;
    /**
     * Taken in onCreate, so it is null until the dialog is first shown.
     */
    MainClass main;

    public CFileOptionDialogCloud(Context context, FileDownloadingInfo fileInfo, PojoCloudFile.DriveType driveType) {
        super(context);
        this.context = context;
        this.fileInfo = fileInfo;
        this.driveType = driveType;
    }

    public CFileOptionDialogCloud(Context context, PojoCloudFile cloudFile, PojoCloudFile.DriveType driveType) {
        super(context);
        this.context = context;
        this.cloudFile = cloudFile;
        this.driveType = driveType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cloud_file_option_dialog);
        main = MainClass.getMainObj();
        ((TextView) findViewById(R.id.btn_header)).setText(getFileNameWithExt());
        findViewById(R.id.open_file).setOnClickListener(this);
        findViewById(R.id.download_file).setOnClickListener(this);
        findViewById(R.id.share_file).setOnClickListener(this);
    }

    private String getFileNameWithExt() {
        // fileInfo wins when set, so the name shown and checked comes from whichever constructor
        // was used.
        return fileInfo != null ? fileInfo.getFileNameWithExt() : cloudFile.getFileNameWithExt();
    }

    @Override
    public void onClick(View view) {
        // The dialog closes before any action; the overwrite question is built on context, not on
        // this dialog, so it still appears.
        dismiss();
        switch (view.getId()) {
            case R.id.open_file:
                openFile();
                break;
            case R.id.download_file:
                // A local copy with the same name for this drive brings up a Yes/No question: No
                // does nothing, Yes downloads over it.
                if (main.checkFileExists(getFileNameWithExt(), driveType)) {
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.CFileOptionDialogCloud_FILE_ALREADY_EXIST_WANT_TO_OVERRIDE)
                            .setPositiveButton(R.string.CFileOptionDialogCloud_YES, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadFile();
                                }
                            })
                            .setNegativeButton(R.string.CFileOptionDialogCloud_NO, null)
                            .show();
                } else {
                    downloadFile();
                }
                break;
            case R.id.share_file:
                // Each Share tap starts a new task, since the lookup does network work off the
                // main thread.
                new ShareLink().execute();
                break;
            default:
                break;
        }
    }

    private void downloadFile() {
        // A driveType with no branch downloads nothing.
        switch (driveType) {
            case DropBox:
                new SaveDropBoxFileToSdCard(context, fileInfo).execute();
                break;
            case SkyDrive:
                new CSaveSkyDriveFileToSdCard(context, fileInfo).execute();
                break;
            case GoogleDrive:
                new SaveGoogleFileToSdCard(context, cloudFile).execute();
                break;
            default:
                break;
        }
    }

    /** Views the downloaded copy with the app that takes its type. */
    private void openFile() {
        // Open only works on a copy already downloaded; otherwise a not-found toast shows and
        // nothing opens.
        if (!main.checkFileExists(getFileNameWithExt(), driveType)) {
            CollabUtility.showToastLong(context, CollabUtility.getResourceString(context, R.string.CFileOptionDialogCloud_FILE_NOT_FOUND));
            return;
        }
        int folder = 0;
        switch (driveType) {
            case DropBox:
                folder = R.string.DROP_BOX_FILE_PATH;
                break;
            case SkyDrive:
                folder = R.string.SKY_DRIVE_SDCARD_PATH;
                break;
            case GoogleDrive:
                folder = R.string.GOOGLE_DRIVE_SDCARD_PATH;
                break;
            default:
                break;
        }
        // The path joins the external storage root and the drive's folder string with no separator
        // between them, then adds the file name as a child.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + CollabUtility.getResourceString(context, folder), getFileNameWithExt());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the file path, so the system offers a viewer for that type.
        intent.setDataAndType(Uri.fromFile(file), CollabUtility.getMimeType(file.getPath()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app for that type, a toast says so in place of the uncaught exception.
            CollabUtility.showToastLong(context, CollabUtility.getResourceString(context, R.string.FILE_TRANSFER_No_App_To_open));
        }
    }

    /** Asks the drive for a link to the file and offers it by mail. */
    private class ShareLink extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Any exception is logged and whatever link was already set is returned; a null result
            // makes onPostExecute send nothing.
            String link = null;
            try {
                switch (driveType) {
                    case DropBox:
                        // Dropbox answers with a short link; the mail carries the address it leads to.
                        link = CDropBoxAuthentication.dropBoxApi.share(fileInfo.getFilePath()).url;
                        // If getShareURL gives null the short link itself is mailed; if it throws,
                        // the catch below still returns the short link already set.
                        String target = main.getShareURL(link);
                        if (target != null) {
                            link = target;
                        }
                        break;
                    case SkyDrive:
                        // The Live SDK answers on the main thread, and the link is mailed there.
                        CGetSkyDriveRootList.liveConnectClient.getAsync(fileInfo.getFileFolderID() + "/shared_read_link",
                                new LiveOperationListener() {
                                    public void onComplete(LiveOperation operation) {
                                        // optString gives null when the result has no link field,
                                        // and then no mail is sent.
                                        String shared = operation.getResult().optString("link", null);
                                        if (shared != null) {
                                            MainClass.emailfileShareLink(context, shared);
                                        }
                                    }

                                    public void onError(LiveOperationException exception, LiveOperation operation) {
                                        Log.e(TAG, "No share link for " + getFileNameWithExt(), exception);
                                    }
                                });
                        break;
                    case GoogleDrive:
                        // Drive v2 gives each file a link to open it on the web.
                        link = main.googleDrive.getDrive().files().get(cloudFile.getId()).execute().getAlternateLink();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "No share link for " + getFileNameWithExt(), e);
            }
            return link;
        }

        @Override
        protected void onPostExecute(String link) {
            // onPostExecute runs on the main thread, where emailfileShareLink gets the link.
            if (link != null) {
                MainClass.emailfileShareLink(context, link);
            }
        }
    }
}
