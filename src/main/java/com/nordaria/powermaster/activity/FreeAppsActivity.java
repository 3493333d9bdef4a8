/*
 * Shows a list of recommended apps under an action bar that has a back button on the left and a
 * title in the center. onCreate sets the layout, and initViews then binds the bar to this activity
 * as its factory, attaches a new RecommendListAdapter to the list, and looks up the banner view by
 * id.
 */
package com.nordaria.powermaster.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordaria.gdt.XjjAdBanner;
import com.nordaria.lib.component.XListView;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.adapter.RecommendListAdapter;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;

public class FreeAppsActivity extends BaseActivity implements
		ActionBarFactory{

	private static final String TAG = "FreeFragment";
	
	private ActionBarView mActionBar;
	private XListView mAppsLv;
	private XjjAdBanner mBanner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_apps);
		initViews();
	}
	
	private void initViews(){
		mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
		mActionBar.fillViews(this);
		mAppsLv = (XListView) findViewById(R.id.xlv_free_content);
		RecommendListAdapter adapter =  new RecommendListAdapter();
		mAppsLv.setAdapter(adapter);
		mBanner = (XjjAdBanner) findViewById(R.id.ab_gdt_banner);
	}

	@Override
	public View createLeftAction() {
		return LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.action_bar_back_left,
				null);
	}

	@Override
	public View createCenterAction() {
		// The title's color state list, string and size all come from resources. The size is set
		// in raw pixels because getDimensionPixelSize has already converted the dimension to px.
		TextView txt = new TextView(getApplicationContext());
		txt.setTextColor(getResources().getColorStateList(
				R.color.action_bar_title));
		txt.setText(R.string.free_apps_title);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources()
						.getDimensionPixelSize(R.dimen.action_bar_title_size));
		txt.setGravity(Gravity.CENTER);
		return txt;
	}

	@Override
	public View createRightAction() {
		return null;
	}

	@Override
	public void onLeftActionClick(View v) {
		// The back view finishes the activity and returns to the previous screen.
		finish();
	}

	@Override
	public void onCenterActionClick(View v) {
	}

	@Override
	public void onRightActionClick(View v) {
		
	}
	
	@Override
	public int[] getLeftSize() {
		// The left slot is 50dp wide and full height, while the center and right slots return
		// empty size arrays.
		return new int[] { ViewUtils.dp2px(50), ViewGroup.LayoutParams.MATCH_PARENT };
	}

	@Override
	public int[] getCenterSize() {
		return new int[0];
	}

	@Override
	public int[] getRightSize() {
		return new int[0];
	}
}
