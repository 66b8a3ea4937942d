/*
 * Promotes itself to a foreground service with an ongoing low-importance notification, then passes
 * the screen capture result from its start intent to the projection controller that MainClass
 * holds, together with MainClass's current activity. If there is no current activity, there is no
 * controller, or the controller refuses the result, display me is disconnected, observers get
 * "PresentStop" and the service stops itself. The two public extra keys are the contract with
 * whoever starts it.
 */
package com.Connection.collab8.Projection;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.Welnonex.collab8.R;

/**
 * The foreground service of type mediaProjection that Android 10 and later require before a
 * MediaProjection is taken. BaseActivity starts it with the screen capture result; once in the
 * foreground it hands that result to ProjectionController.onProjectionResult, and
 * ProjectionController.stopMediaProjection stops it.
 */
public class ProjectionService extends Service {
    private static final String Tag = ProjectionService.class.getSimpleName();
    /**
     * Key of the int capture result code; if the extra is missing, it reads as RESULT_CANCELED
     * below.
     */
    public static final String ExtraResultCode = "ProjectionResultCode";
    public static final String ExtraResultData = "ProjectionResultData";
    /**
     * The same id goes to both startForeground branches, so this service only ever has one
     * notification.
     */
    private static final int ProjectionNotificationId = 1143;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // Notification channels exist only from O on, and a builder there must name one. Creating
        // a channel whose id already exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CollabUtility.DisplayMeChannelId,
                    CollabUtility.getResourceString(this, R.string.Header_Icon_Text_Display_Me), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CollabUtility.DisplayMeChannelId);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(R.drawable.notification)
                .setContentTitle(CollabUtility.getResourceString(this, R.string.app_name))
                .setContentText(CollabUtility.getResourceString(this, R.string.MULTIMEDIA_YOUR_PRESENTATION_HAS_BEEN_STARTED_ON_MAIN_DISPLAY))
                .setOngoing(true)
                .build();
        // The three-argument startForeground, with the media projection type, is only called from
        // Q on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(ProjectionNotificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(ProjectionNotificationId, notification);
        }

        MainClass main = MainClass.getMainObj();
        Intent data = intent.getParcelableExtra(ExtraResultData);
        int resultCode = intent.getIntExtra(ExtraResultCode, Activity.RESULT_CANCELED);
        // The || order matters: the cast and the onProjectionResult call run only after the
        // instanceof and null checks pass. A false return is handled the same as a missing
        // controller.
        if (!(main.currentContext instanceof Activity) || main.getProjectionController() == null
                || !main.getProjectionController().onProjectionResult((Activity) main.currentContext, resultCode, data)) {
            Log.e(Tag, "Projection not started");
            main.disconnectDisplayME();
            main.notifyObserver("PresentStop");
            // Stopping the service also takes down the foreground notification that was started
            // above.
            stopSelf();
        }
        // If the process is killed, the service is not restarted without a start intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
