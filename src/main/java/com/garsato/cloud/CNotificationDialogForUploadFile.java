/*
 * Builds a dialog with one upload button per drive found in main.featureList; a tap dismisses it
 * and either starts that drive's upload task or explains why not. Each branch checks in order: an
 * upload of the same file already running, the drive's sign-in, then the upload itself. SkyDrive
 * keeps its own list of running uploads, while Dropbox and Google Drive share
 * main.uploadingFileList.
 */
package com.garsato.cloud;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.Welnonex.collab8.R;
import com.garsato.cloud.dropbox.CDropBoxAuthentication;
import com.garsato.cloud.dropbox.UploadFileToDropBox;
import com.garsato.cloud.skydrive.CGetSkyDriveRootList;
import com.garsato.cloud.skydrive.CSkyDriveSignInProcess;
import com.garsato.cloud.skydrive.UploadFileToSkyDrive;
import com.garsato.cloud.googledrive.AsyncGoogleDriveFileUploading;

/**
 * Offers to upload one local file to a cloud drive: one button per drive the gateway offers. A
 * file already uploading is not sent again, and a drive not signed in asks for its sign-in first.
 */
public class CNotificationDialogForUploadFile extends Dialog implements View.OnClickListener {

    /**
     * The file to upload; the running-upload lists are searched with contains, so the duplicate
     * check rests on how FileUploadingInfo compares.
     */
    FileUploadingInfo fileInfo;
    Context context;
    MainClass main;

    public CNotificationDialogForUploadFile(Context context, FileUploadingInfo fileInfo) {
        super(context);
        this.context = context;
        this.fileInfo = fileInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cloudfile_upload);
        main = MainClass.getMainObj();
        View skyDrive = findViewById(R.id.skydrivebtn);
        // A button shows only if featureList contains a PojoFeature equal to one built for its
        // feature; hidden buttons are GONE but keep their listener.
        skyDrive.setVisibility(main.featureList.contains(new PojoFeature(EFeature.OneDrive)) ? View.VISIBLE : View.GONE);
        skyDrive.setOnClickListener(this);
        View dropBox = findViewById(R.id.dropboxbtn);
        dropBox.setVisibility(main.featureList.contains(new PojoFeature(EFeature.DropBox)) ? View.VISIBLE : View.GONE);
        dropBox.setOnClickListener(this);
        View googleDrive = findViewById(R.id.googledrivebtn);
        googleDrive.setVisibility(main.featureList.contains(new PojoFeature(EFeature.GoogleDrive)) ? View.VISIBLE : View.GONE);
        googleDrive.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dismissed first, so the toasts and the sign-in appear without the dialog over them.
        dismiss();
        switch (view.getId()) {
            case R.id.skydrivebtn:
                // The running-upload check comes first, so a second tap while the file uploads
                // shows a toast and starts nothing.
                if (CGetSkyDriveRootList.getSkyDriveRootList().uploadingFileListForSkyDrive.contains(fileInfo)) {
                    toast(R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_FILE_UPLOADING);
                } else if (CGetSkyDriveRootList.liveConnectClient == null) {
                    // The sign-in sends the file once it is connected.
                    toast(R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_UPLOAD_FILE_AFTER_AUTHETICATION);
                    new CSkyDriveSignInProcess(context, fileInfo).loginSkyDrive();
                } else {
                    // A null liveConnectClient is the only sign of no SkyDrive session; any
                    // non-null client is taken as signed in.
                    new UploadFileToSkyDrive(context, fileInfo, PojoCloudFile.DriveType.SkyDrive).execute();
                }
                break;
            case R.id.dropboxbtn:
                if (main.uploadingFileList.contains(fileInfo)) {
                    toast(R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_FILE_UPLOADING);
                } else if (CDropBoxAuthentication.dropBoxApi == null || !CDropBoxAuthentication.dropBoxApi.getSession().isLinked()) {
                    toast(R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_UPLOAD_FILE_AFTER_AUTHETICATION);
                } else {
                    new UploadFileToDropBox(context, fileInfo).execute();
                }
                break;
            case R.id.googledrivebtn:
                if (main.uploadingFileList.contains(fileInfo)) {
                    toast(R.string.CNOTIFICATIONDIALOGFORUPLOADFILE_FILE_UPLOADING);
                } else if (!main.googleDrive.getIsAuthenticated()) {
                    toast(R.string.GOOGLE_DRIVE_AUTHETICATED_FOR_FILEUPLOAD);
                } else {
                    new AsyncGoogleDriveFileUploading(context, fileInfo).execute();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a resource string as a long toast on the dialog's context.
     */
    private void toast(int message) {
        CollabUtility.showToastLong(context, CollabUtility.getResourceString(context, message));
    }
}
