package com.telvora;

import android.app.Activity;
import android.os.CountDownTimer;

import com.telvora.floatview.FloatView;
import com.telvora.manager.NutLoginManager;

/**
 * The state the screens share: the game's activities, the float and the page-load timer.
 */
public class NutManagerImpl {
    private static Activity activity;
    private static Activity initActivity;
    private static FloatView floatView;
    private static CountDownTimer countDownTimer;

    /** The game activity of the latest call to the SDK. */
    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        NutManagerImpl.activity = activity;
    }

    /** The game activity given to init. */
    public static Activity getInitActivity() {
        return initActivity;
    }

    public static void setInitActivity(Activity activity) {
        initActivity = activity;
        NutManagerImpl.activity = activity;
    }

    /** The logged-in user's uid, or empty. */
    public static String getUID() {
        return NutLoginManager.getInstance().getUserInfo() == null ? "" : NutLoginManager.getInstance().getUserInfo().getUid();
    }

    /** Shows or hides the float on the game activity. */
    public static void showFloat(boolean show) {
        if (floatView != null && (!show || floatView.getContext() != activity)) {
            floatView.dismiss();
            floatView = null;
        }
        if (show && activity != null) {
            if (floatView == null) {
                floatView = new FloatView(activity);
            }
            floatView.show();
        }
    }

    /** Starts the page-load timer; onTimeout runs if it is not cancelled in time. */
    public static void startCountDownTimer(long millis, final Runnable onTimeout) {
        cancelCountDownTimer();
        countDownTimer = new CountDownTimer(millis, millis) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                countDownTimer = null;
                onTimeout.run();
            }
        }.start();
    }

    public static void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
