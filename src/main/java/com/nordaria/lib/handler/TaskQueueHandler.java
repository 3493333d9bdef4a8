/*
 * Runs tasks one after another from a queue, collapsing queued tasks that share a key. addTask
 * queues a task and posts MSG_EXECUTE_NEXT_TASK if the loop is idle. Each such message runs one
 * task, and executeTask posts the next message, until a message finds the queue empty and clears
 * mIsRunning. mActiveTaskMap tracks, by uniqueKey, the latest task that was added and has not yet
 * finished.
 */
package com.nordaria.lib.handler;

import android.os.Handler;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskQueueHandler<T extends Task> extends Handler {
	public static final int MSG_EXECUTE_NEXT_TASK = 0x00;
	private static final String TAG = "TaskQueueHandler";
    private LinkedBlockingQueue<T> mTaskQueue;
    private Map<String, T> mActiveTaskMap;
    
    /**
     * True from the first post until a next-task message finds the queue empty; it keeps addTask
     * from starting a second loop.
     */
    private boolean mIsRunning = false;
    
    public void addTask(T t) {
    	if(t == null) {
    		return;
    	}
    	if(mTaskQueue == null) {
    		mTaskQueue = new LinkedBlockingQueue<T>();
    	}
    	
    	// drop queued tasks with the same key as the new one
    	LinkedBlockingQueue<T> tmpQueue = new LinkedBlockingQueue<T>();
    	// The queue is rebuilt instead of edited in place. With queue [A1, B] and a new A2 that
    	// shares A1's key, the result is [B, A2], so the new task goes last.
    	while(mTaskQueue.peek() != null) {
    		T tmpTask = mTaskQueue.poll();
    		if(tmpTask != null &&!tmpTask.equalKey(t)) {
    			tmpQueue.add(tmpTask);
    		}
    	}
    	mTaskQueue = tmpQueue;
    	mTaskQueue.add(t);
    	
        if(mActiveTaskMap == null) {
        	mActiveTaskMap = new ConcurrentHashMap<String, T>();
        }
        // A newer task with the same key replaces the older one here.
        mActiveTaskMap.put(t.uniqueKey(), t);
        
        if(!mIsRunning) {
        	mIsRunning = true;
        	sendEmptyMessage(MSG_EXECUTE_NEXT_TASK);
        }
    }
    
    @Override
    public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(msg == null) {
			return;
		}
		switch (msg.what) {
		case MSG_EXECUTE_NEXT_TASK:
			if(mTaskQueue != null && mTaskQueue.size() > 0) {
				executeTask(mTaskQueue.poll());
			}else{
				mIsRunning = false;
			}
			break;

		default:
			break;
		}
    }
    
    public void executeTask(T t) {
    	if(t != null) {
    		t.execute();
    		String key = t.uniqueKey();
            // The task leaves the active map only after execute returns, and only if no newer
            // task with the same key has replaced it there.
            if(mActiveTaskMap != null && key != null && mActiveTaskMap.get(key) == t) {
            	mActiveTaskMap.remove(key);
            }
    	}
        
        // Posted even for a null task, so the loop keeps advancing until the queue is empty.
        sendEmptyMessage(MSG_EXECUTE_NEXT_TASK);
    }
    
    public T getActiveTask(String uniqueKey) {
    	return mActiveTaskMap != null ? mActiveTaskMap.get(uniqueKey) : null;
    }
}
