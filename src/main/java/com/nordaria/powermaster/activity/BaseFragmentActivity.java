/*
 * Base for fragment activities that does the same lifecycle work as BaseActivity. Resume records
 * the current activity, reports to Umeng analytics and resumes ModeManager, and pause and state
 * saving flush settings. It has no message handler and no root check.
 */
package com.nordaria.powermaster.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.nordaria.powermaster.XjjApp;
import com.nordaria.powermaster.component.ButtonCustomDialog;
import com.nordaria.powermaster.component.PromptDialog;
import com.nordaria.powermaster.mgr.ModeManager;
import com.nordaria.powermaster.mgr.SettingManager;

public class BaseFragmentActivity extends FragmentActivity {
	private PromptDialog mPromptDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public FragmentActivity getActivity() {
		return this;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SettingManager.get().flush();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		XjjApp.self().setCurActivity(this);
		MobclickAgent.onResume(this);

		ModeManager.get().resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		SettingManager.get().flush();
	}

	public void onDestroy() {
		// A dialog still showing is dismissed before the activity window goes away.
		if (null != mPromptDialog && mPromptDialog.isShowing()) {
			mPromptDialog.dismiss();
		}
		super.onDestroy();
	};

	/**
	 * One PromptDialog is created lazily and reused; unlike BaseActivity, an exception from show
	 * is not caught here.
	 */
	public void showPromptDialog(ButtonCustomDialog.DialogInfo dialogInfo, ButtonCustomDialog.OnDialogListener onDialogListener) {
		if (null == mPromptDialog) {
			mPromptDialog = new PromptDialog(getActivity());
		}
		mPromptDialog.setDialogInfo(dialogInfo, onDialogListener);
		if (getActivity() != null && !getActivity().isFinishing() && !mPromptDialog.isShowing()) {
			mPromptDialog.show();
		}
	}

}
