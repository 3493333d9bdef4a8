/*
 * Force-stops running user apps on a worker thread, skipping the foreground app when asked and any
 * package the whitelist accepts. One shared instance holds a running flag. The calling thread sets
 * the flag and the worker clears it after its loop, so a call made while a pass is underway is
 * dropped, not queued.
 */
package com.nordaria.powermaster.mgr;

import com.nordaria.lib.info.RunningAppInfo;
import com.nordaria.lib.mgr.ProcessManager;
import com.nordaria.lib.mgr.TempThreadManager;
import com.nordaria.lib.utils.AndroidUtils;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ProcUtils;
import com.nordaria.powermaster.XjjApp;

import java.util.List;

public class AutoKillManager
{
    private static final String TAG = "AutoKillManager";

    private static AutoKillManager _instance;
    /**
     * True from the moment kill starts a pass until its worker finishes the loop; kill reads it to
     * ignore overlapping requests.
     */
    private boolean mIsRunning = false;

    public static synchronized AutoKillManager get()
    {
        if (_instance == null)
        {
            _instance = new AutoKillManager();
        }
        return _instance;
    }

    public void kill()
    {
        kill(false);
    }

    /**
     * Returns at once, because the scan and the stops run on a thread from TempThreadManager. With
     * keepFront false, keepFrontPkgName stays null, so no app is spared as the front app.
     */
    public void kill(final boolean keepFront)
    {
        if (!mIsRunning)
        {
            mIsRunning = true;
            TempThreadManager.get().start(new Runnable()
            {
                @Override
                public void run()
                {
                    // Only user apps, reloaded now, and not this app itself.
                    List<RunningAppInfo> runProcs = ProcessManager.get().getRunningAppInfos(
                            RunningAppInfo.AppType.UserApp, true, true);
                    String keepFrontPkgName = null;
                    if (keepFront)
                    {
                        // Read on the worker thread just before the loop, so the app in front at
                        // that moment is the one spared.
                        keepFrontPkgName = AndroidUtils.getFrontAppPkgName(XjjApp.self());
                    }
                    LogUtils.d(TAG, "keepFrontPkgName:" + keepFrontPkgName);
                    if (runProcs != null)
                    {
                        for (RunningAppInfo proc : runProcs)
                        {
                            if (proc == null)
                            {
                                continue;
                            }
                            // String.equals(null) is false, so when keepFrontPkgName is null this
                            // test never skips a package.
                            if (proc.getPackageName().equals(keepFrontPkgName))
                            {
                                continue;
                            }
                            if (WhiteListAppManager.get().isWhiteApp(proc.getPackageName()))
                            {
                                continue;
                            }
                            // Each package is stopped on its own call with a one-element array,
                            // after both skip checks have passed.
                            ProcUtils.forceStopApp(new String[] { proc.getPackageName() });
                        }
                    }
                    // Cleared however the list came back, so later calls run again.
                    mIsRunning = false;
                }
            });
        }
    }
}
