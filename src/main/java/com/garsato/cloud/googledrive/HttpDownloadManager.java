/*
 * Wraps one blocking Drive media download. The caller builds it with the Drive file and the local
 * target, sets a listener, then calls download on a worker thread with a signed-in Drive client.
 * Progress comes from the client library's chunked downloader and is turned into listener calls.
 */
package com.garsato.cloud.googledrive;

import com.garsato.cloud.PojoCloudFile;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads the content of one Drive file into a local file, in chunks, telling its listener the
 * bytes received after each chunk and the end. A failed download leaves no file behind.
 */
public class HttpDownloadManager {

    /**
     * Told the progress of a download, on the thread that runs it.
     */
    public interface FileDownloadProgressListener {
        void downloadProgress(long numBytes, long totalBytes);

        void downloadFinished();

        void downloadFailedWithError(Exception e);
    }

    private final PojoCloudFile file;
    private final File target;
    private FileDownloadProgressListener listener;

    public HttpDownloadManager(PojoCloudFile file, File target) {
        this.file = file;
        this.target = target;
    }

    public void setListener(FileDownloadProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true once the whole file is saved, false when the download failed.
     */
    public boolean download(Drive drive) {
        String size = file.getFileSize() == null ? "" : file.getFileSize().trim();
        // A blank or missing size gives a total of 0, which listeners receive as is; a size of
        // 1536 gives 1536. A size that is not a number throws before the target is opened.
        final long totalBytes = size.isEmpty() ? 0 : Long.parseLong(size);
        // try-with-resources closes the stream before the catch block runs, so deleting the target
        // afterwards works on a closed file.
        try (OutputStream out = new FileOutputStream(target)) {
            Drive.Files.Get get = drive.files().get(file.getDownloadFileID());
            MediaHttpDownloader downloader = get.getMediaHttpDownloader();
            // The smallest upload chunk also gives the downloads frequent progress.
            downloader.setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE);
            downloader.setProgressListener(new MediaHttpDownloaderProgressListener() {
                @Override
                public void progressChanged(MediaHttpDownloader downloader) {
                    // With no listener set, progress events are ignored but the download still
                    // runs.
                    if (listener == null) {
                        return;
                    }
                    switch (downloader.getDownloadState()) {
                        case MEDIA_IN_PROGRESS:
                            listener.downloadProgress(downloader.getNumBytesDownloaded(), totalBytes);
                            break;
                        case MEDIA_COMPLETE:
                            listener.downloadFinished();
                            break;
                        default:
                            break;
                    }
                }
            });
            // Blocks until every chunk is written to out. An error from any chunk lands in the
            // catch below.
            get.executeMediaAndDownloadTo(out);
            return true;
        } catch (IOException e) {
            target.delete();
            if (listener != null) {
                listener.downloadFailedWithError(e);
            }
            return false;
        }
    }
}
