/*
 * Starts an outside activity for a URI, using the action stored in extras under
 * EXTRAS_KEY_ACTION_TYPE, or ACTION_VIEW when that is absent or empty.
 */
package com.nordaria.powermaster.intent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

class ExtIntent {

    public static void forward(Context context, Uri uri, Bundle extras){
        if(context != null) {
            String action = null;
            if(extras != null) {
                action = extras.getString(IntentProxy.EXTRAS_KEY_ACTION_TYPE);
            }
            if(TextUtils.isEmpty(action)) {
                action = Intent.ACTION_VIEW;
            }

            Intent it = new Intent(action);
            it.setData(uri);
            // NEW_TASK is always set, since the context may not be an Activity; a missing handler
            // is caught and only printed.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(it);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
