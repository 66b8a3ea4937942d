/*
 * Stand-in for the Live SDK's LiveOperation (OneDrive), which no registry serves.
 */
package com.microsoft.live;

import org.json.JSONObject;

/** One request of LiveConnectClient; its JSON answer once it completed. */
public class LiveOperation {
    volatile JSONObject result;

    public JSONObject getResult() {
        return result;
    }
}
