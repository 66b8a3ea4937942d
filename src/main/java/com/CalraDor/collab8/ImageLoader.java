package com.CalraDor.collab8;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows thumbnails of local image files. Decoding is down-sampled and runs off the UI thread, and
 * decoded thumbnails are kept in a memory cache. A recycled ImageView only ever gets the image of
 * the path it was last asked to show.
 */
public class ImageLoader {

    private static final int THUMBNAIL_SIZE_DP = 100;
    private static final int CACHE_CAPACITY = 32;
    private static final int DECODE_THREADS = 3;

    private final BasicBitmapCache mCache = new BasicBitmapCache(CACHE_CAPACITY);

    /**
     * The path each ImageView was last asked to show. It is kept here rather than in the view's
     * tag, because adapters use that tag for the row position.
     */
    private final Map<ImageView, String> mViewPaths = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(DECODE_THREADS, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final int mThumbnailSize;

    /**
     * The thumbnail size follows the screen density of context; a null context gives 150 px.
     */
    public ImageLoader(Context context) {
        mThumbnailSize = context == null ? 150
                : (int) (THUMBNAIL_SIZE_DP * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Called on the UI thread. A cached thumbnail is set at once; otherwise the view is cleared
     * and the thumbnail set when decoded, if the view still shows this path.
     */
    public void DisplayImage(String path, ImageView imageView) {
        mViewPaths.put(imageView, path);
        Bitmap bitmap = path == null ? null : mCache.loadData(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageDrawable(null);
        if (path != null)
            mExecutor.submit(new ThumbnailTask(path, imageView));
    }

    private class ThumbnailTask implements Runnable {
        private final String path;
        private final ImageView imageView;

        ThumbnailTask(String path, ImageView imageView) {
            this.path = path;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            // Skipped when the view was given another path while this task waited.
            if (!path.equals(mViewPaths.get(imageView)))
                return;
            Bitmap decoded = mCache.loadData(path);
            if (decoded == null) {
                decoded = MainClass.getMainObj().decodeSampledBitmapFromUri(path, mThumbnailSize, mThumbnailSize);
                mCache.storeData(path, decoded);
            }
            if (decoded == null)
                return;
            final Bitmap bitmap = decoded;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (path.equals(mViewPaths.get(imageView)))
                        imageView.setImageBitmap(bitmap);
                }
            });
        }
    }
}
