/*
 * Stand-in for the Live SDK's LiveAuthException (OneDrive), which no registry serves.
 */
package com.microsoft.live;

/** Why a sign-in failed. */
public class LiveAuthException extends RuntimeException {
    public LiveAuthException(String message) {
        super(message);
    }
}
