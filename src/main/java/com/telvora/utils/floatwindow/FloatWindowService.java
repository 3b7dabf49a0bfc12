/*
 * Ties one FloatingWindow to the service's lifetime: it is made in onCreate and removed in
 * onDestroy. onBind returns null, so the service runs only when started.
 */
package com.telvora.utils.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telvora.view.FloatingWindow;

/**
 * 小窗服务：运行期间持有 FloatingWindow
 */
public class FloatWindowService extends Service {
    private FloatingWindow floatingWindow;

    @Override
    public void onCreate() {
        super.onCreate();
        floatingWindow = new FloatingWindow(this);
    }

    @Override
    public void onDestroy() {
        floatingWindow.removeFloatingView();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
