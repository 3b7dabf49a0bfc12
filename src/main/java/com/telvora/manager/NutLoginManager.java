/*
 * Holds the signed-in user. login posts the device id to the server through DataManager, and a
 * parsable answer stores the user, shows the float and reports success to NutSdkImpl's wrapped
 * login callback. logout clears the user and hides the float at once, without any server call,
 * then notifies the logout plugins.
 */
package com.telvora.manager;

import android.app.Activity;

import com.telvora.NutManagerImpl;
import com.telvora.NutSdkImpl;
import com.telvora.constant.Constant;
import com.telvora.entity.QGUserInfo;
import com.telvora.net.HttpRequest;
import com.telvora.net.QGParameter;
import com.telvora.plugin.PluginManager;
import com.telvora.plugin.PluginNode;
import com.telvora.plugin.PluginStatus;
import com.telvora.utils.SdkDeviceIdHelper;

import org.json.JSONException;

/**
 * Signs the device's user in with the server, and out again.
 */
public class NutLoginManager {
    private static final NutLoginManager instance = new NutLoginManager();
    /**
     * null means signed out, and NutManagerImpl.getUID then gives an empty uid.
     */
    private QGUserInfo userInfo;

    public static NutLoginManager getInstance() {
        return instance;
    }

    public QGUserInfo getUserInfo() {
        return userInfo;
    }

    public void login(Activity activity) {
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String bean) {
                try {
                    userInfo = QGUserInfo.parse(bean);
                } catch (JSONException e) {
                    // A bad body takes the server-failure path, so the game gets this message and
                    // userInfo keeps its earlier value.
                    onFailed(-1, "登录数据解析失败");
                    return;
                }
                // The float is shown before the callback, so it is already up when the game's
                // onSuccess runs.
                NutManagerImpl.showFloat(true);
                // The null check covers a login started here without going through
                // NutSdkImpl.login.
                if (NutSdkImpl.getInstance().getLoginCallback() != null) {
                    NutSdkImpl.getInstance().getLoginCallback().onSuccess();
                }
            }

            @Override
            public void onFailed(int errorType, String message) {
                if (NutSdkImpl.getInstance().getLoginCallback() != null) {
                    NutSdkImpl.getInstance().getLoginCallback().onFailed(message);
                }
            }
        }.post()
                .setUrl(Constant.HOST + "/v1/user/login")
                .addParameter(new QGParameter(activity)
                        .addParameter("deviceId", SdkDeviceIdHelper.getDeviceId(activity))
                        .create());
        DataManager.getInstance().requestHttp(request);
    }

    public void logout(Activity activity) {
        userInfo = null;
        NutManagerImpl.showFloat(false);
        PluginManager.getInstance().callPlugin(PluginNode.AFTER_LOGOUT, PluginStatus.LOGOUT_SUCCESS);
    }
}
