// Stand-in for the Umeng feedback SDK class com.umeng.fb.FeedbackAgent.
// There is no feedback service here, so startFeedbackActivity() does nothing.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
    }
}
