/*
 * Runs one scripted session of the app and prints it, instead of asserting anything. It builds the
 * activity, prints the dialog's text and taps one of its buttons. Unless that tap ended the
 * process, it then calls public methods on the activity's static m_instance. Each named call is
 * matched by reflection on name and argument count, and the main looper is drained after each
 * call.
 */
package com.prilaro.shoufutefannao;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Process;
import android.widget.TextView;

import com.prilaro.shoufutefannao.mi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The start: launches the app on a fresh install, taps the dialog's button (-Dtap=exit for exit),
 * then does Unity's part with the calls in -Dunity.calls, e.g. "unityPreLoadAd;unityShowAd;sendEvent|level_up|{}".
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        // Sends every log line, including those from the stubbed SDKs, to the console.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(UnityPlayerActivityEx.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.tv_link_tips)).getText());
        // Any tap value other than exit, or no value at all, taps the enter button.
        boolean exit = "exit".equals(System.getProperty("tap"));
        dialog.findViewById(exit ? R.id.btn_exit : R.id.btn_enter).performClick();
        if (ShadowProcess.wasKilled(Process.myPid())) {
            System.out.println("Process ended");
            return;
        }
        // An unset property splits to a single empty string, and that string is skipped below, the
        // same as an empty entry between two semicolons.
        for (String call : System.getProperty("unity.calls", "").split(";")) {
            if (call.isEmpty()) {
                continue;
            }
            // A limit of -1 keeps trailing empty parts, so "sendEvent|level_up|" passes an empty
            // string as its second argument.
            String[] parts = call.split("\\|", -1);
            Object[] args = Arrays.copyOfRange(parts, 1, parts.length);
            System.out.println("Unity calls " + call);
            for (Method method : UnityPlayerActivityEx.class.getMethods()) {
                // Every overload that matches is invoked. All arguments are Strings, so a matched
                // method with other parameter types makes invoke throw.
                if (method.getName().equals(parts[0]) && method.getParameterCount() == args.length) {
                    method.invoke(UnityPlayerActivityEx.m_instance, args);
                }
            }
            // Runs work posted to the main looper, such as the stub ad's load answer, before the
            // next call.
            shadowOf(getMainLooper()).idle();
        }
    }
}
