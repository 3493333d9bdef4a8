/*
 * Base for rows of a settings list, built with chained setters and bound through an adapter-style
 * getView. getView reuses or inflates the row, stores the ViewHolder and position, then calls the
 * subclass's fillValue. update repeats that fill on the cached holder, and recycle drops it.
 */
package com.nordaria.powermaster.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaria.lib.component.XSwitchButton;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.R;

public abstract class SettingItem {
    private static final String TAG = "SettingItem";

    public enum SettingType {
        Switch,
        MORE
    }

    protected Context mContext;
    protected Object mTitle;
    protected boolean mIsSwitcher;
    protected String mUrl;
    protected int mBgResId;

    protected Object mExtra;

    /**
     * mPosition is -1 until getView binds this item and again after recycle; mHolder is null in
     * those same states, and the shown subclasses' fillValue skip a null holder.
     */
    protected int mPosition;//当前位置
    protected ViewHolder mHolder;//当前缓存的句柄

    protected class ViewHolder {
        TextView title;
        XSwitchButton switcher;
        ImageView more;
        View layout;
    }

    public SettingItem setContext(Context context) {
        mContext = context;
        return this;
    }

    public SettingItem setTitle(Object title) {
        mTitle = title;
        return this;
    }

    public SettingItem setSwitcher(boolean isSwitcher) {
        mIsSwitcher = isSwitcher;
        return this;
    }

    public SettingItem setUrl(String url) {
        mUrl = url;
        LogUtils.d(TAG, url);
        return this;
    }

    public SettingItem setBgResId(int bgResId) {
        mBgResId = bgResId;
        return this;
    }

    public SettingItem setExtra(Object extra) {
        mExtra = extra;
        return this;
    }

    public Object getExtra() {
        return mExtra;
    }

    public SettingItem() {
        mPosition = -1;
        mBgResId = R.drawable.selector_common_bg;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // A row whose tag is not a ViewHolder is not reused, so views from other layouts in the
        // same list get a fresh inflate.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            view = convertView;
            mHolder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated without a parent, so the layout params on the XML root are not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_setting, null);

            mHolder = new ViewHolder();
            mHolder.title = (TextView) view.findViewById(R.id.tv_list_item_setting_title);
            mHolder.switcher = (XSwitchButton) view.findViewById(R.id.xsb_list_item_setting_status);
            mHolder.more = (ImageView) view.findViewById(R.id.tv_list_item_setting_more);
            mHolder.layout = view;
            view.setTag(mHolder);
        }
        // set on recycled rows too, which may come from an item with another background
        if (mBgResId > 0) {
            view.setBackgroundResource(mBgResId);
        }

        mPosition = position;
        fillValue(mPosition, mHolder);

        return view;
    }

    /**
     * Writes into the holder bound by the last getView, so it should run only while this item
     * still owns that row; after recycle it does nothing in the shown subclasses.
     */
    public void update() {
        fillValue(mPosition, mHolder);
    }

    public void recycle() {
        mPosition = -1;
        mHolder = null;
    }

    /**
     * Integer values are taken as string resource ids, and String or any other CharSequence as
     * text; any other type, including null, leaves the old text in place.
     */
    protected void setTextObj(TextView textView, Object t) {
        if (textView != null) {
            if (t instanceof Integer) {
                textView.setText((Integer) t);
            } else if (t instanceof String) {
                textView.setText((String) t);
            } else if (t instanceof CharSequence) {
                textView.setText((CharSequence) t);
            }
        }
    }

    public abstract SettingType getType();

    protected abstract void fillValue(int position, ViewHolder holder);
}
