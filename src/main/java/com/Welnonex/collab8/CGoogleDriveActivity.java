package com.Welnonex.collab8;

/**
 * Browses the user's Google Drive: folders, download, upload and share.
 */
public class CGoogleDriveActivity extends BaseActivity {
}
