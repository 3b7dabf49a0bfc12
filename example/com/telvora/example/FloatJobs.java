package com.telvora.example;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_UP;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvora.NutManagerImpl;
import com.telvora.R;
import com.telvora.entity.Gift;
import com.telvora.floatview.FloatView;
import com.telvora.manager.NutLoginManager;
import com.telvora.manager.VoucheDeleteViewManager;
import com.telvora.utils.floatwindow.FloatWindowService;
import com.telvora.utils.floatwindow.GestureHelper;
import com.telvora.utils.floatwindow.smallWindowUtil;
import com.telvora.view.AdFloatView;
import com.telvora.view.AnnouncementWebView;
import com.telvora.view.FloatingWidget;
import com.telvora.view.SwitchAccountRoleAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

/**
 * The floating views: the SDK's float, the ad panel, the gift float, the small window, and the
 * adapters and helpers a host uses with them.
 */
final class FloatJobs {

    private static List<View> windows(Host host) {
        return Shadow.<ShadowWindowManagerImpl>extract(host.game.getSystemService(WindowManager.class)).getViews();
    }

    /** The added window holding a view with this id, or null. */
    private static View window(Host host, int id) {
        return windows(host).stream().filter(v -> v.findViewById(id) != null).findFirst().orElse(null);
    }

    private static WindowManager.LayoutParams at(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static MotionEvent fingers(int action, float... xs) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
        }
        return MotionEvent.obtain(0, 0, action, xs.length, new int[]{0, 1}, coords, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Taps a gift row's check box; tells the toast that came back. */
    private static String mark(Host host, ListView list) {
        int shown = ShadowToast.shownToastCount();
        list.getChildAt(0).findViewById(R.id.rl_check).performClick();
        host.await(() -> ShadowToast.shownToastCount() > shown);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast() + ", checked " + (list.getChildAt(0).findViewById(R.id.view_check).getVisibility() == View.VISIBLE);
    }

    static void run(Host host) throws Exception {
        floatView(host);
        adPanel(host);
        giftFloat(host);
        smallWindow(host);
        adapters(host);
    }

    private static void floatView(Host host) {
        NutManagerImpl.setActivity(host.game);
        NutManagerImpl.showFloat(true);
        shadowOf(Looper.getMainLooper()).idle();
        FloatView f = (FloatView) windows(host).stream().filter(v -> v instanceof FloatView).findFirst().get();
        host.shot("float-view", f);
        touch(f, ACTION_DOWN, 0, 0);
        touch(f, ACTION_MOVE, 100, 0);
        host.say("float dragged 100 px right", "slides " + f.getTranslationX() + " px out of its window, the window moves to x "
                + at(f).x);
        NutManagerImpl.showFloat(false);
        host.say("showFloat(false)", "float shown " + windows(host).contains(f));
        NutManagerImpl.showFloat(true);
    }

    private static void adPanel(Host host) {
        new AdFloatView(host.game);
        host.await(() -> window(host, R.id.nut_rl_close) != null);
        View ad = window(host, R.id.nut_rl_close);
        host.shot("ad-float-view", ad);
        ad.findViewById(R.id.nut_rl_close).performClick();
        host.say("ad panel close", "panel shown " + windows(host).contains(ad));
    }

    private static void giftFloat(Host host) {
        List<Gift> gifts = Arrays.asList(new Gift("新手礼包", "XS2024"), new Gift("月卡礼包", "YK8888"), new Gift("节日礼包", "JR0101"));
        new FloatingWidget(host.game, gifts);
        shadowOf(Looper.getMainLooper()).idle();
        View guide = window(host, R.id.nut_tv_float_view_next);
        host.shot("gift-guide", guide);
        guide.findViewById(R.id.nut_tv_float_view_next).performClick();
        host.say("gift guide button", "guide shown " + windows(host).contains(guide));
        View widget = window(host, R.id.qg_float_view_gifts_listview);
        ListView list = widget.findViewById(R.id.qg_float_view_gifts_listview);
        host.await(() -> list.getChildCount() > 0);
        host.shot("gift-float", widget);

        host.say("mark gift " + gifts.get(0).getCode(), mark(host, list));
        host.say("mark it again", mark(host, list));
        list.getChildAt(0).findViewById(R.id.rl_copy_code).performClick();
        host.say("copy code", host.game.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText()
                + ", toast " + ShadowToast.getTextOfLatestToast());

        // drag the bar down into the bottom zone, then let go there
        View bar = widget.findViewById(R.id.nut_view_move);
        touch(bar, ACTION_DOWN, 0, 0);
        touch(bar, ACTION_MOVE, -20, 300);
        touch(bar, ACTION_MOVE, -20, 301);
        host.await(() -> VoucheDeleteViewManager.getInstance().isShowing() && window(host, R.id.nut_rippleview) != null);
        host.shot("gift-delete-zone", window(host, R.id.nut_rippleview));
        touch(bar, ACTION_UP, -20, 301);
        host.say("gift float dropped in the delete zone", "float shown " + windows(host).contains(widget)
                + ", delete zone shown " + VoucheDeleteViewManager.getInstance().isShowing());
    }

    private static void smallWindow(Host host) {
        smallWindowUtil.showSmallWindow(host.game);
        host.say("small window without the overlay permission", "toast " + ShadowToast.getTextOfLatestToast()
                + ", showing " + smallWindowUtil.isShowing);

        ShadowSettings.setCanDrawOverlays(true);
        smallWindowUtil.showSmallWindow(host.game);
        Intent started = shadowOf(host.game).getNextStartedService();
        // the system creates the service the SDK started
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class, started).create();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup small = (ViewGroup) windows(host).get(windows(host).size() - 1);
        touch(small.getChildAt(0), ACTION_DOWN, 0, 0);
        touch(small.getChildAt(0), ACTION_MOVE, 40, 60);
        touch(small, ACTION_DOWN, 200, 300);
        touch(small, ACTION_MOVE, 80, 120);
        shadowOf(Looper.getMainLooper()).idle();
        host.shot("small-window", small);
        host.say("small window with the permission", started.getComponent().getShortClassName() + " started; handle dragged to ("
                + at(small).x + ", " + at(small).y + "), body resized to " + at(small).width + "x" + at(small).height);
        smallWindowUtil.hideSmallWindow(host.game);
        Intent stopped = shadowOf(host.game).getNextStoppedService();
        service.destroy();
        host.say("hideSmallWindow", stopped.getComponent().getShortClassName() + " stopped, window shown "
                + windows(host).contains(small));

        // the host's own picture-in-picture window, moved and scaled through GestureHelper
        TextView pip = new TextView(host.game);
        pip.setText("画中画");
        pip.setBackgroundColor(Color.rgb(28, 194, 255));
        WindowManager wm = host.game.getSystemService(WindowManager.class);
        WindowManager.LayoutParams p = new WindowManager.LayoutParams(240, 240,
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW, 0, PixelFormat.TRANSLUCENT);
        p.gravity = Gravity.TOP | Gravity.START;
        wm.addView(pip, p);
        GestureHelper.attach(pip, wm, p);
        shadowOf(Looper.getMainLooper()).idle();
        touch(pip, ACTION_DOWN, 10, 10);
        touch(pip, ACTION_MOVE, 30, 50);
        touch(pip, ACTION_UP, 30, 50);
        String dragged = "(" + p.x + ", " + p.y + ")";
        pip.dispatchTouchEvent(fingers(ACTION_DOWN, 50));
        pip.dispatchTouchEvent(fingers(ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 50, 250));
        pip.dispatchTouchEvent(fingers(ACTION_MOVE, 20, 280));
        pip.dispatchTouchEvent(fingers(ACTION_MOVE, -45, 345));
        host.say("GestureHelper", "one finger moved the window to " + dragged + ", two fingers spread 260 -> 390 px scaled it to "
                + p.width + "x" + p.height);
        wm.removeView(pip);

        SurfaceView surface = new SurfaceView(host.game);
        surface.layout(0, 0, 1080, 2400);
        host.say("calculateScaledSize of a 1080x2400 game", smallWindowUtil.calculateScaledSize(host.game, surface));
        host.say("isAppInForeground", smallWindowUtil.isAppInForeground(host.game));
        // the host app's launcher, as its manifest declares it
        ComponentName launcher = new ComponentName(host.game, HostExample.GameActivity.class);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.game.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(host.game.getPackageManager()).addIntentFilterForActivity(launcher, main);
        smallWindowUtil.bringAppToFront(host.game);
        Intent front = shadowOf(host.game).getNextStartedActivity();
        host.say("bringAppToFront", front == null ? "nothing started" : front.getComponent().getShortClassName() + " started, flags 0x"
                + Integer.toHexString(front.getFlags()));
        host.say("getForegroundApp without usage access", smallWindowUtil.getForegroundApp(host.game));
    }

    private static void adapters(Host host) {
        ListView roles = new ListView(host.game);
        roles.setAdapter(new SwitchAccountRoleAdapter(host.game, NutLoginManager.getInstance().getUserInfo().getRoleList()));
        roles.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        roles.layout(0, 0, 320, 120);
        host.shot("switch-account-roles", roles);
        host.say("role rows", ((TextView) roles.getChildAt(0).findViewById(R.id.switch_account_rname)).getText() + " / "
                + ((TextView) roles.getChildAt(0).findViewById(R.id.switch_account_sname)).getText());

        // the notice page's clip: what the page draws stays inside the rounded corners
        AnnouncementWebView web = new AnnouncementWebView(host.game, null);
        web.measure(View.MeasureSpec.makeMeasureSpec(280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        web.layout(0, 0, 280, 160);
        Bitmap page = Bitmap.createBitmap(280, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        web.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        ImageView shown = new ImageView(host.game);
        shown.setImageBitmap(page);
        host.shot("announcement-clip", shown);
        host.say("AnnouncementWebView clip", "corner pixel alpha " + Color.alpha(page.getPixel(0, 0)) + ", centre alpha "
                + Color.alpha(page.getPixel(140, 80)));
    }
}
