package com.telvora.activity;

import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telvora.utils.QGSdkUtils;

/**
 * A screen whose layout holds R.id.fragment_container, where its default fragment is shown.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected abstract Fragment getDefaultFragment();

    public int getResId(String name) {
        return QGSdkUtils.getResId(this, name);
    }

    /** No window before the activity is attached, as on a device (DownloadActivity asks in its constructor). */
    @Override
    public Window getWindow() {
        return getBaseContext() == null ? null : super.getWindow();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        int container = getResId("R.id.fragment_container");
        if (getSupportFragmentManager().findFragmentById(container) == null) {
            getSupportFragmentManager().beginTransaction().add(container, getDefaultFragment()).commit();
        }
    }
}
