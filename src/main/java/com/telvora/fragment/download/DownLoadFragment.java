package com.telvora.fragment.download;

import android.view.View;

import com.telvora.fragment.BaseFragment;

// SKELETON (to be written): downloads the new version with progress and hands it to the installer.
public class DownLoadFragment extends BaseFragment {
    @Override
    protected int getRootName() {
        return 0;
    }

    @Override
    protected int getTitle() {
        return 0;
    }

    @Override
    protected void onRootViewInflated(View rootView) {
    }
}
