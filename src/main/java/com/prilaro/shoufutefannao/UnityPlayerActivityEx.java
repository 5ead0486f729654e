/*
 * Hosts the Unity player and holds all SDK start-up until a privacy consent flag, kept through
 * SPUtil, is true: with the flag stored, onAgree runs at once, otherwise a dialog that can't be
 * cancelled must be accepted first, and declining kills the process. onAgree then starts the ad
 * mediation SDK, the game-center SDK, the ad permission prompt, AppLog and login. Unity calls the
 * public unity*Ad methods to load and show reward videos, and the two ad listeners answer through
 * UnitySendMessage to the ViewVideoManager object. isPreLoad chooses what a load result does, and
 * isCanReward carries the reward from video completion to close.
 */
package com.prilaro.shoufutefannao;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.WhalerGameHelper;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.prilaro.shoufutefannao.mi.R;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivityEx extends UnityPlayerActivity {
    private final String TAG = "Unity";
    /**
     * Unity-side code reaches the activity through this static field; onCreate assigns it right
     * after the consent check, whether that check ran onAgree or only opened the dialog.
     */
    public static UnityPlayerActivityEx m_instance;
    private static String AD_TAG_ID="YOUR_AD_TAG_ID";
    private MMAdRewardVideo mAdRewardVideo;
    /**
     * Holds the loaded ad between load and show; non-null means unityShowAd can show it at once,
     * and unityDestroyAd sets it back to null.
     */
    private MMRewardVideoAd mAd;
    private MMAdError mAdError;
    /**
     * Decides what a finished load does: false shows the ad as soon as it arrives, true only keeps
     * it in mAd and reports failure as OnHandleLoadResult false instead of OnHandleError.
     * unityPreLoadAd and unityLoadAd each overwrite it, so the most recent call decides.
     */
    private boolean isPreLoad=false;
    /**
     * Set by onAdVideoComplete or onAdReward, cleared by onAdShown, and read once in onAdClosed,
     * so each closed ad sends at most one OnRewardAdReward.
     */
    private boolean isCanReward=false;
    private String SP_PRIVACY="sp_privacy";
    private String SP_PERMISSION_REQUEST_TIME="sp_permission_request_time";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alertUserAgreement();
        m_instance=this;
    }
    /**
     * 检查隐私协议及软件协议状态
     */
    private void alertUserAgreement() {
        // A missing key reads as false, so a first launch always shows the dialog.
        boolean userAgreement
                = (boolean) SPUtil.get(UnityPlayerActivityEx.this, SP_PRIVACY, false);
        if (userAgreement) {
            onAgree();
        }else {
            showPrivacy();
        }
    }
    private void showPrivacy() {
        AlertDialog dialog = new AlertDialog.Builder(UnityPlayerActivityEx.this).create();
        // Neither back nor an outside tap closes the dialog, so only the two buttons lead on.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        // The buttons and link text below are looked up in this layout, so it must be set before
        // the findViewById calls.
        window.setContentView(R.layout.dialog_alert);
        TextView btnExit = window.findViewById(R.id.btn_exit);
        TextView btnSure = window.findViewById(R.id.btn_enter);
        TextView tvLinkTip = dialog.findViewById(R.id.tv_link_tips);
        initLinkTips(tvLinkTip);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining stores false and ends the process, so the next launch asks again.
                SPUtil.put(UnityPlayerActivityEx.this,SP_PRIVACY,false);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SPUtil.put(UnityPlayerActivityEx.this,SP_PRIVACY,true); // true为同意
                // The flag is saved before onAgree runs, so later launches skip the dialog even if
                // start-up fails partway.
                onAgree();
            }
        });
    }
    private void initLinkTips(TextView tvLink) {
        String strTips = getResources().getString(R.string.link_tips);
        String strUsersNote = getResources().getString(R.string.users_note);
        String strPrivatePolicy = getResources().getString(R.string.privacy_policy);
        // indexOf finds only the first match; both phrases must appear in link_tips, otherwise -1
        // is passed to setSpan below.
        int startIndex1 = strTips.indexOf(strUsersNote);
        int startIndex2 = strTips.indexOf(strPrivatePolicy);

        SpannableString ss = new SpannableString(strTips);
        // Each phrase gets three spans over the same range: blue colour, an 18 size where true
        // makes the unit dip, and a click span that opens a local asset page in WebViewActivity.
        ss.setSpan(new ForegroundColorSpan(Color.BLUE),startIndex1,startIndex1+strUsersNote.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLUE),startIndex2,startIndex2+strPrivatePolicy.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ss.setSpan(new AbsoluteSizeSpan(18,true), startIndex1, startIndex1 + strUsersNote.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(18,true),startIndex2,startIndex2+strPrivatePolicy.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(UnityPlayerActivityEx.this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.K_URL,"file:///android_asset/agreement.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, startIndex1, startIndex1 + strUsersNote.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(UnityPlayerActivityEx.this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.K_URL,"file:///android_asset/privacy_policy.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        },startIndex2,startIndex2+strPrivatePolicy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvLink.setHighlightColor(Color.TRANSPARENT); // 设置点击后背景为透明
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
        tvLink.setText(ss);
    }
    // 同意的回调此方法
    private void onAgree() {
        // Reached from the stored-consent path or the agree button, so none of these SDK steps run
        // before consent.
        initApp();
        MiCommplatform.getInstance().requestPermission(this);
        MiCommplatform.getInstance().onUserAgreed(this);
        requestPermission(); // 申请穿山甲的权限
        initAppLog(); // 初始化AppLog
        login();
    }
    private void initApp(){
        // The init result is only logged; a failure neither stops the later steps in onAgree nor
        // blocks the reward-ad methods.
        MiMoNewSdk.init(
                getApplication(),
                APP_ID,
                getString(R.string.app_name),
                new MIMOAdSdkConfig.Builder().build(),
                new IMediationConfigInitListener() {
                    @Override
                    public void onSuccess() {
                        MLog.d(TAG, "mediation config init success");
                    }

                    @Override
                    public void onFailed(int i) {
                        MLog.d(TAG, "mediation config init failed");
                    }
                });
    }
    protected List<String> getNecessaryPermissions() {
        List<String> permission = new ArrayList<>(Arrays.asList(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION));
        // Greater than M means API 24 and up, so API 23 (M) does not get
        // WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permission;
    }
    // 穿山甲权限申请
    public void requestPermission(){
        try {
            // The last request time is stored in ms; the 0L default makes the first launch always
            // request.
            long time = (long) SPUtil.get(this, SP_PERMISSION_REQUEST_TIME, 0L);
            long nowTime = System.currentTimeMillis();  // 当前时间
            // 1000*60*60*24*2 is 172,800,000 ms, which still fits in an int; for example a last
            // request 30 hours ago (108,000,000 ms) is skipped.
            if (nowTime - time > (1000 * 60 * 60 * 24 * 2)) {  // 判断是否到两天
                // The time is saved before the request, so if the request throws, the next try
                // still waits two days.
                SPUtil.put(this, SP_PERMISSION_REQUEST_TIME, nowTime);
                TTAdSdk.getAdManager().requestPermissionIfNecessary(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private static final String APP_ID = "YOUR_MI_APP_ID";
    private void login(){
        MiCommplatform.getInstance().miLogin(this, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                // Code 0 reads the account uid and session id; -18006 ends without retrying; any
                // other code calls login again, repeating the flow until one of those two codes
                // arrives.
                switch (code) {
                    case 0:
                        // 登陆成功
                        String uid = accountInfo.getUid();
                        String sessionId = accountInfo.getSessionId();
                        break;
                    case -18006:
                        break;
                    default:
                        // 重新登录
                        login();
                        break;
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so it never finishes the activity directly; the process
        // ends only when the exit callback gets 10001, and any other code leaves the game running.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            MiCommplatform.getInstance().miAppExit(this, new OnExitListner() {
                @Override
                public void onExit(int code) {
                    if (code==10001){
                        // 退出sdk
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 激励视频相关代码
     */
    // 创建广告实例
    private void InitAd() {
        // Built on the application context with AD_TAG_ID; onCreate is called right after
        // construction and before any load.
        mAdRewardVideo = new MMAdRewardVideo(getApplication(), AD_TAG_ID);
        mAdRewardVideo.onCreate();
    }
    // 加载广告
    private void loadAd(){
        // Every load builds a new config: 1080x1920 image and view sizes, a reward count of 5 with
        // its rewardName, and this activity as the video host.
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.rewardCount=5;
        adConfig.rewardName="金币";
        adConfig.userId = "test1234";
        adConfig.setRewardVideoActivity(this);
        // The result comes to mRewardVideoAdListener, which reads isPreLoad to show the ad or only
        // keep it.
        mAdRewardVideo.load(adConfig, mRewardVideoAdListener);
    }
    public void unityPreLoadAd()
    {
        // Set before loading because the load listener reads it when the ad arrives.
        isPreLoad=true;
        // The loader is created lazily; unityDestroyAd nulls it, so the first load after an ad
        // ends builds a new one.
        if(mAdRewardVideo==null)
        {
            InitAd();
        }
        loadAd();
    }
    public void unityLoadAd()
    {
        // With isPreLoad false, a successful load calls unityShowAd at once.
        isPreLoad=false;
        if(mAdRewardVideo==null)
        {
            InitAd();
        }
        loadAd();
    }
    public void unityShowAd()
    {
        if(mAd!=null)
        {
            Log.d(TAG, "unityShowAd: begin");
            // The listener is attached right before each show, so its callbacks follow the ad
            // being shown.
            mAd.setInteractionListener(mAdInteractionListener);
            // 在主线程中展示广告
            runOnUiThread(()->{mAd.showAd(this);});
        }else{
            Log.d(TAG, "unityShowAd: noReady");
            // With no ad in hand this falls back to a normal load, which shows the ad when it
            // arrives, so one call still ends in a show or an error message.
            unityLoadAd();
        }
    }
    public void unityDestroyAd()
    {
        if(mAd!=null)
        {
            mAd.destroy();
            mAd=null;
        }
        // Nulling the loader too makes the next unityPreLoadAd or unityLoadAd create a fresh
        // MMAdRewardVideo.
        mAdRewardVideo=null;
    }
    // 创建广告回调
    private MMAdRewardVideo.RewardVideoAdListener mRewardVideoAdListener = new MMAdRewardVideo.RewardVideoAdListener() {
        @Override
        public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
            // A null ad counts as a failure with a locally made MMAdError(-100); the message Unity
            // gets depends on isPreLoad.
            if (ad != null) {
                mAd = ad;
                // A pre-loaded ad waits in mAd until Unity calls unityShowAd; a successful
                // pre-load sends no message.
                if(!isPreLoad)
                {
                    unityShowAd();
                }
            } else {
                mAdError = new MMAdError(-100);
                android.util.Log.d(TAG, String.format("onRewardVideoAdLoaded code=%s, message=%s", mAdError.errorCode, mAdError.errorMessage));
                if(isPreLoad)
                {
                    UnityPlayer.UnitySendMessage("ViewVideoManager","OnHandleLoadResult","false");
                }else{
                    // Sent as errorCode:errorMessage, so here the string starts with "-100:".
                    UnityPlayer.UnitySendMessage("ViewVideoManager","OnHandleError",mAdError.errorCode+":"+mAdError.errorMessage);
                }

            }
        }

        @Override
        public void onRewardVideoAdLoadError(MMAdError adError) {
            mAdError = adError;
            android.util.Log.d(TAG, String.format("onRewardVideoAdLoadError code=%s, message=%s", mAdError.errorCode, mAdError.errorMessage));
            if(isPreLoad)
            {
                UnityPlayer.UnitySendMessage("ViewVideoManager","OnHandleLoadResult","false");
            }else{
                // A normal-load error here sends an empty string, unlike the null-ad branch above,
                // which sends code and message.
                UnityPlayer.UnitySendMessage("ViewVideoManager","OnHandleError","");
            }

        }
    };

    // 广告交互回调
    private MMRewardVideoAd.RewardVideoAdInteractionListener mAdInteractionListener = new MMRewardVideoAd.RewardVideoAdInteractionListener() {
        @Override
        public void onAdShown(MMRewardVideoAd ad) {
            android.util.Log.d(TAG, "onShowAd");
            UnityPlayer.UnitySendMessage("ViewVideoManager","OnRewardAdShow","");
            // Cleared at show time so a reward left from an earlier ad can't carry into this one.
            isCanReward=false;
        }

        @Override
        public void onAdClicked(MMRewardVideoAd ad) {
            android.util.Log.d(TAG, "onClickAd");
            UnityPlayer.UnitySendMessage("ViewVideoManager","OnRewardAdClick","");
        }

        @Override
        public void onAdError(MMRewardVideoAd ad, MMAdError error) {
            // The ad and loader are released before reporting, so any load Unity starts from its
            // handler builds fresh instances.
            unityDestroyAd();
            android.util.Log.d(TAG, String.format("onErrorAd code=%s, message=%s", error.errorCode, error.errorMessage));
            // isPreLoad keeps the value from the last load call, so an error while showing a
            // pre-loaded ad is sent as OnHandleLoadResult false.
            if(!isPreLoad)
            {
                UnityPlayer.UnitySendMessage("ViewVideoManager","OnHandleError",error.errorCode+":"+error.errorMessage);
            }else{
                UnityPlayer.UnitySendMessage("ViewVideoManager","OnHandleLoadResult","false");
            }

        }

        @Override
        public void onAdVideoComplete(MMRewardVideoAd ad) {
            android.util.Log.d(TAG, "onCompletedAd");
            UnityPlayer.UnitySendMessage("ViewVideoManager","OnHandleVideoComplete","");
            // Either completion or onAdReward arms the reward; onAdClosed delivers it.
            isCanReward=true;
        }

        @Override
        public void onAdClosed(MMRewardVideoAd ad) {
            // Cleanup runs first, then OnRewardAdReward (only when armed) before OnHandleClose, so
            // Unity sees the reward before the close; clearing the flag stops a second close from
            // granting again.
            unityDestroyAd();
            android.util.Log.d(TAG, "onCloseAd");
            if(isCanReward)
            {
                isCanReward=false;
                UnityPlayer.UnitySendMessage("ViewVideoManager", "OnRewardAdReward", "");
            }
            UnityPlayer.UnitySendMessage("ViewVideoManager","OnHandleClose","");
        }
        @Override
        public void onAdReward(MMRewardVideoAd ad, MMAdReward reward) {
            android.util.Log.d(TAG, "onAdReward");
            isCanReward=true;
        }

        @Override
        public void onAdVideoSkipped(MMRewardVideoAd ad) {
            // Skipping only logs and leaves isCanReward as it is, so a reward already set by
            // onAdReward is still sent on close.
            android.util.Log.d(TAG, "onAdVideoSkipped");
        }
    };

    /**
     * 接入AppLog，监测广告变现数据
     */
    private String getChannel() {
        // Reads the manifest meta-data key channel and falls back to "mi"; the String default
        // picks the getString branch.
        return (String) getMetadata("channel","mi");
    }
    /**
     * Only String and Boolean defaults are read; any other type returns defaultValue, and so
     * does a missing key.
     */
    private Object getMetadata(String key,Object defaultValue){
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data block at all, the default comes back without logging.
            if (appInfo.metaData == null) return defaultValue;
            if (defaultValue instanceof String){
                String value = appInfo.metaData.getString(key, (String) defaultValue);
                Log.d(TAG,"meta-data read "+key+":"+value);
                return value;
            }else if(defaultValue instanceof Boolean){
                Boolean value = appInfo.metaData.getBoolean(key, (Boolean) defaultValue);
                Log.d(TAG,"meta-data read "+key+":"+value);
                return value;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到时返回默认值
            e.printStackTrace();
        }
        return defaultValue;
    }
    // 初始化AppLog
    private void initAppLog(){
        String app_id="YOUR_APPLOG_APP_ID";
        String channel=getChannel();
        InitConfig config=new InitConfig(app_id,channel);
        config.setUriConfig(0);
        config.setEnablePlay(true);
        config.setAbEnable(true);
        config.setAutoStart(true);
        // Called from onAgree, so AppLog starts only after consent.
        AppLog.init(this,config);
        Log.d(TAG,"---AppLog init");
    }

    /**
     * sendEvent包括注册、登录和其他游戏内行为
     */
    public void sendEvent(String strEvent,String strParams){
        // strEvent must not be null, since equals is called on it. register and login go to the
        // dedicated helpers with fixed values and ignore strParams; any other name is sent as a
        // custom event.
        if(strEvent.equals("register")) {
            GameReportHelper.onEventRegister("anonymous", true);
        }else if(strEvent.equals("login")){
            GameReportHelper.onEventLogin("anonymous",true);
        }else{
            if(strParams==null){
                AppLog.onEventV3(strEvent);
                return;
            }
            JSONObject params = new JSONObject();
            try {
                // Invalid JSON is only logged, and the event still goes out with the empty object
                // made above; for example "abc" sends the event with no params.
                params=new JSONObject(strParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.onEventV3(strEvent, params);
        }
    }
    /**
     * 广告事件上报
     */
    public void adButtonClick(String adType,String adUnit,String adError){
        // The three ad reporters pass Unity's strings through to WhalerGameHelper unchanged, with
        // null as the final argument.
        WhalerGameHelper.adButtonClick(adType, adUnit, adError, null);
    }
    public void adShow(String adType,String adUnit,String adError){
        WhalerGameHelper.adShow(adType, adUnit, adError, null);
    }
    public void adShowEnd(String adType,String adUnit,String adError,String adResult){
        WhalerGameHelper.adShowEnd(adType, adUnit, adError,adResult, null);
    }
}
