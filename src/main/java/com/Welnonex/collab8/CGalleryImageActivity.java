package com.Welnonex.collab8;

/**
 * Shows one image of the media list full screen and shares it to the room display.
 */
public class CGalleryImageActivity extends BaseActivity {
}
