package com.nordaria.lib.observer;

/**
 * Callback contract for XDataSetObservable; each method runs on the thread that triggered the
 * notification.
 */
public interface XDataSetObserver {

	public void onChanged();
	public void onInvalidated();
}
