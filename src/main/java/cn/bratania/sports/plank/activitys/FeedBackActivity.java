/*
 * Starts the feedback agent's screen after a sync and finishes straight away, so this activity
 * never sets a layout of its own.
 */
package cn.bratania.sports.plank.activitys;

import android.os.Bundle;

import com.umeng.fb.FeedbackAgent;

/**
 * Feedback: opens the feedback conversation and closes itself.
 */
public class FeedBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();
        agent.startFeedbackActivity();
        finish();
    }
}
