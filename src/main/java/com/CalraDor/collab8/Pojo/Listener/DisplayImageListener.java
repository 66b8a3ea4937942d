/*
 * Callback for an image display to report swipe, tap and long-press gestures.
 */
package com.CalraDor.collab8.Pojo.Listener;

import android.view.MotionEvent;

public  interface DisplayImageListener
{
    abstract void performSwipe(MotionEvent event);
    abstract void performTap();
    abstract void performLongPress();
}
