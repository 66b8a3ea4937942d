/*
 * Stand-in for the Live SDK's LiveAuthClient (OneDrive), which no registry serves. Sign-in is a
 * plain stand-in: it completes as connected, to the account whose OneDrive is the local folder
 * named by the system property live.folder, and fails when that folder is missing.
 */
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/** Signs in and out; the session lasts until logout, as the SDK's stored sign-in does. */
public class LiveAuthClient {

    /** The system property naming the folder that stands for the OneDrive account. */
    public static final String FOLDER = "live.folder";

        /**
         * Kept only in this instance, so a new LiveAuthClient starts signed out and its initialize
         * reports UNKNOWN, unlike the SDK, which finds the stored sign-in.
         */
        private LiveConnectSession session;

    public LiveAuthClient(Context context, String clientId) {
    }

    /** Reports the stored sign-in: CONNECTED with its session, or UNKNOWN when there is none. */
    public void initialize(Iterable<String> scopes, final LiveAuthListener listener) {
        onMain(new Runnable() {
            public void run() {
                listener.onAuthComplete(session == null ? LiveStatus.UNKNOWN : LiveStatus.CONNECTED, session, null);
            }
        });
    }

    /** Signs in to the account folder. */
    public void login(Activity activity, Iterable<String> scopes, final LiveAuthListener listener) {
        // The activity and scopes are ignored and no sign-in page is shown, unlike the SDK.
        onMain(new Runnable() {
            public void run() {
                if (session == null) {
                    String folder = System.getProperty(FOLDER);
                    if (folder == null || !new File(folder).isDirectory()) {
                        listener.onAuthError(new LiveAuthException("No OneDrive account: " + FOLDER + " = " + folder), null);
                        return;
                    }
                    session = new LiveConnectSession(new File(folder));
                }
                listener.onAuthComplete(LiveStatus.CONNECTED, session, null);
            }
        });
    }

    /** Forgets the sign-in. */
    public void logout(final LiveAuthListener listener) {
        session = null;
        onMain(new Runnable() {
            public void run() {
                listener.onAuthComplete(LiveStatus.UNKNOWN, null, null);
            }
        });
    }

    private static void onMain(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }
}
