/*
 * Each getInstance call wraps the given activity in a new, stateless helper. add commits one
 * transaction that places the fragment in the container looked up by name.
 */
package com.telvora.manager;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telvora.utils.QGSdkUtils;

/**
 * Adds fragments to an activity's R.id.fragment_container, on the back stack.
 */
public class QGFragmentManager {
    private final FragmentActivity activity;

    private QGFragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public static QGFragmentManager getInstance(Activity activity) {
        // The activity must be a FragmentActivity; any other throws ClassCastException here.
        return new QGFragmentManager((FragmentActivity) activity);
    }

    public void add(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(QGSdkUtils.getResId(activity, "R.id.fragment_container"), fragment)
                .addToBackStack(null)
                .commit();
    }
}
