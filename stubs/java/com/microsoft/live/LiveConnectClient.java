/*
 * Stand-in for the Live SDK's LiveConnectClient (OneDrive), which no registry serves.
 */
package com.microsoft.live;

public class LiveConnectClient {
}
