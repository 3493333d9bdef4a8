/*
 * Switch row bound to a boolean in SettingManager under mKey: each fill reads the value, and each
 * click writes the new state back.
 */
package com.nordaria.powermaster.info;

import android.view.View;

import com.nordaria.lib.component.XSwitchButton;
import com.nordaria.powermaster.mgr.SettingManager;

public class SwitcherKeySettingItem extends SettingItem {
    private String mKey;

    public SwitcherKeySettingItem setKey(String key) {
        mKey = key;
        return this;
    }

    @Override
    public SettingType getType() {
        return SettingType.Switch;
    }

    @Override
    protected void fillValue(int position, ViewHolder holder) {
        if (holder != null) {
            setTextObj(holder.title, mTitle);
            holder.switcher.setVisibility(View.VISIBLE);
            // A missing key reads as false, so a new key shows OFF.
            holder.switcher.setState(SettingManager.get().getBoolean(mKey, false) ? XSwitchButton.SWITCH_BTN.ON : XSwitchButton.SWITCH_BTN.OFF);
            holder.switcher.setOnSwitchButtonListener(new XSwitchButton.OnSwitchButtonListener() {
                @Override
                public void onSwitchButtonClick(View button, XSwitchButton.SWITCH_BTN state) {
                    // Stores true only for the ON state; any other state writes false.
                    SettingManager.get().setBoolean(mKey, state == XSwitchButton.SWITCH_BTN.ON);
                }
            });
            holder.more.setVisibility(View.GONE);
        }
    }
}
