/*
 * Static helpers: resource ids looked up by name in a fixed plug-in package, strings in one
 * private preferences file, dp conversion, immersive mode, and a server check of whether the
 * product is stopped. The check stores the parsed status in DataManager, decides from its times
 * whether to open TempActivity's limit screen, and ends in one callback.
 */
package com.telvora.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.telvora.activity.TempActivity;
import com.telvora.callback.QGCallBack;
import com.telvora.constant.Constant;
import com.telvora.entity.ProductStatusInfo;
import com.telvora.manager.DataManager;
import com.telvora.net.HttpRequest;
import com.telvora.net.QGParameter;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QGSdkUtils {
    private static final String PLUGIN_PACKAGE = "com.qihoo360.replugin.sample.demo3";
    private static final String PREFERENCES = "nut_sdk";

    /** The id of "R.type.name", looked up by name in the plug-in's package; 0 when absent. */
    public static int getResId(Context context, String name) {
        // "R.id.fragment_container" splits into R, id and fragment_container, giving
        // getIdentifier("fragment_container", "id", package); a name with fewer than three parts
        // throws.
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], PLUGIN_PACKAGE);
    }

    public static String getString(Context context, String key) {
        // Returns an empty string for a key never saved.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        // apply writes to disk in the background, but reads in this process see the value at once.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    /** Immersive full screen: hides the navigation bar until the user swipes it in. */
    public static void setHideVirtualKey(Window window) {
        // IMMERSIVE_STICKY hides the bars again after a swipe reveals them; the LAYOUT flags lay
        // content out behind the bars so it does not jump.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Asks the server whether the product runs for type ("login" or "pay"). When it is stopped for
     * that type (registration for login, charging for pay, an outage for any), shows the limit
     * screen and calls onFailed; else onSuccess.
     */
    public static void getProductStatus(final Activity activity, final String type, final QGCallBack callBack) {
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String bean) {
                ProductStatusInfo status;
                try {
                    // A body that is not a JSON object ends in onFailed before anything is stored.
                    status = parseProductStatus(bean);
                } catch (JSONException e) {
                    callBack.onFailed("产品状态解析失败");
                    return;
                }
                // Stored whether or not the product turns out to be stopped.
                DataManager.getInstance().setData("productStatus", status);
                ProductStatusInfo.Info info = status.getInfo();
                String code;
                // An outage wins over the type-specific stops and gets code 9999; a register or
                // charge stop gets an empty code, and other types see only the outage check. For
                // example, type "pay" with a passed stopChargeTime and no outageTime gives code ""
                // and the limit screen with from "pay".
                if (reached(info.getOutageTime())) {
                    code = "9999";
                } else if (("login".equals(type) && reached(info.getStopRegisterTime()))
                        || ("pay".equals(type) && reached(info.getStopChargeTime()))) {
                    code = "";
                } else {
                    callBack.onSuccess();
                    return;
                }
                // The server's notice text is shown when present, else the plug-in's
                // qg_limit_message string.
                String message = TextUtils.isEmpty(info.getNoticeContent())
                        ? activity.getString(getResId(activity, "R.string.qg_limit_message"))
                        : info.getNoticeContent();
                activity.startActivity(new Intent(activity, TempActivity.class)
                        .putExtra("message", message).putExtra("from", type).putExtra("code", code));
                // onFailed follows the screen launch, carrying the same message.
                callBack.onFailed(message);
            }

            @Override
            public void onFailed(int errorType, String message) {
                callBack.onFailed(message);
            }
        }.post()
                .setUrl(Constant.HOST + "/v1/system/getProductStatus")
                .addParameter(new QGParameter(activity).addParameter("type", type).create());
        DataManager.getInstance().requestHttp(request);
    }

    /**
     * Absent keys fall back to status 0, an empty appLink, whiteStatus false, and null times and
     * notice.
     */
    private static ProductStatusInfo parseProductStatus(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        ProductStatusInfo status = new ProductStatusInfo();
        status.setStatus(object.optInt("status"));
        status.setAppLink(object.optString("appLink"));
        status.setWhiteStatus(object.optBoolean("whiteStatus"));
        JSONObject infoObject = object.optJSONObject("info");
        ProductStatusInfo.Info info = new ProductStatusInfo.Info();
        // With no info object, the Info keeps what its constructor gives, so getInfo is never
        // null.
        if (infoObject != null) {
            info.setStopRegisterTime(infoObject.optString("stopRegisterTime", null));
            info.setStopChargeTime(infoObject.optString("stopChargeTime", null));
            info.setOutageTime(infoObject.optString("outageTime", null));
            info.setNoticeContent(infoObject.optString("noticeContent", null));
        }
        status.setInfo(info);
        return status;
    }

    /** Whether a stop time ("yyyy-MM-dd HH:mm:ss") is set and has come. */
    private static boolean reached(String time) {
        // No time means no stop.
        if (TextUtils.isEmpty(time)) {
            return false;
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
            // Not after now means the moment has come, so a time equal to now already counts;
            // parsing uses the device's default time zone.
            return !date.after(new Date());
        } catch (ParseException e) {
            // An unparseable time counts as no stop.
            return false;
        }
    }
}
