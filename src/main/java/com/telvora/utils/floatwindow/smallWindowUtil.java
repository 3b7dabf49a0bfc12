/*
 * Static helpers for a floating small-window mode. They show and hide the window through
 * FloatWindowUtils, check and request the overlay permission, and bring the app's task back to the
 * front. They also inspect the device: system properties through reflection, the foreground app
 * and launcher detection from usage statistics, and a preview size derived from a SurfaceView's
 * aspect ratio. The flags isShowing and fromService are process-wide statics. showSmallWindow sets
 * isShowing only after the permission check passes, and hideSmallWindow returns early unless it is
 * set, so a hide only takes effect after a successful show.
 */
package com.telvora.utils.floatwindow;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.telvora.toast.Toaster;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class smallWindowUtil {
    /**
     * Public and writable. In this class it is set only by showSmallWindow and hideSmallWindow.
     */
    public static boolean isShowing;
    private static boolean fromService;

    static String TAG = "NutUnityActivity";

    public static boolean isFromService() {
        return fromService;
    }

    public static void setFromService(boolean fromService) {
        smallWindowUtil.fromService = fromService;
    }

    /**
     * A no-op unless a show succeeded. After stopping the service, it also resets fromService.
     */
    public static void hideSmallWindow(Context context) {
        if(!isShowing){
            return;
        }

        FloatWindowUtils.stopFloatService(context);
        isShowing = false;
        fromService = false;
    }

    private static String state;

    /**
     * When the overlay permission is missing, it shows a toast and returns without starting the
     * service or changing isShowing. The isHome result is only logged.
     */
    public static void showSmallWindow(Context context) {
        if (!isSetPermission(context)) {
            Toaster.show("请先授权显示悬浮窗权限");
            return;
        }

        Log.i(TAG, "isHome: " + isHome(context));

        FloatWindowUtils.startFloatService(context);
        isShowing = true;
        state = "";
    }



    public static void setSurfaceChanged(Surface surface) {

    }

    /**
     * Calls the hidden android.os.SystemProperties.get through reflection. Any failure, such as a
     * missing class or denied access, is swallowed and null is returned.
     */
    public static String getSystemProperty(String propName) {
        String value = null;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class);
            value = (String) get.invoke(null, propName);
        } catch (Exception e) {

        }
        return value;
    }

    // 方法：计算缩放后的大小
    public static Point calculateScaledSize(Context context, SurfaceView unitySurfaceView) {
        int gameWidth = unitySurfaceView.getWidth();
        int gameHeight = unitySurfaceView.getHeight();

        // Also keeps the aspect-ratio division below from dividing by zero.
        if (gameWidth == 0 || gameHeight == 0) {
            return new Point(0, 0);
        }

        // 获取屏幕尺寸
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Point screenSize = new Point();
        wm.getDefaultDisplay().getRealSize(screenSize);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;

        // 判断屏幕方向
        boolean isPortrait = screenHeight > screenWidth;

        // 定义缩放比例（根据方向）
        int targetHeight;
        if (isPortrait) {
            // The cast truncates: a screen height of 2400 gives exactly 960, and 2340 gives 936.
            targetHeight = (int) (screenHeight / 2.5); // 竖向时缩为高度的1/2.5
        } else {
            targetHeight = screenHeight / 2;
        }

        // 按比例计算宽度
        float aspectRatio = (float) gameWidth / gameHeight;
        int targetWidth = (int) (targetHeight * aspectRatio);

        return new Point(targetWidth, targetHeight);
    }

    /**
     * Opens the system overlay-permission screen for this package and returns at once, without
     * waiting for the user. The grant has to be checked again later with isSetPermission.
     */
    public static void initFloatView(Context context) {
        if (!Settings.canDrawOverlays(context)) {
            Log.e("toMethod:", "申请权限");
            Intent intent =
                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        }
    }
    public static boolean isSetPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * On Q and below it only fires the launch intent. Above Q it scans up to 100 running tasks for
     * one whose top activity belongs to this package and moves that task to the front. If none is
     * found, it falls back to the launch intent.
     */
    public static void bringAppToFront(Context context) {
        Log.i(TAG, "返回桌面");

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            launchMainActivity(context);
        }else {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am == null) return;

                String packageName = context.getPackageName();

                List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
                for (ActivityManager.RunningTaskInfo task : taskList) {
                    if (task.topActivity != null && packageName.equals(task.topActivity.getPackageName())) {
                        try {
                            am.moveTaskToFront(task.id, ActivityManager.MOVE_TASK_WITH_HOME);
                            Log.i(TAG, "返回桌面");
                            return;
                        } catch (Exception e) {
                            Log.i(TAG, "无法返回桌面");
                            // This rethrow is caught by the outer catch, so the failure is only
                            // logged and the method returns normally.
                            throw new RuntimeException(e);
                        }
                    }
                }

                // 如果没有找到目标任务，尝试重新启动主 Activity
                PackageManager pm = context.getPackageManager();
                Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                }

            } catch (Exception e) {
                Log.i(TAG, "无法返回桌面");
            }
        }
    }
    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing instance of the launch activity in the task is
     * reused and the activities above it are cleared, instead of a new instance being stacked.
     */
    private static void launchMainActivity(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(launchIntent);
        }
    }

    /**
     * Matches only the process whose name equals the package name, so a secondary process such as
     * one named with a ":" suffix does not count. A null process list gives false.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }




    /**
     * Queries usage stats for the last 10 seconds, picks the entry with the latest lastTimeUsed,
     * and returns true if its package is a launcher package. An empty result, as when usage access
     * is not granted, gives false.
     */
    public static boolean isHome(Context mContext) {
        long ts = System.currentTimeMillis();
        long ts2 = ts - 10000;

        UsageStatsManager usageStatsManager = (UsageStatsManager) mContext
                .getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> mUsageStatsList = usageStatsManager
                .queryUsageStats(UsageStatsManager.INTERVAL_DAILY, ts2, ts);
        if (mUsageStatsList == null || mUsageStatsList.isEmpty()) {
            return false;
        }
        UsageStats mRecentUse = null;
        for (UsageStats usageStats : mUsageStatsList) {
            if (mRecentUse == null || usageStats.getLastTimeUsed() > mRecentUse.getLastTimeUsed()) {
                mRecentUse = usageStats;
            }
        }
        if (mRecentUse == null) {
            return false;
        }
        return getHomePackages(mContext).contains(mRecentUse.getPackageName());
    }

    /**
     * Collects the package of every activity that resolves MAIN with CATEGORY_HOME. A package with
     * several home activities appears more than once, which does not affect the contains check in
     * isHome.
     */
    private static List<String> getHomePackages(Context mContext) {
        List<String> names = new ArrayList<>();
        PackageManager packageManager = mContext.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }
    /**
     * Uses the same latest-lastTimeUsed selection as isHome over the last 10 seconds, but returns
     * the package name, or null when no stats come back.
     */
    public static String getForegroundApp(Context context) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long currentTime = System.currentTimeMillis();

        // 获取近10秒内的使用统计
        List<UsageStats> appList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTime - 1000 * 10, currentTime);
        if (appList != null && !appList.isEmpty()) {
            // 找到最近使用的应用
            UsageStats recentStats = null;
            for (UsageStats usageStats : appList) {
                if (recentStats == null || usageStats.getLastTimeUsed() > recentStats.getLastTimeUsed()) {
                    recentStats = usageStats;
                }
            }
            if (recentStats != null) {
                return recentStats.getPackageName();
            }
        }
        return null;
    }
}
