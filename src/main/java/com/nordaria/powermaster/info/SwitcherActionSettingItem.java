/*
 * Switch row whose on/off state and click listener come from the caller, not from stored settings.
 * setState only changes the field; the switch shows the new state at the next getView or update.
 */
package com.nordaria.powermaster.info;

import android.view.View;

import com.nordaria.lib.component.XSwitchButton;

public class SwitcherActionSettingItem extends SettingItem {
    private XSwitchButton.SWITCH_BTN mState;
    private XSwitchButton.OnSwitchButtonListener mActionListener;

    public SwitcherActionSettingItem() {
        super();
        mState = XSwitchButton.SWITCH_BTN.OFF;
    }

    public SwitcherActionSettingItem setActionListener(XSwitchButton.OnSwitchButtonListener actionListener) {
        mActionListener = actionListener;
        return this;
    }

    public SwitcherActionSettingItem setState(XSwitchButton.SWITCH_BTN state) {
        mState = state;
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
            holder.switcher.setState(mState);
            // Set on every fill because rows are recycled between items.
            holder.switcher.setOnSwitchButtonListener(mActionListener);
            holder.more.setVisibility(View.GONE);
        }
    }
}
