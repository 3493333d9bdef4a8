/*
 * Lets the user pick a screen timeout from a list built from XjjConst.SCREEN_TIMEOUT_VALUES.
 * Tapping a row writes that row's value into mDialogInfo.arg0 and closes the dialog, so the caller
 * reads the choice from the shared DialogInfo. onRefreshView marks the currently stored Integer
 * value as selected in the adapter.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordaria.powermaster.R;
import com.nordaria.powermaster.adapter.TimeoutChooserAdapter;
import com.nordaria.powermaster.data.XjjConst;

/**
 * 屏幕超时Dialog
 */
public class ScreenTimeoutDialog extends ButtonCustomDialog {

	private ListView mChooserLv = null;

	private TimeoutChooserAdapter mChooserAdapter = null;

	public ScreenTimeoutDialog(Context context) {
		this(context, R.style.Theme_XjjApp_CustomDialog);
	}

	public ScreenTimeoutDialog(Context context, int theme) {
		this(context, theme, null);
	}

	public ScreenTimeoutDialog(Context context, int theme, DialogInfo dInfo) {
		this(context, theme, dInfo, null);
	}

	public ScreenTimeoutDialog(Context context, int theme, DialogInfo dInfo, OnDialogListener listener) {
		super(context, theme, dInfo, listener);
		initViews(context);
	}

	private void initViews(Context context) {
		attachContentView(R.layout.dialog_screen_timeout_custom_content);

		mChooserLv = (ListView) findViewById(R.id.xlv_dialog_screen_timeout_chooser);
		// The adapter is built with the application context, not the dialog's themed context.
		mChooserAdapter = new TimeoutChooserAdapter(getApplicationContext(), XjjConst.SCREEN_TIMEOUT_VALUES);
		mChooserLv.setAdapter(mChooserAdapter);
		mChooserLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mDialogInfo != null && mChooserAdapter != null) {
					mDialogInfo.arg0 = mChooserAdapter.getSelectedValue(position);
				}
				// The dialog closes on every tap, even when no DialogInfo exists to store the
				// choice.
				dismiss();
			}
		});

		// Runs after the adapter exists, so the stored value can be marked as selected.
		onRefreshView(mDialogInfo);

	}

	@Override
	protected void onRefreshView(DialogInfo dInfo) {
		if (dInfo != null && dInfo.arg0 instanceof Integer && mChooserAdapter != null) {
			mChooserAdapter.setSelectedValue((Integer) dInfo.arg0);
		}
	}

}
