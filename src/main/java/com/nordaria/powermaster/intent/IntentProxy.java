/*
 * Single entry point for opening links: each link overload turns its input into a Uri, and the Uri
 * overload dispatches by scheme, ignoring case. The inner scheme goes to InnerIntent, and http,
 * https and market go to ExtIntent. The ext scheme, any other scheme, and no scheme at all are
 * ignored. createUrl builds the matching string form.
 */
package com.nordaria.powermaster.intent;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class IntentProxy {
	private static final String TAG = "IntentProxy";

    //页面
    public static final String PAGE_WEB = "web";
    public static final String PAGE_HOME = "home";
    public static final String PAGE_AUTO_START_MANAGER = "auto_start_manager";
    public static final String PAGE_NIGHT_MODE = "night_mode";
    public static final String PAGE_DEV = "dev";
    public static final String PAGE_WHITE_LIST = "white_list";
    public static final String PAGE_APP_POWER_DETAIL = "app_power_detail";
    public static final String PAGE_CPU = "cpu";
    public static final String PAGE_NOTIFICATION_SETTING = "notification_setting";
    public static final String PAGE_WAVE_MONITOR = "wave_monitor";

	public static final String XJJ_EXT_SCHEME = "xjj_ext_scheme";
	public static final String XJJ_INNER_SCHEME = "xjj_inner_scheme";
	//外链eg:scheme-->http
	public static final String HTTP_SCHEME = "http";
    public static final String HTTPS_SCHEME = "https";
	public static final String MARKET_SCHEME = "market";
	
	/**
	 * Extras key whose string value ExtIntent uses as the intent action.
	 */
	public static final String EXTRAS_KEY_ACTION_TYPE = "extras_action_type";
	
	/**
	 * Passes an empty Bundle, so ExtIntent falls back to ACTION_VIEW.
	 */
	public static void link(Context context, String uriString){
		link(context, uriString, new Bundle());
	}
	
	public static void link(Context context, String uriString, Bundle extras){
		// Null or empty strings are dropped here; the Uri overload dereferences uri itself, so it
		// must not get null.
		if(!TextUtils.isEmpty(uriString)) {
			Uri uri = Uri.parse(uriString);
			link(context, uri, extras);
		}
	}
	
	public static void link(Context context, String scheme, QueryParams queryParams, Bundle extras){
		if(queryParams != null){
			link(context, scheme, queryParams.getPath(), extras);
		}
	}
	
	public static void link(Context context, String scheme, String host, Bundle extras){
		Uri u = Uri.parse(scheme + "://" + host);
		link(context, u, extras);
	}
	
	public static void link(Context context, Uri uri, Bundle extras){
		String scheme = uri.getScheme();
		
		if(XJJ_INNER_SCHEME.equalsIgnoreCase(scheme)) {
			InnerIntent.forward(context, uri, extras);
		} else if(XJJ_EXT_SCHEME.equalsIgnoreCase(scheme)) {
			// ext scheme is not handled
		} else if(HTTP_SCHEME.equalsIgnoreCase(scheme) || HTTPS_SCHEME.equalsIgnoreCase(scheme)){
			ExtIntent.forward(context, uri, extras);
		} else if(MARKET_SCHEME.equalsIgnoreCase(scheme)){
			ExtIntent.forward(context, uri, extras);
		}
	}

    /**
     * A null queryParams yields just the scheme and "://".
     */
    public static String createUrl(String scheme, QueryParams queryParams){
        StringBuilder sb = new StringBuilder();
        sb.append(scheme).append("://");
        if(queryParams != null){
            sb.append(queryParams.getPath());
        }

        return sb.toString();
    }
}
