package com.telvora.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvora.NutManagerImpl;
import com.telvora.NutSdkImpl;
import com.telvora.R;
import com.telvora.activity.CertificationActivity;
import com.telvora.activity.TempActivity;
import com.telvora.callback.QGCallBack;
import com.telvora.constant.Constant;
import com.telvora.manager.NutLoginManager;
import com.telvora.utils.QGSdkUtils;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import standin.server.SdkServer;

/**
 * The update prompt and its download, the limit screen and the anti-addiction notice.
 */
final class ScreenJobs {

    private static final QGCallBack IGNORE = new QGCallBack() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailed(String reason) {
        }
    };

    /** Init against the server with this version offered, then the update prompt it starts. */
    private static Activity prompt(Host host, SdkServer server, JSONObject version) {
        server.version = version;
        NutSdkImpl.getInstance().init(host.game, IGNORE);
        Activity prompt = host.openStarted();
        host.await(() -> ((ImageView) prompt.findViewById(R.id.nut_iv_title_bg)).getDrawable() != null);
        return prompt;
    }

    private static JSONObject version(String ismust, String page) throws Exception {
        return new JSONObject().put("ismust", ismust).put("versionname", "2.0.0").put("versionDesc", "").put("versionPage", page);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String intent(Intent intent) {
        return intent == null ? "nothing started" : intent.getAction() + " " + intent.getDataString() + " type "
                + intent.getType() + ", read granted " + ((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    static void run(Host host) throws Exception {
        JSONObject offered = host.server.version;
        String theme = host.server.theme;

        host.server.theme = "1CC2FF";
        Activity forced = prompt(host, host.server, version("1", ""));
        host.shot("update-forced", forced);
        forced.onBackPressed();
        host.say("forced update", "text '" + text(forced, R.id.tv_update_content) + "', back leaves it open: "
                + !forced.isFinishing());
        forced.findViewById(R.id.tv_update_update).performClick();
        host.await(() -> shadowOf(forced).peekNextStartedActivity() != null);
        host.shot("update-downloaded", forced);
        host.say("download", text(forced, R.id.nut_tv_download_progress) + ", installer: "
                + intent(shadowOf(forced).getNextStartedActivity()));

        SdkServer lost = SdkServer.start();
        Constant.HOST = lost.url();
        Activity failing = prompt(host, lost, version("1", ""));
        lost.stop();
        failing.findViewById(R.id.tv_update_update).performClick();
        host.await(() -> text(failing, R.id.nut_tv_download_progress).startsWith("下载失败"));
        host.shot("update-download-failed", failing);
        host.say("download with the server gone", text(failing, R.id.nut_tv_download_progress));
        Constant.HOST = host.server.url();

        host.server.theme = "663399";
        Activity page = prompt(host, host.server, version("0", host.server.url() + "/page/update"));
        host.shot("update-page", page);
        page.findViewById(R.id.tv_update_update).performClick();
        host.say("update with a version page", intent(shadowOf(page).getNextStartedActivity()));

        host.server.theme = theme;
        Activity optional = prompt(host, host.server, offered);
        host.shot("update-optional", optional);
        NutLoginManager.getInstance().logout(host.game);
        optional.findViewById(R.id.tv_update_close).performClick();
        host.await(() -> !NutManagerImpl.getUID().isEmpty());
        host.say("optional update closed", "finishing " + optional.isFinishing() + ", dontShowUpdate "
                + QGSdkUtils.getString(optional, "dontShowUpdate") + ", updateShowTimeStamp "
                + QGSdkUtils.getString(optional, "updateShowTimeStamp") + ", login went on: uid " + NutManagerImpl.getUID());

        host.server.stopRegisterTime = "2020-01-01 00:00:00";
        QGSdkUtils.getProductStatus(host.game, "login", IGNORE);
        Activity limit = host.openStarted();
        Dialog dialog = ShadowDialog.getLatestDialog();
        host.shot("limit-login", dialog);
        dialog.findViewById(R.id.qg_alert_right).performClick();
        host.say("limit for login", "'我知道了' closes it: finishing " + limit.isFinishing());
        host.server.stopRegisterTime = null;

        host.server.outageTime = "2020-01-01 00:00:00";
        QGSdkUtils.getProductStatus(host.game, "pay", IGNORE);
        host.openStarted();
        host.shot("limit-outage", ShadowDialog.getLatestDialog());
        host.say("limit for an outage (code 9999)", "not clicked: '我知道了' would log out and exit the app");
        host.server.outageTime = null;

        host.open(new Intent(host.game, TempActivity.class).putExtra("message", "当前时段无法进行游戏")
                .putExtra("from", "slider_limit").putExtra("code", ""));
        host.shot("limit-slider", ShadowDialog.getLatestDialog());
        host.say("limit from the notice page", "not clicked: '退出登录' would log out and exit the app");

        host.server.agreements.put(1, "<h3>防沉迷通知</h3><p>未成年用户仅可在规定时段进入游戏。</p>");
        CertificationActivity notice = (CertificationActivity) host.open(new Intent(host.game, CertificationActivity.class));
        Dialog loading = ShadowDialog.getLatestDialog();
        host.shot("notice-loading", loading);
        WebView web = notice.findViewById(R.id.qg_webview);
        host.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
        host.shot("notice", notice);
        host.say("anti-addiction notice", "page '" + shadowOf(web).getLastLoadDataWithBaseURL().data
                + "', loader showing " + loading.isShowing());
        notice.findViewById(R.id.qg_accept_agreement).performClick();
        host.say("notice button '我知道了'", "finishing " + notice.isFinishing());
        host.server.agreements.remove(1);
        CertificationActivity empty = (CertificationActivity) host.open(new Intent(host.game, CertificationActivity.class));
        WebView emptyWeb = empty.findViewById(R.id.qg_webview);
        host.await(() -> shadowOf(emptyWeb).getLastLoadDataWithBaseURL() != null);
        host.say("notice without an agreement", shadowOf(emptyWeb).getLastLoadDataWithBaseURL().data);
    }
}
