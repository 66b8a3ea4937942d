/*
 * Stand-in for the Live SDK's LiveDownloadOperation (OneDrive), which no registry serves.
 */
package com.microsoft.live;

/** One download of LiveConnectClient. */
public class LiveDownloadOperation {
}
