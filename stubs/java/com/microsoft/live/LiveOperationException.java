/*
 * Stand-in for the Live SDK's LiveOperationException (OneDrive), which no registry serves.
 */
package com.microsoft.live;

/** Why a list, download or upload failed. */
public class LiveOperationException extends Exception {
    public LiveOperationException(String message) {
        super(message);
    }
}
