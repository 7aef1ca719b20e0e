/*
 * Shows the result screen after a plank session, using the grade, challenge flag and max time
 * passed in by the launching Intent. onCreate fills the timer, tip, calorie line and best-score
 * text, then loads the user's avatar 200 later. initTip picks the tip text: the day's exercise
 * result is checked first, then challenge or plain mode is ranked through getGradeLevel. initTip
 * may also set needTip, which onClick reads when the cancel button is pressed. Sharing turns the
 * share_info panel into a bitmap and hands it, with a URL, to ShareControl; onActivityResult
 * passes results on to the matching SSO handler.
 */
package cn.bratania.sports.plank.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.cache.ImageLoaderOptions;
import cn.bratania.sports.plank.controllers.ShareControl;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;
import cn.bratania.sports.plank.utils.ExerciseResult;
import cn.bratania.sports.plank.utils.MiniBitmap;
import cn.bratania.sports.plank.utils.ShareTipHelper;
import cn.bratania.sports.plank.utils.UIEvent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.text.DecimalFormat;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True when launched as a challenge; it selects the challenge tips and hides the calorie line.
     */
    private boolean challage;
    private View share_btn;
    private View cancel_btn;
    /**
     * Result from the "grade" extra, 0 when absent; it drives the timer text, the tips, the
     * calorie estimate and the share URL.
     */
    private long grade;
    private View shareLy;
    private ImageView userImg;
    private TextView shareTime;
    private String tip;
    private ShareControl share;
    /**
     * From the "max_time" extra, -1 when absent; a challenge fails only when grade is below it.
     */
    private long maxTime;
    /**
     * Only initTip sets this; when it is true, cancel posts UIEvent notification 5 before
     * finishing.
     */
    private boolean needTip = false;

    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown over the lock screen while it is on top; the keyguard stays in force.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        Intent intent = getIntent();

        grade = intent.getLongExtra("grade", 0);
        challage = intent.getBooleanExtra("challage", false);
        maxTime = intent.getLongExtra("max_time", -1);

        // Reset before initTip runs further down, because initTip is the only place that can set
        // it true.
        needTip = false;

        setContentView(R.layout.activity_share);
        userImg = ((ImageView)findViewById(R.id.user_img));

        share_btn = findViewById(R.id.share_btn);
        share_btn.setOnClickListener(this);

        cancel_btn = findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
        ((TextView)cancel_btn).setText(Html.fromHtml("<u>低调路过</u>"));


        // The same formatted text fills both the timer and the share panel's time; initTip is
        // called after setContentView because it may look up and animate the star view.
        String longToTimeMSs = DateUtil.longToTimeMSs(grade);
        ((TextView)findViewById(R.id.timer)).setText(longToTimeMSs);

        ((TextView) findViewById(R.id.tip)).setText(initTip());

        shareLy =  findViewById(R.id.share_info);
        shareTime =  ((TextView)findViewById(R.id.share_time)) ;
        shareTime.setText(longToTimeMSs);

        // The panel's drawing cache is enabled here because the share button later renders this
        // same view into the shared image.
        shareLy.setDrawingCacheEnabled(true);

        ((TextView) findViewById(R.id.high_score)).setText( getString(R.string.share_high_score_tips,
                DateUtil.longToTimeMSs(DataHelper.getMaxScore())) );

        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE), "My Lock");

        // Releasing a lock made with ON_AFTER_RELEASE pokes the user-activity timer, so the screen
        // stays on a little longer after this pair of calls.
        mWakeLock.acquire();
        mWakeLock.release();

        if (challage) {
            findViewById(R.id.calorie_tip).setVisibility(View.GONE);
        } else {
            findViewById(R.id.calorie_tip).setVisibility(View.VISIBLE);

            // Integer division, then a share of 150 with up to two decimals: grade 90000 gives 15
            // and "0.1", and any grade under 6000 gives 0 and "0".
            int calorie = (int) (this.grade / 6000);
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            String calorie_tip = String.format(
                    "消耗热量%1$s大卡 ≈ %2$s罐可乐",
                    calorie,
                    decimalFormat.format((float)calorie / 150));
            ((TextView)findViewById(R.id.calorie_tip)).setText(calorie_tip);

        }

        //加载用户头像
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread; with no current user or no head URL the view keeps its
                // layout image.
                PlankUser curUserInfo = LoginManager.getInstance().getCurUserInfo();
                if (curUserInfo != null && curUserInfo.getHeadUrl() != null)
                ImageLoader.getInstance().displayImage(curUserInfo.getHeadUrl(), userImg
                        , ImageLoaderOptions.getShareDefaultUser(), new SimpleImageLoadingListener(){

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }
                });
            }
        }, 200);
    }

    private AnimationDrawable animationDrawable;

    @Override
    public void onClick(View v) {
        // Cancel closes the screen, and share builds a share from the current result.
        switch (v.getId()){
            case R.id.cancel_btn :

                if (needTip) {
                    UIEvent.getInstance().notifications(5);
                }
                finish();

                break;
            case R.id.share_btn :

                String shareTip = ShareTipHelper.getShareTip(grade);

                String shareTitle = getResources().getString(R.string.share_content);

                // A logged-out user is sent as uid "0", so the share URL always has both path
                // parts.
                String uid = LoginManager.getInstance().isLogin() ?
                        LoginManager.getInstance().getCurUserInfo().uid : "0";
                String shareUrl = String.format("https://api.app.example/Plank/share/%1$s/%2$s?from=android", uid, grade);

                // The snapshot holds what the panel shows at tap time, including the avatar if it
                // has loaded.
                UMImage uMImage = new UMImage(this, MiniBitmap.convertViewToBitmap(shareLy));

                share = ShareControl.getInstance().initConfig(this, uMImage, shareUrl, shareTip, shareTitle);
                share.openShare(this, false);




                break;
        }
    }

    /**
     * Returns the text for the tip view. When there is an exercise result and grade reaches
     * today's time target, needTip is set if hasCount is at most toDayCount. If hasCount equals
     * toDayCount, the star animation starts and the plan-complete text is returned at once, which
     * skips the mode-specific text.
     */
    private String initTip(){
        ExerciseResult exerciseResult = ExerciseIntensityUtil.getInstance().getExerciseResult();
        if (exerciseResult != null && grade >= exerciseResult.getToDayTime()){
            if (exerciseResult.getHasCount() <= exerciseResult.getToDayCount()){
                needTip = true;
            }
            if( exerciseResult.getHasCount() == exerciseResult.getToDayCount()){

                ImageView star = ((ImageView)findViewById(R.id.star));

                star.setVisibility(View.VISIBLE);
                // The animation resource is set as the background, so getBackground returns it as
                // an AnimationDrawable that can be started.
                star.setBackgroundResource(R.anim.anim_star);
                animationDrawable = (AnimationDrawable) star.getBackground();
                animationDrawable.start();
                return "哇哦，今天的训练计划完成了。";
            }
        }

        // The first tip assigned here is replaced in both branches below.
        if (challage){

            tip = "挑战" + DateUtil.longToTimeString(grade) + "，\n恭喜挑战成功,再接再厉！！！";

            // With maxTime 30000 a short result gets failed_tip1, and any other target gets
            // failed_tip2; with max_time absent (-1), a non-negative grade always counts as
            // success.
            if (grade < maxTime) {
                if (maxTime == 30000) {
                    tip = getResources().getString(R.string.challenge_failed_tip1);
                } else {
                    tip = getResources().getString(R.string.challenge_failed_tip2);
                }
            } else {
                tip = getString(R.string.challenge_header,
                        DateUtil.longToTimeString(grade));
                // Levels 0 and 1 share tail tip1, so a successful challenge never gets tip0.
                switch (getGradeLevel(grade)) {
                    case 0:
                    case 1:
                        tip += getString(R.string.result_tail_tip1);
                        break;
                    case 2:
                        tip += getString(R.string.result_tail_tip2);
                        break;
                    case 3:
                        tip += getString(R.string.result_tail_tip3);
                        break;
                    case 4:
                        tip += getString(R.string.result_tail_tip4);
                        break;
                    case 5:
                        tip += getString(R.string.result_tail_tip5);
                        break;
                }
            }

        } else {

            // Plain mode uses the tip for each level directly, 0 through 5.
            switch (getGradeLevel(grade)){
                case 0 :
                    tip = getString(R.string.result_tail_tip0);
                    break;
                case 1 :
                    tip = getString(R.string.result_tail_tip1);
                    break;
                case 2 :
                    tip = getString(R.string.result_tail_tip2);
                    break;
                case 3 :
                    tip = getString(R.string.result_tail_tip3);
                    break;
                case 4 :
                    tip = getString(R.string.result_tail_tip4);
                    break;
                case 5 :
                    tip = getString(R.string.result_tail_tip5);
                    break;
            }

        }
        return tip;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the SSO handler registered for this request code, if there is one,
        // so that share authorization can complete.
        UMSsoHandler ssoHandler = ShareControl.getInstance().getController().getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Levels rise every 30000: 29999 gives 0, 75000 gives 2, and 150000 or more gives 5; negative
     * values give 0.
     */
    private int getGradeLevel(long grade) {

        //评分0-5
        if (grade < 30000L) {
            return 0;
        }

        if (grade < 60000L) {
            return 1;
        }

        if (grade < 90000L) {
            return 2;

        }

        if (grade < 120000L) {
            return 3;

        }

        if (grade < 150000L) {
            return 4;

        }
        return 5;
    }


}
