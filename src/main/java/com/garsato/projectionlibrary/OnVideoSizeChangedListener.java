/*
 * Callback for a video's end, with a list of long/integer pairs, and its size changes.
 */
package com.garsato.projectionlibrary;

import android.util.Pair;

import java.util.List;

public interface OnVideoSizeChangedListener {

    public void onVideoEnded(List<Pair<Long,Integer>> listframetime);

    public void onVideoSizeChanged(int videoWidth, int videoHeight);
}
