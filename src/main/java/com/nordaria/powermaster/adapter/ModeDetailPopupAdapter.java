/*
 * Supplies the rows of a popup list that shows how one PowerMode sets each device feature. The
 * constructor keeps a list of ModeDetailType entries and one PowerMode, and getCount sizes the
 * list from the types. getView reuses or inflates a row, caches its three child views in a
 * ViewHolder, then hands the row to fillValues. For each type, fillValues shows either the switch
 * (on/off features) or the result text (brightness and timeout) and hides the other, so a reused
 * row never keeps the wrong widget visible. The adapter only reads the mode through its getters
 * and never changes it.
 */
package com.nordaria.powermaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordaria.lib.component.XSwitchButton;
import com.nordaria.lib.component.XSwitchButton.SWITCH_BTN;
import com.nordaria.lib.utils.MathUtils;
import com.nordaria.lib.utils.ResourceUtils;
import com.nordaria.lib.utils.SettingUtils;
import com.nordaria.lib.utils.TimeUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.adapter.ModeDetailAdapter.ModeDetailType;
import com.nordaria.powermaster.battery.info.PowerMode;
import com.nordaria.powermaster.battery.info.PowerMode.ModeType;

import java.util.List;

/**
 * @ClassName: ModeDetailPopupAdapter
 * @Description: ModeDetailPopupAdapter类介绍，弹出窗口中展示模式详情的adapter
 */
public class ModeDetailPopupAdapter extends BaseAdapter {
	private Context  mContext;
	/**
	 * Row order; each entry picks one branch in fillValues, and null gives an empty list.
	 */
	private List<ModeDetailType> mTypes;
	/**
	 * Mode whose settings are read; when null, rows are still inflated but fillValues leaves them
	 * unfilled.
	 */
	private PowerMode mMode;

	public ModeDetailPopupAdapter(Context context,
			List<ModeDetailType> types, PowerMode mode) {

		this.mContext = context;
		this.mTypes = types;
		this.mMode = mode;
	}

	@Override
	public int getCount() {
		return mTypes == null ? 0 : mTypes.size();

	}

	@Override
	public Object getItem(int position) {

		// Placeholder values; rows are looked up only by position in mTypes.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The row is reused only if its tag is this adapter's ViewHolder; a view without that tag
		// is replaced by a fresh inflation.
		if (null != convertView && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();

			// Inflated with no parent, so the layout params of the XML root are not applied here.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.popup_list_item_mode_detail, null);
			
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.tv_popup_list_item_mode_detail_name);
			viewHolder.switcher = (XSwitchButton) convertView
					.findViewById(R.id.xsb_popup_list_item_mode_detail_status);
			viewHolder.result = (TextView) convertView
					.findViewById(R.id.tv_popup_list_item_mode_detail_result);

			// The tag stores the holder, so the next reuse skips the findViewById lookups.
			convertView.setTag(viewHolder);
		}

		fillValues(position, viewHolder);

		return convertView;
	}

	private void fillValues(int position, ViewHolder viewHolder) {
		// Out-of-range positions and a missing mode return early, leaving the row with whatever
		// text and state a reused view last held.
		if (viewHolder == null || mTypes == null || position < 0
				|| position > mTypes.size() - 1 || mMode == null) {
			return;
		}
		ModeDetailType type = mTypes.get(position);
		switch (type) {
		case WIFI:
			viewHolder.name.setText(R.string.mode_detail_type_wifi);
			// Toggle rows hide the result text and show the switch; each case sets both
			// visibilities because the row may come from a text row.
			viewHolder.result.setVisibility(View.GONE);
			viewHolder.switcher.setVisibility(View.VISIBLE);
			viewHolder.switcher
					.setState(mMode.getWifi() ? SWITCH_BTN.ON : SWITCH_BTN.OFF);
			break;
		case BLUE_TOOTH:
			viewHolder.name.setText(R.string.mode_detail_type_blue_tooth);
			viewHolder.result.setVisibility(View.GONE);
			viewHolder.switcher.setVisibility(View.VISIBLE);
			viewHolder.switcher
					.setState(mMode.getBluetooth() ? SWITCH_BTN.ON : SWITCH_BTN.OFF);
			
			break;
		case MOBILE_DATA:
			viewHolder.name.setText(R.string.mode_detail_type_mobile_data);
			viewHolder.result.setVisibility(View.GONE);
			viewHolder.switcher.setVisibility(View.VISIBLE);
			viewHolder.switcher
					.setState(mMode.getMobileData() ? SWITCH_BTN.ON
							: SWITCH_BTN.OFF);
			
			break;
		case PHONE:
			viewHolder.name.setText(R.string.mode_detail_type_phone);
			viewHolder.result.setVisibility(View.GONE);
			viewHolder.switcher.setVisibility(View.VISIBLE);
			// 飞行模式下电话关闭,其他模式开启
			viewHolder.switcher.setState(mMode.getModeType() == ModeType.FLIGHT ?
					SWITCH_BTN.OFF : SWITCH_BTN.ON);
			break;
		case SYNC_DATA:
			viewHolder.name.setText(R.string.mode_detail_type_sync_data);
			viewHolder.result.setVisibility(View.GONE);
			viewHolder.switcher.setVisibility(View.VISIBLE);
			viewHolder.switcher
					.setState(mMode.getSyncData() ? SWITCH_BTN.ON : SWITCH_BTN.OFF);
			
			break;
		case MUTE:
			viewHolder.name.setText(R.string.mode_detail_type_mute);
			viewHolder.result.setVisibility(View.GONE);
			viewHolder.switcher.setVisibility(View.VISIBLE);
			viewHolder.switcher
					.setState(mMode.getMute() ? SWITCH_BTN.ON : SWITCH_BTN.OFF);
			
			break;
		case VIBRATE:
			viewHolder.name.setText(R.string.mode_detail_type_vibrate);
			viewHolder.result.setVisibility(View.GONE);
			viewHolder.switcher.setVisibility(View.VISIBLE);
			viewHolder.switcher
					.setState(mMode.getVibrate() ? SWITCH_BTN.ON : SWITCH_BTN.OFF);
			
			break;
		case SCREEN_BRIGHTNESS:
			viewHolder.name.setText(R.string.mode_detail_type_screen_brightness);
			// Value rows are the reverse: the result text is shown and the switch is hidden.
			viewHolder.result.setVisibility(View.VISIBLE);
			viewHolder.switcher.setVisibility(View.GONE);
			if (mMode.getAutoBrightness()) {
				viewHolder.result.setText(R.string.mode_detail_screen_brightness_auto);
			} else {
				// Manual brightness: SettingUtils turns the raw value into a ratio, which is
				// multiplied by 100, formatted and put into the format string; a ratio of 0.5 puts
				// the formatted 50 into the text.
				viewHolder.result.setText(ResourceUtils.getString(
						R.string.mode_detail_screen_brightness_format,
						MathUtils.getDecimalFormat(
								SettingUtils.getScreenBrightnessRatio(
										mMode.getScreenBrightness())
										* 100)));
			}
			
			break;
		case SCREEN_TIMEOUT:
			viewHolder.name.setText(R.string.mode_detail_type_screen_timeout);
			viewHolder.result.setVisibility(View.VISIBLE);
			viewHolder.switcher.setVisibility(View.GONE);
			// Integer.MAX_VALUE is the sentinel tested here; any other value is passed to
			// TimeUtils as is.
			if (mMode.getScreenTimeout() == Integer.MAX_VALUE) {
				// 从不
				viewHolder.result.setText(R.string.mode_detail_screen_timeout_never);
			} else {
				viewHolder.result
						.setText(TimeUtils.getSimpleTimeFormat(mMode.getScreenTimeout()));
			}
			
			break;
		// Types without a case leave the row untouched, so a reused row keeps its old content.
		default:
			break;
		}

	}

	/**
	 * Holds the three child views of one inflated row and is stored as that row's tag.
	 */
	private static class ViewHolder {
		TextView name;
		TextView result;
		XSwitchButton switcher;
	}
}
