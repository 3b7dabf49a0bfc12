/*
 * Checks two helpers: looking up a layout id by name, which gives 0 for an unknown name, and
 * copying a host activity's orientation onto an SDK screen. Changing qualifiers affects only
 * activities built afterwards, which is why the landscape host is built after the change and the
 * same screen is reused.
 */
package com.telvora.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.telvora.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceAndScreenTest {

    @Test
    public void resourcesAreFoundByNameAndAnUnknownNameGivesZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(R.layout.qg_activity_layout, ResourceUtil.getLayoutId(activity, "qg_activity_layout"));
        assertEquals(0, ResourceUtil.getLayoutId(activity, "no_such_layout"));
    }

    @Test
    public void theSdkScreenTakesTheHostsOrientation() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ScreenUtil.isPortrait(host));
        ScreenUtil.matchHostOrientation(host, screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());

        // The +land qualifier applies to activities built after this call and stays in force for
        // the rest of the test.
        RuntimeEnvironment.setQualifiers("+land");
        Activity landscapeHost = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ScreenUtil.isLandscape(landscapeHost));
        assertFalse(ScreenUtil.isPortrait(landscapeHost));
        ScreenUtil.matchHostOrientation(landscapeHost, screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
    }
}
