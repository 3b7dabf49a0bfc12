package com.telvora.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.qihoo360.replugin.RePlugin;

/**
 * Toasts on the plug-in context, from any thread: a thread without a Looper hands the toast to the
 * main thread.
 */
public class Toaster {
    private static int gravity = -1;

    public static void setGravity(int gravity) {
        Toaster.gravity = gravity;
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    private static void show(final CharSequence text, final int duration) {
        Runnable toast = () -> {
            Toast t = Toast.makeText(RePlugin.getPluginContext(), text, duration);
            if (gravity != -1) {
                t.setGravity(gravity, 0, 0);
            }
            t.show();
        };
        if (Looper.myLooper() != null) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
