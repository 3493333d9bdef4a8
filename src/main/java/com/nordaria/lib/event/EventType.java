/*
 * Defines integer event codes and, by reflection, builds a map from each code to its field name
 * for display. collect must run before getEventName returns names, and release empties the map
 * again.
 */
package com.nordaria.lib.event;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.ValueFormatUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventType {
	public static final int UI_EVENT_START = 0;
	public static final int UI_EVENT_NONE = 0x1;
	public static final int UI_EVENT_OKAY = 0x2;
	public static final int UI_EVENT_ERROR = UI_EVENT_START + 0x3;
	public static final int UI_EVENT_BATTERY_CHANGED = UI_EVENT_START + 0x4;
	public static final int UI_EVENT_BATTERY_LOW = UI_EVENT_START + 0x5;
	public static final int UI_EVENT_BATTERY_OKAY = UI_EVENT_START + 0x6;
	public static final int UI_EVENT_POWER_CONNECTED = UI_EVENT_START + 0x7;
	public static final int UI_EVENT_POWER_DISCONNECTED = UI_EVENT_START + 0x8;
	public static final int UI_EVENT_RUNNING_PROCESS_INFO_CHANGED = UI_EVENT_START + 0x9;
	public static final int UI_EVENT_CPU_TEMPERATURE_CHANGED = UI_EVENT_START + 0xa;
	/**
	 * Upper bound for dispatch: EventController.process accepts only codes below it.
	 */
	public static final int UI_EVENT_END = 10000;
	
	private static final Map<Integer, String> mEventMap = new ConcurrentHashMap<Integer, String>();
	/**
	 * 通过反射收集事件名和值
	 */
	public static void collect(){
		Class<?> clz = EventType.class;
		Field[] fields = clz.getDeclaredFields();
		if (fields == null || fields.length <= 0) {
			LogUtils.e("fields is null or empty");
			return;
		}
		for (Field field : fields) {
			// Only int fields count, so the map field is skipped; for example,
			// UI_EVENT_BATTERY_LOW yields 5 mapped to "UI_EVENT_BATTERY_LOW".
			if (field != null && field.getType() == int.class) {
				int key = -1;
				try {
					key = ValueFormatUtils.getInt(field.get(null), -1);
				} catch (IllegalAccessException e) {
					// On IllegalAccessException the key stays -1, so the field is left out.
					LogUtils.e("illegal", e);
				}
				// The range includes 0 and 10000, so UI_EVENT_START and UI_EVENT_END are named as
				// well, although process never dispatches them.
				if(key >= 0 && key <= EventType.UI_EVENT_END) {
					mEventMap.put(key, field.getName());
				}
			}
		}
	}
	/**
	 * 根据事件值返回事件名称
	 * @param event
	 * @return
	 */
	public static String getEventName(int event){
		// Any code that was not collected, or any code before collect runs, yields the fixed
		// fallback string.
		return mEventMap != null && mEventMap.containsKey(event) ?
				mEventMap.get(event) : "unkown event";
	}
	/**
	 * 释放
	 */
	public static void release(){
		if(mEventMap != null){
			mEventMap.clear();
		}
	}
}
