/*
 * Adds start, restart and Bundle state save and restore callbacks to ImitateAction.
 */
package com.nordaria.lib.listener;

import android.os.Bundle;

/**
 * 更丰富的Activity生命周期的模拟
 */
public interface RichImitateAction extends ImitateAction {
	public void onRestoreInstanceState(Bundle savedInstanceState);
	public void onSaveInstanceState(Bundle outState);
	public void onStart();
	public void onRestart();
}
