package com.telvora.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telvora.NutManagerImpl;
import com.telvora.NutSdkImpl;
import com.telvora.callback.QGCallBack;
import com.telvora.constant.Constant;
import com.telvora.manager.NutLoginManager;
import com.telvora.plugin.PluginManager;
import com.telvora.plugin.PluginNode;
import com.telvora.utils.QGSdkUtils;

import org.json.JSONObject;

import java.util.Collections;

import standin.server.SdkServer;

/**
 * The SDK's start as the game calls it: init, login and logout, the product status, a plugin.
 */
final class CoreJobs {

    /** Records what a call gave back. */
    private static final class Result implements QGCallBack {
        String value;

        @Override
        public void onSuccess() {
            value = "onSuccess";
        }

        @Override
        public void onFailed(String reason) {
            value = "onFailed(" + reason + ")";
        }
    }

    private static String started(Host host) {
        Intent intent = shadowOf(host.game).getNextStartedActivity();
        if (intent == null) {
            return "nothing started";
        }
        String extras = intent.getExtras() == null ? "" : " " + intent.getExtras();
        return intent.getComponent().getShortClassName() + " started" + extras;
    }

    static void run(Host host) throws Exception {
        SdkServer down = SdkServer.start();
        down.stop();
        Constant.HOST = down.url();
        Result result = new Result();
        NutSdkImpl.getInstance().init(host.game, result);
        host.await(() -> result.value != null);
        host.say("init with the server down", result.value);

        Constant.HOST = host.server.url();
        Result noVersion = new Result();
        NutSdkImpl.getInstance().init(host.game, noVersion);
        host.await(() -> noVersion.value != null);
        host.say("init without a version", noVersion.value + ", " + started(host));

        host.server.version = new JSONObject().put("ismust", "0").put("versionname", "1.1.0")
                .put("versionDesc", "修复已知问题").put("versionPage", "");
        Result withVersion = new Result();
        NutSdkImpl.getInstance().init(host.game, withVersion);
        host.await(() -> withVersion.value != null);
        host.say("init with a version offered", withVersion.value + ", " + started(host));

        PluginManager.getInstance().addPlugin(PluginNode.AFTER_LOGIN,
                objects -> host.say("plugin at AFTER_LOGIN", objects[0]));
        host.server.roles.put("u1", Collections.singletonList(new String[]{"云游剑客", "华东一区"}));
        Result login = new Result();
        NutSdkImpl.getInstance().login(host.game, login);
        host.await(() -> login.value != null);
        host.say("login", login.value + ", uid " + NutManagerImpl.getUID() + ", roles "
                + NutLoginManager.getInstance().getUserInfo().getRoleList().size());
        NutLoginManager.getInstance().logout(host.game);
        host.say("logout", "uid '" + NutManagerImpl.getUID() + "'");

        host.server.noticeContent = "停服维护中，请稍后再试";
        String[][] stops = {{"login", "stopRegisterTime"}, {"pay", "stopChargeTime"}, {"login", "outageTime"}, {"pay", null}};
        for (String[] stop : stops) {
            host.server.stopRegisterTime = "stopRegisterTime".equals(stop[1]) ? "2020-01-01 00:00:00" : null;
            host.server.stopChargeTime = "stopChargeTime".equals(stop[1]) ? "2020-01-01 00:00:00" : null;
            host.server.outageTime = "outageTime".equals(stop[1]) ? "2020-01-01 00:00:00" : null;
            Result status = new Result();
            QGSdkUtils.getProductStatus(host.game, stop[0], status);
            host.await(() -> status.value != null);
            host.say("product status for " + stop[0] + " with " + stop[1], status.value + ", " + started(host));
        }
        host.server.outageTime = null;
        host.server.noticeContent = null;

        Result again = new Result();
        NutSdkImpl.getInstance().login(host.game, again);
        host.await(() -> again.value != null);
        host.say("login again", again.value + ", uid " + NutManagerImpl.getUID());
    }
}
