/*
 * Intent action strings for the night mode timer, each built from a shared prefix, then "timer.",
 * then its own suffix such as "NIGHT_MODE_TIMER".
 */
package com.nordaria.powermaster.intent;

public class FilterAction {
    private static final String PRE_FILTER_ACTION = "com.xjj.pm.action.";

    private static final String PRE_FILTER_ACTION_TIMER = PRE_FILTER_ACTION + "timer.";

    public static final String ACTION_ALARM_NIGHT_MODE_TIMER = PRE_FILTER_ACTION_TIMER + "NIGHT_MODE_TIMER";
    public static final String ACTION_ALARM_NIGHT_MODE_TRIGGER = PRE_FILTER_ACTION_TIMER + "NIGHT_MODE_TRIGGER";
    public static final String ACTION_ALARM_NIGHT_MODE_CANCEL = PRE_FILTER_ACTION_TIMER + "NIGHT_MODE_CANCEL";
}
