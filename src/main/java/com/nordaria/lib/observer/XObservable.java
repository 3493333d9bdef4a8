package com.nordaria.lib.observer;

import android.database.Observable;

/**
 * Holds the observer list (mObservers) with registerObserver/unregisterObserver from the SDK
 * Observable; registering the same observer twice throws IllegalStateException.
 */
public abstract class XObservable<T> extends Observable<T> {
}
