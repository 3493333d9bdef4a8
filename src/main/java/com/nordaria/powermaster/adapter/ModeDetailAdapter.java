/*
 * Shows the settings of one PowerMode as rows, one for each entry of mTypes in list order, and
 * lets the user change that mode in place when editing is allowed. fillValues renders each row
 * either as an on/off switch or as a text value; brightness and timeout are the text rows.
 * performItemClick flips the flag behind a switch row, or opens a dialog for the two value rows.
 * Each dialog reports back through mOnDialogListener.onDismiss, which writes the chosen values
 * into the same mMode and redraws. Callers read the edited result from getModeDetail, and
 * mEditable gates both performItemClick and whether switches can be tapped.
 */
package com.nordaria.powermaster.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordaria.lib.component.XSwitchButton;
import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.MathUtils;
import com.nordaria.lib.utils.ResourceUtils;
import com.nordaria.lib.utils.SettingUtils;
import com.nordaria.lib.utils.TimeUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.battery.info.PowerMode;
import com.nordaria.powermaster.battery.info.PowerMode.ModeType;
import com.nordaria.powermaster.component.ButtonCustomDialog;
import com.nordaria.powermaster.component.ButtonCustomDialog.DialogInfo;
import com.nordaria.powermaster.component.ScreenBrightnessDialog;
import com.nordaria.powermaster.component.ScreenTimeoutDialog;

import java.util.List;

public class ModeDetailAdapter extends BaseAdapter {

    /**
     * Row order comes from the mTypes list, not from this declaration order. PHONE is shown
     * through the mode type (FLIGHT or not) rather than through a boolean of its own.
     */
    public enum ModeDetailType {
        PHONE,
        SCREEN_BRIGHTNESS,
        SCREEN_TIMEOUT,
        MOBILE_DATA,
        WIFI,
        BLUE_TOOTH,
        SYNC_DATA,
        MUTE,
        VIBRATE
    }

    private static final String TAG = "ModeDetailAdapter";

    private Context mContext;
    private List<ModeDetailType> mTypes;
    /**
     * Edited in place by performItemClick and onDismiss; because it is held by reference, the
     * caller's PowerMode object changes too.
     */
    private PowerMode mMode;
    /**
     * False unless the four-argument constructor or setModeDetail sets it, so by default rows are
     * shown read-only.
     */
    private boolean mEditable = false;
    //Dialogs
    private ScreenBrightnessDialog mScreenBrightnessDialog;
    /**
     * Both dialogs are built on first use in performItemClick and then reused. Both report to
     * mOnDialogListener.
     */
    private ScreenTimeoutDialog mScreenTimeoutDialog;

    public ModeDetailAdapter(Context ctx, List<ModeDetailType> types, PowerMode mode) {
        // Same as the four-argument form with editing off.
        this(ctx, types, mode, false);
    }

    public ModeDetailAdapter(Context ctx, List<ModeDetailType> types, PowerMode mode, boolean editable) {
        mContext = ctx;
        mTypes = types;
        mMode = mode;
        mEditable = editable;
    }

    @Override
    public int getCount() {
        return mTypes == null ? 0 : mTypes.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; rows are identified only by position into mTypes.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;

        // A recycled view is reused only if its tag is a ViewHolder; otherwise a new row is
        // inflated.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_mode_detail, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_list_item_mode_detail_name);
            holder.switcher = (XSwitchButton) convertView.findViewById(R.id.xsb_list_item_mode_detail_status);
            holder.result = (TextView) convertView.findViewById(R.id.tv_list_item_mode_detail_result);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        fillValues(position, holder);
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        XSwitchButton switcher;
        TextView result;
    }

    /**
     * Replaces the mode and the edit flag together, then redraws, so switch clickability follows
     * the new flag.
     */
    public void setModeDetail(PowerMode mode, boolean editable) {
        mMode = mode;
        mEditable = editable;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the same object that performItemClick and the dialog callbacks have changed, not a
     * copy.
     */
    public PowerMode getModeDetail() {
        return mMode;
    }

    /**
     * Renames the current mode without a redraw; with no mode set, the name is dropped.
     */
    public void setModeName(String name) {
        if (mMode != null) {
            mMode.setName(name);
        }
    }

    /**
     * Called for row taps and for switch taps via the listener set in fillValues. It does nothing
     * when editing is off, the position is outside mTypes, or there is no mode. Otherwise the
     * matching setting is changed, then all rows redraw.
     */
    public void performItemClick(View view, int position) {
        LogUtils.d(TAG, "performItemClick:" + position);
        if(mEditable) {
            if (mTypes != null && position >= 0 && position <= (mTypes.size() - 1) && mMode != null) {
                LogUtils.d(TAG, "performItemClick:real" + position);
                switch (mTypes.get(position)) {
                    case PHONE:
                        // Toggles between FLIGHT and USER only. A mode of any other type first
                        // becomes FLIGHT, and switching it back gives USER, not its earlier type.
                        if (mMode.getModeType() == ModeType.FLIGHT) {
                            mMode.setModeType(ModeType.USER);
                        } else {
                            mMode.setModeType(ModeType.FLIGHT);
                        }
                        break;

                    // The boolean rows from here to VIBRATE each flip their flag; the ternaries in
                    // the later cases are plain negations.
                    case MOBILE_DATA:
                        mMode.setMobileData(!mMode.getMobileData());
                        break;

                    case WIFI:
                        mMode.setWifi(mMode.getWifi() ? false : true);
                        break;

                    case BLUE_TOOTH:
                        mMode.setBluetooth(mMode.getBluetooth() ? false : true);
                        break;

                    case SYNC_DATA:
                        mMode.setSyncData(mMode.getSyncData() ? false : true);
                        break;

                    case MUTE:
                        mMode.setMute(mMode.getMute() ? false : true);
                        break;

                    case VIBRATE:
                        mMode.setVibrate(mMode.getVibrate() ? false : true);
                        break;

                    case SCREEN_BRIGHTNESS:
                        LogUtils.d(TAG, "performItemClick:SCREEN_BRIGHTNESS");
                        // The dialog and its listener are set up once; later taps only give it a
                        // fresh DialogInfo.
                        if (mScreenBrightnessDialog == null) {
                            mScreenBrightnessDialog = new ScreenBrightnessDialog(mContext);
                            mScreenBrightnessDialog.setOnDialogListener(mOnDialogListener);
                        }
                        ButtonCustomDialog.DialogInfo brightnessInfo = new ButtonCustomDialog.DialogInfo();
                        brightnessInfo.btnType = DialogInfo.DIALOG_BTN_TYPE_NONE;
                        brightnessInfo.title = ResourceUtils.getString(R.string.mode_detail_screen_brightness_title);
                        LogUtils.d(TAG, "performItemClick:SCREEN_BRIGHTNESS" + mMode.getAutoBrightness() + ":" + mMode.getScreenBrightness());

                        // The tag tells onDismiss which fields to write back. arg0 carries the
                        // auto-brightness flag as a Boolean and arg1 the brightness as an Integer,
                        // and the dialog must return those same types for the casts there.
                        brightnessInfo.tag = DIALOG_INFO_TAG_SCREEN_BRIGHTNESS;
                        brightnessInfo.arg0 = mMode.getAutoBrightness();
                        brightnessInfo.arg1 = mMode.getScreenBrightness();
                        mScreenBrightnessDialog.setDialogInfo(brightnessInfo);
                        mScreenBrightnessDialog.show();
                        break;

                    case SCREEN_TIMEOUT:
                        if (mScreenTimeoutDialog == null) {
                            mScreenTimeoutDialog = new ScreenTimeoutDialog(mContext);
                            mScreenTimeoutDialog.setOnDialogListener(mOnDialogListener);
                        }
                        ButtonCustomDialog.DialogInfo timeoutInfo = new ButtonCustomDialog.DialogInfo();
                        timeoutInfo.btnType = DialogInfo.DIALOG_BTN_TYPE_NONE;
                        timeoutInfo.title = ResourceUtils.getString(R.string.mode_detail_screen_timeout_title);
                        timeoutInfo.tag = DIALOG_INFO_TAG_SCREEN_TIMEOUT;
                        // arg0 carries the timeout as an Integer; onDismiss casts it back.
                        timeoutInfo.arg0 = mMode.getScreenTimeout();
                        mScreenTimeoutDialog.setDialogInfo(timeoutInfo);
                        mScreenTimeoutDialog.show();
                        break;
                }
                // For the dialog rows this redraw runs before any value is chosen, so the row
                // shows the old value until onDismiss redraws again.
                this.notifyDataSetChanged();
            }
        } else {
            LogUtils.d(TAG, "the current mode can't be editable...");
        }
    }

    private void fillValues(int position, ViewHolder holder) {
        // Any missing holder, list, mode or an out-of-range position leaves a recycled row with
        // its previous content.
        if (holder != null && mTypes != null && position >= 0 && position <= (mTypes.size() - 1) && mMode != null) {
            switch (mTypes.get(position)) {
                case PHONE:
                    holder.name.setText(R.string.mode_detail_type_phone);
                    holder.result.setVisibility(View.GONE);
                    holder.switcher.setVisibility(View.VISIBLE);

                    // ON for every mode type except FLIGHT.
                    holder.switcher.setState(mMode.getModeType() != ModeType.FLIGHT ?
                            XSwitchButton.SWITCH_BTN.ON : XSwitchButton.SWITCH_BTN.OFF);
                    break;

                case SCREEN_BRIGHTNESS:
                    holder.name.setText(R.string.mode_detail_type_screen_brightness);
                    holder.result.setVisibility(View.VISIBLE);
                    holder.switcher.setVisibility(View.GONE);
                    // With auto brightness, the row shows text instead of a level. Otherwise the
                    // ratio from SettingUtils is scaled by 100 before formatting, so a ratio of
                    // 0.5 becomes 50.
                    if (mMode.getAutoBrightness()) {
                        holder.result.setText(R.string.mode_detail_screen_brightness_auto);
                    } else {
                        holder.result.setText(ResourceUtils.getString(R.string.mode_detail_screen_brightness_format,
                                MathUtils.getDecimalFormat(SettingUtils.getScreenBrightnessRatio(mMode.getScreenBrightness()) * 100f)));
                    }
                    break;

                case SCREEN_TIMEOUT:
                    holder.name.setText(R.string.mode_detail_type_screen_timeout);
                    holder.result.setVisibility(View.VISIBLE);
                    holder.switcher.setVisibility(View.GONE);
                    // Integer.MAX_VALUE is treated as no timeout and shown as the "never" text;
                    // any other value goes through TimeUtils.getSimpleTimeFormat.
                    if (mMode.getScreenTimeout() == Integer.MAX_VALUE) {
                        holder.result.setText(R.string.mode_detail_screen_timeout_never);
                    } else {
                        holder.result.setText(TimeUtils.getSimpleTimeFormat(mMode.getScreenTimeout()));
                    }
                    break;

                case MOBILE_DATA:
                    holder.name.setText(R.string.mode_detail_type_mobile_data);
                    holder.result.setVisibility(View.GONE);
                    holder.switcher.setVisibility(View.VISIBLE);

                    holder.switcher.setState(mMode.getMobileData() ? XSwitchButton.SWITCH_BTN.ON : XSwitchButton.SWITCH_BTN.OFF);
                    break;

                case WIFI:
                    holder.name.setText(R.string.mode_detail_type_wifi);
                    holder.result.setVisibility(View.GONE);
                    holder.switcher.setVisibility(View.VISIBLE);

                    holder.switcher.setState(mMode.getWifi() ? XSwitchButton.SWITCH_BTN.ON : XSwitchButton.SWITCH_BTN.OFF);
                    break;

                case BLUE_TOOTH:
                    holder.name.setText(R.string.mode_detail_type_blue_tooth);
                    holder.result.setVisibility(View.GONE);
                    holder.switcher.setVisibility(View.VISIBLE);

                    holder.switcher.setState(mMode.getBluetooth() ? XSwitchButton.SWITCH_BTN.ON : XSwitchButton.SWITCH_BTN.OFF);
                    break;

                case SYNC_DATA:
                    holder.name.setText(R.string.mode_detail_type_sync_data);
                    holder.result.setVisibility(View.GONE);
                    holder.switcher.setVisibility(View.VISIBLE);

                    holder.switcher.setState(mMode.getSyncData() ? XSwitchButton.SWITCH_BTN.ON : XSwitchButton.SWITCH_BTN.OFF);
                    break;

                case MUTE:
                    holder.name.setText(R.string.mode_detail_type_mute);
                    holder.result.setVisibility(View.GONE);
                    holder.switcher.setVisibility(View.VISIBLE);

                    holder.switcher.setState(mMode.getMute() ? XSwitchButton.SWITCH_BTN.ON : XSwitchButton.SWITCH_BTN.OFF);
                    break;

                case VIBRATE:
                    holder.name.setText(R.string.mode_detail_type_vibrate);
                    holder.result.setVisibility(View.GONE);
                    holder.switcher.setVisibility(View.VISIBLE);

                    holder.switcher.setState(mMode.getVibrate() ? XSwitchButton.SWITCH_BTN.ON : XSwitchButton.SWITCH_BTN.OFF);
                    break;
            }
            // Switches follow the edit flag, so read-only modes cannot be toggled from the row; a
            // tap on the switch changes the mode as a tap on the row does.
            holder.switcher.setBtnClickable(mEditable);
            // The position is captured at bind time, and a new listener replaces the old one on
            // each bind, so a recycled switch always reports its current row.
            final int itemPosition = position;
            holder.switcher.setOnSwitchButtonListener(new XSwitchButton.OnSwitchButtonListener() {
                @Override
                public void onSwitchButtonClick(View v, XSwitchButton.SWITCH_BTN state) {
                    performItemClick(v, itemPosition);
                }
            });
        }
    }

    /**
     * These match the tag set on DialogInfo in performItemClick. onDismiss's default of -1 matches
     * neither, so an unknown tag only triggers a redraw.
     */
    private static final int DIALOG_INFO_TAG_SCREEN_BRIGHTNESS = 0;
    private static final int DIALOG_INFO_TAG_SCREEN_TIMEOUT = 1;

    /**
     * onShow and onBtnClick do nothing here, since both dialogs are opened with
     * DIALOG_BTN_TYPE_NONE. Chosen values are applied only when a dialog is dismissed.
     */
    private ButtonCustomDialog.OnDialogListener mOnDialogListener = new ButtonCustomDialog.OnDialogListener() {
        @Override
        public void onShow() {
        }

        @Override
        public void onBtnClick(ButtonCustomDialog.DialogInfo dialogInfo, Dialog dialog, View v, int btnId) {
        }

        @Override
        public void onDismiss(DialogInfo dialogInfo) {
            if (dialogInfo == null || mMode == null) {
                return;
            }
            // Stays -1 when the tag is missing or not an Integer, so no mode field is written.
            int tag = -1;
            if (dialogInfo.tag instanceof Integer) {
                tag = (Integer) dialogInfo.tag;
            }

            switch (tag) {
                case DIALOG_INFO_TAG_SCREEN_BRIGHTNESS:
                    // These casts need arg0 as a non-null Boolean and arg1 as a non-null Integer;
                    // unboxing a null or casting another type throws.
                    mMode.setAutoBrightness((Boolean) dialogInfo.arg0);
                    mMode.setScreenBrightness((Integer) dialogInfo.arg1);
                    break;

                case DIALOG_INFO_TAG_SCREEN_TIMEOUT:
                    mMode.setScreenTimeout((Integer) dialogInfo.arg0);
                    break;
            }

            // Runs for every dismissal with a mode set, so the text rows show the values just
            // written.
            notifyDataSetChanged();
        }
    };
}
