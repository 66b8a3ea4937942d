/*
 * Stand-in for the Live SDK's LiveStatus (OneDrive), which no registry serves.
 */
package com.microsoft.live;

/** Sign-in state a LiveAuthListener is told about. */
public enum LiveStatus {
    UNKNOWN, CONNECTED, NOT_CONNECTED
}
