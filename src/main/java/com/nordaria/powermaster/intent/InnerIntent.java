/*
 * Routes URIs with the inner scheme to the app's own activities by host name. forward picks a
 * handler from the host, and each handler builds an explicit intent for one activity and copies
 * the given extras. startActivity then adds the URI's query parameters as string extras before
 * launching. getQueryParameterKeys supplies those parameter names.
 */
package com.nordaria.powermaster.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.powermaster.activity.AppPowerDetailActivity;
import com.nordaria.powermaster.activity.AutoStartManagerActivity;
import com.nordaria.powermaster.activity.CpuActivity;
import com.nordaria.powermaster.activity.DevActivity;
import com.nordaria.powermaster.activity.MainTabActivity;
import com.nordaria.powermaster.activity.NightModeActivity;
import com.nordaria.powermaster.activity.NotificationSettingActivity;
import com.nordaria.powermaster.activity.WaveMonitorActivity;
import com.nordaria.powermaster.activity.WebActivity;
import com.nordaria.powermaster.activity.WhiteListAppActivity;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

class InnerIntent {
    private static final String TAG = "InnerIntent";

    public static void forward(Context context, Uri uri, Bundle extras){
        if(context != null && uri != null && uri.getScheme() != null && uri.getHost() != null) {
            LogUtils.d(TAG, uri.getHost());

            if(uri.getHost().equalsIgnoreCase(IntentProxy.PAGE_HOME)) {
                onPageHome(context, uri, extras);
            } else if(uri.getHost().equalsIgnoreCase(IntentProxy.PAGE_WEB)) {
                onPageWeb(context, uri, extras);
            } else if(uri.getHost().equalsIgnoreCase(IntentProxy.PAGE_AUTO_START_MANAGER)) {
                onPageAutoStartManager(context, uri, extras);
            } else if(uri.getHost().equalsIgnoreCase(IntentProxy.PAGE_NIGHT_MODE)) {
                onPageNightMode(context, uri, extras);
            } else if(uri.getHost().equalsIgnoreCase(IntentProxy.PAGE_WHITE_LIST)) {
                onPageWhiteList(context, uri, extras);
            } else if(uri.getHost().equalsIgnoreCase(IntentProxy.PAGE_DEV)) {
                onPageDev(context, uri, extras);
            } else if(uri.getHost().equalsIgnoreCase(IntentProxy.PAGE_APP_POWER_DETAIL)) {
                onPageAppPowerDetail(context, uri, extras);
            } else if(uri.getHost().equalsIgnoreCase(IntentProxy.PAGE_CPU)) {
                onPageCpu(context, uri, extras);
            } else if(uri.getHost().equalsIgnoreCase(IntentProxy.PAGE_NOTIFICATION_SETTING)) {
                onPageNotificationSetting(context, uri, extras);
            } else if(uri.getHost().equalsIgnoreCase(IntentProxy.PAGE_WAVE_MONITOR)) {
                onPageWaveMonitor(context, uri, extras);
            }
        }
    }

    /**
     * Every onPage handler follows this pattern: an explicit intent for one activity, the caller's
     * extras copied in when present, then startActivity with the URI so that its query reaches the
     * intent too.
     */
    private static void onPageHome(Context context, Uri uri, Bundle extras){
        Intent it = new Intent(context, MainTabActivity.class);
        if(extras != null) {
            it.putExtras(extras);
        }

        startActivity(context, it, uri);
    }

    private static void onPageWeb(Context context, Uri uri, Bundle extras){
        Intent it = new Intent(context, WebActivity.class);
        if(extras != null) {
            it.putExtras(extras);
        }

        startActivity(context, it, uri);
    }

    private static void onPageAutoStartManager(Context context, Uri uri, Bundle extras){
        Intent it = new Intent(context, AutoStartManagerActivity.class);
        if(extras != null) {
            it.putExtras(extras);
        }

        startActivity(context, it, uri);
    }

    private static void onPageNightMode(Context context, Uri uri, Bundle extras){
        Intent it = new Intent(context, NightModeActivity.class);
        if(extras != null) {
            it.putExtras(extras);
        }

        startActivity(context, it, uri);
    }

    private static void onPageDev(Context context, Uri uri, Bundle extras){
        Intent it = new Intent(context, DevActivity.class);
        if(extras != null) {
            it.putExtras(extras);
        }

        startActivity(context, it, uri);
    }

    private static void onPageWhiteList(Context context, Uri uri, Bundle extras){
        Intent it = new Intent(context, WhiteListAppActivity.class);
        if(extras != null) {
            it.putExtras(extras);
        }

        startActivity(context, it, uri);
    }

    private static void onPageAppPowerDetail(Context context, Uri uri, Bundle extras){
        Intent it = new Intent(context, AppPowerDetailActivity.class);
        if(extras != null) {
            it.putExtras(extras);
        }

        startActivity(context, it, uri);
    }

    private static void onPageCpu(Context context, Uri uri, Bundle extras){
        Intent it = new Intent(context, CpuActivity.class);
        if(extras != null) {
            it.putExtras(extras);
        }

        startActivity(context, it, uri);
    }

    private static void onPageNotificationSetting(Context context, Uri uri, Bundle extras){
        Intent it = new Intent(context, NotificationSettingActivity.class);
        if(extras != null) {
            it.putExtras(extras);
        }

        startActivity(context, it, uri);
    }

    private static void onPageWaveMonitor(Context context, Uri uri, Bundle extras){
        Intent it = new Intent(context, WaveMonitorActivity.class);
        if(extras != null) {
            it.putExtras(extras);
        }

        startActivity(context, it, uri);
    }

    /**
     * Query parameters are added after the caller's extras, so a parameter overrides an extra with
     * the same key; values arrive as strings, e.g. "?uid=10023" gives the string "10023", not an
     * int.
     */
    private static void startActivity(Context context, Intent it, Uri uri){
        if(context != null && it != null) {
            Set<String> keys = getQueryParameterKeys(uri);
            if(uri != null && keys != null && keys.size() > 0) {
                Iterator<String> iter = keys.iterator();
                while(iter != null && iter.hasNext()) {
                    String k = iter.next();
                    // Empty names are skipped; getQueryParameterKeys yields one for queries such
                    // as "a&&b" or "=1".
                    if(!TextUtils.isEmpty(k)) {
                        // For a repeated name only the first value is read, e.g. "a=1&a=2" gives
                        // "1".
                        String v = uri.getQueryParameter(k);
                        it.putExtra(k, v);
                    }
                }
            }

            // Android requires NEW_TASK when an activity is started from a non-Activity context
            // such as a service or the application context; an Activity context keeps the launch
            // in its own task.
            if(!(context instanceof Activity)) {
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // An ActivityNotFoundException is not caught here and reaches the caller, unlike the
            // outside path.
            context.startActivity(it);
        }
    }

    /**
     * Returns the distinct decoded parameter names in first-seen order as an unmodifiable set, or
     * an empty set for a null, opaque or query-less URI.
     */
    private static Set<String> getQueryParameterKeys(Uri uri){
        if (uri == null || uri.isOpaque()) {
            return Collections.emptySet();
        }

        Set<String> keys = new LinkedHashSet<String>();
        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        }

        int start = 0;
        do {
            // Each pass takes one "&"-separated piece, whose name runs to the first "=" inside it
            // or to its end. For "a=1&b&a=2", piece 0–3 gives "a", and piece 4–5 has no "=" before
            // its end, so it gives "b". Piece 6–9 gives "a" again, which the set drops, leaving
            // {a, b}.
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;

            int separator = query.indexOf('=', start);
            // An "=" found past the piece's end belongs to a later piece, so it is treated as
            // absent.
            if (separator > end || separator == -1) {
                separator = end;
            }

            String name = query.substring(start, separator);
            keys.add(Uri.decode(name));
            // The loop ends once start reaches the length, so a trailing "&" as in "a&" adds no
            // empty name.
            start = end + 1;
        } while (start < query.length());

        return Collections.unmodifiableSet(keys);
    }
}
