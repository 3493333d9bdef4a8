/*
 * Singleton Handler that forwards every message it handles to the connected EventController,
 * running on the looper the Handler is bound to.
 */
package com.nordaria.lib.event;

import android.os.Handler;
import android.os.Message;

public class EventSender extends Handler {
    private static EventSender _instance = null;
    
    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so the first get
     * call decides where messages run.
     */
    private EventSender() {}
    
    public synchronized static EventSender get() {
        if(_instance == null) {
            _instance = new EventSender();
        }
        return _instance;
    }
    
    private EventController mEventController = null;
    
    public void connect(EventController eventController) {
        mEventController = eventController;
    }
    
    private void send(Message msg) {
        // Messages that arrive before connect are dropped.
        if (mEventController != null) {
            mEventController.process(msg);
        }
    }

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		send(msg);
	}
    
    
    
}
