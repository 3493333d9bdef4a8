/*
 * Shows the about screen: version text, links to two web pages, a support email chooser, a manual
 * update check and a button leading to other apps. The action bar is built through the
 * ActionBarFactory callbacks: a back view on the left that finishes the screen, a text title in
 * the centre and nothing on the right. All clickable views share one listener that branches on the
 * clicked view's id.
 */
package com.nordaria.powermaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;
import com.nordaria.powermaster.data.Global;
import com.nordaria.powermaster.intent.IntentProxy;
import com.nordaria.powermaster.intent.QueryParams;

public class AboutUsActivity extends BaseActivity implements ActionBarFactory {
	private ActionBarView mActionBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		
		initViews();
	}
	
	private void initViews() {
		mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
		// Passing this activity as the factory makes the action bar call back into the create and
		// size methods below.
		mActionBar.fillViews(this);
		
		TextView tv_fb = (TextView) findViewById(R.id.tv_about_us_facekbook);
		tv_fb.setOnClickListener(mOnClickListener);
		
		TextView tv_wb = (TextView) findViewById(R.id.tv_about_us_sina_weibo);
		tv_wb.setOnClickListener(mOnClickListener);
		
		TextView tv_email = (TextView) findViewById(R.id.tv_about_us_email);
		tv_email.setOnClickListener(mOnClickListener);
		
		TextView tv_version = (TextView) findViewById(R.id.tv_about_us_version);
		// Shows whatever Global.versionName holds when the screen is created.
		tv_version.setText(getString(R.string.about_us_version_format, Global.versionName));
		
		Button btn_update = (Button) findViewById(R.id.btn_about_us_update);
		btn_update.setOnClickListener(mOnClickListener);
		
		TextView tv_other_apps_title = (TextView) findViewById(R.id.tv_about_us_other_apps_title);
		tv_other_apps_title.setText(R.string.about_us_other_apps_title);
		
		Button btn_others_explore = (Button) findViewById(R.id.btn_about_us_other_apps_explore);
		btn_others_explore.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * Any id not listed below falls through to default and does nothing.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			
			case R.id.tv_about_us_facekbook:
				// Opens the page inside the app through IntentProxy's inner scheme: the header
				// selects the web page, and the title and URL travel as query parameters under
				// WebActivity's keys.
				IntentProxy.link(getApplication(), 
						IntentProxy.XJJ_INNER_SCHEME, 
						new QueryParams().setHeader(IntentProxy.PAGE_WEB)
							.putParam(WebActivity.KEY_WEB_TITLE, getResources().getString(R.string.about_us_facebook_html_title))
							.putParam(WebActivity.KEY_WEB_URL, "http://www.facebook.com/sampleapp"), 
						null);
				break;
				
			case R.id.tv_about_us_sina_weibo:
				IntentProxy.link(getApplication(), 
						IntentProxy.XJJ_INNER_SCHEME, 
						new QueryParams().setHeader(IntentProxy.PAGE_WEB)
							.putParam(WebActivity.KEY_WEB_TITLE, getResources().getString(R.string.about_us_sina_weibo_html_title))
							.putParam(WebActivity.KEY_WEB_URL, "http://www.weibo.com/sampleapp"), 
						null);
				break;
				
			case R.id.tv_about_us_email:
				// The message/rfc822 type limits the chooser to apps that handle email, and the
				// recipient, subject and body are passed as standard extras.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				
				emailIntent.setType("message/rfc822");
				
				String[] tos = { "support@sampleapp.example" };
				emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
				
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
				emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_content));
				
				// createChooser wraps the send intent so the user picks the mail app each time.
				Intent contactsIntent = Intent.createChooser(emailIntent, getString(R.string.email_chooser));
				contactsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(contactsIntent);
				break;
			
			// Auto popup is switched off and a listener installed before update() runs, so the
			// result of this manual check comes back to onUpdateReturned and the screen decides
			// what to show.
			case R.id.btn_about_us_update:
				// 关闭自动弹出更新对话框
				UmengUpdateAgent.setUpdateAutoPopup(false);
				
				// 监听人工更新事件
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

					@Override
					public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
							break;
						case 1: // has no update
							Toast.makeText(getActivity(), R.string.UMUpdateHasNotNewVersion, Toast.LENGTH_SHORT).show();
							break;
						case 2: // none wifi
							Toast.makeText(getActivity(), R.string.UMUpdateWifiUpdateOnly, Toast.LENGTH_SHORT).show();
							break;
						case 3: // time out
							Toast.makeText(getActivity(), R.string.UMUpdateTimeout, Toast.LENGTH_SHORT).show();
							break;
						// Any other status is ignored with no feedback to the user.
						default:
							break;
						}
					}
				});
				
				// 人工更新
				UmengUpdateAgent.update(getActivity());
				break;
			
			case R.id.btn_about_us_other_apps_explore:
				startActivity(new Intent(getActivity(), FreeAppsActivity.class));
				break;
			
			default:
				break;
			}
		}
	};

	@Override
	public View createLeftAction() {
		// Inflated with a null parent, so the root layout params of the layout file are not
		// applied here.
		return LayoutInflater.from(getApplicationContext()).inflate(R.layout.action_bar_back_left, null);
	}

	@Override
	public View createCenterAction() {
		final TextView centerAction = new TextView(getApplicationContext());
		centerAction.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
		centerAction.setText(R.string.about_us_title);
		// The dimension is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
		// second time.
		centerAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				getResources().getDimensionPixelSize(R.dimen.action_bar_title_size));
		centerAction.setGravity(Gravity.CENTER);
		
		return centerAction;
	}

	@Override
	public View createRightAction() {
		// Returns null: this screen supplies no right-hand view.
		return null;
	}

	@Override
	public int[] getLeftSize() {
		// Width is 50dp converted to pixels.
		return new int[] { ViewUtils.dp2px(50), ViewGroup.LayoutParams.MATCH_PARENT };
	}

	@Override
	public int[] getCenterSize() {
		return null;
	}

	@Override
	public int[] getRightSize() {
		return null;
	}

	@Override
	public void onLeftActionClick(View view) {
		// The back view simply closes this screen.
		finish();
	}

	@Override
	public void onCenterActionClick(View view) {
	}

	@Override
	public void onRightActionClick(View view) {
	}

}
