package com.garsato.cloud;

import android.app.Dialog;
import android.content.Context;

/**
 * The Open / Download / Share choices for one file of a cloud drive.
 */
public class CFileOptionDialogCloud extends Dialog {

    FileDownloadingInfo fileInfo;
    PojoCloudFile cloudFile;
    PojoCloudFile.DriveType driveType;

    public CFileOptionDialogCloud(Context context, FileDownloadingInfo fileInfo, PojoCloudFile.DriveType driveType) {
        super(context);
        this.fileInfo = fileInfo;
        this.driveType = driveType;
    }

    public CFileOptionDialogCloud(Context context, PojoCloudFile cloudFile, PojoCloudFile.DriveType driveType) {
        super(context);
        this.cloudFile = cloudFile;
        this.driveType = driveType;
    }
}
