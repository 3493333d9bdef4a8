/*
 * Dialog that lists the details of one power mode and has a single confirm button. The constructor
 * sets a fixed-size content view and looks up the title, list and button. refreshData fills the
 * title, builds a fresh adapter from the detail types and the mode, and stores the mode as a tag
 * on the button. A confirm click dismisses the dialog and then passes the button to the listener,
 * which can read the mode back from that tag.
 */
package com.nordaria.powermaster.component;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaria.powermaster.R;
import com.nordaria.powermaster.adapter.ModeDetailAdapter;
import com.nordaria.powermaster.adapter.ModeDetailPopupAdapter;
import com.nordaria.powermaster.battery.info.PowerMode;

import java.util.List;

public class ModeDetailPopupWindow extends Dialog {

	private Button mConfirmBtn;
	
	private TextView mTitleTv;
	private ListView mModeDetailLv;
	private Context mContext;
	
	private OnModeDetailButtonClickListener mListener;

	public ModeDetailPopupWindow(Context context, int theme) {
		super(context, theme);
		mContext = context;
		// Width and height come from dimension resources, so the popup has a fixed size instead of
		// wrapping its content.
		RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(
				context.getResources().getDimensionPixelSize(R.dimen.common_popup_width), 
				context.getResources().getDimensionPixelSize(R.dimen.common_popup_height));
		this.setContentView(LayoutInflater.from(context).inflate(R.layout.popup_mode_detail, null), layoutParams);
		initViews(context);
	}

	private void initViews(Context context) {
		mTitleTv = (TextView) this.findViewById(R.id.tv_popup_mode_detail_title);
		mModeDetailLv = (ListView) this.findViewById(R.id.lv_popup_mode_detail_content);
		
		mConfirmBtn = (Button) findViewById(R.id.btn_popup_mode_detail_confirm);
		mConfirmBtn.setOnClickListener(mClickListener);
	}
	
	/**
	 * Field initializers run after super() but before the constructor body, so this listener
	 * already exists when initViews attaches it.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the listener runs, so the callback sees it already
			// closed.
			if (isShowing()) {
				ModeDetailPopupWindow.this.dismiss();
			}
			if (mListener != null) {
				mListener.onConfirm(v);
			}
		}
	};
	
	public void setOnModeDetailClickListener(OnModeDetailButtonClickListener listener) {
		mListener = listener;
	}
	
	/**
	 * A null mode gives a null title, which clears the title text.
	 */
	public void refreshData(List<ModeDetailAdapter.ModeDetailType> types, PowerMode mode) {
		String title = null;
		if (mode != null) {			
			title = mode.getName();
		}
		refreshData(title, types, mode);
	}
	
	public void refreshData(String title, List<ModeDetailAdapter.ModeDetailType> types, PowerMode mode) {
		if (mTitleTv != null) {
			mTitleTv.setText(title);
		}
		
		if (mModeDetailLv != null) {
			// A new adapter on each call replaces the earlier rows completely.
			ModeDetailPopupAdapter adapter = new ModeDetailPopupAdapter(mContext, types, mode);
			mModeDetailLv.setAdapter(adapter);
		}
		
		if (mConfirmBtn != null) {
			// Read back with getTag(R.id.view_data) on the button passed to onConfirm.
			mConfirmBtn.setTag(R.id.view_data, mode);
		}
	}

	public interface OnModeDetailButtonClickListener {

		void onConfirm(View v);
		
		void onCancel();
	}
}
