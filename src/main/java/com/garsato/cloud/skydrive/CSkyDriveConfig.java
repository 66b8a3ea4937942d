/*
 * Holds only this constant list; the private constructor keeps the class from being instantiated.
 */
package com.garsato.cloud.skydrive;

/**
 * The scopes the OneDrive sign-in asks for: sign-in, the basic profile, staying signed in, and
 * reading and writing the user's files (upload needs the last). The client id is the string
 * resource SkyDriveClientID.
 */
public final class CSkyDriveConfig {

	public static final String[] SCOPES = { "wl.signin", "wl.basic", "wl.offline_access", "wl.skydrive_update" };

	private CSkyDriveConfig() {
	}
}
