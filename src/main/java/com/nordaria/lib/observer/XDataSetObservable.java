/*
 * Broadcasts change and invalidation events to every registered XDataSetObserver in list order,
 * holding the lock on mObservers for each whole loop.
 */
package com.nordaria.lib.observer;

public class XDataSetObservable extends XObservable<XDataSetObserver> {

	public void notifyChanged() {
		synchronized(mObservers) {
            for (XDataSetObserver observer : mObservers) {
                observer.onChanged();
            }
        }
	}

	public void notifyInvalidated() {
        synchronized (mObservers) {
            for (XDataSetObserver observer : mObservers) {
                observer.onInvalidated();
            }
        }
    }
}
