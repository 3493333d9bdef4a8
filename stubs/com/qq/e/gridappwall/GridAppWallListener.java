// Stand-in for the GDT ad SDK interface com.qq.e.gridappwall.GridAppWallListener.
package com.qq.e.gridappwall;

public interface GridAppWallListener {
    void onAdPresent();

    void onAdFailed(int errorCode);

    void onAdDismissed();
}
