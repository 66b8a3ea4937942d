/*
 * Dismisses the display-me notification when the intent's action matches the cancel-notification
 * string resource. If the shared MainClass holds a current context, the app is then brought to the
 * front. The notification is cancelled again at the end of every call, even for a null intent.
 */
package com.Welnonex.collab8.BroadcastListeners;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;

public class CancelNotificationReceiver extends BroadcastReceiver {
    /**
     * Request code 1140; DisplayNotificationReceiver declares the same value under the same name.
     */
    public static int CancelNotiRequestCode = 1140;

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent != null) {
            MainClass mainObj = MainClass.getMainObj();
            if (intent.getAction().equals(CollabUtility.getResourceString(context, R.string.CUSTOM_INTENT_CANCEL_NOTIFICATION))) {
                CollabUtility.cancelDisplayMeNotification(context);
                if (mainObj.currentContext != null)
                    CollabUtility.bringApplicationToFront(mainObj.currentContext, (Activity) mainObj.currentContext);
            }
        }

        CollabUtility.cancelDisplayMeNotification(context);
    }

}
