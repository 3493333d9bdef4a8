/*
 * Handler that forwards messages to a single listener held only through a weak reference, so the
 * listener can be collected while messages are still pending.
 */
package com.nordaria.lib.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class RefHandler extends Handler {
    private static final String TAG = "RefHandler";

    public RefHandler() {
        super();
    }

    public RefHandler(Looper looper) {
        super(looper);
    }

    public interface RefListener {
        void handleRefMessage(Message msg);
    };
    private Reference<RefListener> mRefListener;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // If the listener was collected or unregistered, the message passes unhandled.
        RefListener listener = mRefListener != null ? mRefListener.get() : null;
        if(listener != null) {
            listener.handleRefMessage(msg);
        }
    }

    public void register(RefListener listener) {
        // A null listener leaves the current registration in place.
        if(listener == null) {
            return;
        }
        mRefListener = new WeakReference<RefListener>(listener);
    }

    public void unregister(RefListener listener) {
        // Clears the registration whatever listener is passed.
        mRefListener = null;
    }

}
