/*
 * Exercises the SkinManager singleton. It loads a skin package the build places beside the
 * resources apk and notifies attached observers. It also checks colours and drawables looked up by
 * name, falling back to the plug-in's own resources, and that a path which is not a skin package
 * leaves the current skin in place. The listener and test observers append to `heard`, so each
 * test can assert the exact order of start, success or failed, and update events.
 */
package com.telvora.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.telvora.R;
import com.telvora.skin.manager.entity.BackgroundAttr;
import com.telvora.skin.manager.entity.SkinAttr;
import com.telvora.skin.manager.entity.TextColorAttr;
import com.telvora.skin.manager.listener.ILoaderListener;
import com.telvora.skin.manager.listener.ISkinUpdate;
import com.telvora.skin.manager.loader.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {
    /**
     * Event log shared by the load listener and the test observers; its order is asserted as a
     * string.
     */
    private final List<String> heard = new ArrayList<>();
    private final ILoaderListener listener = new ILoaderListener() {
        public void onStart() { heard.add("start"); }
        public void onSuccess() { heard.add("success"); }
        public void onFailed() { heard.add("failed"); }
    };

    /** The skin package the build makes beside the resources apk. */
    static String skinApk() throws Exception {
        // Reads Robolectric's test_config.properties from the classpath, takes the directory of
        // android_resource_apk, and appends skin.apk. A missing property makes the File
        // constructor throw NullPointerException.
        Properties config = new Properties();
        config.load(SkinManagerTest.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        return new File(config.getProperty("android_resource_apk")).getParent() + "/skin.apk";
    }

    /**
     * Fills the value type, resource name and plug-in id on the attribute and returns the same
     * instance typed as its subclass, so it can be applied in one expression.
     */
    private static <A extends SkinAttr> A attr(A attr, String type, String name, int id) {
        attr.attrValueTypeName = type;
        attr.attrValueRefName = name;
        attr.attrValueRefId = id;
        return attr;
    }

    @Test
    public void aLoadedSkinRestylesTheViewsOfItsObservers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View panel = new View(activity), card = new View(activity);
        TextView text = new TextView(activity);
        ISkinUpdate observer = () -> {
            heard.add("update");
            attr(new BackgroundAttr(), "color", "nut_light_grey_bg", R.color.nut_light_grey_bg).apply(panel);
            attr(new BackgroundAttr(), "drawable", "horn_while_bg_15dp", R.drawable.horn_while_bg_15dp).apply(card);
            attr(new TextColorAttr(), "color", "nut_text_dark", R.color.nut_text_dark).apply(text);
        };
        // The observer is attached before load so the notification from a successful load reaches
        // it. It is detached before the manual notify, which must then add no second update to
        // `heard`.
        SkinManager.getInstance().attach(observer);
        SkinManager.getInstance().load(skinApk(), listener);
        SkinManager.getInstance().detach(observer);
        SkinManager.getInstance().notifySkinUpdate();

        assertEquals("[start, success, update]", heard.toString());
        // These ARGB values are expected from the loaded skin. The colour state list looked up by
        // name returns the same text colour.
        assertEquals(0xFF263238, ((ColorDrawable) panel.getBackground()).getColor());
        assertEquals(0xFF37474F, ((GradientDrawable) card.getBackground()).getColor().getDefaultColor());
        assertEquals(0xFFFFD54F, text.getCurrentTextColor());
        assertEquals(0xFFFFD54F, SkinManager.getInstance().getColorStateListByName("nut_text_dark").getDefaultColor());
    }

    @Test
    public void namesTheSkinLacksFallBackToThePlugInAndUnknownNamesToNothing() {
        TextView text = new TextView(Robolectric.buildActivity(Activity.class).setup().get());
        // This name is expected to resolve from the plug-in's resources. An unknown name gives -1
        // for a colour and null for a drawable, and getColorStateListByName returns null for this
        // name.
        attr(new TextColorAttr(), "color", "nut_theme_blue", R.color.nut_theme_blue).apply(text);
        assertEquals(0xFF1CC2FF, text.getCurrentTextColor());
        assertEquals(0xFF1CC2FF, SkinManager.getInstance().getColor("nut_theme_blue"));
        assertEquals(-1, SkinManager.getInstance().getColor("no_such_colour"));
        assertNull(SkinManager.getInstance().getDrawable("no_such_drawable"));
        assertNull(SkinManager.getInstance().getColorStateListByName("nut_theme_blue"));
    }

    @Test
    public void aPathThatIsNoSkinPackageFailsAndKeepsTheSkinInUse() throws Exception {
        // The colour in use is captured first so the failed load can be shown not to change it.
        int before = SkinManager.getInstance().getColor("nut_light_grey_bg");
        ISkinUpdate observer = () -> heard.add("update");
        SkinManager.getInstance().attach(observer);
        // An empty temp file is not a package, so load reports start then failed and never
        // notifies the attached observer.
        File notAnApk = File.createTempFile("skin", ".apk");
        SkinManager.getInstance().load(notAnApk.getPath(), listener);
        SkinManager.getInstance().detach(observer);
        assertEquals("[start, failed]", heard.toString());
        assertEquals(before, SkinManager.getInstance().getColor("nut_light_grey_bg"));
    }
}
