package com.garsato.cloud.googledrive;

/**
 * The Google Drive session of the app: sign-in state and the listing of the current folder.
 */
public class GoogleDriveController {

    private static GoogleDriveController obj;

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
