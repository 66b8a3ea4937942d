package com.Welnonex.collab8;

/**
 * Browses the user's Dropbox: folders, download, upload and share.
 */
public class CDropboxActivity extends BaseActivity {
}
