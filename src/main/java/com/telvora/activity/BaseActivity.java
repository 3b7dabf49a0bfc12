package com.telvora.activity;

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

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        int container = getResId("R.id.fragment_container");
        if (getSupportFragmentManager().findFragmentById(container) == null) {
            getSupportFragmentManager().beginTransaction().add(container, getDefaultFragment()).commit();
        }
    }
}
