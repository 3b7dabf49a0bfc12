package com.telvora.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telvora.Await;
import com.telvora.NutManagerImpl;
import com.telvora.NutSdkImpl;
import com.telvora.callback.QGCallBack;
import com.telvora.constant.Constant;
import com.telvora.entity.OrderInfo;
import com.telvora.floatview.FloatView;
import com.telvora.manager.NutLoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.server.SdkServer;

/**
 * The host's part, played on Robolectric: the game app and RePlugin. It starts the server stand-in,
 * points the SDK at it, then calls init, login, pay and logout on a game activity of its own, as a
 * game does, and prints one line for each with what came back. Run with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** The game's own activity. */
    public static class GameActivity extends Activity {
    }

    /** Keeps what the SDK's callback gave back. */
    private static final class Result implements QGCallBack {
        volatile String value;

        @Override
        public void onSuccess() {
            value = "onSuccess";
        }

        @Override
        public void onFailed(String reason) {
            value = "onFailed(" + reason + ")";
        }
    }

    private static void say(String call, Object result) {
        System.out.println("[host] " + call + " -> " + result);
    }

    private static String started(Activity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        return intent == null ? "nothing started" : intent.getComponent().getShortClassName() + " started";
    }

    private static boolean floatShown(Activity game) {
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof FloatView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void run() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            Constant.HOST = server.url();
            Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            server.version = new JSONObject().put("ismust", "0").put("versionname", "1.1.0")
                    .put("versionDesc", "修复已知问题").put("versionPage", "");

            Result init = new Result();
            NutSdkImpl.getInstance().init(game, init);
            Await.until(() -> init.value != null);
            say("init", init.value + ", " + started(game));

            Result login = new Result();
            NutSdkImpl.getInstance().login(game, login);
            Await.until(() -> login.value != null);
            say("login", login.value + ", uid " + NutManagerImpl.getUID() + ", float shown " + floatShown(game));

            NutSdkImpl.getInstance().pay(game, new OrderInfo("60 钻石", "6.00"), new Result());
            Await.until(() -> shadowOf(game).peekNextStartedActivity() != null);
            say("pay", started(game));

            NutLoginManager.getInstance().logout(game);
            say("logout", "uid '" + NutManagerImpl.getUID() + "', float shown " + floatShown(game));
        } finally {
            server.stop();
        }
    }
}
