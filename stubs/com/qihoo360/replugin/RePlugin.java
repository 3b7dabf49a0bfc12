/*
 * Stand-in for the RePlugin host framework, which loads this plug-in into a game's host app.
 * Here the plug-in is built into the app itself, so its context is the running application's.
 */
package com.qihoo360.replugin;

import android.app.ActivityThread;
import android.content.Context;

public class RePlugin {

    /** The context of the plug-in with that name: the running application here. */
    public static Context fetchContext(String pluginName) {
        return ActivityThread.currentApplication();
    }

    /** The context of the plug-in that calls it: the running application here. */
    public static Context getPluginContext() {
        return ActivityThread.currentApplication();
    }
}
