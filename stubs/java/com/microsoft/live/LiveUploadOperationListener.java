/*
 * Stand-in for the Live SDK's LiveUploadOperationListener (OneDrive), which no registry serves.
 */
package com.microsoft.live;

/** Told, on the main thread, the progress and end of a LiveConnectClient.uploadAsync. */
public interface LiveUploadOperationListener {
    void onUploadCompleted(LiveOperation operation);

    void onUploadFailed(LiveOperationException exception, LiveOperation operation);

    void onUploadProgress(int totalBytes, int bytesRemaining, LiveOperation operation);
}
