/*
 * Inflates a tab item layout and binds a TabInfo to it, so TabBarView can add the view, mark it
 * selected and replay clicks. The info is stored on the view under R.id.tab_info, which is how the
 * click listener later recovers the tab's index.
 */
package com.nordaria.powermaster.component.tabbar;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaria.powermaster.R;
import com.nordaria.powermaster.XjjApp;

/**
 * TabView持有实例，包含了TAB对应的实际VIEW及其相关信息
 * 
 */
public class TabHolder {
	private View tab;
	private ImageView icon;
	/**
	 * The label TextView; setTag and getTag below refer to this field, not to View tags.
	 */
	private TextView tag;

	private TabInfo info;

	public TabHolder() {

	}

	public void setTab(View v) {
		this.tab = v;
	}

	public View getTab() {
		return tab;
	}

	public void setIcon(ImageView v) {
		icon = v;
	}

	public ImageView getIcon() {
		return icon;
	}

	public void setTag(TextView v) {
		tag = v;
	}

	public TextView getTag() {
		return tag;
	}

	/**
	 * 填充布局后创建对应的TabHolder，布局中需包含 ICON和TAG：
	 * 
	 * <FrameLayout> <Icon/>
	 * 
	 * <Tag />
	 * 
	 * </FrameLayout>
	 * 
	 * @param in
	 * @param conRes
	 * @return
	 */
	public static TabHolder Builder(TabInfo in, int conRes) {
		// Inflated with the application context and no parent, so the root's layout attributes are
		// dropped; TabBarView supplies its own LayoutParams.
		View father = LayoutInflater.from(XjjApp.self()).inflate(conRes, null);

		return Builder(in, father);
	}

	public static TabHolder Builder(TabInfo in, View father) {
		TabHolder holder = null;

		// Null info gives a null holder. A null view gives a holder with no views, on which
		// setOnTabClick, setSelected and performClick do nothing.
		if (in != null) {
			holder = new TabHolder();

			if (father != null) {
				holder.setTab(father);
				holder.getTab().setTag(R.id.tab_info, in);

				// The layout must hold an ImageView with id icon and a TextView with id tag, since
				// both are used right after lookup.
				holder.setIcon((ImageView) father.findViewById(R.id.icon));
				holder.getIcon().setImageResource(in.getIconResId());

				holder.setTag((TextView) father.findViewById(R.id.tag));
				holder.getTag().setText(in.getTagTxtResId());
			}

			holder.info = in;
		}

		return holder;
	}

	/**
	 * 设置TabHolder对应TAB的点击事件
	 * 
	 * @param click
	 * @return
	 */
	public TabHolder setOnTabClick(View.OnClickListener click) {
		if (tab != null) {
			tab.setOnClickListener(click);
		}

		return this;
	}

	/**
	 * 设置selected状态
	 * 
	 * @param selected
	 */
	public void setSelected(boolean selected) {
		if (tab != null) {
			tab.setSelected(selected);
		}
	}

	/**
	 * 模拟执行tab的触发
	 */
	public void performClick() {
		if (tab != null) {
			tab.performClick();
		}
	}
}
