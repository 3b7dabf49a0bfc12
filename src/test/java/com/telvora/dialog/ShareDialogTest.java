/*
 * Tests the share sheet built from a link, title, description and image path. Each test starts
 * from a sheet that setUp has already shown, taps one entry and checks that the window closed. It
 * then reads the intent the game started, the toast or the clipboard. A share target counts as
 * installed only when install adds its package to the shadow package manager.
 */
package com.telvora.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.telvora.Await;
import com.telvora.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    private Activity game;
    private ShareDialog.Builder sheet;
    private JSONObject params;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // imgUrl names a cache file that does not exist; only the thumbnail test writes a real
        // image and swaps its path in.
        params = new JSONObject().put("link", "http://127.0.0.1/g").put("title", "来玩").put("desc", "好玩")
                .put("imgUrl", new File(game.getCacheDir(), "none.png").getPath());
        sheet = new ShareDialog.Builder(game).setShareLink(params);
        sheet.show();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /**
     * Shows the sheet again first, because each earlier tap closed it. It then clicks the entry,
     * asserts that the latest dialog closed and returns the intent that was started, or null.
     */
    private Intent tap(int id) {
        sheet.show();
        ((View) sheet.findViewById(id)).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void theSheetShowsAtTheBottomAndCancelClosesIt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BaseDialog && dialog.isShowing());
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, attrs.gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, attrs.width);
        // The sheet is a BaseDialog that slides in from the bottom at full width; cancel closes it
        // without starting anything.
        assertEquals(BaseDialog.ANIM_BOTTOM, attrs.windowAnimations);
        assertNull(tap(R.id.btn_cancel));
    }

    @Test
    public void weChatChatAndMomentsReachWeChatWithTheirScene() {
        install("com.tencent.mm");
        Intent chat = tap(R.id.ll_wechat);
        assertEquals("com.tencent.mm", chat.getComponent().getPackageName());
        assertEquals("http://127.0.0.1/g", chat.getStringExtra("_wxwebpageobject_webpageUrl"));
        // The chat and moments entries differ only in the scene extra, 0 and 1.
        assertEquals(0, chat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals(1, tap(R.id.ll_wechat_moment).getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void qqGetsTheShareBundle() {
        install("com.tencent.mobileqq");
        Intent qq = tap(R.id.ll_share_qq);
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals("http://127.0.0.1/g", qq.getStringExtra("targetUrl"));
        assertEquals("来玩", qq.getStringExtra("title"));
    }

    @Test
    public void aMissingAppShowsItsToastAndStartsNothing() {
        // With no package installed, nothing starts and each entry shows its own missing-app
        // toast.
        assertNull(tap(R.id.ll_wechat));
        assertEquals("未检测到微信应用，请先安装微信应用", ShadowToast.getTextOfLatestToast());
        assertNull(tap(R.id.ll_share_qq));
        assertEquals("未检测到QQ应用，请先安装QQ应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyLinkPutsTheLinkOnTheClipboard() {
        tap(R.id.ll_share_link);
        ClipboardManager clipboard = game.getSystemService(ClipboardManager.class);
        assertEquals("http://127.0.0.1/g", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSheetDoesNotKeepAClosedActivity() {
        // A builder made for an activity that is then destroyed must not hold on to it. After the
        // looper runs out any delayed work, repeated garbage collection must clear the weak
        // reference within Await's five seconds.
        ActivityController<Activity> closed = Robolectric.buildActivity(Activity.class).setup();
        new ShareDialog.Builder(closed.get());
        WeakReference<Activity> gone = new WeakReference<>(closed.destroy().get());
        closed = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Await.until(() -> {
            System.gc();
            return gone.get() == null;
        });
    }

    @Test
    public void theThumbnailComesThroughTheImageLoader() throws Exception {
        File png = new File(game.getCacheDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a real 64 by 64 PNG so that the image loader has something to read.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        params.put("imgUrl", png.getPath());
        install("com.tencent.mm");
        // The thumbnail may arrive later, so the test sets the link again and taps until the
        // started intent carries thumbnail bytes.
        Await.until(() -> {
            sheet.setShareLink(params);
            return tap(R.id.ll_wechat).getByteArrayExtra("_wxobject_thumbdata") != null;
        });
    }
}
