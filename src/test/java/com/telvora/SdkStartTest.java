/*
 * Tests the SDK's start flow end to end: init with and without an offered version, login and
 * logout with the float and plugins, the server's registration, charging and outage limits, and
 * the pay page. Each test waits through Await until the callback has recorded an outcome. It then
 * checks the recorded results, the stored data and the next activity the game started.
 */
package com.telvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telvora.activity.DownloadActivity;
import com.telvora.activity.GamePayActivityV3;
import com.telvora.activity.TempActivity;
import com.telvora.entity.InitData;
import com.telvora.entity.OrderInfo;
import com.telvora.floatview.FloatView;
import com.telvora.manager.DataManager;
import com.telvora.manager.NutLoginManager;
import com.telvora.plugin.PluginManager;
import com.telvora.plugin.PluginNode;
import com.telvora.plugin.PluginStatus;
import com.telvora.utils.QGSdkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

public class SdkStartTest extends GameTest {

    /**
     * Pops the next activity intent the game started; it returns null when there is none, and each
     * call consumes one intent.
     */
    private Intent nextStarted() {
        return shadowOf(game).getNextStartedActivity();
    }

    /**
     * Waits until record has written at least one result. A test that inits twice clears results
     * in between so the second wait is real.
     */
    private void initAndWait() {
        NutSdkImpl.getInstance().init(game, record);
        Await.until(() -> !results.isEmpty());
    }

    /**
     * Builds the version object the server returns; the tests below use ismust "0" for an optional
     * update and "1" for a forced one.
     */
    private static JSONObject version(String ismust) throws Exception {
        return new JSONObject().put("ismust", ismust).put("versionname", "2.0").put("versionDesc", "").put("versionPage", "");
    }

    @Test
    public void initWithAnOfferedVersionOpensTheUpdateScreen() throws Exception {
        server.version = version("0");
        server.theme = "1CC2FF";
        initAndWait();
        assertEquals("[ok]", results.toString());
        InitData data = (InitData) DataManager.getInstance().getData("initData");
        assertEquals("1CC2FF", data.getAppAuthInfo().getTheme());
        assertEquals(server.url() + "/download/app.apk", data.getVersion().getDownloadUrl());
        // An offered version, even an optional one, starts DownloadActivity when no decline has
        // been saved.
        assertEquals(DownloadActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof com.telvora.utils.QGCrashHandler);
    }

    @Test
    public void anOptionalVersionOnceDeclinedStaysAwayButAForcedOneDoesNot() throws Exception {
        // The saved dontShowUpdate flag suppresses the update screen for ismust "0" but not for
        // ismust "1".
        QGSdkUtils.saveString(game, "dontShowUpdate", "1");
        server.version = version("0");
        initAndWait();
        assertNull(nextStarted());
        results.clear();
        server.version = version("1");
        initAndWait();
        assertEquals(DownloadActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void initWithoutAVersionOnlySucceeds() {
        initAndWait();
        assertEquals("[ok]", results.toString());
        assertNull(((InitData) DataManager.getInstance().getData("initData")).getVersion());
        assertNull(nextStarted());
    }

    @Test
    public void initWithTheServerDownFailsWithAReason() {
        server.stop();
        initAndWait();
        // Checks only that a non-empty reason follows the 8-character prefix, because the text
        // depends on the connection error.
        assertTrue(results.get(0), results.get(0).startsWith("failed: ") && results.get(0).length() > 8);
    }

    /**
     * Collects the FloatView windows from the shadow window manager, so a count of 1 means the
     * float was added exactly once.
     */
    private static List<View> floats(Context context) {
        List<View> found = new ArrayList<>();
        ShadowWindowManagerImpl shadow = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        for (View view : shadow.getViews()) {
            if (view instanceof FloatView) {
                found.add(view);
            }
        }
        return found;
    }

    @Test
    public void loginShowsTheFloatAndLogoutHidesIt() {
        // Gives user u1 one role, so the role list that login stores can be checked.
        server.roles.put("u1", java.util.Collections.singletonList(new String[]{"剑客", "一区"}));
        NutSdkImpl.getInstance().login(game, record);
        Await.until(() -> !results.isEmpty());
        assertEquals("[ok]", results.toString());
        assertEquals("u1", NutManagerImpl.getUID());
        assertEquals("剑客", NutLoginManager.getInstance().getUserInfo().getRoleList().get(0).getGameRoleName());
        assertEquals(1, floats(game).size());

        NutLoginManager.getInstance().logout(game);
        assertEquals("", NutManagerImpl.getUID());
        assertEquals(0, floats(game).size());
    }

    @Test
    public void aPluginRegisteredThroughIPluginInitHearsOfLoginAndLogout() {
        final List<Object> heard = new ArrayList<>();
        // heard records the first argument each plugin receives, in call order.
        com.telvora.plugin.IPluginInit init = manager -> {
            manager.addPlugin(PluginNode.AFTER_LOGIN, objects -> heard.add(objects[0]));
            manager.addPlugin(PluginNode.AFTER_LOGOUT, objects -> heard.add(objects[0]));
        };
        init.registerPlugins(PluginManager.getInstance());
        NutSdkImpl.getInstance().login(game, record);
        Await.until(() -> !results.isEmpty());
        NutLoginManager.getInstance().logout(game);
        assertEquals("[" + PluginStatus.LOGIN_SUCCESS + ", " + PluginStatus.LOGOUT_SUCCESS + "]", heard.toString());
    }

    /**
     * Clears results, asks for the product status of the given type and waits for the callback. It
     * returns the limit screen that was started, or null if none was.
     */
    private Intent statusCheck(String type) {
        results.clear();
        QGSdkUtils.getProductStatus(game, type, record);
        Await.until(() -> !results.isEmpty());
        return nextStarted();
    }

    @Test
    public void aStopOfRegistrationLimitsLoginButNotPay() {
        // A stop time in the past is in force, and the notice text becomes both the failure reason
        // and the limit screen's message.
        server.stopRegisterTime = "2020-01-01 00:00:00";
        server.noticeContent = "停止注册";
        Intent limit = statusCheck("login");
        assertEquals("[failed: 停止注册]", results.toString());
        assertEquals(TempActivity.class.getName(), limit.getComponent().getClassName());
        assertEquals("login", limit.getStringExtra("from"));
        assertEquals("", limit.getStringExtra("code"));
        assertEquals("停止注册", limit.getStringExtra("message"));
        assertNull(statusCheck("pay"));
        assertEquals("[ok]", results.toString());
    }

    @Test
    public void aStopOfChargingLimitsPayAndAFutureStopDoesNotYet() {
        server.stopChargeTime = "2020-01-01 00:00:00";
        Intent limit = statusCheck("pay");
        assertEquals("pay", limit.getStringExtra("from"));
        assertFalse(limit.getStringExtra("message").isEmpty());
        // A stop time far in the future is not yet in force, so pay passes with ok.
        server.stopChargeTime = "2999-01-01 00:00:00";
        assertNull(statusCheck("pay"));
        assertEquals("[ok]", results.toString());
    }

    @Test
    public void anOutageLimitsEveryTypeWithCode9999() {
        server.outageTime = "2020-01-01 00:00:00";
        // An outage limits both login and pay and sends code 9999, where the registration stop
        // sent an empty code.
        assertEquals("9999", statusCheck("login").getStringExtra("code"));
        assertEquals("9999", statusCheck("pay").getStringExtra("code"));
    }

    @Test
    public void payOpensThePayPageWhenChargingRuns() {
        NutSdkImpl.getInstance().pay(game, new OrderInfo("60 钻石", "6.00"), record);
        // Waits for the pay page to be started instead of for a callback outcome; the test then
        // checks that NutSdkImpl keeps a pay callback.
        Await.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent pay = nextStarted();
        assertEquals(GamePayActivityV3.class.getName(), pay.getComponent().getClassName());
        assertEquals("payment", pay.getStringExtra("showGift"));
        assertNotNull(NutSdkImpl.getInstance().getPayCallback());
    }
}
