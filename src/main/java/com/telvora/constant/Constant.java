package com.telvora.constant;

import android.content.pm.ActivityInfo;

public class Constant {
    /** The server's base address; the host sets it before init. */
    public static String HOST = "";
    /** The game activity's requested orientation, read at init. */
    public static int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public static boolean isWebViewShowing = false;
    public static boolean payTypeIsScan = false;
    /** Whether the ad SDK was initialised; nothing in this plug-in initialises it. */
    public static boolean bdConvertIsInit = false;
    /** The host app's version code, read at init. */
    public static int VERSION_CODE = 0;
}
