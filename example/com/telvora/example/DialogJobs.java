package com.telvora.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.telvora.R;
import com.telvora.dialog.NoDoubleUtils;
import com.telvora.dialog.NutInstallDialog;
import com.telvora.dialog.NutStandardDialog;
import com.telvora.dialog.ShareDialog;
import com.telvora.dialog.ToInstallDialog;
import com.telvora.view.LoadingDialog;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The dialogs as the game opens them: the share sheet, the install prompts, the loading spinner.
 */
final class DialogJobs {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void install(Host host, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(host.game.getPackageManager()).installPackage(info);
    }

    /** Taps a share target on the shown sheet; tells what the game was asked to start, or the toast. */
    private static String share(Host host, ShareDialog.Builder sheet, int id) {
        sheet.show();
        while (shadowOf(host.game).getNextStartedActivity() != null) {
            // what earlier jobs started
        }
        ShadowToast.reset();
        ((View) sheet.findViewById(id)).performClick();
        Intent sent = shadowOf(host.game).getNextStartedActivity();
        String closed = ShadowDialog.getLatestDialog().isShowing() ? "sheet open" : "sheet closed";
        if (sent == null) {
            return closed + ", toast " + ShadowToast.getTextOfLatestToast();
        }
        byte[] thumb = sent.getByteArrayExtra("_wxobject_thumbdata");
        String pkg = sent.getComponent() != null ? sent.getComponent().getPackageName() : sent.getPackage();
        return closed + ", started " + pkg + (pkg.equals("com.tencent.mm")
                ? " scene " + sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1)
                + ", thumbnail " + (thumb == null ? "none" : thumb.length + " bytes")
                : " targetUrl " + sent.getStringExtra("targetUrl"));
    }

    static void run(Host host) throws Exception {
        File png = new File(host.game.getCacheDir(), "share-thumb.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(7, 193, 96));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject link = new JSONObject().put("link", host.server.url() + "/page/notice")
                .put("title", "一起来玩").put("desc", "好友邀请你加入游戏").put("imgUrl", png.getPath());

        ShareDialog.Builder sheet = new ShareDialog.Builder(host.game).setShareLink(link);
        sheet.show();
        idle(1000);
        host.shot("share-sheet", ShadowDialog.getLatestDialog());
        host.say("share to WeChat without WeChat", share(host, sheet, R.id.ll_wechat));
        host.say("share to QQ without QQ", share(host, sheet, R.id.ll_share_qq));
        install(host, "com.tencent.mm");
        install(host, "com.tencent.mobileqq");
        host.say("share to a WeChat chat", share(host, sheet, R.id.ll_wechat));
        host.say("share to WeChat Moments", share(host, sheet, R.id.ll_wechat_moment));
        host.say("share to QQ", share(host, sheet, R.id.ll_share_qq));
        host.say("copy link", share(host, sheet, R.id.ll_share_link) + ", clipboard "
                + host.game.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        // setShareLink keeps the thumbnail only when the image loader already holds it
        String[] shared = new String[1];
        host.await(() -> (shared[0] = share(host, sheet.setShareLink(link), R.id.ll_wechat)).contains("bytes"));
        host.say("share to a WeChat chat once the image loader holds the thumbnail", shared[0]);

        List<String> calls = new ArrayList<>();
        ToInstallDialog.Builder.OnClick record = new ToInstallDialog.Builder.OnClick() {
            public void onCancelClick() { calls.add("onCancelClick"); }
            public void onConfirmClick() { calls.add("onConfirmClick"); }
            public void onKnownClick() { calls.add("onKnownClick"); }
        };
        ToInstallDialog.Builder notice = new ToInstallDialog.Builder(host.game).setTitle("温馨提示")
                .setMessage("安装包已下载完成，请在系统安装界面完成安装");
        notice.setOnClickListener(record);
        idle(300);
        host.shot("to-install-notice", host.game);
        host.game.findViewById(R.id.tv_known).performClick();
        host.game.findViewById(R.id.tv_known).performClick();
        host.say("to-install 温馨提示: known tapped twice at once", calls + ", prompt still there "
                + (host.game.findViewById(R.id.tv_title) != null));
        notice.dismiss();
        calls.clear();
        new ToInstallDialog.Builder(host.game).setTitle("未安装微信").setMessage("分享到微信需要先安装微信")
                .setConfirmMsg("去安装").setOnClickListener(record);
        idle(300);
        host.shot("to-install-wechat", host.game);
        host.game.findViewById(R.id.tv_confirm).performClick();
        host.say("to-install WeChat: confirm", calls + ", prompt still there "
                + (host.game.findViewById(R.id.tv_title) != null));

        calls.clear();
        NutInstallDialog overlay = new NutInstallDialog(host.game).setTitle("安装提示")
                .setMessage("新版本已下载，是否立即安装？").setConfirmText("安装").setCancelText("稍后")
                .setCallback(new NutInstallDialog.OnClickListener() {
                    public void onCancel() { calls.add("onCancel"); }
                    public void onConfirm() { calls.add("onConfirm"); }
                    public void onKnown() { calls.add("onKnown"); }
                });
        overlay.show();
        idle(300);
        host.shot("nut-install-overlay", host.game);
        host.game.findViewById(R.id.tv_cancel).performClick();
        host.say("nut install overlay: cancel", calls + ", overlay still there "
                + (host.game.findViewById(R.id.tv_title) != null));

        calls.clear();
        NutStandardDialog standard = new NutStandardDialog(host.game);
        standard.setCallback(new NutStandardDialog.OnClickListener() {
            public void onCancel() { calls.add("onCancel"); }
            public void onConfirm() { calls.add("onConfirm"); }
        });
        standard.show();
        idle(300);
        host.shot("nut-standard-dialog", standard);
        standard.findViewById(R.id.tv_confirm).performClick();
        host.say("nut standard dialog: confirm", calls + ", showing " + standard.isShowing());

        Dialog loading = new LoadingDialog(host.game);
        Dialog again = new LoadingDialog(host.game);
        NoDoubleUtils.show(loading);
        NoDoubleUtils.show(again);
        idle(200);
        host.shot("loading-dialog", loading);
        loading.onBackPressed();
        host.say("loading shown twice at once through NoDoubleUtils", "first showing " + loading.isShowing()
                + " after back, second showing " + again.isShowing());
        loading.dismiss();
    }
}
