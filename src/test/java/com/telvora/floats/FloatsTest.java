/*
 * Tests the floating windows: the draggable float, the ad panel, the delete zone with its ripple,
 * the small window held by FloatWindowService and its gestures, the smallWindowUtil queries, the
 * role adapter, the announcement page's clipping and the gift widget. Windows are found through
 * the application's shadow window manager. The expected limits below use a 320x470 px screen.
 */
package com.telvora.floats;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.usage.*;
import android.content.*;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.telvora.*;
import com.telvora.constant.Constant;
import com.telvora.entity.*;
import com.telvora.manager.*;
import com.telvora.floatview.FloatView;
import com.telvora.utils.floatwindow.*;
import com.telvora.view.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.util.Arrays;
import java.util.List;

import standin.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class FloatsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Field initialisers run for each test instance, so every test starts its own server and game
     * activity; setUp then points Constant.HOST at this server.
     */
    private final SdkServer server = SdkServer.start();
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Gift> gifts = Arrays.asList(new Gift("新手礼包", "NEW1"), new Gift("月卡礼包", "MON2"));

    @Before
    public void setUp() throws Exception {
        Constant.HOST = server.url();
        DataManager.getInstance().setData("initData", InitData.parse("{\"appAuthInfo\":{\"theme\":\"07C160\"}}"));
        // forget the user and float an earlier test left; that window's death trips over its test's stale traversal
        NutLoginManager.getInstance().logout(game);
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (IllegalStateException staleTraversal) {
        }
    }

    @After
    public void tearDown() {
        NutLoginManager.getInstance().logout(game);
        server.stop();
    }

    /**
     * The gift widget is the window that holds the gifts list, or null once that window has been
     * removed.
     */
    private View widget() {
        return with(R.id.qg_float_view_gifts_listview);
    }

    private ListView list() {
        return widget().findViewById(R.id.qg_float_view_gifts_listview);
    }

    /**
     * Clicks the first row's mark button, waits for a new toast and returns its text as the
     * outcome of the server call.
     */
    private String mark() {
        int shown = ShadowToast.shownToastCount();
        list().getChildAt(0).findViewById(R.id.rl_check).performClick();
        Await.until(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private void awaitCheck(int visibility) {
        Await.until(() -> list().getChildAt(0).findViewById(R.id.view_check).getVisibility() == visibility);
    }

    /**
     * All windows the application's window manager shadow currently holds.
     */
    private List<View> all() {
        return Shadow.<ShadowWindowManagerImpl>extract(app.getSystemService(WindowManager.class)).getViews();
    }

    /**
     * Returns the first window that contains a view with this id, or null, so null means that
     * window is gone.
     */
    private View with(int id) {
        return all().stream().filter(v -> v.findViewById(id) != null).findFirst().orElse(null);
    }

    /**
     * Sends one single-pointer event at (x, y), and every event in a gesture shares time 0.
     */
    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static WindowManager.LayoutParams params(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void theFloatFirstSlidesTwoThirdsOutOfItsWindowThenMovesIt() {
        NutManagerImpl.setActivity(game);
        NutManagerImpl.showFloat(true);
        FloatView f = (FloatView) all().stream().filter(v -> v instanceof FloatView).findFirst().get();
        // 48 px wide at (100, 200): 32 px slide inside, the other 68 move the window
        touch(f, ACTION_DOWN, 0, 0);
        touch(f, ACTION_MOVE, 100, 10);
        // The 10 px vertical move stays in translationY while the window's y stays at 200.
        assertEquals(new PointF(32, 10), new PointF(f.getTranslationX(), f.getTranslationY()));
        assertEquals(new Point(168, 200), new Point(params(f).x, params(f).y));
        touch(f, ACTION_MOVE, 1000, 1000);
        // A huge move clamps the window at 320 - 48 by 470 - 48, so the float stays fully on
        // screen.
        assertEquals(new Point(320 - 48, 470 - 48), new Point(params(f).x, params(f).y));
        NutManagerImpl.showFloat(false);
        assertFalse(all().contains(f));
    }

    @Test
    public void theAdPanelClosesByItsButton() {
        new AdFloatView(game);
        // The ad panel appears after construction, so the test waits for its close button.
        Await.until(() -> with(R.id.nut_rl_close) != null);
        with(R.id.nut_rl_close).findViewById(R.id.nut_rl_close).performClick();
        assertNull(with(R.id.nut_rl_close));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void theOverlaysReadTheSystemsStatusBarAndSeeNoBlackBordersOnAFullScreen() {
        VoucheDeleteView zone = new VoucheDeleteView(game);
        // At xxhdpi the system status bar is 72 px, and a full-screen activity shows no black
        // borders.
        assertEquals(72, zone.getStatusBarHeight(game));
        assertFalse(zone.hasBlackBorders());
        assertFalse(new AdFloatView(game).hasBlackBorders());
    }

    @Test
    public void showingTheDeleteZoneAgainReplacesItsOverlay() {
        VoucheDeleteView zone = new VoucheDeleteView(game);
        Await.until(() -> with(R.id.nut_rippleview) != null);
        View first = with(R.id.nut_rippleview);
        // Calling show on a zone that is already showing must add a new overlay in place of the
        // old one, and hideFloatView then leaves none.
        zone.show(game);
        Await.until(() -> all().stream().anyMatch(v -> v != first && v.findViewById(R.id.nut_rippleview) != null));
        zone.hideFloatView();
        assertNull(with(R.id.nut_rippleview));
    }

    @Test
    public void theSmallWindowNeedsTheOverlayPermissionAndLivesInTheFloatService() {
        // Without the overlay permission, a toast asks for it and no service starts.
        smallWindowUtil.showSmallWindow(app);
        assertEquals("请先授权显示悬浮窗权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        smallWindowUtil.showSmallWindow(app);
        Intent started = shadowOf(app).getNextStartedService();
        // the system creates the service asked for, and destroys it when stopped
        int windows = all().size();
        // windows is the count before the service exists, so create must add exactly one window
        // and destroy must take it away again.
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class, started).create();
        assertEquals(windows + 1, all().size());
        smallWindowUtil.hideSmallWindow(app);
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        service.destroy();
        assertEquals(windows, all().size());
    }

    @Test
    public void theSmallWindowsHandleMovesItAndItsBodyResizesIt() {
        Robolectric.buildService(FloatWindowService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // The test takes the last listed window as the small window and its first child as the
        // handle.
        ViewGroup body = (ViewGroup) all().get(all().size() - 1);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params(body).type);
        touch(body.getChildAt(0), ACTION_DOWN, 0, 0);
        touch(body.getChildAt(0), ACTION_MOVE, 30, 40);
        // Dragging the handle by (30, 40) moves the window by the same amount from (0, 0).
        assertEquals(new Point(30, 40), new Point(params(body).x, params(body).y));
        touch(body, ACTION_DOWN, 100, 300);
        touch(body, ACTION_MOVE, 60, 200);
        // A body drag of (-40, -100) from (100, 300) shrinks the window by that amount, from
        // 320x470 to 280x370.
        assertEquals(new Point(320 - 40, 470 - 100), new Point(params(body).width, params(body).height));
    }

    /**
     * Builds an event with one pointer per x, with ids 0 and 1 and y 0, so the span between two
     * fingers is the distance between their xs.
     */
    private static MotionEvent fingers(int action, float... xs) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
        }
        return MotionEvent.obtain(0, 0, action, xs.length, new int[]{0, 1}, coords, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void oneFingerDragsInsideTheScreenAndTwoFingersScaleTheWindow() {
        WindowManager wm = app.getSystemService(WindowManager.class);
        // The window is 300x300 and anchored top-left, so x and y are its offsets from the screen
        // corner.
        WindowManager.LayoutParams p = new WindowManager.LayoutParams(300, 300, 2038, 0, PixelFormat.TRANSLUCENT);
        p.gravity = Gravity.TOP | Gravity.START;
        View root = new View(app);
        wm.addView(root, p);
        GestureHelper.attach(root, wm, p);
        shadowOf(Looper.getMainLooper()).idle();
        touch(root, ACTION_DOWN, 50, 50);
        touch(root, ACTION_MOVE, 60, 1000);
        // A drag of (10, 950) keeps x at 10 but stops y at 470 - 300, so the window stays inside
        // the screen.
        assertEquals(new Point(10, 470 - 300), new Point(p.x, p.y));
        touch(root, ACTION_UP, 60, 1000);
        // span 200 -> 260 starts the pinch, 260 -> 390 scales by 1.5, the width capped at the screen
        root.dispatchTouchEvent(fingers(ACTION_DOWN, 50));
        root.dispatchTouchEvent(fingers(ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 50, 250));
        root.dispatchTouchEvent(fingers(ACTION_MOVE, 20, 280));
        root.dispatchTouchEvent(fingers(ACTION_MOVE, -45, 345));
        // A width of 300 x 1.5 = 450 is capped at 320, while a height of 300 x 1.5 = 450 stays,
        // and x is left untouched.
        assertEquals(new Point(320, 450), new Point(p.width, p.height));
        assertEquals(10, p.x);
    }

    @Test
    public void theHelpersReadTheGameSurfaceTheProcessesTasksAndUsage() {
        SurfaceView surface = new SurfaceView(app);
        // A surface that has not been laid out has zero size, and so does its scaled size.
        assertEquals(new Point(0, 0), smallWindowUtil.calculateScaledSize(app, surface));
        surface.layout(0, 0, 200, 400);
        // portrait 320x470: height 470 / 2.5 = 188, the width keeps the game's 1:2
        assertEquals(new Point(94, 188), smallWindowUtil.calculateScaledSize(app, surface));

        // Under Robolectric the application counts as being in the foreground.
        assertTrue(smallWindowUtil.isAppInForeground(app));

        ComponentName main = new ComponentName(app, "com.game.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // bringAppToFront starts the launcher activity registered for the package.
        smallWindowUtil.bringAppToFront(app);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());

        // With no usage stats there is no foreground app. After the two are added, com.launcher,
        // last used 3 s ago, wins over com.game, last used 4 s ago.
        assertNull(smallWindowUtil.getForegroundApp(app));
        long t = System.currentTimeMillis() - 5000;
        for (String pkg : new String[]{"com.game", "com.launcher"}) {
            UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                    .setFirstTimeStamp(t).setLastTimeStamp(t).setLastTimeUsed(t += 1000).build();
            shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats);
        }
        assertEquals("com.launcher", smallWindowUtil.getForegroundApp(app));
    }

    @Test
    public void roleRowsShowEachRoleAndReportAClick() {
        SwitchAccountRoleAdapter adapter = new SwitchAccountRoleAdapter(app,
                Arrays.asList(new QGUserInfo.roleList("剑客", "一区"), new QGUserInfo.roleList("法师", "二区")));
        int[] clicks = {0};
        adapter.setOnItemClickListener(() -> clicks[0]++);
        // Row 0 is given as the view to reuse, which checks that the row returned for position 1
        // still shows role 1.
        View row = adapter.getView(1, adapter.getView(0, null, new FrameLayout(app)), null);
        assertEquals("昵称: 法师", ((TextView) row.findViewById(R.id.switch_account_rname)).getText().toString());
        assertEquals("区服: 二区", ((TextView) row.findViewById(R.id.switch_account_sname)).getText().toString());
        row.performClick();
        assertEquals(1, clicks[0]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePageIsClippedToRoundedCornersThatStayOnTheVisibleArea() {
        AnnouncementWebView web = new AnnouncementWebView(game, null);
        web.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // The view is 200x100 and scrolled down 50 px. After onDraw sets the clip, the red fill
        // lands only inside the visible rounded area: (100, 100) is inside, while the corner pixel
        // (0, 50) and the point (100, 40) above the scroll stay empty.
        web.scrollTo(0, 50);
        Bitmap page = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        web.onDraw(canvas);
        canvas.drawColor(Color.RED);
        assertEquals(Color.RED, page.getPixel(100, 100));
        assertEquals(0, page.getPixel(0, 50));
        assertEquals(0, page.getPixel(100, 40));
    }

    @Test
    public void aRowMarksItsGiftOnTheServerAndCopiesItsCode() {
        new FloatingWidget(game, gifts);
        Await.until(() -> list().getChildCount() > 0);
        // Before login the server call fails, so the first mark reports failure. After login the
        // mark is stored under uid/NEW1, and a second click clears it and hides the check.
        assertEquals("标记失败", mark());
        NutLoginManager.getInstance().login(game);
        Await.until(() -> !NutManagerImpl.getUID().isEmpty());
        assertEquals("标记成功", mark());
        assertTrue(server.giftMarks.get(NutManagerImpl.getUID() + "/NEW1"));
        awaitCheck(View.VISIBLE);
        assertEquals("取消标记", mark());
        awaitCheck(View.GONE);

        // The copy button puts the row's gift code on the clipboard.
        list().getChildAt(0).findViewById(R.id.rl_copy_code).performClick();
        assertEquals("NEW1", game.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void theGuideShowsOnlyTheFirstTimeAndItsButtonRemovesIt() {
        new FloatingWidget(game, gifts);
        // The first widget shows the guide and its button removes it; a second widget does not
        // show the guide again.
        with(R.id.nut_tv_float_view_next).findViewById(R.id.nut_tv_float_view_next).performClick();
        assertNull(with(R.id.nut_tv_float_view_next));
        new FloatingWidget(game, gifts);
        assertNull(with(R.id.nut_tv_float_view_next));
    }

    @Test
    public void theBottomZoneShowsTheDeleteViewAndADropInsideItRemovesTheWidget() {
        new FloatingWidget(game, gifts);
        Await.until(() -> widget().getHeight() > 0);
        View handle = widget().findViewById(R.id.nut_view_move);
        VoucheDeleteViewManager zone = VoucheDeleteViewManager.getInstance();
        // 320x470 screen, widget 215x214 at (105, 100): the zone starts below y 327
        touch(handle, ACTION_DOWN, 0, 0);
        // The zone appears once the moves reach y 301, and dragging back to y 0 hides it together
        // with its ripple.
        touch(handle, ACTION_MOVE, -50, 300);
        touch(handle, ACTION_MOVE, -50, 301);
        Await.until(() -> zone.isShowing() && with(R.id.nut_rippleview) != null);
        touch(handle, ACTION_MOVE, -50, 0);
        assertNull(with(R.id.nut_rippleview));

        // x 55 is left of the drop area (64, 160): the widget stays
        touch(handle, ACTION_MOVE, -50, 301);
        Await.until(zone::isShowing);
        // Releasing there keeps the widget and hides the ripple.
        touch(handle, ACTION_UP, -50, 301);
        assertNotNull(widget());
        assertNull(with(R.id.nut_rippleview));

        touch(handle, ACTION_DOWN, 0, 0);
        // A fresh 30 px move to the right also shows the zone, and releasing there removes the
        // widget entirely.
        touch(handle, ACTION_MOVE, 30, 0);
        Await.until(zone::isShowing);
        touch(handle, ACTION_UP, 30, 0);
        assertNull(widget());
    }
}
