/*
 * Tests the methods that Unity calls on the activity, with consent stored beforehand so that every
 * SDK has already started. Messages to the game show up as UnityPlayer log lines of the form
 * object.method(message), and analytics show up as AppLog lines. The static MMAdRewardVideo.answer
 * chooses how the stubbed ad loads and plays, and logs are cleared after launch so that only the
 * tested calls are counted.
 */
package com.prilaro.shoufutefannao;

import static android.os.Looper.getMainLooper;
import static com.prilaro.shoufutefannao.ConsentFlowTest.logs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** What Unity's scripts call on m_instance, and what reaches Unity and AppLog. */
@RunWith(RobolectricTestRunner.class)
public class UnityCallsTest {
    private static final String SHOW = "ViewVideoManager.OnRewardAdShow()";
    private static final String COMPLETE = "ViewVideoManager.OnHandleVideoComplete()";
    private static final String REWARD = "ViewVideoManager.OnRewardAdReward()";
    private static final String CLOSE = "ViewVideoManager.OnHandleClose()";
    private static final List<String> PLAYED = List.of(SHOW, COMPLETE, REWARD, CLOSE);
    private UnityPlayerActivityEx unity;

    @Before
    public void launchWithConsent() {
        // answer is static, so each test resets it to get an ad that loads and plays through.
        MMAdRewardVideo.answer = null;
        SPUtil.put(RuntimeEnvironment.getApplication(), "sp_privacy", true);
        Robolectric.buildActivity(UnityPlayerActivityEx.class).setup();
        unity = UnityPlayerActivityEx.m_instance;
        // Clears the lines that SDK startup logged, so they are not counted.
        ShadowLog.clear();
    }

    /**
     * Idles the main looper first, because the stub's load answer is posted there.
     */
    private static List<String> sentToUnity() {
        shadowOf(getMainLooper()).idle();
        return logs("UnityPlayer");
    }

    /**
     * Counts the stub's load calls since the last clear.
     */
    private static long loads() {
        return logs("MMAdRewardVideo").stream().filter(m -> m.startsWith("load")).count();
    }

    @Test
    public void preloadKeepsTheAdAndShowPlaysItThrough() {
        unity.unityPreLoadAd();
        // Preloading sends nothing to Unity. The ad is kept for the next show.
        assertEquals(List.of(), sentToUnity());
        unity.unityShowAd();
        assertEquals(PLAYED, sentToUnity());
        // A single load shows that the show used the preloaded ad.
        assertEquals(1, loads());
    }

    @Test
    public void showWithNoReadyAdLoadsAndShowsIt() {
        unity.unityPreLoadAd();
        sentToUnity();
        // Destroying the ad drops it, so the show below has to load again, which makes 2 loads in
        // all.
        unity.unityDestroyAd();
        unity.unityShowAd();
        assertEquals(PLAYED, sentToUnity());
        assertEquals(2, loads());
    }

    @Test
    public void failedLoadsReportByHowTheyWereCalled() {
        MMAdRewardVideo.answer = "load_error";
        unity.unityPreLoadAd();
        // A failed preload reports a false load result.
        assertEquals(List.of("ViewVideoManager.OnHandleLoadResult(false)"), sentToUnity());
        ShadowLog.clear();
        unity.unityLoadAd();
        // A failed direct load reports an error with an empty message.
        assertEquals(List.of("ViewVideoManager.OnHandleError()"), sentToUnity());
        ShadowLog.clear();
        MMAdRewardVideo.answer = "no_ad";
        unity.unityLoadAd();
        // A load that gives no ad is reported with code -100 and the stub's error text.
        assertEquals(List.of("ViewVideoManager.OnHandleError(-100:ad error -100)"), sentToUnity());
    }

    @Test
    public void errorDuringShowIsReportedAndTheNextShowLoadsAnew() {
        MMAdRewardVideo.answer = "show_error";
        unity.unityLoadAd();
        // The stub fails the show with code -400, and the code and message reach Unity.
        assertEquals(List.of("ViewVideoManager.OnHandleError(-400:ad error -400)"), sentToUnity());
        MMAdRewardVideo.answer = null;
        ShadowLog.clear();
        unity.unityShowAd();
        assertEquals(PLAYED, sentToUnity());
        // One load since the clear shows that the failed ad was not reused, and the show loaded a
        // new one.
        assertEquals(1, loads());
    }

    @Test
    public void rewardOnlyAfterCompletionAndClicksReachUnity() {
        MMAdRewardVideo.answer = "skip";
        unity.unityLoadAd();
        // A skipped video sends only shown and closed, with no completion or reward.
        assertEquals(List.of(SHOW, CLOSE), sentToUnity());
        ShadowLog.clear();
        MMAdRewardVideo.answer = "click";
        unity.unityLoadAd();
        // A click reaches Unity between shown and completion.
        assertEquals(List.of(SHOW, "ViewVideoManager.OnRewardAdClick()", COMPLETE, REWARD, CLOSE), sentToUnity());
    }

    @Test
    public void sendEventReportsThroughAppLog() {
        // Register and login ignore their params and go through the game report helper with method
        // anonymous and success true. Other events pass valid JSON as their params, send no params
        // for null and send an empty object for text that is not JSON.
        unity.sendEvent("register", "{\"ignored\":1}");
        unity.sendEvent("login", null);
        unity.sendEvent("level_up", "{\"level\":3}");
        unity.sendEvent("level_up", null);
        unity.sendEvent("level_up", "not json");
        assertEquals(List.of(
                "onEventV3 register {\"method\":\"anonymous\",\"is_success\":true}",
                "onEventV3 login {\"method\":\"anonymous\",\"is_success\":true}",
                "onEventV3 level_up {\"level\":3}",
                "onEventV3 level_up",
                "onEventV3 level_up {}"), logs("AppLog"));
    }

    @Test
    public void adReportsReachAppLog() {
        unity.adButtonClick("reward", "unit_1", "none");
        unity.adShow("reward", "unit_1", "none");
        unity.adShowEnd("reward", "unit_1", "none", "success");
        // The common keys have no closing brace here, because ad_show_end adds ad_result after
        // them.
        String args = "{\"ad_type\":\"reward\",\"ad_unit\":\"unit_1\",\"ad_error\":\"none\"";
        assertEquals(List.of("onEventV3 ad_button_click " + args + "}", "onEventV3 ad_show " + args + "}",
                "onEventV3 ad_show_end " + args + ",\"ad_result\":\"success\"}"), logs("AppLog"));
    }
}
