package com.garsato.cloud.googledrive;

import com.garsato.cloud.FileUploadingInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google Drive session of the app: sign-in state and the listing of the current folder.
 */
public class GoogleDriveController {

    private static GoogleDriveController obj;

    /**
     * Local files being uploaded to the drive.
     */
    public List<FileUploadingInfo> uploadingFileList = new ArrayList<>();

    public static GoogleDriveController getObj() {
        if (obj == null) {
            obj = new GoogleDriveController();
        }
        return obj;
    }

    /**
     * Signs out and forgets the listing.
     */
    public void logOut(boolean showMessage) {
        obj = null;
    }
}
