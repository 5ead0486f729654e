/*
 * Stand-in for the Xiaomi game center (sign-in) SDK: logs each call; miLogin answers code 0 with a
 * new account and miAppExit answers 10001, unless a test queued other codes.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static final MiCommplatform INSTANCE = new MiCommplatform();
    /** Set only by tests: the codes that the next miLogin and miAppExit calls answer, in order. */
    public static final Deque<Integer> codes = new ArrayDeque<>();

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void requestPermission(Activity activity) {
        Log.d(TAG, "requestPermission");
    }

    public void onUserAgreed(Activity activity) {
        Log.d(TAG, "onUserAgreed");
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        int code = codes.isEmpty() ? 0 : codes.poll();
        Log.d(TAG, "miLogin " + code);
        MiAccountInfo account = code == 0
                ? new MiAccountInfo(UUID.randomUUID().toString(), UUID.randomUUID().toString()) : null;
        listener.finishLoginProcess(code, account);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        int code = codes.isEmpty() ? 10001 : codes.poll();
        Log.d(TAG, "miAppExit " + code);
        listener.onExit(code);
    }
}
