/*
 * Launches UnityPlayerActivityEx under Robolectric and checks the consent flow through two
 * sources: the preference keys sp_privacy and sp_permission_request_time, and the log lines that
 * each stubbed SDK writes under its own tag. Tests that need an already agreed user store
 * sp_privacy before launch, and tests that need answers from the sign-in stub queue them in
 * MiCommplatform.codes. Log lines build up across launches within one test, so counts after a
 * second launch include the first launch.
 */
package com.prilaro.shoufutefannao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilaro.shoufutefannao.mi.R;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

/** The consent dialog, the SDKs it holds back, the agreement pages and the back key. */
@RunWith(RobolectricTestRunner.class)
public class ConsentFlowTest {
    /**
     * One log tag for each SDK that the app starts only after consent.
     */
    private static final String[] SDK_TAGS = {"MiMoNewSdk", "MiCommplatform", "TTAdSdk", "AppLog"};
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns the message of each line logged under the tag, in the order written, or an empty
     * list. UnityCallsTest imports this helper statically.
     */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Each call builds a new activity and runs it through setup, so the consent check runs again
     * on every call.
     */
    private static UnityPlayerActivityEx launch() {
        return Robolectric.buildActivity(UnityPlayerActivityEx.class).setup().get();
    }

    /**
     * The tag is the failure message, so a failure names the SDK that logged.
     */
    private static void assertNoSdkStarted() {
        for (String tag : SDK_TAGS) {
            assertEquals(tag, List.of(), logs(tag));
        }
    }

    /**
     * Finds the phrase inside the dialog's tips text and takes the spans of one type that cover
     * its first character. Exactly one span of that type must be there.
     */
    private <T> T span(AlertDialog dialog, int phrase, Class<T> type) {
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.tv_link_tips)).getText();
        int start = text.toString().indexOf(app.getString(phrase));
        T[] spans = text.getSpans(start, start + 1, type);
        assertEquals(1, spans.length);
        return spans[0];
    }

    /**
     * With no stored consent, the dialog must show, must not be cancelable and must hold the
     * link_tips text, and nothing may start yet.
     */
    @Test
    public void firstLaunchShowsTheDialogAndStartsNoSdk() {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        TextView tips = dialog.findViewById(R.id.tv_link_tips);
        assertEquals(app.getString(R.string.link_tips), tips.getText().toString());
        // Both link phrases are checked for blue text at 18 in dip units, which getDip reports as
        // true.
        for (int phrase : new int[] {R.string.users_note, R.string.privacy_policy}) {
            assertEquals(Color.BLUE, span(dialog, phrase, ForegroundColorSpan.class).getForegroundColor());
            AbsoluteSizeSpan size = span(dialog, phrase, AbsoluteSizeSpan.class);
            assertEquals(18, size.getSize());
            assertTrue(size.getDip());
        }
        assertNoSdkStarted();
    }

    @Test
    public void agreeStoresConsentAndStartsEverySdk() {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btn_enter).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(true, SPUtil.get(app, "sp_privacy", false));
        // The ad SDK gets its app id and the app's name.
        assertEquals(List.of("init YOUR_MI_APP_ID " + app.getString(R.string.app_name)), logs("MiMoNewSdk"));
        // Login is called once because the code queue is empty and the stub answers 0.
        assertEquals(List.of("requestPermission", "onUserAgreed", "miLogin 0"), logs("MiCommplatform"));
        // No request time is stored yet, so the ad permission is asked once.
        assertEquals(1, logs("TTAdSdk").size());
        // Agreeing stores the time of the permission request.
        assertTrue((long) SPUtil.get(app, "sp_permission_request_time", 0L) > 0);
        assertTrue(logs("AppLog").get(0).startsWith("init YOUR_APPLOG_APP_ID channel=mi "));
    }

    @Test
    public void appLogChannelFallsBackToMiWithoutTheMetaData() {
        // Consent is stored first so that launch skips the dialog and goes straight to starting
        // the SDKs.
        SPUtil.put(app, "sp_privacy", true);
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // The app's own meta data is replaced by an empty bundle, then by null, with one launch
        // for each.
        for (Bundle metaData : new Bundle[] {new Bundle(), null}) {
            info.metaData = metaData;
            launch();
        }
        // A count of 2 means both launches fell back to the mi channel.
        assertEquals(2, logs("AppLog").stream().filter(m -> m.contains(" channel=mi ")).count());
    }

    /**
     * The stub takes -1, then -18006, from the queue. The exact list shows that login was tried
     * again after -1 and stopped at -18006. A third try would find the queue empty and log
     * "miLogin 0".
     */
    @Test
    public void loginRepeatsOnOtherCodesAndStopsOnMinus18006() {
        SPUtil.put(app, "sp_privacy", true);
        MiCommplatform.codes.addAll(List.of(-1, -18006));
        launch();
        assertEquals(List.of("requestPermission", "onUserAgreed", "miLogin -1", "miLogin -18006"),
                logs("MiCommplatform"));
    }

    @Test
    public void adPermissionIsAskedAtMostOnceInTwoDays() {
        // 24 * 60 * 60 gives 86400 as an int, and multiplying by 1000L makes 86,400,000 ms as a
        // long.
        long day = 24 * 60 * 60 * 1000L;
        long oneDayAgo = System.currentTimeMillis() - day;
        SPUtil.put(app, "sp_privacy", true);
        SPUtil.put(app, "sp_permission_request_time", oneDayAgo);
        launch();
        assertEquals(List.of(), logs("TTAdSdk"));
        // With no new request, the stored time stays as it was.
        assertEquals(oneDayAgo, SPUtil.get(app, "sp_permission_request_time", 0L));

        // This puts the stored time three days back, which is past the two-day limit, so this
        // launch asks once.
        SPUtil.put(app, "sp_permission_request_time", oneDayAgo - 2 * day);
        launch();
        assertEquals(1, logs("TTAdSdk").size());
    }

    @Test
    public void declineStoresFalseEndsTheProcessAndAsksAgainNextLaunch() {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btn_exit).performClick();

        // The default passed is true, so reading false proves that false was written.
        assertEquals(false, SPUtil.get(app, "sp_privacy", true));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNoSdkStarted();
        launch();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog object shows that the decline did not keep the user from being asked again.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
    }

    @Test
    public void laterLaunchWithConsentSkipsTheDialog() {
        SPUtil.put(app, "sp_privacy", true);
        launch();
        // Null means no dialog was built in this test at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        for (String tag : SDK_TAGS) {
            assertFalse(tag, logs(tag).isEmpty());
        }
    }

    @Test
    public void eachLinkOpensItsPageInWebViewActivity() throws Exception {
        UnityPlayerActivityEx activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String[] pages = {"agreement.html", "privacy_policy.html"};
        int[] phrases = {R.string.users_note, R.string.privacy_policy};
        for (int i = 0; i < 2; i++) {
            span(dialog, phrases[i], ClickableSpan.class).onClick(dialog.findViewById(R.id.tv_link_tips));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("file:///android_asset/" + pages[i], intent.getStringExtra(WebViewActivity.K_URL));
            // Opening the asset throws if the page is missing from the app's assets, so this line
            // checks that the page exists.
            app.getAssets().open(pages[i]).close();
        }
    }

    @Test
    public void webViewActivityLoadsItsUrlAndBackFinishesIt() {
        String url = "file:///android_asset/agreement.html";
        Intent intent = new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.K_URL, url);
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        Activity activity = controller.get();
        FrameLayout container = activity.findViewById(R.id.web_view_container);
        // The WebView is the first child of the container, and it loaded the URL given in the
        // extra.
        assertEquals(url, shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl());

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // After destroy, the container holds no WebView.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void backKeyEndsTheProcessOnlyOn10001() {
        UnityPlayerActivityEx activity = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The 0 is queued after launch, so the first miAppExit from the back key takes it. The
        // process must then keep running.
        MiCommplatform.codes.add(0);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // The queue is now empty, so the stub answers 10001 and the process ends. The key is
        // reported as handled in both cases.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
