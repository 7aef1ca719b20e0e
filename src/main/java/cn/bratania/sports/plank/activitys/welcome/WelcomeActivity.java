/*
 * Plays the launch animation on the icon and, one second later, opens either the introduction or
 * the main screen. The first-run flag from SharedPreferencesHelper picks the target, and the
 * welcome screen finishes in both branches so Back does not return to it.
 */
package cn.bratania.sports.plank.activitys.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.BaseActivity;
import cn.bratania.sports.plank.activitys.MainActivity;
import cn.bratania.sports.plank.controllers.SharedPreferencesHelper;

import com.lidroid.xutils.util.LogUtils;

/**
 * 启动页
 * 
 */
public class WelcomeActivity extends BaseActivity {
    private View mRlWelcome = null;
    private Animation mAnimationWelcome;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mRlWelcome = findViewById(R.id.icon);
        mAnimationWelcome = AnimationUtils.loadAnimation(this,
                R.anim.welcome);
        // Fill-after keeps the icon in the animation's end state instead of snapping back when it
        // ends.
        mAnimationWelcome.setFillEnabled(true);
        mAnimationWelcome.setFillAfter(true);
        mRlWelcome.setAnimation(mAnimationWelcome);

        // A Handler created in onCreate posts to the main thread, so the runnable can start
        // activities directly; the delay is 1000 ms.
        new Handler().postDelayed(new Runnable() {

            
            @Override
            public void run() {
                LogUtils.d("start");


                if (SharedPreferencesHelper.getInstance()
                        .instractionIsFirst()) {
                    LogUtils.d("InstructionActivity");
                    startActivity(new Intent(WelcomeActivity.this,InstructionActivity.class));
                    WelcomeActivity.this.finish();
                } else {
                    LogUtils.d("MainActivity");
                    startActivity(new Intent(WelcomeActivity.this,MainActivity.class));
                    WelcomeActivity.this.finish();
                }
            }
        }, 1000);
    }

}
