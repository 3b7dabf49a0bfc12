package com.telvora.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

import com.telvora.Await;
import com.telvora.constant.Constant;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.server.SdkServer;

/**
 * What the host app gives the SDK: the server's address, a game activity, and a look at each screen
 * (a PNG in target/screens/) with one line per job.
 */
public final class Host {
    public final SdkServer server = SdkServer.start();
    public final Activity game;

    Host() {
        Constant.HOST = server.url();
        game = Robolectric.buildActivity(HostExample.GameActivity.class).setup().get();
    }

    public void say(String job, Object result) {
        System.out.println("[job] " + job + " -> " + result);
    }

    public void await(BooleanSupplier condition) {
        Await.until(condition);
    }

    /** Brings up the activity that the game activity (or the app) was last asked to start. */
    public Activity openStarted() {
        await(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null
                || shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(game.getApplication()).getNextStartedActivity();
        }
        return open(intent);
    }

    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void shot(String name, Activity activity) {
        shot(name, activity.getWindow().getDecorView());
    }

    public void shot(String name, Dialog dialog) {
        shot(name, dialog.getWindow().getDecorView());
    }

    /** Draws the view over a grey backdrop (the game behind it) into target/screens/name.png. */
    public void shot(String name, View view) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(96, 110, 124));
        view.draw(canvas);
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        say("screen " + name, file.getPath());
    }
}
