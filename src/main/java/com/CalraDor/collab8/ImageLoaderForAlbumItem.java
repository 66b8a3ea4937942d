package com.CalraDor.collab8;

import android.content.Context;

/**
 * Thumbnail loader of the photo album screen. It behaves as ImageLoader, with its own cache.
 */
public class ImageLoaderForAlbumItem extends ImageLoader {

    public ImageLoaderForAlbumItem(Context context) {
        super(context);
    }
}
