/* Stand-in for the AppLog analytics SDK's ad reports: each is one event to AppLog.onEventV3. */
package com.bytedance.applog;

import org.json.JSONException;
import org.json.JSONObject;

public class WhalerGameHelper {
    public static void adButtonClick(String adType, String adUnit, String adError, JSONObject params) {
        report("ad_button_click", params, adType, adUnit, adError, null);
    }

    public static void adShow(String adType, String adUnit, String adError, JSONObject params) {
        report("ad_show", params, adType, adUnit, adError, null);
    }

    public static void adShowEnd(String adType, String adUnit, String adError, String adResult, JSONObject params) {
        report("ad_show_end", params, adType, adUnit, adError, adResult);
    }

    // A null value leaves its key out.
    private static void report(String event, JSONObject params, String adType, String adUnit, String adError,
                               String adResult) {
        try {
            JSONObject all = params == null ? new JSONObject() : params;
            AppLog.onEventV3(event, all.put("ad_type", adType).put("ad_unit", adUnit)
                    .put("ad_error", adError).put("ad_result", adResult));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
