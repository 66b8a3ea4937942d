/*
 * Stores bitmaps as PNG files under a base directory, keyed by relative path, with a
 * BasicBitmapCache in front of the files. storeData scales a bitmap to 480 pixels wide and writes
 * it, and loadData decodes it back. loadImage tags an ImageView with the key and hands a task to a
 * thread pool. The task tries the memory cache, then the file, and copies a file hit into the
 * cache. It then posts the bitmap to the Handler thread, but only while the view's tag still holds
 * that key. Tasks for the same key run one at a time through the shared mActiveRequests set.
 */
package com.CalraDor.collab8;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageStorage {

    private static boolean DEBUG = false;

    private static final String TAG = "Image Storage";

  
    public static final int DEFAULT_CACHE_SIZE = 64;


    private BasicBitmapCache mCache;

    /**
     * Bound to the Looper of the thread that constructs this object, so every ImageView update
     * posted by a load task runs on that thread.
     */
    private Handler mHandler = new Handler();

    private ExecutorService mExecutor = Executors.newCachedThreadPool();

    private String mBaseDir;


    /**
     * Holds the keys being loaded right now. Its own monitor guards it, and wait/notifyAll on that
     * monitor makes a second task for an equal key wait until the first one ends.
     */
    private Set<LoadRequest> mActiveRequests = new HashSet();


    public ImageStorage(String baseDir) {
        mBaseDir = baseDir;
        mCache = new BasicBitmapCache(DEFAULT_CACHE_SIZE);

    }

    public boolean exists(final String key) {
        File file = new File(new File(mBaseDir), key);
        return file.exists();
    }

    /**
     * Returns null when the file is missing or reading fails with an IOException. Undecodable data
     * throws a RuntimeException to the caller, after the finally block has closed the stream.
     */
    public Bitmap loadData(String key) {
        Bitmap bitmap = null;
        if (!exists(key)) {
            return bitmap;
        }
        File file = new File(new File(mBaseDir), key);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis);
            if (bitmap == null)
                throw new RuntimeException("data from db can't be decoded to bitmap");
        } catch (IOException e) {
            if (DEBUG)
                Log.e(TAG, "error loading bitmap", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException io) {
                }
            }
        }
        return bitmap;
    }

    /**
     * A null or recycled input writes nothing. Otherwise the scaled copy is written, never the
     * original.
     */
    public void storeData(String key, Bitmap data) {
        if (data == null || data.isRecycled())
            return;

        Bitmap bitmap = scaleBitmap(data);

        OutputStream fos = null;
        try {
            File file = new File(new File(mBaseDir), key);

            // Creates the parent directories so that nested keys such as "a/b.png" can be written
            // on first use.
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();

            fos = new FileOutputStream(file);
            // PNG is lossless, so Android ignores this quality value.
            int quality = 100;
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos)) {
                throw new RuntimeException("failed to compress bitmap");
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (DEBUG)
                Log.e(TAG, "error storing bitmap", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Deletes the base directory itself along with its contents. An IOException from resolving the
     * canonical path is rethrown unchecked.
     */
    public void clear() {
        try {
            removeDir(new File(mBaseDir));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns -1 when no such file exists, 1 when it was deleted and 0 when the delete failed.
     */
    public int deleteFile(String key) {

        int result = -1;

        if (!exists(key))
            return result;

        File file = new File(new File(mBaseDir), key);

        result = file.delete() ? 1 : 0;

        return result;
    }


    // Skips symbolic links: only descends when the canonical path matches the absolute one.
    private void removeDir(File d) throws IOException {
        File candir = d.getCanonicalFile();
        if (!candir.equals(d.getAbsoluteFile()))
            return;

        File[] files = candir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; ++i) {
                File file = files[i];

                // A delete fails on a directory that is not empty. That directory is emptied by
                // the recursive call, which also deletes it at its end.
                boolean success = file.delete();
                if (!success) {
                    if (file.isDirectory())
                        removeDir(file);
                }
            }
        }

        // Removes d once it is empty; the result is ignored.
        d.delete();
    }


    /**
     * Always returns null, because the bitmap reaches the view on the Handler thread. The tag is
     * set before the task is submitted, so a later request for the same view makes any earlier
     * pending result for it be dropped.
     */
    public Bitmap loadImage(final LoadRequest loadRequest) {

        if (loadRequest == null || loadRequest.getKey() == null)
            return null;

        ImageView imageView = loadRequest.getImageView();
        if (imageView != null) {
            synchronized (imageView) {
                imageView.setTag(loadRequest.getKey());
            }
        }

        mExecutor.submit(newRequestCall(loadRequest));

        return null;
    }






    // Scales the bitmap proportionally to a width of 480 pixels.
    private Bitmap scaleBitmap(Bitmap b) {
        int imageWidth = b.getWidth();
        int imageHeight = b.getHeight();

        // Scaling keeps the aspect ratio: a 960x640 bitmap gives scale 0.5 and a 480x320 result,
        // and a 240x100 bitmap gives scale 2 and a 480x200 result.
        float scale =  480.0f / imageWidth;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        Bitmap b2 = Bitmap.createScaledBitmap(b, (int) (imageWidth * scale), (int) (imageHeight * scale), true);
        return b2;
    }


    private Callable<LoadRequest> newRequestCall(final LoadRequest request) {

        return new Callable<LoadRequest>() {

            public LoadRequest call() {
                synchronized (mActiveRequests) {
                    // An interrupt is swallowed and the loop keeps waiting until no equal request
                    // is active.
                    while (mActiveRequests.contains(request))
                        try {
                            mActiveRequests.wait();
                        } catch (InterruptedException e) {
                        }

                    mActiveRequests.add(request);
                }

                try {
                    String key = request.getKey();
                    Bitmap data = mCache.loadData(key);

                    if (data == null) {
                        if (DEBUG)
                            Log.d(TAG, "cache missing " + request.getKey());

                        data = loadData(key);
                        if (data != null) {
                            if (DEBUG)
                                Log.d(TAG, "found in persistent: " + request.getKey());

                            mCache.storeData(key, data);
                        }

                    }

                    if (data != null && !data.isRecycled() && request.getImageView() != null) {
                        final Bitmap theData = data;

                        final ImageView iv = request.getImageView();
                        synchronized (iv) {
                            // The tag is compared by reference, so it matches only while the view
                            // still holds the exact key String object that loadImage set for this
                            // request.
                            if (iv != null && iv.getTag() == request.getKey()) {
                                mHandler.post(new Runnable() {

                                    public void run() {
                                        // Checked again on the Handler thread, because the view
                                        // may have been tagged for another key, or the bitmap
                                        // recycled, between posting and running.
                                        if (iv.getTag() == request.getKey() && !theData.isRecycled()) {
                                            iv.setAnimation(null);
                                            iv.setImageBitmap(theData);

                                        }
                                    }

                                });
                            }
                        }
                    }
                }
                catch (Throwable e) {
                    // Every failure, including the undecodable-data exception from loadData, ends
                    // here and is logged only when DEBUG is set.
                    if (DEBUG)
                        Log.e(TAG, "error handling request " + request.getKey(), e);
                } finally {
                    // Runs even after a failure, so tasks waiting on an equal key are woken and
                    // can go on.
                    synchronized (mActiveRequests) {
                        mActiveRequests.remove(request);
                        mActiveRequests.notifyAll();
                    }

                    if (DEBUG)
                        Log.d(TAG, "finished request for: " + request.getKey());
                }

                return request;
            }
        };
    }

    /**
     * The key must not be null. Equality and hash use only the key, so two requests for the same
     * key but different views count as one in mActiveRequests.
     */
    public static class LoadRequest {

        private ImageView mImageView;
        private String mKey;

        public LoadRequest(String key, ImageView imageView) {

            if (key == null)
                throw new NullPointerException("key must not be null");

            mKey = key;
            mImageView = imageView;
        }

        public ImageView getImageView() {
            return mImageView;
        }

        public String getKey() {
            return mKey;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof LoadRequest)
                return mKey.equals(((LoadRequest) o).getKey());

            return false;
        }

        @Override
        public int hashCode() {
            return mKey.hashCode();
        }

    }
}
