/*
 * Posts Push notifications through the system NotificationManager and keeps each posted Push in a
 * concurrent map under its id, so a later send(int) can refresh and repost the same object.
 */
package com.nordaria.powermaster.mgr;

import android.app.NotificationManager;
import android.content.Context;

import com.nordaria.lib.mgr.IManager;
import com.nordaria.powermaster.XjjApp;
import com.nordaria.powermaster.push.Push;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushManager extends IManager {

    private static PushManager _instance;

    private NotificationManager mNotifManager = null;
    private Map<Integer, Push> mPushMap = null;

    private PushManager() {
        mNotifManager = (NotificationManager) XjjApp.self().getSystemService(Context.NOTIFICATION_SERVICE);
        mPushMap = new ConcurrentHashMap<Integer, Push>();
    }

    public static synchronized PushManager get() {
        if (_instance == null) {
            _instance = new PushManager();
        }
        return _instance;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Returns true without posting when there is no manager, no push, or push.valid() is false;
     * returns false only when cancel or notify throws, and the map is then left unchanged. The
     * cancel removes any notification with the same id before the new one is posted.
     */
    public boolean send(Push push) {
        if (mNotifManager == null || push == null || !push.valid())
            return true;

        try {
            mNotifManager.cancel(push.getId());
            mNotifManager.notify(push.getId(), push.getNotification());
        } catch (Exception e) {
            return false;
        }

        if (mPushMap != null) {
            mPushMap.put(push.getId(), push);
        }

        return true;
    }

    /**
     * A stored Push is updated and reposted; an unknown id is sent as whatever Push.builder(id)
     * returns, which is also stored if it posts.
     */
    public boolean send(int id) {
        if (mPushMap != null && mPushMap.get(id) != null) {
            mPushMap.get(id).update();
            return send(mPushMap.get(id));
        } else {
            return send(Push.builder(id));
        }
    }

}
