/*
 * Base class for notification pushes. The constructor stores the id and at once builds the
 * notification through the subclass's buildNotification, and builder maps a PushConst id to a
 * subclass.
 */
package com.nordaria.powermaster.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.widget.RemoteViews;

public abstract class Push {

	protected int mId;
	protected Notification mNotif;

	public Push(int id) {
		mId = id;
		// This runs subclass code before the subclass constructor body, so buildNotification can
		// rely only on fields it sets itself.
		mNotif = buildNotification();
	}

	public int getId() {
		return mId;
	}

	public Notification getNotification() {
		return mNotif;
	}

	public boolean valid() {
		return mId > 0 && mNotif != null;
	}

	public static Push builder(int id) {
		Push push = null;

		// Only BATTERY_STATUS_REPORT_ID yields an object; CPU_HIGH_TEMPERATURE_ID and any unknown
		// id return null.
		switch (id) {
		case PushConst.BATTERY_STATUS_REPORT_ID:
			push = new BatteryStatusPush(id);
			break;
		case PushConst.CPU_HIGH_TEMPERATURE_ID:
			break;
		}

		return push;
	}

	/* template method */

	protected abstract RemoteViews buildContentView();

	protected abstract PendingIntent buildContentIntent();

	protected abstract PendingIntent buildDeleteIntent();

	protected abstract Notification buildNotification();

	public abstract void update();
}
