// Stand-in for the GDT ad SDK class com.qq.e.gridappwall.GridAppWall.
// No ad service exists here: showRelativeTo() shows nothing and tells the listener so (onAdFailed).
package com.qq.e.gridappwall;

import android.app.Activity;
import android.view.View;

public class GridAppWall {

    // The app does not read the code; any value serves.
    private static final int ERROR_NO_AD = 0;

    private GridAppWallListener mListener;

    public GridAppWall(String appId, String posId, Activity activity, GridAppWallListener listener) {
        mListener = listener;
    }

    public void showRelativeTo(View anchor) {
        if (mListener != null) {
            mListener.onAdFailed(ERROR_NO_AD);
        }
    }
}
