/*
 * Screen that shows LimitFragment in the shared layout's container, built from the intent's "code"
 * extra.
 */
package com.telvora.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.telvora.fragment.usercenter.LimitFragment;

/**
 * Hosts the limit screen; its intent carries "message", "from" and "code".
 */
public class TempActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResId("R.layout.qg_activity_layout"));
    }

    @Override
    protected Fragment getDefaultFragment() {
        // Called by BaseActivity.setContentView only when the container is empty, so a restored
        // fragment is kept.
        return new LimitFragment(getIntent().getStringExtra("code"));
    }
}
