package com.Welnonex.collab8;

import com.CalraDor.collab8.Pojo.MediaFileType;

/**
 * Lists the device's images, documents and videos and plays them on the room display.
 */
public class CMultimediaActivity extends BaseActivity {

    /**
     * Told when a row of a media list is long-pressed.
     */
    public interface MediaItemLongClicked {
        void onLongPressed(MediaFileType mediaFileType, int position);
    }
}
