// Stand-in for the GDT (Tencent ads) SDK's splash ad. There is no ad network here: fetchAndShowIn
// always ends with onNoAD, posted on the main looper once the fetch time it was given (fetchDelay,
// in ms) has run out, as the SDK reports a fetch that got no ad.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    /**
     * The SDK's code for "no ad to show".
     */
    private static final int NO_AD = 5004;

    private final SplashADListener listener;
    private final int fetchDelay;

    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
        this.fetchDelay = fetchDelay;
    }

    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(NO_AD, "没有广告"));
            }
        }, fetchDelay);
    }
}
