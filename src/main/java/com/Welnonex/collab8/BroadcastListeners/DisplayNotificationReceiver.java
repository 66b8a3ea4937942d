/*
 * Stops screen sharing from a notification action when the intent's action matches the
 * stop-display string resource. If MainClass's mbDisplayMe flag is set, it disconnects display-me
 * and sends "PresentStop" to observers. It then cancels the notification and brings the recorded
 * current activity forward, if there is one.
 */
package com.Welnonex.collab8.BroadcastListeners;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;

public class DisplayNotificationReceiver extends BroadcastReceiver {

    public static int DisplayNotiRequestCode = 1141;

    public static int CancelNotiRequestCode = 1140;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            MainClass mainObj = MainClass.getMainObj();
            Log.e(DisplayNotificationReceiver.class.getSimpleName(), "Received");
            if (intent.getAction().equals(CollabUtility.getResourceString(context, R.string.CUSTOM_INTENT_STOP_DISPLAY))) {
                // The flag check keeps the disconnect and the PresentStop notice from running when
                // nothing is being shared.
                if(mainObj.mbDisplayMe){
                    mainObj.disconnectDisplayME();
                    mainObj.notifyObserver("PresentStop");
                }
                CollabUtility.cancelDisplayMeNotification(context);
                if (mainObj.currentContext != null)
                    CollabUtility.bringApplicationToFront(mainObj.currentContext, (Activity) mainObj.currentContext);
            }
        }

        CollabUtility.cancelDisplayMeNotification(context);
    }
}
