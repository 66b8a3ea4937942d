/*
 * Stand-in for the Estimote SDK's BeaconManager (0.x API). Its Bluetooth LE radio is a device, so
 * this plain stand-in's Eddystone scan "sees" the beacons whose URLs are listed, comma-separated, in
 * the Java system property "estimote.eddystones". Each scan reports them once to the listener on the
 * main thread.
 */
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.sdk.eddystone.Eddystone;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {

	/** The system property listing the URLs of the Eddystone beacons in range. */
	public static final String EDDYSTONES_PROPERTY = "estimote.eddystones";

	public interface ServiceReadyCallback {

		void onServiceReady();
	}

	public interface EddystoneListener {

		void onEddystonesFound(List<Eddystone> eddystones);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private EddystoneListener eddystoneListener;
	/** The running scan's id, or null; touched on the main thread only. */
	private String scanId;
	private int scans;

	/**
	 * The context is ignored here; the SDK's manager keeps it to bind its scanning service.
	 */
	public BeaconManager(Context context) {
	}

	public void setEddystoneListener(EddystoneListener listener) {
		eddystoneListener = listener;
	}

	/** Binds to the (absent) scanning service; the callback follows on the main thread. */
	public void connect(final ServiceReadyCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onServiceReady();
			}
		});
	}

	public String startEddystoneScanning() {
		final String id = "eddystone-scan-" + (++scans);
		scanId = id;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (id.equals(scanId) && eddystoneListener != null) {
					eddystoneListener.onEddystonesFound(inRange());
				}
			}
		});
		return id;
	}

	public void stopEddystoneScanning(String id) {
		if (id != null && id.equals(scanId)) {
			scanId = null;
		}
	}

	public void disconnect() {
		scanId = null;
	}

	private static List<Eddystone> inRange() {
		List<Eddystone> found = new ArrayList<Eddystone>();
		for (String url : System.getProperty(EDDYSTONES_PROPERTY, "").split(",")) {
			if (!url.trim().isEmpty()) {
				found.add(new Eddystone(url.trim()));
			}
		}
		return found;
	}
}
