package com.Welnonex.collab8;

/**
 * Browses the user's OneDrive: folders, download, upload and share.
 */
public class CSkyDriveActivity extends BaseActivity {
}
