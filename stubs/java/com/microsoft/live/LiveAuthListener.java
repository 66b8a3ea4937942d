/*
 * Stand-in for the Live SDK's LiveAuthListener (OneDrive), which no registry serves.
 */
package com.microsoft.live;

/** Told, on the main thread, how a sign-in request of LiveAuthClient ended. */
public interface LiveAuthListener {
    void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState);

    void onAuthError(LiveAuthException exception, Object userState);
}
