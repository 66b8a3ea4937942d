/*
 * Stand-in for the Live SDK's LiveOperationListener (OneDrive), which no registry serves.
 */
package com.microsoft.live;

/** Told, on the main thread, how a LiveConnectClient.getAsync ended. */
public interface LiveOperationListener {
    void onComplete(LiveOperation operation);

    void onError(LiveOperationException exception, LiveOperation operation);
}
