/*
 * Drives the full-screen prompts the SDK opens: the update screen, the limit dialogs and the
 * certification notice. It uses the `server`, `game`, `record` and `results` fields inherited from
 * GameTest. Each helper sets server fields first, calls the SDK from `game`, and waits with Await
 * until `results` has grown. `open` then builds whatever activity the SDK started. Tests check
 * visibility, text, colours, stored preferences, started intents and finishing state by resource
 * id, so the count in `results` at each wait must match the callbacks fired so far.
 */
package com.telvora.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvora.Await;
import com.telvora.GameTest;
import com.telvora.NutManagerImpl;
import com.telvora.NutSdkImpl;
import com.telvora.R;
import com.telvora.activity.CertificationActivity;
import com.telvora.activity.TempActivity;
import com.telvora.entity.InitData;
import com.telvora.manager.DataManager;
import com.telvora.manager.NutLoginManager;
import com.telvora.utils.QGSdkUtils;
import com.telvora.view.WebViewLoadingDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

public class ScreensTest extends GameTest {

    /**
     * Consumes the next started intent recorded on the shadow of `from` and builds and sets up an
     * activity of that class with the same intent, so its extras reach onCreate. If nothing was
     * started, the intent is null and this throws NullPointerException; a class that cannot be
     * loaded becomes an AssertionError.
     */
    private Activity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fills the version block of the init response before init runs, so the prompt is built from
     * it. An ismust of "1" asks for a forced update and "0" for an optional one; an empty page
     * means no external update page. It then waits for the init callback and opens the screen init
     * started from `game`.
     */
    private Activity prompt(String ismust, String page) throws Exception {
        server.version = new JSONObject().put("ismust", ismust).put("versionname", "2.0")
                .put("versionDesc", "").put("versionPage", page);
        NutSdkImpl.getInstance().init(game, record);
        Await.until(() -> !results.isEmpty());
        return open(game);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getCurrent resolves the drawable for the current state when the background is a state list;
     * the cast fails if the button is not drawn with a GradientDrawable.
     */
    private static int buttonColor(Activity a) {
        return ((GradientDrawable) a.findViewById(R.id.tv_update_update).getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void aForcedUpdateLeavesOnlyTheUpdateButton() throws Exception {
        // The theme the server sends is a hex colour, yet the button is expected to use the
        // nut_theme_black resource for this value rather than the raw colour.
        server.theme = "404040";
        Activity a = prompt("1", "");
        assertEquals(View.GONE, a.findViewById(R.id.iv_close).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_update_close).getVisibility());
        assertEquals(a.getString(R.string.text_update_force), text(a, R.id.tv_update_content));
        assertEquals(a.getColor(R.color.nut_theme_black), buttonColor(a));
        // On a forced update, back does nothing, so the screen stays and the player cannot skip
        // it.
        a.onBackPressed();
        assertFalse(a.isFinishing());
    }

    @Test
    public void closingAnOptionalUpdateIsRememberedAndLoginGoesOn() throws Exception {
        // For this theme value the button is expected to use the orange theme resource.
        server.theme = "ABCDEF";
        Activity a = prompt("0", "");
        assertEquals(a.getString(R.string.text_update), text(a, R.id.tv_update_content));
        assertEquals(a.getColor(R.color.nut_theme_orange), buttonColor(a));
        // Login runs while the optional prompt is still up; the wait for two results covers the
        // init and login callbacks.
        NutSdkImpl.getInstance().login(game, record);
        Await.until(() -> results.size() == 2);
        NutLoginManager.getInstance().logout(game);
        // Closing finishes the screen and writes two preferences: the "1" flag and a non-empty
        // time stamp. A third callback is awaited only after the click, and all three report ok
        // with the uid still u1.
        a.findViewById(R.id.tv_update_close).performClick();
        assertTrue(a.isFinishing());
        assertEquals("1", QGSdkUtils.getString(a, "dontShowUpdate"));
        assertFalse(QGSdkUtils.getString(a, "updateShowTimeStamp").isEmpty());
        Await.until(() -> results.size() == 3);
        assertEquals("[ok, ok, ok]", results.toString());
        assertEquals("u1", NutManagerImpl.getUID());
    }

    @Test
    public void aVersionPageOpensOutside() throws Exception {
        // With a versionPage set, the update button opens that URL through an ACTION_VIEW intent
        // instead of downloading.
        Activity a = prompt("0", server.url() + "/update");
        a.findViewById(R.id.tv_update_update).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.url() + "/update", page.getDataString());
    }

    @Test
    public void theDownloadShowsItsProgressAndHandsTheApkToTheInstaller() throws Exception {
        // Forced with no page, so the click starts a download from the server. The wait lasts
        // until the install intent is started; its content URI must read back exactly
        // `server.download`, and it must carry the read grant.
        Activity a = prompt("1", "");
        a.findViewById(R.id.tv_update_update).performClick();
        Await.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(server.download, a.getContentResolver().openInputStream(install.getData()).readAllBytes());
        assertEquals("100%", text(a, R.id.nut_tv_download_progress));
    }

    @Test
    public void aFailedDownloadSaysSoAndInstallsNothing() throws Exception {
        Activity a = prompt("0", "");
        // Replaces the stored initData after the screen is shown, so the click reads a downloadUrl
        // that points at a file the server lacks. The wait lasts until the progress view exists
        // and shows the failure prefix.
        DataManager.getInstance().setData("initData", InitData.parse("{appAuthInfo:{theme:'07C160'},version:{ismust:'0',"
                + "versionname:'2.0',downloadUrl:'" + server.url() + "/download/none.apk'}}"));
        a.findViewById(R.id.tv_update_update).performClick();
        Await.until(() -> a.findViewById(R.id.nut_tv_download_progress) != null
                && text(a, R.id.nut_tv_download_progress).startsWith("下载失败"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Clicks the limit dialog's button; whether it tried to exit the app. */
    @SuppressWarnings("removal")
    private static boolean clickExits(Dialog dialog) {
        // A SecurityManager that allows every permission but throws on checkExit turns System.exit
        // into a catchable SecurityException. Reaching the catch therefore means the click tried
        // to exit, and the JVM running the tests survives. The previous manager is restored in
        // finally even if the click throws something else.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            dialog.findViewById(R.id.qg_alert_right).performClick();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(old);
        }
    }

    /**
     * Clears `results` so the wait below is for this status call's callback only. The type picks
     * which status is queried, and the activity the call started from `game` is returned.
     */
    private Activity limit(String type) {
        results.clear();
        QGSdkUtils.getProductStatus(game, type, record);
        Await.until(() -> !results.isEmpty());
        return open(game);
    }

    /**
     * Checks the latest dialog: the given title, a single right-hand button with the given text,
     * and both the left button and the close icon hidden.
     */
    private static void assertDialog(Activity a, int title, String button) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(title), ((TextView) d.findViewById(R.id.qg_alert_title)).getText().toString());
        assertEquals(button, ((TextView) d.findViewById(R.id.qg_alert_right)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.qg_alert_left).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.qg_alert_close).getVisibility());
    }

    @Test
    public void aStoppedRegistrationShowsTheLimitThatOnlyCloses() {
        // A stop-register time in the past plus notice text is expected to make the login status
        // limited, with the notice as the dialog message.
        server.stopRegisterTime = "2020-01-01 00:00:00";
        server.noticeContent = "暂停注册";
        Activity a = limit("login");
        assertDialog(a, R.string.qg_limited_title, "我知道了");
        assertEquals("暂停注册", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.qg_alert_message)).getText().toString());
        // This limit only dismisses: the button does not exit, but the screen still finishes.
        assertFalse(clickExits(ShadowDialog.getLatestDialog()));
        assertTrue(a.isFinishing());
    }

    @Test
    public void anOutageOrASliderLimitLogsOutAndExits() {
        // Logs in first so there is a uid for the outage limit to clear; the pay status call then
        // sees the outage time.
        NutSdkImpl.getInstance().login(game, record);
        Await.until(() -> !results.isEmpty());
        server.outageTime = "2020-01-01 00:00:00";
        Activity a = limit("pay");
        assertDialog(a, R.string.qg_limited_title_system, "我知道了");
        assertTrue(clickExits(ShadowDialog.getLatestDialog()));
        assertTrue(a.isFinishing());
        assertEquals("", NutManagerImpl.getUID());

        // Builds TempActivity directly with slider_limit extras. Both an empty code and "5" must
        // show the logout button text and exit when clicked.
        for (String code : new String[]{"", "5"}) {
            Activity slider = Robolectric.buildActivity(TempActivity.class, new Intent()
                    .putExtra("message", "m").putExtra("from", "slider_limit").putExtra("code", code)).setup().get();
            assertDialog(slider, R.string.qg_limited_title, a.getString(R.string.qg_usercenter_limit_logout));
            assertTrue(clickExits(ShadowDialog.getLatestDialog()));
            assertTrue(slider.isFinishing());
        }
    }

    /**
     * Init runs first so the theme and agreements are fetched before the notice screen is built
     * directly.
     */
    private CertificationActivity certification() {
        NutSdkImpl.getInstance().init(game, record);
        Await.until(() -> !results.isEmpty());
        return Robolectric.buildActivity(CertificationActivity.class).setup().get();
    }

    /**
     * Waits until the WebView shadow has recorded a loadDataWithBaseURL call and returns the HTML
     * it was given.
     */
    private static String loaded(CertificationActivity a) {
        WebView web = a.findViewById(R.id.qg_webview);
        Await.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theNoticeShowsTheAgreementWhileTheLoaderWaitsForThePage() {
        // The agreement stored under key 1 is the one expected as the notice body.
        server.agreements.put(1, "<p>防沉迷通知</p>");
        CertificationActivity a = certification();
        // The loading dialog is already showing before the page has finished loading.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof WebViewLoadingDialog && loading.isShowing());
        assertEquals("<p>防沉迷通知</p>", loaded(a));
        WebView web = a.findViewById(R.id.qg_webview);
        // Calls onPageFinished on the client by hand, since no real page load runs here; that is
        // what dismisses the loader.
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
        assertFalse(loading.isShowing());
        View accept = a.findViewById(R.id.qg_accept_agreement);
        // The accept button is painted with a plain ColorDrawable in this colour, so the cast
        // fails if another drawable type is used.
        assertEquals(Color.parseColor("#07C160"), ((ColorDrawable) accept.getBackground()).getColor());
        accept.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void anEmptyOrFailedAgreementShowsTheDefaultNotice() {
        // With no agreement configured, the default limit message string is loaded. After the
        // server is stopped, a newly built screen loads the same default.
        CertificationActivity a = certification();
        assertEquals(a.getString(R.string.qg_limit_message), loaded(a));
        server.stop();
        assertEquals(a.getString(R.string.qg_limit_message), loaded(Robolectric.buildActivity(CertificationActivity.class).setup().get()));
    }
}
