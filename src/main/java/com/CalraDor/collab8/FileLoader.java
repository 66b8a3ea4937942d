package com.CalraDor.collab8;

import android.content.Context;

/**
 * Thumbnail loader of the all-files screen. It behaves as ImageLoader, with its own cache.
 */
public class FileLoader extends ImageLoader {

    public FileLoader(Context context) {
        super(context);
    }
}
