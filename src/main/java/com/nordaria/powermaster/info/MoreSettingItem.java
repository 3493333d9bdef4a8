/*
 * Setting row that shows its title with the arrow instead of the switch, and opens mUrl through
 * IntentProxy.link when the row is tapped.
 */
package com.nordaria.powermaster.info;

import android.view.View;

import com.nordaria.powermaster.intent.IntentProxy;

public class MoreSettingItem extends SettingItem {
    @Override
    public SettingType getType() {
        return SettingType.MORE;
    }

    @Override
    protected void fillValue(int position, ViewHolder holder) {
        if (holder != null) {
            setTextObj(holder.title, mTitle);
            holder.switcher.setVisibility(View.GONE);
            holder.more.setVisibility(View.VISIBLE);

            // The listener is set again on every fill, so a recycled row opens this item's URL.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentProxy.link(mContext, mUrl);
                }
            });
        }
    }
}
