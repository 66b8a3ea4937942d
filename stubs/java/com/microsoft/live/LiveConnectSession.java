/*
 * Stand-in for the Live SDK's LiveConnectSession (OneDrive), which no registry serves.
 */
package com.microsoft.live;

import java.io.File;

/** A signed-in session: here, the local folder that stands for the account's OneDrive. */
public class LiveConnectSession {
    /**
     * Holds no tokens, unlike the SDK's session.
     */
    final File root;

    LiveConnectSession(File root) {
        this.root = root;
    }
}
