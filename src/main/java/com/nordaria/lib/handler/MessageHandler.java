/*
 * Deprecated Handler that passes each message to one strongly held listener, set by register or
 * registerAgain and cleared by unregister.
 */
package com.nordaria.lib.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

@Deprecated
public class MessageHandler extends Handler {
	
	public MessageHandler() {
		super();
	}

	public MessageHandler(Looper looper) {
		super(looper);
	}

	public interface MessageListener {
		// may causes leaking
		void handleMsg(Message msg);
	};

	private MessageListener mListener;

	public void register(MessageListener listener) {
		mListener = listener;
	}
	
	/**
	 * Skips the assignment when the same listener is already set; otherwise it behaves like
	 * register.
	 */
	public void registerAgain(MessageListener listener) {
		if(mListener == listener) {
			return;
		}
		mListener = listener;
	}

	public void unregister() {
		mListener = null;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (mListener != null) {
			mListener.handleMsg(msg);
		}
	}
}
