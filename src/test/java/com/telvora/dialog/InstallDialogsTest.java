/*
 * Tests the install and loading dialogs on a bare game activity. The ToInstallDialog builder and
 * NutInstallDialog put their views into the activity's content, so the tests find and click them
 * through the activity. NutStandardDialog and LoadingDialog are real Dialog windows. Clicks are
 * recorded by name in calls, which later assertions compare as a list.
 */
package com.telvora.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvora.R;
import com.telvora.view.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallDialogsTest {
    private Activity game;
    private final List<String> calls = new ArrayList<>();

    /**
     * Records each callback by name, so the order of the clicks can be compared as a string.
     */
    private final ToInstallDialog.Builder.OnClick record = new ToInstallDialog.Builder.OnClick() {
        public void onCancelClick() { calls.add("cancel"); }
        public void onConfirmClick() { calls.add("confirm"); }
        public void onKnownClick() { calls.add("known"); }
    };

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void click(int id) {
        game.findViewById(id).performClick();
    }

    /**
     * A view counts as shown only if it is present in the activity and VISIBLE, so a removed
     * dialog gives false.
     */
    private boolean shown(int id) {
        View view = game.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void toInstallTitlePicksTheRowAndNeedsNoWindow() {
        // The title decides which button row is visible: rl_check_confirm for the plain title and
        // ll_wx_confirm for the other one. No Dialog window is created for either.
        ToInstallDialog.Builder prompt = new ToInstallDialog.Builder(game).setTitle("温馨提示");
        assertTrue(shown(R.id.rl_check_confirm) && !shown(R.id.ll_wx_confirm));
        prompt.setTitle("安装微信");
        assertTrue(shown(R.id.ll_wx_confirm) && !shown(R.id.rl_check_confirm));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void toInstallCancelAndConfirmRemoveItKnownLeavesIt() {
        new ToInstallDialog.Builder(game).setTitle("温馨提示").setOnClickListener(record);
        // known leaves the view in place, while confirm, and then cancel on a second builder,
        // remove it.
        click(R.id.tv_known);
        assertNotNull(game.findViewById(R.id.tv_title));
        click(R.id.tv_confirm);
        assertNull(game.findViewById(R.id.tv_title));
        new ToInstallDialog.Builder(game).setOnClickListener(record);
        click(R.id.tv_cancel);
        assertNull(game.findViewById(R.id.tv_title));
        assertEquals("[known, confirm, cancel]", calls.toString());
    }

    @Test
    public void aSecondClickWithinTheIntervalIsDropped() {
        new ToInstallDialog.Builder(game).setTitle("温馨提示").setOnClickListener(record);
        // The second click comes at once and the third 999 ms later, both within the 1000 ms
        // interval, so only the first one counts. One more millisecond lets the fourth click
        // through.
        click(R.id.tv_known);
        click(R.id.tv_known);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        click(R.id.tv_known);
        assertEquals(1, calls.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        click(R.id.tv_known);
        assertEquals(2, calls.size());
    }

    @Test
    public void nutInstallOverlayGoesOnlyByConfirmOrCancel() {
        NutInstallDialog overlay = new NutInstallDialog(game).setTitle("温馨提示").setCallback(new NutInstallDialog.OnClickListener() {
            public void onCancel() { calls.add("cancel"); }
            public void onConfirm() { calls.add("confirm"); }
            public void onKnown() { calls.add("known"); }
        });
        overlay.show();
        // Unlike the builder, this overlay stays showing after known; only confirm or cancel take
        // it out, and show brings it back.
        click(R.id.tv_known);
        assertTrue(shown(R.id.rl_check_confirm));
        click(R.id.tv_confirm);
        assertNull(game.findViewById(R.id.tv_title));
        overlay.show();
        click(R.id.tv_cancel);
        assertNull(game.findViewById(R.id.tv_title));
        assertEquals("[known, confirm, cancel]", calls.toString());
    }

    @Test
    public void nutInstallShownFromABackgroundThreadIsAddedOnce() throws Exception {
        NutInstallDialog overlay = new NutInstallDialog(game);
        ViewGroup root = game.findViewById(android.R.id.content);
        // Shows made from a background thread must end with a single child in the content: two
        // back to back, then a third after the first has been added.
        fromBackground(() -> {
            overlay.show();
            overlay.show();
        });
        assertEquals(1, root.getChildCount());
        fromBackground(overlay::show);
        assertEquals(1, root.getChildCount());
    }

    /**
     * Runs the calls on a new thread, joins it and fails on anything it threw. It then idles the
     * main looper so that work the thread posted runs before the caller checks.
     */
    private static void fromBackground(Runnable calls) throws InterruptedException {
        Throwable[] thrown = {null};
        Thread thread = new Thread(() -> {
            try {
                calls.run();
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        thread.start();
        thread.join();
        assertNull(thrown[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nutStandardSitsAtTheBottomAndConfirmCloses() {
        NutStandardDialog dialog = new NutStandardDialog(game);
        dialog.setCallback(new NutStandardDialog.OnClickListener() {
            public void onCancel() { calls.add("cancel"); }
            public void onConfirm() { calls.add("confirm"); }
        });
        dialog.show();
        // The window is anchored at the bottom and spans the full width; confirm both reports the
        // click and closes the dialog.
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[confirm]", calls.toString());
    }

    @Test
    public void loadingSpinsAndBackDoesNotCloseIt() {
        LoadingDialog loading = new LoadingDialog(game);
        loading.show();
        // shown in the game's window, whose token it takes
        assertNotNull(loading.getWindow().getAttributes().token);
        ImageView img = loading.findViewById(R.id.qg_loading_dialog_img);
        // The loading image's background is a three-frame animation that is already running once
        // the dialog is shown.
        AnimationDrawable frames = (AnimationDrawable) img.getBackground();
        assertTrue(frames.isRunning());
        assertEquals(3, frames.getNumberOfFrames());
        // Back is consumed, so the dialog stays showing.
        loading.onBackPressed();
        assertTrue(loading.isShowing());
    }

    @Test
    public void noDoubleDropsASecondShowWithin800Ms() throws Exception {
        // NoDoubleUtils drops a show that comes within 800 ms of the previous one, even for a
        // different dialog. The 810 ms sleep passes that window.
        Dialog first = new Dialog(game), second = new Dialog(game);
        NoDoubleUtils.show(first);
        NoDoubleUtils.show(second);
        assertTrue(first.isShowing());
        assertFalse(second.isShowing());
        Thread.sleep(810); // NoDoubleUtils reads the wall clock
        NoDoubleUtils.show(second);
        assertTrue(second.isShowing());
    }
}
