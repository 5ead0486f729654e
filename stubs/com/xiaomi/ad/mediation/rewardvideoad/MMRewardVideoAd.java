/*
 * Stand-in for the Xiaomi ad mediation SDK's loaded reward video: showAd plays it through at once,
 * as MMAdRewardVideo.answer says; destroy ends it.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.ad.mediation.MMAdError;

public class MMRewardVideoAd {
    private RewardVideoAdInteractionListener listener;

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        String answer = MMAdRewardVideo.answer;
        Log.d(MMAdRewardVideo.TAG, "showAd");
        if ("show_error".equals(answer)) {
            listener.onAdError(this, new MMAdError(-400));
            return;
        }
        listener.onAdShown(this);
        if ("click".equals(answer)) {
            listener.onAdClicked(this);
        }
        if ("skip".equals(answer)) {
            listener.onAdVideoSkipped(this);
        } else {
            listener.onAdVideoComplete(this);
            listener.onAdReward(this, new MMAdReward());
        }
        listener.onAdClosed(this);
    }

    public void destroy() {
        Log.d(MMAdRewardVideo.TAG, "destroy");
        listener = null;
    }

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdVideoSkipped(MMRewardVideoAd ad);
    }
}
