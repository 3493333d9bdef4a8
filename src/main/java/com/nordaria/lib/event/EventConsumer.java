/*
 * Callback that receives event messages dispatched by type from EventController.
 */
package com.nordaria.lib.event;

import android.os.Message;

public interface EventConsumer {
    void handleEvent(Message msg);
}
