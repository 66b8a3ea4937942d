package com.Welnonex.collab8;

/**
 * Shows the images of one photo album folder for selection.
 */
public class CSelectedPhotoAlbumViewActivity extends BaseActivity {
}
