/*
 * Builds a six-entry overflow menu and routes taps on it to the settings, feedback, share, app
 * wall, web page and about screens. initViews pairs icon and title resources by position into
 * ActionMenuInfo items, each tagged with its index, hands them to an ActionMenuAdapter and
 * installs the click listener. The listener maps that index back through the ActionType order, so
 * the enum constants and both resource arrays must stay in the same order. createActionMenu
 * supplies the inflated container layout to the parent ActionMenuView.
 */
package com.nordaria.powermaster.component.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.appwall.GdtAppwall;
import com.umeng.fb.FeedbackAgent;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.XjjApp;
import com.nordaria.powermaster.activity.AboutUsActivity;
import com.nordaria.powermaster.activity.SettingsActivity;
import com.nordaria.powermaster.activity.WebActivity;
import com.nordaria.powermaster.adapter.ActionMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActionMoreMenuView extends ActionMenuView {

	private static final String TAG = "ActionMoreMenuView";

	/**
	 * Constant order is the menu order: a constant's ordinal equals the index stored on its item,
	 * so index 2 selects SHARE.
	 */
	private static enum ActionType {
		SETTINGS, FEEDBACK, SHARE, RECOMMEND, MMT, ABOUT
	}

	/**
	 * One icon per ActionType constant, in enum order; the title array below follows the same
	 * order.
	 */
	private final int[] mIconResIds = { R.drawable.action_menu_settings,
			R.drawable.action_menu_feedback, R.drawable.action_menu_share,
			R.drawable.action_menu_recommend, R.drawable.action_menu_web,
			R.drawable.action_menu_about };

	private final int[] mTitleResIds = { R.string.action_menu_item_settings,
			R.string.action_menu_item_feedback, R.string.action_menu_item_share,
			R.string.action_menu_item_recommend, R.string.action_menu_item_web,
			R.string.action_menu_item_about };

	public ActionMoreMenuView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		List<ActionMenuInfo> menuInfos = new ArrayList<ActionMenuInfo>();
		// Stops at the shorter array, so an extra entry in either array is dropped instead of
		// causing an out-of-bounds read.
		for (int i = 0; i < mIconResIds.length && i < mTitleResIds.length; i++) {
			menuInfos.add(new ActionMenuInfo().setIcon(mIconResIds[i])
					.setTagResId(mTitleResIds[i]).setIndex(i));
		}
		ActionMenuAdapter adapter = new ActionMenuAdapter(context, menuInfos);
		setAdapter(adapter);
		setOnActionItemClickListener(mOnActionItemClick);
	}

	@Override
	protected ViewGroup createActionMenu(Context context) {
		// Inflated with a null parent, so the layout root's own layout parameters are not applied
		// at this point.
		return (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.action_more_menu, null);
	}

	private OnActionItemClickListener mOnActionItemClick = new OnActionItemClickListener() {

		@Override
		public void onActionItemClick(View v, int index) {
			// Rejects indexes outside the enum range before values()[index] could throw; with six
			// constants, 6 or -1 is only logged.
			if (index < 0 || index > ActionType.values().length - 1) {
				LogUtils.d(TAG,
						"onActionItemClick invalidate index:" + index);
				return;
			}
			Intent intent = null;
			switch (ActionType.values()[index]) {
			case SETTINGS:
				intent = new Intent(getContext(), SettingsActivity.class);
				// Starting an activity from a context that is not an Activity needs
				// FLAG_ACTIVITY_NEW_TASK, so the flag is set only then.
				if (!(getContext() instanceof Activity)) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				getContext().startActivity(intent);
				break;
			case FEEDBACK:
				// Feedback and the app wall are opened on the application's current activity, not
				// on this view's own context.
				FeedbackAgent agent = new FeedbackAgent(XjjApp.self().getCurActivity());
			    agent.startFeedbackActivity();
				break;
			case SHARE:
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(
						R.string.share_subject));
				intent.putExtra(Intent.EXTRA_TEXT, getContext().getString(
						R.string.share_content));
				// The send intent is wrapped in a chooser so the user picks the target app; here
				// the new-task flag is added whatever the context.
				intent = Intent.createChooser(intent, getContext().getString(
						R.string.share_chooser));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
				break;
			case RECOMMEND:
				GdtAppwall appwall = new GdtAppwall (XjjApp.self().getCurActivity(), "YOUR_APP_ID", "YOUR_POSITION_ID",false);
		        appwall.doShowAppWall(); 
				break;
			case MMT:
				intent = new Intent(getContext(), WebActivity.class);
				intent.putExtra(WebActivity.KEY_WEB_TITLE,
						getContext().getResources().getString(R.string.action_menu_item_web));
				intent.putExtra(WebActivity.KEY_WEB_URL, "http://www.webportal.example/");
				if (!(getContext() instanceof Activity)) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				getContext().startActivity(intent);
				break;
			case ABOUT:
				intent = new Intent(getContext(), AboutUsActivity.class);
				if (!(getContext() instanceof Activity)) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				getContext().startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
