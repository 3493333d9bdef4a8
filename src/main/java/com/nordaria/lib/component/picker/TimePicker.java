package com.nordaria.lib.component.picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework TimePicker with its own OnTimeChangedListener, whose callback receives this class.
 */
public class TimePicker extends android.widget.TimePicker {

    /**
     * Called after the user changes the hour or the minute.
     */
    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hourOfDay, int minute);
    }

    public TimePicker(Context context) {
        super(context);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any listener set before.
     */
    public void setOnTimeChangedListener(final OnTimeChangedListener listener) {
        // The framework listener is wrapped so that the callback receives this subclass instead of
        // the base TimePicker.
        super.setOnTimeChangedListener(new android.widget.TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(android.widget.TimePicker view, int hourOfDay, int minute) {
                // TimePicker.this is used rather than view: both are this picker, but only the
                // outer reference has the subclass type.
                listener.onTimeChanged(TimePicker.this, hourOfDay, minute);
            }
        });
    }
}
