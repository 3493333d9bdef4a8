/*
 * Keeps, per event type, a list of weakly referenced consumers and delivers each message to the
 * consumers registered for its what value. Registration, removal and dispatch all lock the
 * consumer map, so they never interleave. EventSender hands messages to process, which filters the
 * type range before dispatch. Consumers that were garbage collected are skipped at dispatch and
 * pruned on later registrations.
 */
package com.nordaria.lib.event;

import android.os.Message;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EventController {
    private static EventController _instance = null;
    
    /**
     * Calling this constructor directly gives an instance separate from the one get returns, and
     * consumers added to one are not seen by the other.
     */
    public EventController() {
        mEventConsumers = new ConcurrentHashMap<Integer, List<WeakReference<EventConsumer>>>();
        mEventReferQueue = new ReferenceQueue<EventConsumer>();
    }
    
    public synchronized static EventController get() {
        if(_instance == null) {
            _instance = new EventController();
        }
        return _instance;
    }
    
    // listener
    private ConcurrentHashMap<Integer, List<WeakReference<EventConsumer>>> mEventConsumers = null;
    /**
     * Receives the weak references of collected consumers so that addEventConsumer can drop them.
     */
    private ReferenceQueue<EventConsumer> mEventReferQueue = null;
    
    public void addEventConsumer(int eventType, EventConsumer consumer) {
        if(consumer == null) {
        	return;
        }
        
        synchronized (mEventConsumers) {
            List<WeakReference<EventConsumer>> list = mEventConsumers.get(eventType);
            if (list != null) {
                Reference<? extends EventConsumer> relListener = null;
                // Drains the references of collected consumers and removes them from this type's
                // list before the duplicate check.
                while ((relListener = mEventReferQueue.poll()) != null) { // clean up 
                    list.remove(relListener);
                }
                
            } else {
                list = new ArrayList<WeakReference<EventConsumer>>();
                mEventConsumers.put(eventType, list);
            }
            
            // The duplicate check compares the live referent by identity, so adding the same
            // consumer twice keeps one entry.
            for(WeakReference<EventConsumer> weakListener : list) {
            	EventConsumer item = weakListener.get();
            	if(item == consumer) { // already existed
            		return;
            	}
            }
            
            list.add(new WeakReference<EventConsumer>(consumer, mEventReferQueue));
        }
    }

    public void removeEventConsumer(int eventType, EventConsumer consumer) {
        if(consumer == null) {
        	return;
        }
        synchronized (mEventConsumers) {
            List<WeakReference<EventConsumer>> list = mEventConsumers.get(eventType);
            if (consumer != null && list != null) {
            	Iterator<WeakReference<EventConsumer>> iter = list.iterator();
            	if(iter == null || !iter.hasNext()) {
            		return;
            	}
            	
            	// Every entry whose referent is this consumer is removed, not just the first.
            	while(iter.hasNext()) {
            		WeakReference<EventConsumer> weakListener = iter.next();
            		if(weakListener.get() == consumer) {
            			iter.remove();
            		}
            	}
            	
                // An empty list is dropped so that the map holds only types that still have
                // consumers.
                if(list.isEmpty()) {
                    mEventConsumers.remove(eventType);
                }
            }
        }
    }
    
    /**
     * Consumers run while the lock is held, so a consumer that adds or removes consumers on
     * another thread blocks until dispatch ends. A copy of the list is walked, so a consumer may
     * add or remove consumers on the dispatch thread.
     */
    private void dispatchMsg(Message msg) {
        synchronized (mEventConsumers) {
            List<WeakReference<EventConsumer>> list = mEventConsumers.get(msg.what);
            if (list != null) {
                Iterator<WeakReference<EventConsumer>> iter = new ArrayList<WeakReference<EventConsumer>>(list).iterator();
                while (iter.hasNext()) {
                    EventConsumer consumer = iter.next().get();
                    if(consumer != null){
                        consumer.handleEvent(msg);
                    }
                }
            }
        }
    }
    
    public void process(Message msg) {
        // Only types 1 to 9999 are dispatched; for example, UI_EVENT_START (0) and UI_EVENT_END
        // (10000) are ignored.
        if (msg.what > 0 && msg.what < EventType.UI_EVENT_END) {
            dispatchMsg(msg);
        }
    }
}
