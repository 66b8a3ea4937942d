package com.Welnonex.collab8;

/**
 * Lists the device's photo album folders.
 */
public class CPhotoAlbumActivity extends BaseActivity {
}
