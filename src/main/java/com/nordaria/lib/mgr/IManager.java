/*
 * Base for managers: subclasses implement start, stop, pause and resume and publish an integer
 * outcome through mResult. Callers register ActionCallback listeners, held only through weak
 * references, so a caller must keep its own strong reference or its callback may be collected and
 * silently dropped. A subclass sets mResult and calls notifyCallbacks to deliver it, and a
 * callback registered after a result is known receives that result at once.
 */
package com.nordaria.lib.mgr;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class IManager {
	private static final String TAG = "IManager";

	public static final int ACTION_RESULT_UNKNOWN = -1;
	public static final int ACTION_RESULT_OK = 0;
	public static final int ACTION_RESULT_FAILED = 1;
	public static final int ACTION_RESULT_CANCEL = 2;

	public interface ActionCallback {
		public void onAction(int result);
	}

	/**
	 * Stays UNKNOWN until a subclass sets it; while it is UNKNOWN, register does not call back.
	 */
	protected int mResult = ACTION_RESULT_UNKNOWN;

	/**
	 * Its own monitor guards every add, remove and walk, so the list object doubles as the lock.
	 */
	private List<Reference<ActionCallback>> mCallList = new ArrayList<Reference<ActionCallback>>();

    /**
     * NOTE：由实现类决定何时回调和回调哪些值。
     */
    public void register(ActionCallback callback) {
        if (callback != null) {
            synchronized (mCallList) {
                if (mCallList == null) {
                    mCallList = new ArrayList<Reference<ActionCallback>>();
                }

                // Identity comparison against the live referent keeps the same callback from being
                // added twice; cleared references never match.
                boolean isExist = false;
                for (Reference<ActionCallback> call:mCallList) {
                    if (call != null && call.get() == callback) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    mCallList.add(new WeakReference<ActionCallback>(callback));
                }
            }

            // This immediate callback runs outside the lock, on the caller's thread, with whatever
            // result is current.
            if (mResult == ACTION_RESULT_UNKNOWN) {
                return;
            }
            callback.onAction(mResult);
        }
    }

	public void unregister(ActionCallback callback) {
		if (callback != null) {
			synchronized (mCallList) {
				if (mCallList != null) {
					Iterator<Reference<ActionCallback>> iter = mCallList.iterator();
					Reference<ActionCallback> refer = null;
					while (iter != null && iter.hasNext()) {
						refer = iter.next();
						// Removes every entry pointing at this callback, through the iterator so
						// the walk stays valid.
						if (refer != null && refer.get() == callback) {
                            iter.remove();
                        }
					}
				}
			}
		}
	}

	/**
	 * Callbacks run while the list lock is held, so a callback that calls register or unregister
	 * from another thread would block. A copy of the list is walked, so a callback may register or
	 * unregister on this thread.
	 */
	protected void notifyCallbacks() {
        synchronized (mCallList) {
            if (mCallList != null) {
                Iterator<Reference<ActionCallback>> iter = new ArrayList<Reference<ActionCallback>>(mCallList).iterator();
                Reference<ActionCallback> refer = null;
                ActionCallback call = null;
                while (iter != null && iter.hasNext()) {
                    refer = iter.next();
                    call = refer != null ? refer.get() : null;
                    if (call != null) {
                        call.onAction(mResult);
                    }
                }
            }
        }
	}

	public abstract void start();
	public abstract void stop();
	public abstract void pause();
	public abstract void resume();
}
