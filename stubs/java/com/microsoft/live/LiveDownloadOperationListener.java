/*
 * Stand-in for the Live SDK's LiveDownloadOperationListener (OneDrive), which no registry serves.
 */
package com.microsoft.live;

/** Told, on the main thread, the progress and end of a LiveConnectClient.downloadAsync. */
public interface LiveDownloadOperationListener {
    void onDownloadCompleted(LiveDownloadOperation operation);

    void onDownloadFailed(LiveOperationException exception, LiveDownloadOperation operation);

    void onDownloadProgress(int totalBytes, int bytesRemaining, LiveDownloadOperation operation);
}
