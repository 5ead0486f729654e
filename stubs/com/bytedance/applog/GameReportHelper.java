/* Stand-in for the AppLog analytics SDK's game reports: each is one event to AppLog.onEventV3. */
package com.bytedance.applog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean isSuccess) {
        report("register", method, isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        report("login", method, isSuccess);
    }

    private static void report(String event, String method, boolean isSuccess) {
        try {
            AppLog.onEventV3(event, new JSONObject().put("method", method).put("is_success", isSuccess));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
