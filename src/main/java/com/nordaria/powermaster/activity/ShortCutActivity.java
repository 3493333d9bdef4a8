/*
 * Manages a launcher shortcut that points back to this activity, and acts as the host that shows
 * the floating quick-settings view. The static helpers add or remove the shortcut by broadcast
 * action, name and an intent carrying ACTION_TYPE, and hasShortCut checks for it by name. When
 * launched with ACTION_QUICK_SETTING, the activity shows SettingsFloatView. While resumed it
 * listens for the view's actions and finishes on HIDE.
 */
package com.nordaria.powermaster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ResourceUtils;
import com.nordaria.lib.utils.ShortCutUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.floatview.BaseFloatView;
import com.nordaria.powermaster.floatview.SettingsFloatView;

public class ShortCutActivity extends BaseActivity implements BaseFloatView.OnActionListener {

    public static final String ACTION_TYPE = "action_type";

    /**
     * ACTION_TYPE value placed in the shortcut's intent; it makes handleIntent show the
     * quick-settings float view.
     */
    public static final int ACTION_QUICK_SETTING = 0;
    
    public static final int ACTION_DELETE_ENTRY = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        handleIntent(getIntent());
    }
    
    /**
     * Returns false without doing anything for a null context; otherwise returns what
     * ShortCutUtils.createShortCut reports.
     */
    public static boolean createShortCut(Context context) {
        boolean result = false;
        if(context != null) {
            ShortCutUtils.ShortCutHolder holder = new ShortCutUtils.ShortCutHolder();
            holder.action = "com.android.launcher.action.INSTALL_SHORTCUT";
            holder.name = ResourceUtils.getString(R.string.shortcut_name);
            // duplicate is false so that a second shortcut with the same name is not requested.
            holder.duplicate = false;
            holder.icon = R.drawable.shortcut_settings;
            holder.intent = new Intent(context, ShortCutActivity.class);
            holder.intent.putExtra(ShortCutActivity.ACTION_TYPE, ACTION_QUICK_SETTING);
            result = ShortCutUtils.createShortCut(context, holder);
        }
        return result;
    }

    public static boolean deleteShortCut(Context context) {
        boolean result = false;
        if(context == null) {
            result = false;
        } else {
            ShortCutUtils.ShortCutHolder holder = new ShortCutUtils.ShortCutHolder();
            // Name and intent, including the ACTION_TYPE extra, mirror createShortCut so the
            // launcher can match the shortcut to remove.
            holder.action = "com.android.launcher.action.UNINSTALL_SHORTCUT";
            holder.name = ResourceUtils.getString(R.string.shortcut_name);
            holder.intent = new Intent(context, ShortCutActivity.class);
            holder.intent.putExtra(ShortCutActivity.ACTION_TYPE, ACTION_QUICK_SETTING);
            result = ShortCutUtils.deleteShortCut(context, holder);
        }
        return result;
    }

    public static boolean hasShortCut(Context context) {
        // Looks the shortcut up by its display name only.
        return ShortCutUtils.hasShortcut(context, ResourceUtils.getString(R.string.shortcut_name));
    }
    
    private void handleIntent(Intent intent) {
        if(intent != null) {
            // A missing extra yields -1, which matches no case, so no float view is shown.
            int action = intent.getIntExtra(ACTION_TYPE, -1);
            
            LogUtils.d("action:" + action);
            switch(action) {
                case ACTION_QUICK_SETTING:
                    SettingsFloatView.get().show();
                    break;
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press hides the float view first, then falls through to default handling, so
        // Back also finishes the activity.
        SettingsFloatView.get().hide();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached only while resumed and cleared in onPause.
        SettingsFloatView.get().setOnActionListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SettingsFloatView.get().setOnActionListener(null);
    }

    @Override
    public void onAction(View view, int action) {
        SettingsFloatView.ActionType actionType = SettingsFloatView.ActionType.NONE;
        // Out-of-range values map to NONE instead of indexing past the enum, e.g. 99 gives NONE
        // and nothing happens.
        if(action >= 0 && action < SettingsFloatView.ActionType.values().length) {
            actionType = SettingsFloatView.ActionType.values()[action];
        }
        
        switch(actionType) {
            case HIDE:
                finish();
                break;
        }
    }

}
