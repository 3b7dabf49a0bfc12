package com.telvora.example;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part, played on Robolectric: the game app and RePlugin. It starts the server stand-in,
 * points the SDK at it, calls the SDK's start on a game activity of its own, opens what a host or a
 * caller opens, and prints one line per job. Run with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    /** The game's own activity. */
    public static class GameActivity extends Activity {
    }

    @Test
    public void run() throws Exception {
        Host host = new Host();
        try {
            CoreJobs.run(host);
            ScreenJobs.run(host);
            WebJobs.run(host);
            DialogJobs.run(host);
            FloatJobs.run(host);
            SkinJobs.run(host);
        } finally {
            host.server.stop();
        }
    }
}
