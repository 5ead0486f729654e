/*
 * Stand-in for the Xiaomi ad mediation SDK's reward video loader: load answers its listener on the
 * main looper with an ad that MMRewardVideoAd plays through. No ad server is reached.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdRewardVideo {
    static final String TAG = "MMAdRewardVideo";
    /**
     * Set only by tests. Null loads an ad and plays it through; "load_error" fails the load,
     * "no_ad" loads none, and "click", "skip" and "show_error" change how the ad plays.
     */
    public static String answer;
    private final String tagId;

    public MMAdRewardVideo(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
        Log.d(TAG, "onCreate " + tagId);
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        Log.d(TAG, "load " + tagId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if ("load_error".equals(answer)) {
                listener.onRewardVideoAdLoadError(new MMAdError(-300));
            } else {
                listener.onRewardVideoAdLoaded("no_ad".equals(answer) ? null : new MMRewardVideoAd());
            }
        });
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }
}
