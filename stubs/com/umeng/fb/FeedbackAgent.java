// Stand-in for the Umeng feedback SDK's FeedbackAgent. There is no feedback server here:
// startFeedbackActivity opens the stand-in conversation screen, and sync has nothing to send.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
        mContext.startActivity(new Intent(mContext, ConversationActivity.class));
    }
}
