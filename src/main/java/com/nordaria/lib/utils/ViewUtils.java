/*
 * Static helpers that convert dp to pixels, read the screen size and set a TextView's text from an
 * untyped value.
 */
package com.nordaria.lib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

public class ViewUtils {

    /**
     * Uses the system display metrics, so no Context is needed (static initialisers call it).
     */
    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 4 dp at density 2.625 is 10.5,
        // which becomes 11.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void setTextObj(TextView tv, Object obj) {
        if (tv != null) {
            if (obj instanceof Integer) {
                // An Integer goes to setText(int), which loads a string resource by id instead of
                // showing the number.
                tv.setText(((Integer)obj).intValue());
            } else if (obj instanceof String) {
                tv.setText((String) obj);
            } else if (obj instanceof CharSequence) {
                // Other CharSequences keep any styling; null or any other type leaves the text
                // unchanged.
                tv.setText((CharSequence) obj);
            }
        }
    }
}
