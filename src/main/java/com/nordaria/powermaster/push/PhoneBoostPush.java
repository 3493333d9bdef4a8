/*
 * A Push whose builders all return null and whose update does nothing, so its notification is null
 * and valid() returns false; Push.builder never creates one.
 */
package com.nordaria.powermaster.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.widget.RemoteViews;

/**
 * 
 * 手机加速消息提醒 暂未实现！
 *
 */
public class PhoneBoostPush extends Push {

	public PhoneBoostPush(int id) {
		super(id);
	}

	@Override
	protected RemoteViews buildContentView() {
		return null;
	}

	@Override
	protected PendingIntent buildContentIntent() {
		return null;
	}

	@Override
	protected PendingIntent buildDeleteIntent() {
		return null;
	}

	@Override
	protected Notification buildNotification() {
		return null;
	}

	@Override
	public void update() {

	}

}
