/*
 * Base for tests that drive the SDK against a local SdkServer. setUp starts the server, points
 * Constant.HOST at it and builds a game activity. tearDown logs out and stops the server so that
 * no user carries over into the next test. Subclasses pass record as the callback and read
 * results, which gets one entry per callback in arrival order.
 */
package com.telvora;

import android.app.Activity;

import com.telvora.callback.QGCallBack;
import com.telvora.constant.Constant;
import com.telvora.manager.NutLoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.SdkServer;

/** A game activity with the server stand-in; record writes each call's outcome into results. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected SdkServer server;
    protected Activity game;
    protected final List<String> results = new ArrayList<>();
    protected final QGCallBack record = new QGCallBack() {
        @Override
        public void onSuccess() {
            results.add("ok");
        }

        @Override
        public void onFailed(String reason) {
            results.add("failed: " + reason);
        }
    };

    @Before
    public void setUp() {
        server = SdkServer.start();
        Constant.HOST = server.url();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        NutLoginManager.getInstance().logout(game);
        server.stop();
    }
}
