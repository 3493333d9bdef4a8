/*
 * Hands each task's base execution to TempThreadManager; the next task is requested only at the
 * end of that Runnable, so tasks stay sequential.
 */
package com.nordaria.lib.handler;

import com.nordaria.lib.mgr.TempThreadManager;

public class BlockedTaskQueueHandler<T extends Task> extends TaskQueueHandler<T> {
    @Override
    public void executeTask(final T t) {
        TempThreadManager.get().start(new Runnable() {
            @Override
            public void run() {
            	BlockedTaskQueueHandler.super.executeTask(t);
            }
        });
    }
}
