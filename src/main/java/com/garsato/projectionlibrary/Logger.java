/*
 * Two static wrappers over Log.d that differ only in tag, so stream messages and codec messages
 * can be filtered apart in the log.
 */
package com.garsato.projectionlibrary;

import android.util.Log;

/**
 * Debug records of the projection stream and of the codec set-up, written to the Android log.
 */
public class Logger {
    private static final String Tag = "Projection";
    private static final String CodecTag = "ProjectionCodec";

    public static void addRecordToLog(String message) {
        Log.d(Tag, message);
    }

    public static void addRecordToLogCodec(String message) {
        Log.d(CodecTag, message);
    }
}
