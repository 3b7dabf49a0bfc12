package com.telvora.example;

import android.app.Activity;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvora.NutSdkImpl;
import com.telvora.R;
import com.telvora.callback.QGCallBack;
import com.telvora.skin.manager.entity.BackgroundAttr;
import com.telvora.skin.manager.entity.SkinAttr;
import com.telvora.skin.manager.entity.TextColorAttr;
import com.telvora.skin.manager.listener.ILoaderListener;
import com.telvora.skin.manager.loader.SkinManager;
import com.telvora.utils.ReflectiveOaidHelper;
import com.telvora.utils.ResourceUtil;
import com.telvora.utils.ScreenUtil;
import com.telvora.utils.SdkDeviceIdHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The skin, the crash report, the device ids and the resource and screen helpers, as a host uses them.
 */
final class SkinJobs {

    private static SkinAttr attr(SkinAttr attr, String type, String name, int id) {
        attr.attrValueTypeName = type;
        attr.attrValueRefName = name;
        attr.attrValueRefId = id;
        return attr;
    }

    /** Records the loader's calls. */
    private static ILoaderListener record(List<String> heard) {
        return new ILoaderListener() {
            public void onStart() { heard.add("onStart"); }
            public void onSuccess() { heard.add("onSuccess"); }
            public void onFailed() { heard.add("onFailed"); }
        };
    }

    static void run(Host host) throws Exception {
        // a panel of the host's whose colours follow the skin
        LinearLayout panel = new LinearLayout(host.game);
        panel.setPadding(48, 48, 48, 48);
        TextView card = new TextView(host.game);
        card.setPadding(48, 32, 48, 32);
        card.setTextSize(20);
        card.setText("换肤示例");
        panel.addView(card);
        Runnable applySkin = () -> {
            attr(new BackgroundAttr(), "color", "nut_light_grey_bg", R.color.nut_light_grey_bg).apply(panel);
            attr(new BackgroundAttr(), "drawable", "horn_while_bg_15dp", R.drawable.horn_while_bg_15dp).apply(card);
            attr(new TextColorAttr(), "color", "nut_text_dark", R.color.nut_text_dark).apply(card);
        };
        applySkin.run();
        host.shot("skin-plug-in", panel);
        List<String> heard = new ArrayList<>();
        SkinManager.getInstance().attach(() -> {
            heard.add("onThemeUpdate");
            applySkin.run();
        });
        Properties config = new Properties();
        config.load(SkinJobs.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        String skinApk = new File(config.getProperty("android_resource_apk")).getParent() + "/skin.apk";
        SkinManager.getInstance().load(skinApk, record(heard));
        host.say("load the skin package", heard + String.format(", text colour #%08X", card.getCurrentTextColor()));
        host.shot("skin-night", panel);
        heard.clear();
        SkinManager.getInstance().load(skinApk + ".missing", record(heard));
        host.say("load a missing skin package", heard);

        // the crash handler that init installs, in front of the host's own
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        List<String> init = new ArrayList<>();
        NutSdkImpl.getInstance().init(host.game, new QGCallBack() {
            public void onSuccess() { init.add("onSuccess"); }
            public void onFailed(String reason) { init.add(reason); }
        });
        host.await(() -> !init.isEmpty());
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        String[] logs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "CrashLogs").list();
        host.say("uncaught exception", "host's handler got " + handedOn + ", server reports " + host.server.crashReports.size()
                + ", local log " + Arrays.toString(logs));

        Settings.Secure.putString(host.game.getContentResolver(), Settings.Secure.ANDROID_ID, "9f3c2a61b07e44d5");
        List<String> oaid = new ArrayList<>();
        ReflectiveOaidHelper.getOaid(host.game, new ReflectiveOaidHelper.Callback() {
            public void onSuccess(String id) { oaid.add("onSuccess(" + id + ")"); }
            public void onFail(Throwable t) { oaid.add("onFail(" + t + ")"); }
        });
        host.await(() -> !oaid.isEmpty());
        host.say("OAID", oaid.get(0));
        String id = SdkDeviceIdHelper.getDeviceId(host.game);
        host.say("device id", id + ", again the same: " + id.equals(SdkDeviceIdHelper.getDeviceId(host.game)));

        host.say("layout id by name", String.format("qg_activity_layout 0x%08X (R: 0x%08X), no_such_layout %d",
                ResourceUtil.getLayoutId(host.game, "qg_activity_layout"), R.layout.qg_activity_layout,
                ResourceUtil.getLayoutId(host.game, "no_such_layout")));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenUtil.matchHostOrientation(host.game, screen);
        host.say("portrait game", "isLandscape " + ScreenUtil.isLandscape(host.game) + ", screen requests " + screen.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        Activity landscapeGame = Robolectric.buildActivity(HostExample.GameActivity.class).setup().get();
        ScreenUtil.matchHostOrientation(landscapeGame, screen);
        host.say("landscape game", "isLandscape " + ScreenUtil.isLandscape(landscapeGame) + ", screen requests " + screen.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
    }
}
