/*
 * Shows notification settings as an expandable list whose groups stay open. initData builds a map
 * from group index to setting items, here one group at index 0 that holds a single switch item for
 * the high CPU temperature notification. It then gives the map to NotificationSettingAdapter and
 * expands the groups. Group clicks are consumed, so the user cannot collapse a group.
 */
package com.nordaria.powermaster.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.nordaria.lib.component.XExpandableListView;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.adapter.NotificationSettingAdapter;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;
import com.nordaria.powermaster.data.SettingField;
import com.nordaria.powermaster.info.SettingItem;
import com.nordaria.powermaster.info.SwitcherKeySettingItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationSettingActivity extends BaseActivity implements ActionBarFactory {

    private static final String TAG = "NotificationSettingActivity";


    private ActionBarView mActionBar;
    private XExpandableListView mSettingLv;
    private NotificationSettingAdapter mSettingAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_setting);
        initViews();
        initData();
    }

    private void initViews() {
        mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
        mActionBar.fillViews(this);

        mSettingLv = (XExpandableListView) findViewById(R.id.xelv_content);
        mSettingLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Returning true marks the click as handled, so ExpandableListView skips its own
            // expand or collapse and the groups stay as expandAllListViewItems left them.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPos, long id) {
                // 禁用点击
                return true;
            }
        });

    }

    private void initData() {

        // The keys are group indexes starting at 0, and each list holds that group's child rows.
        Map<Integer, List<SettingItem>> maps = new HashMap<Integer, List<SettingItem>>();

        List<SettingItem> pbItems = new ArrayList<SettingItem>();
        // Each switch item is tied to a SettingField key, a title string and the application
        // context.
        pbItems.add(new SwitcherKeySettingItem().setKey(SettingField.KEY_NOTIFICATION_CPU_TEMPERATURE_HIGH)
                .setTitle(R.string.notification_setting_pb_cooler_notification)
                .setContext(getApplicationContext()));
        maps.put(0, pbItems);

        mSettingAdapter = new NotificationSettingAdapter(getApplicationContext(), maps);
        mSettingLv.setAdapter(mSettingAdapter);

        // This is called after setAdapter because groups can only be expanded once the adapter
        // supplies them.
        expandAllListViewItems();

    }


    /**
     * 展开全部ListView条目
     */
    private void expandAllListViewItems() {
        if (mSettingLv != null) {
            // Expands each index from 0 up to getCount() minus one.
            int groupCount = mSettingLv.getCount();
            for (int i = 0; i < groupCount; i++) {
                mSettingLv.expandGroup(i);
            }
        }
    }


    @Override
    public View createLeftAction() {
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.action_bar_back_left, null);
    }

    @Override
    public View createCenterAction() {
        TextView tv = new TextView(getApplicationContext());
        tv.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
        tv.setText(R.string.notification_setting_title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_title_size));
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    @Override
    public View createRightAction() {
        return null;
    }

    @Override
    public int[] getLeftSize() {
        // Only the left back button has a size, 50 dp wide and full height; the center and right
        // get empty arrays, and the right action is null.
        return new int[]{ViewUtils.dp2px(50.0F), ViewGroup.LayoutParams.MATCH_PARENT};
    }

    @Override
    public int[] getCenterSize() {
        return new int[0];
    }

    @Override
    public int[] getRightSize() {
        return new int[0];
    }

    @Override
    public void onLeftActionClick(View v) {
        finish();
    }

    @Override
    public void onCenterActionClick(View v) {

    }

    @Override
    public void onRightActionClick(View v) {

    }
}
