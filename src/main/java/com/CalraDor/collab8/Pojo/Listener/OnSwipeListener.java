/*
 * Single-method callback that hands a swipe's MotionEvent to the implementer.
 */
package com.CalraDor.collab8.Pojo.Listener;

import android.view.MotionEvent;

public  interface OnSwipeListener
{
    abstract void performSwipe(MotionEvent event);
 
}
