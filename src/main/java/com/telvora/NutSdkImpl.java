/*
 * Entry calls the game makes. Each of init, login and pay records the game activity in
 * NutManagerImpl, wraps the game's callback with withPlugins and stores the wrapper in a field,
 * then starts work whose outcome later reaches that field. init posts to the server through
 * DataManager, while login and pay first pass a status check through QGSdkUtils.getProductStatus.
 * Login's answer arrives in NutLoginManager, which reads getLoginCallback, so the field must be
 * set before the request starts.
 */
package com.telvora;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telvora.activity.DownloadActivity;
import com.telvora.activity.GamePayActivityV3;
import com.telvora.callback.QGCallBack;
import com.telvora.constant.Constant;
import com.telvora.entity.InitData;
import com.telvora.entity.OrderInfo;
import com.telvora.manager.DataManager;
import com.telvora.manager.NutLoginManager;
import com.telvora.manager.NutPayManager;
import com.telvora.net.HttpRequest;
import com.telvora.net.QGParameter;
import com.telvora.plugin.PluginManager;
import com.telvora.plugin.PluginNode;
import com.telvora.plugin.PluginStatus;
import com.telvora.utils.QGCrashHandler;
import com.telvora.utils.QGSdkUtils;

import org.json.JSONException;

/**
 * The SDK's start, which the game calls: init, login and pay.
 */
public class NutSdkImpl {
    /**
     * A single shared instance, so each call of a kind overwrites its callback field, and an
     * answer still pending goes to the latest caller's wrapper.
     */
    private static final NutSdkImpl instance = new NutSdkImpl();
    private QGCallBack initCallback;
    private QGCallBack loginCallback;
    private QGCallBack payCallback;

    public static NutSdkImpl getInstance() {
        return instance;
    }

    public QGCallBack getInitCallback() {
        return initCallback;
    }

    public QGCallBack getLoginCallback() {
        return loginCallback;
    }

    public QGCallBack getPayCallback() {
        return payCallback;
    }

    public void init(final Activity activity, QGCallBack callBack) {
        // Sets both the init and the current activity, so later screens and the float have an
        // activity even before login.
        NutManagerImpl.setInitActivity(activity);
        Constant.orientation = activity.getRequestedOrientation();
        try {
            // getLongVersionCode keeps versionCodeMajor in the high 32 bits, and the int cast
            // keeps only the low versionCode; for example, major 1 with code 42 gives 42.
            Constant.VERSION_CODE = (int) activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Constant.VERSION_CODE = 0;
        }
        // Skips the install when the default handler is already a QGCrashHandler, so a second init
        // does not add it again.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof QGCrashHandler)) {
            QGCrashHandler.getInstance().initCrashHandler(activity);
        }
        // Set before the request is built, because both answer methods below read this field
        // rather than the local callBack.
        initCallback = withPlugins(callBack, PluginNode.AFTER_INIT, PluginStatus.INIT_SUCCESS, PluginStatus.INIT_FAILED);
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String bean) {
                InitData data;
                try {
                    data = InitData.parse(bean);
                } catch (JSONException e) {
                    // A body that is not valid init JSON fails init and leaves any earlier
                    // "initData" in DataManager as it was.
                    initCallback.onFailed("初始化数据解析失败");
                    return;
                }
                // Stored under "initData" so the update screen can later read the download URL
                // from it.
                DataManager.getInstance().setData("initData", data);
                // Opens the update screen when a version is offered and either it is forced
                // (ismust "1") or the stored "dontShowUpdate" is not "1". For example, ismust "0"
                // with nothing stored still opens it.
                if (data.getVersion() != null && ("1".equals(data.getVersion().getIsmust())
                        || !"1".equals(QGSdkUtils.getString(activity, "dontShowUpdate")))) {
                    activity.startActivity(new Intent(activity, DownloadActivity.class));
                }
                // Success is reported right after the update screen is started, without waiting
                // for any update.
                initCallback.onSuccess();
            }

            @Override
            public void onFailed(int errorType, String message) {
                // The error type (-1 for a network failure, otherwise the HTTP code) is dropped,
                // and only the message reaches the game.
                initCallback.onFailed(message);
            }
        }.post()
                .setUrl(Constant.HOST + "/v1/system/init")
                .addParameter(new QGParameter(activity).addParameter("versionCode", Constant.VERSION_CODE).create());
        // Runs off the main thread, and both answers come back on the main thread.
        DataManager.getInstance().requestHttp(request);
    }

    public void login(final Activity activity, QGCallBack callBack) {
        NutManagerImpl.setActivity(activity);
        loginCallback = withPlugins(callBack, PluginNode.AFTER_LOGIN, PluginStatus.LOGIN_SUCCESS, PluginStatus.LOGIN_FAILED);
        QGSdkUtils.getProductStatus(activity, "login", new QGCallBack() {
            @Override
            public void onSuccess() {
                // The outcome reaches loginCallback through NutLoginManager, not through this
                // status callback.
                NutLoginManager.getInstance().login(activity);
            }

            @Override
            public void onFailed(String reason) {
                // A failed status check reports to the game and never sends the server login.
                loginCallback.onFailed(reason);
            }
        });
    }

    public void pay(final Activity activity, OrderInfo orderInfo, QGCallBack callBack) {
        NutManagerImpl.setActivity(activity);
        payCallback = withPlugins(callBack, PluginNode.AFTER_PAY, PluginStatus.PAY_SUCCESS, PluginStatus.PAY_FAILED);
        // The order is stored before the status check, so it is already held when the pay screen
        // starts.
        NutPayManager.getInstance().setOrderInfo(orderInfo);
        QGSdkUtils.getProductStatus(activity, "pay", new QGCallBack() {
            @Override
            public void onSuccess() {
                // Success here only opens the pay screen, and payCallback is not called on this
                // path.
                activity.startActivity(new Intent(activity, GamePayActivityV3.class).putExtra("showGift", "payment"));
            }

            @Override
            public void onFailed(String reason) {
                payCallback.onFailed(reason);
            }
        });
    }

    /** The game's callback, preceded by the plugins of the node with the outcome's status. */
    private static QGCallBack withPlugins(final QGCallBack callBack, final PluginNode node,
                                          final PluginStatus success, final PluginStatus failed) {
        // Plugins for the node run first, then the game's callback, and a failure passes the same
        // reason to both.
        return new QGCallBack() {
            @Override
            public void onSuccess() {
                PluginManager.getInstance().callPlugin(node, success);
                callBack.onSuccess();
            }

            @Override
            public void onFailed(String reason) {
                PluginManager.getInstance().callPlugin(node, failed, reason);
                callBack.onFailed(reason);
            }
        };
    }
}
