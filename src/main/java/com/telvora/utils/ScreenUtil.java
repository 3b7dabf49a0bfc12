/*
 * Reports screen orientation for an Activity from its display metrics and rotation, requests on
 * one activity the orientation another currently shows, and reads the activity orientation
 * attributes from the app's own APK manifest. isPortrait and matchHostOrientation both rest on
 * isLandscape, which answers false for null input or any error, so those cases count as portrait.
 * getHostOrientation only logs what it finds and returns nothing.
 */
package com.telvora.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;

public class ScreenUtil {

    /**
     * 判断当前手机/Activity 是否为横屏显示（支持Android各版本）
     *
     * @param context 当前Activity上下文，必须传Activity
     * @return true=横屏（包括正/反向横屏），false=竖屏（包括正/反向竖屏）
     */
    public static boolean isLandscape(Activity context) {
        // 空指针判空
        if (context == null) {
            return false;
        }

        try {
            WindowManager wm = context.getWindowManager();
            if (wm == null) {
                return false;
            }
            DisplayMetrics metrics = new DisplayMetrics();
            // The metrics give the width and height in pixels for the current rotation.
            wm.getDefaultDisplay().getMetrics(metrics);

            // 获取屏幕旋转角度
            int rotation = wm.getDefaultDisplay().getRotation();
            // Trace for 2400x1080 at ROTATION_90: isNaturalLandscape is (true == false), so false,
            // and that case returns true. For each of the four rotations the result works out to
            // widthPixels > heightPixels, so a square screen reads as portrait.
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // 设备自然方向是否为横屏（宽>高）；旋转 90/270 度时当前宽高与自然方向相反
            boolean isNaturalLandscape = (width > height) == (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);

            // 兼容正/反向横竖屏：结合自然方向和当前旋转角度判断
            switch (rotation) {
                case Surface.ROTATION_0: // 正向竖屏/正向横屏
                case Surface.ROTATION_180: // 反向竖屏/反向横屏
                    return isNaturalLandscape;
                case Surface.ROTATION_90: // 正向横屏/反向竖屏
                case Surface.ROTATION_270: // 反向横屏/正向竖屏
                    return !isNaturalLandscape;
                default:
                    // Rotation values outside the four Surface constants read as portrait.
                    return false;
            }
        } catch (Exception e) {
            // Any exception is printed and treated as portrait.
            e.printStackTrace();
            // 异常时默认返回false，不影响正常竖屏
            return false;
        }
    }

    /**
     * 判断当前手机/Activity 是否为竖屏显示（支持Android各版本）
     *
     * @param context 当前Activity上下文，必须传Activity
     * @return true=竖屏（包括正/反向竖屏），false=横屏（包括正/反向横屏）
     */
    public static boolean isPortrait(Activity context) {
        // 直接取反横屏判断，覆盖所有竖屏模式
        return !isLandscape(context);
    }

    /**
     * Orientation is read from context but applied to mainActivity; fixed LANDSCAPE or PORTRAIT is
     * requested, so a context in reverse landscape still sets mainActivity to normal landscape.
     */
    public static void matchHostOrientation(Activity context,Activity mainActivity) {
        if (context == null || mainActivity == null) return;

        if (ScreenUtil.isLandscape(context)) {
            mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     *获取宿主方向
     * @param context
     */
    public static void getHostOrientation(Activity context){
        // Nothing is returned; each screenOrientation value found is only written to the log.
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            String apkPath = appInfo.sourceDir;  // 宿主APK路径

            // 2. 创建AssetManager并加载宿主APK
            AssetManager assetManager = AssetManager.class.newInstance();
            // addAssetPath is hidden platform API, so it is fetched by reflection; it loads the
            // APK at sourceDir into the new AssetManager, and any failure in these steps lands in
            // the catch.
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, apkPath);  // 加载宿主资源

            // 3. 读取宿主APK的Manifest.xml
            XmlResourceParser xmlParser = assetManager.openXmlResourceParser("AndroidManifest.xml");
            // The compiled manifest is walked event by event from its start.
            int eventType = xmlParser.getEventType();

            // 4. 解析activity的screenOrientation
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("activity".equals(xmlParser.getName())) {
                        // Every activity tag is checked, so each declared screenOrientation is
                        // logged, not only one activity's.
                        for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
                            String attrName = xmlParser.getAttributeName(i);
                            if ("screenOrientation".equals(attrName)) {
                                String orientation = xmlParser.getAttributeValue(i);
                                // 宿主声明方向，如screenOrientation="portrait"
                                Log.d("MainActivityOrientation", "Manifest声明方向 = " + orientation);
                            }
                        }
                    }
                }
                // next() advances one event; the loop ends at END_DOCUMENT.
                eventType = xmlParser.next();
            }
            xmlParser.close();
            assetManager.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
