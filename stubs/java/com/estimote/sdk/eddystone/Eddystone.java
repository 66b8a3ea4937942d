/*
 * Stand-in for the Estimote SDK's Eddystone (0.x API): a beacon seen by the BeaconManager stand-in,
 * with the one field the app reads, the URL it broadcasts.
 */
package com.estimote.sdk.eddystone;

public class Eddystone {

	/** The URL the beacon broadcasts, e.g. http://127.0.0.1. */
	public final String url;

	public Eddystone(String url) {
		this.url = url;
	}
}
