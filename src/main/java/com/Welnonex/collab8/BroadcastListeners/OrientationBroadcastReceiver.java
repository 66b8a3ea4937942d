/*
 * Reacts to configuration-change broadcasts while screen projection is running, so that capture
 * follows the new orientation. All state it reads and writes is on the ProjectionController held
 * by the shared MainClass singleton. If the projection server API is available, it records whether
 * the orientation differs from the initial one. In that case, when a connected sender is sharing,
 * it also marks the encoder as Flipping and clears the queued video. Otherwise, while sharing, it
 * rebuilds the ImageReader and virtual display at the new screen size.
 */
package com.Welnonex.collab8.BroadcastListeners;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.Connection.collab8.Projection.ProjectionController;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;

public class OrientationBroadcastReceiver extends BroadcastReceiver {

    public static String TAG = OrientationBroadcastReceiver.class.getSimpleName();
    /**
     * Same string as Intent.ACTION_CONFIGURATION_CHANGED.
     */
    public static final String  BROADCAST_CONFIGCHANGED = "android.intent.action.CONFIGURATION_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        MainClass mainObj = MainClass.getMainObj();
        // Without the projection API the broadcast is ignored entirely.
        if (CollabUtility.isProjectionAPIAvailable()) {
            if (intent.getAction().equals(BROADCAST_CONFIGCHANGED)){

                Log.i(TAG, "BROADCAST_CONFIGCHANGED");

                // Only a status of ProjectionStarted leads to any work; other statuses fall
                // through with no effect.
                if(mainObj.getProjectionController().getProjectionStatus() == ProjectionController.EProjectionStatus.ProjectionStarted) {
                    if (CollabUtility.isProjectionServerAPIAvailable()) {
                        // context is cast to Activity, so this path requires the broadcast to
                        // arrive with an Activity context.
                        int cur_orientation = ProjectionController.getScreenOrientation((Activity) context);
                        // isOrientationChanged becomes true whenever the current orientation
                        // differs from the one recorded at start, and goes back to false when the
                        // device returns to it.
                        if (mainObj.getProjectionController().initOrientation == cur_orientation)
                            mainObj.getProjectionController().isOrientationChanged = false;
                        else
                            mainObj.getProjectionController().isOrientationChanged = true;

                        // The null check comes first, so socketConnected is never called on a
                        // missing sender.
                        if (mainObj.mcScreenSend != null && mainObj.mcScreenSend.socketConnected() && mainObj.mbDisplayMe && mainObj.isStopWriteData()) {
                            Log.e(TAG, "Stop encoder");
                            // The encoder task is only flagged as Flipping, not replaced; a task
                            // that does not exist yet is skipped.
                            if(mainObj.getProjectionController().getmEncoderAsyncTask() != null)
                                mainObj.getProjectionController().getmEncoderAsyncTask().setEncoderStatus(ProjectionController.EncoderStatus.Flipping);
                            Log.e(TAG, "clearVideoQueue");
                            // Drops the frames already queued in the sender.
                            mainObj.mcScreenSend.clearVideoQueue();
                        }

                    } else if(mainObj.mbDisplayMe && mainObj.isStopWriteData()){

                        // The capture density is the current densityDpi from resources.
                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        int density = metrics.densityDpi;
                        int flags  = DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;
                        // The size is read from the Activity's default display, so width and
                        // height follow the rotation: for example, 1080x1920 in portrait becomes
                        // 1920x1080 in landscape.
                        Point screenDimension = getScreenDimensions(context);
                        mainObj.getProjectionController().setScreenWidth(screenDimension.x);
                        mainObj.getProjectionController().setScreenHeight(screenDimension.y);
                        // The old reader and listener are cleared first. A new RGBA_8888 reader is
                        // then made at the new size, holding at most 2 images.
                        mainObj.getProjectionController().setImageReader(null);
                        mainObj.getProjectionController().setImageAvailableListener(null);
                        mainObj.getProjectionController().
                                setImageReader(ImageReader.newInstance(mainObj.getProjectionController().getScreenWidth(), mainObj.getProjectionController().getScreenHeight(), PixelFormat.RGBA_8888, 2));
                        // ImageAvailableListener is an inner class, so it is bound to this
                        // controller instance; its callbacks run on projectionHandler.
                        ProjectionController.ImageAvailableListener imageavailablelistener = mainObj.getProjectionController().new ImageAvailableListener();
                        mainObj.getProjectionController().setImageAvailableListener(imageavailablelistener);
                        mainObj.getProjectionController().getImageReader().setOnImageAvailableListener(imageavailablelistener, mainObj.getProjectionController().projectionHandler);
                        // The new virtual display mirrors into the new reader's surface at the new
                        // size, using the same handler. The returned display replaces the stored
                        // one.
                        VirtualDisplay virtualDisplay = mainObj.getProjectionController().getMediaProjection().
                                createVirtualDisplay("ScreenCapture",
                                        mainObj.getProjectionController().getScreenWidth(),
                                        mainObj.getProjectionController().getScreenHeight(),
                                        density,
                                        flags,
                                        mainObj.getProjectionController().getImageReader().getSurface(),
                                        null,
                                        mainObj.getProjectionController().projectionHandler);

                        mainObj.getProjectionController().setVirtualDisplay(virtualDisplay);
                        if(mainObj.getProjectionController().getProjectionStatus() != ProjectionController.EProjectionStatus.ProjectionStarted)
                            mainObj.getProjectionController().setProjectionStatus(ProjectionController.EProjectionStatus.ProjectionStarted);
                    }
                }
            }
        }

    }

    /**
     * Returns the default display size in pixels for the Activity behind context; a non-Activity
     * context makes the cast throw ClassCastException.
     */
    public Point getScreenDimensions(Context context){
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size;
    }
}
