/*
 * Plain holder filled by setters and read by getters. Nothing here creates or checks the clients,
 * so each getter returns null until its setter has run, and the session can be stored but not read
 * back.
 */
package com.garsato.cloud.skydrive;

import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;

/**
 * Holds one OneDrive sign-in: the Live auth client, the session it gave and the client built on
 * that session.
 */
public class CSkyDriveAuthentication {

	private LiveAuthClient authClient;
	private LiveConnectSession session;
	private LiveConnectClient connectClient;

	public LiveAuthClient getAuthClient() {
		return authClient;
	}

	public void setAuthClient(LiveAuthClient authClient) {
		this.authClient = authClient;
	}

	public void setSession(LiveConnectSession session) {
		this.session = session;
	}

	public LiveConnectClient getConnectClient() {
		return connectClient;
	}

	public void setConnectClient(LiveConnectClient connectClient) {
		this.connectClient = connectClient;
	}
}
