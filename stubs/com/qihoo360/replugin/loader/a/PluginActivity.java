/*
 * Stand-in for RePlugin's plug-in activity base class: with the plug-in built into the app,
 * it is a plain Activity.
 */
package com.qihoo360.replugin.loader.a;

import android.app.Activity;

public class PluginActivity extends Activity {
}
