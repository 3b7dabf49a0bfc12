/*
 * Stand-in for the ad-attribution SDK (an ad service, not rebuilt here): it logs the event.
 */
package com.bytedance.ads.convert.event;

import android.util.Log;

public class ConvertReportHelper {
    public static void onEventPurchase(String type, String name, String id, int count, String channel,
                                       String currency, boolean success, int amount) {
        Log.i("ConvertReportHelper", "purchase " + type + " " + name + " " + id + " x" + count + " via " + channel
                + " " + currency + amount + (success ? " ok" : " failed"));
    }
}
