/*
 * Stand-in for the bVNC remote-display library's Utils class. The renderer is not rebuilt; this
 * plain stand-in only has the member the project's code calls.
 */
package com.drasano.bVNC;

import android.app.ActivityManager;
import android.content.Context;

public class Utils {

	/** The device's current memory state, as the ActivityManager reports it. */
	public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo;
	}
}
