/*
 * Shows a fixed list of recommended apps built from four parallel static arrays indexed by row
 * position, so their lengths must match; the count comes from the icon array. Each row is inflated
 * or reused through a ViewHolder tag and stamped with its position under a second tag key. Its
 * click listener reads that stamp and, through IntentProxy, opens the in-app web page with the
 * matching title and download address.
 */
package com.nordaria.powermaster.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaria.lib.utils.ResourceUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.XjjApp;
import com.nordaria.powermaster.activity.WebActivity;
import com.nordaria.powermaster.intent.IntentProxy;
import com.nordaria.powermaster.intent.QueryParams;

/**
 * @ClassName: RecommendListAdapter
 * @Description: RecommendListAdapter类介绍，推荐列表对应的数据适配器
 */
public class RecommendListAdapter extends BaseAdapter {
	private final String  TAG = "RecommendListAdapter";
	private LayoutInflater mInflater;
	
	/**
	 * Parallel arrays: index 1 of each array pairs the second icon, title, description and
	 * address.
	 */
	private static final int [] mIconResIds = {
		R.drawable.ic_apps_speedwizard,
		R.drawable.ic_apps_dota2,
		R.drawable.ic_apps_balls_artifact
	};
	
	private static final int [] mTitleResIds = {
		R.string.free_app_sw_title,
		R.string.free_app_dota2_title,
		R.string.free_app_ba_title
	};
	
	private static final int [] mDescResIds = {
		R.string.free_app_sw_desc,
		R.string.free_app_dota2_desc,
		R.string.free_app_ba_desc
	};
	
	/**
	 * Addresses opened in the web page, indexed the same way as the arrays above.
	 */
	private static final String [] mDownUrls = {
		"http://a.app.qq.com/o/simple.jsp?pkgname=com.nordaria.sw.app",
		"http://a.app.qq.com/o/simple.jsp?pkgname=com.nordaria.dota2.app",
		"http://a.app.qq.com/o/simple.jsp?pkgname=com.nordaria.ge"
	};
	
	public RecommendListAdapter() {
		// The inflater comes from the application object rather than from an Activity.
		mInflater = LayoutInflater.from(XjjApp.self());
	}
	
	@Override
	public int getCount() {
		
		return mIconResIds.length;
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view with no tag is rebuilt; any tag that is present is assumed to be a ViewHolder,
		// because the else branch casts it.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.list_item_recommend, null);
			holder = new ViewHolder();
			holder.icon =  (ImageView) convertView.findViewById(R.id.iv_list_item_recommend_icon);
			holder.title = (TextView)  convertView.findViewById(R.id.tv_list_item_recommend_title);
			holder.brief = (TextView)  convertView.findViewById(R.id.tv_list_item_recommend_brief);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The position is stored under a separate key so the listener can read it even after the
		// view is reused for another row.
		convertView.setTag(R.id.list_item_pos, position);
		
		holder.icon.setImageResource(mIconResIds[position]);
		holder.title.setText(mTitleResIds[position]);
		holder.brief.setText(mDescResIds[position]);
		
		// A new listener replaces the old one on every bind, and it reads the tag instead of
		// capturing the position.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				int pos = -1;
				if (view.getTag(R.id.list_item_pos) instanceof Integer) {
					pos = (Integer) view.getTag(R.id.list_item_pos);
				}
				// Clicks with a missing or out-of-range tag are ignored; pos stays -1 when no
				// Integer tag is present.
				if (pos >= 0 && pos < mDownUrls.length) {
					// The web page opens from the app's current activity, with the row's title and
					// address passed as query parameters.
					IntentProxy.link(XjjApp.self().getCurActivity(), IntentProxy.XJJ_INNER_SCHEME, 
							(new QueryParams()).setHeader(IntentProxy.PAGE_WEB)
							.putParam(WebActivity.KEY_WEB_TITLE, ResourceUtils.getString(mTitleResIds[pos]))
							.putParam(WebActivity.KEY_WEB_URL, mDownUrls[pos]), null);
				}
			}
			
		});
		return convertView;
	}
	
	private static class ViewHolder {
		ImageView icon;
		TextView  title;
		TextView  brief;
	}

}
