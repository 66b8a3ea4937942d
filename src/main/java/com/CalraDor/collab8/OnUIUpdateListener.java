/*
 * Base listener whose empty onPrintWifi hook subclasses may override.
 */
package com.CalraDor.collab8;

public abstract class OnUIUpdateListener {
	public void onPrintWifi() {
	}

}
